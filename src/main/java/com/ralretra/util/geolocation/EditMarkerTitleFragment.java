/*
 * Lets the user rename or delete one map marker. setSelectedMarker loads a marker's title into a
 * text field, each keystroke writes the field's text back to the marker, and the delete button
 * removes the marker and hides this fragment. Showing or hiding the fragment raises or dismisses
 * the soft keyboard. setSelectedMarker must run after onCreateView, since it writes to the field
 * created there.
 */
package com.ralretra.util.geolocation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.Marker;
import com.ralretra.connect.R;
import com.ralretra.util.StringUtils;

public class EditMarkerTitleFragment extends Fragment {
    /**
     * Refers to this fragment itself, set in onCreateView, so the anonymous click listener can
     * hide it.
     */
    Fragment hostFragment;
    /**
     * Marker being edited; while null, keystrokes and the delete button do nothing.
     */
    Marker selectedMarker;

    private EditText titleEdit;
    private ImageButton deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostFragment = this;
        View v = inflater.inflate(R.layout.map_edittitle_fragment, container, false);

        titleEdit = (EditText) v.findViewById(R.id.map_edittitle_edit);
        deleteButton = (ImageButton) v.findViewById(R.id.map_edittitle_delete);

        // Captured once here and used later by the delete listener.
        final Activity activity = getActivity();

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (selectedMarker != null) {
                    selectedMarker.remove();
                    if (activity instanceof MapActivity) {
                        MapActivity mapActivity = (MapActivity) activity;
                        // hide this editor with a fade
                        FragmentTransaction transaction = mapActivity.fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        if (!hostFragment.isHidden()) {
                            transaction.hide(hostFragment);
                        }
                        transaction.commit();
                        // The marker is already off the map, so it leaves the markers the confirm
                        // button returns; removing the last one disables that button.
                        mapActivity.markerVisibility.remove(selectedMarker);
                    }

                    // Cleared so a second tap or further typing no longer touches the removed
                    // marker. The marker is removed even when the host is not a MapActivity.
                    selectedMarker = null;
                }
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (selectedMarker != null) {
                    selectedMarker.setTitle(charSequence.toString());
                    // An open info window keeps showing the old title, so hiding and reshowing it
                    // redraws the new one.
                    if (selectedMarker.isInfoWindowShown()) {
                        if (selectedMarker.isInfoWindowShown()) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.showInfoWindow();
                        }
                    }
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {

            }
        });

        return v;
    }

    /**
     * selectedMarker is set before the field changes, so clearing and then appending fires
     * onTextChanged twice. For a marker titled Home, its title becomes empty and then Home again,
     * and the cursor ends after the text. A null marker leaves the field's text as it was.
     */
    public final void setSelectedMarker(Marker m) {
        this.selectedMarker = m;
        if (m != null) {
            String sequence = StringUtils.isNull(m.getTitle()) ? "" : m.getTitle();
            titleEdit.setText("");
            titleEdit.append(sequence);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the editor focuses the field and raises the keyboard. Hiding it dismisses the
        // keyboard through the field's window token.
        if (!hidden) {
            showKeyboard();
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        }
    }

    public final void showKeyboard() {
        // show keyboard
        titleEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the forced keyboard types into the title field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
