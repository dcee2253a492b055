/*
 * Runs RegistrationFragment's flow as a dimmed dialog for changing the account's number, in
 * number-update mode, with the avatar, name and email inputs hidden. The host activity must
 * implement OnChangeNumberResult, which onAttach checks. When the base flow calls saveUserData,
 * the new credentials and number are written to the app settings and the SIP accounts are
 * reapplied. The listener then receives the prepared number and the fragment removes itself. Back,
 * the close icon and the cancel text all end in the same removal through close().
 */
package com.ralretra.registration.number;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.fragment.ModeSwitcher;
import com.ralretra.settings.AppSettings;
import com.ralretra.sip.SipManager2;

public class ChangeNumberFragment extends RegistrationFragment implements ModeSwitcher {

    SipManager2 sipStack;
    private OnChangeNumberResult listener;
    private TextView statusText;
    private View dimmedDialog;
    private View groupView;
    private View activityView;

    public interface OnChangeNumberResult {
        void onNumberChanged(String updatedNumber);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills sipStack through the injector, so saveUserData can use it later.
        VippieApplication.getInstance().components.inject(this);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.change_number_group_view;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        stateMachine.setState(1);
        // Runs after super.onCreateView so the inherited views exist before they are hidden.
        avatarImage.setVisibility(View.GONE);
        nameInput.setVisibility(View.GONE);
        emailInput.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message when the host cannot take the result, so
            // saveUserData can call the listener without a check.
            listener = (OnChangeNumberResult) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeNumberResult");
        }
    }

    @Override
    protected final boolean isNumberUpdateMode() {
        return true;
    }

    @Override
    public final View inflateLayout(final LayoutInflater inflater, final ViewGroup container) {
        // The outer container is inflated with no parent. The form is inflated into
        // dialog_container with attachToRoot true, so inflate returns dContainer itself rather
        // than the form's root; groupView is therefore the container.
        final View parentLayout = inflater.inflate(R.layout.dimmed_dialog_custom_container, null);
        dimmedDialog = parentLayout;

        final LinearLayout dContainer = (LinearLayout) parentLayout.findViewById(R.id.dialog_container);
        final View dialogLayout = inflater.inflate(R.layout.change_number_group_view, dContainer, true);
        groupView = dialogLayout;
        activityView = dialogLayout.findViewById(R.id.activity_view);
        ((TextView)activityView.findViewById(R.id.registration_create_info)).setText(getActivity().getResources()
                .getString(R.string.registration_activation_new_number));

        statusText = (TextView) parentLayout.findViewById(R.id.call_status);
        statusText.setText(R.string.registration_set_new_number);

        ((TextView) parentLayout.findViewById(R.id.custom_dialog_ok)).setVisibility(View.GONE);

        ((ImageView) parentLayout.findViewById(R.id.message_notification_close_btn)).setOnClickListener(closeListener());
        ((TextView) parentLayout.findViewById(R.id.custom_dialog_cancel)).setOnClickListener(closeListener());

        return parentLayout;
    }

    private View.OnClickListener closeListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                close();
            }
        };
    }

    protected final String getSubmitText() {
        return getText(R.string.registration_set_new_number_set).toString();
    }

    @Override
    public final void onBack() {
        close();
    }

    @Override
    public final void selectMode(final int mode) {
    }

    // Removes this dialog fragment from its activity
    public final void close() {
        // Needs an attached activity for getActivity(). Uses commit(), which throws
        // IllegalStateException if called after the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public final void saveUserData(final String userName, final String password, final String rootUri, final RegistrationNumber registrationNumber) {
        final AppSettings pref = VippieApplication.getSettings().getAppSettings();
        pref.getSetting("settings_key_user_name").value = userName;
        pref.getSetting("settings_key_password").value = password;
        // Both the registration username and the display name become the prepared number, e.g.
        // country code 48 and number 600100200 give 48600100200. The settings are written to file
        // before the accounts are reapplied.
        pref.getSetting("settings_key_registration_username").value = registrationNumber.preparedNumber;
        pref.getSetting("settings_key_display_name").value = registrationNumber.preparedNumber;
        pref.writeToFile();

        Log.d("ChangeNumberFragment reregistering");
        sipStack.applyAccounts();

        // The listener is told before close() removes the fragment; both depend on onAttach and
        // onCreate having run.
        listener.onNumberChanged(registrationNumber.preparedNumber);
        close();
    }
}
