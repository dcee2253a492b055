/*
 * Shows a checkbox for including a screenshot and forwards every change of it to the hosting
 * activity through Toggle. When the activity does not implement Toggle, the no-op EMPTY toggle is
 * used, so the checkbox still works but has no effect.
 */
package com.norvavo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvavo.android.R;

public class FeedbackAttachScreenshotFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {


    public interface Toggle {
        void showPreview(boolean shouldShow);

        Toggle EMPTY = new Toggle(){
            @Override
            public void showPreview(boolean shouldShow) {

            }
        };
    }

    CheckBox checkBox;
    /**
     * Assigned in onAttach, which runs before onCreateView, so it is set by the time the checkbox
     * can fire.
     */
    Toggle toggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.applause_feedback_attach_screenshot_fragment, container, false);
        checkBox = (CheckBox) rootView.findViewById(R.id.applause_feedback_include_screenshot_check_box);
        checkBox.setOnCheckedChangeListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked shows the preview and unchecked hides it.
        toggle.showPreview(isChecked);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            toggle = (Toggle) activity;
        } catch (ClassCastException e) {
            //activity does not implement Toggle
            toggle = Toggle.EMPTY;
        }
    }
}
