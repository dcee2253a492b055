/*
 * Dialog for choosing a username, with the application name formatted into its title, alert text
 * and hint. A ValidatingTextWatcher checks the input as it changes: isValid asks UsernameValidator
 * for a message resource and stores the formatted message, onInvalid shows it and disables OK, and
 * onValid clears it and enables OK. Callers attach the OK action and call toggleVisibility to swap
 * the OK button and the progress bar.
 */
package com.ralretra.accounts.profile.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.ui.BaseDialog;
import com.ralretra.util.StringUtils;
import com.ralretra.util.UsernameValidator;
import com.ralretra.util.ValidatingTextWatcher;

public final class VippieIdDialog extends BaseDialog {
    public EditText input;
    private TextView inputView;
    private ProgressBar progressBar;
    public TextView hintView;
    private TextView alertView;
    public Activity activity;

    public VippieIdDialog(Activity context) {
        super(context);
        activity = context;
        setTitleText(activity.getString(R.string.set_vippie_id_dialog_title,
                activity.getText(com.ralretra.mjsip.R.string.app_name)));

        View view = inflate(R.layout.set_vippie_id_dialog);

        input = (EditText) view.findViewById(R.id.set_vippie_id_et);
        inputView = (TextView) view.findViewById(R.id.set_vippie_id_et);
        progressBar = (ProgressBar) view.findViewById(R.id.set_vippie_id_proggress_bar);
        hintView = (TextView) view.findViewById(R.id.set_vippie_id_hint);
        alertView = (TextView) view.findViewById(R.id.set_vippie_id_tv);

        alertView.setText(String.format(activity.getString(R.string.profile_username_alert),
                activity.getString(com.ralretra.mjsip.R.string.app_name)));

        input.setHint(activity.getString(R.string.set_vippie_id_dialog_hint,
                activity.getText(com.ralretra.mjsip.R.string.app_name)));

        input.addTextChangedListener(new ValidatingTextWatcher(activity) {
            @Override
            public EditText getEditText() {
                return input;
            }

            @Override
            public boolean isValid(final String userName) {
                boolean isValid = false;

                // When StringUtils.isNull is true, the name counts as invalid without calling the
                // validator, and errorMessage is left empty.
                errorMessage = "";
                if (!StringUtils.isNull(userName)) {
                    // the validator returns the string resource of the matching message
                    int response = UsernameValidator.validate(userName);
                    // Only the exact correct-username resource counts as valid, and any other
                    // resource id is a rejection message.
                    isValid = R.string.set_username_msg_username_correct == response;
                    String appName = activity.getString(com.ralretra.mjsip.R.string.app_name);
                    // Every returned resource is formatted with the app name passed twice. A valid
                    // name stores its message too, but onValid clears the hint instead of showing
                    // it.
                    errorMessage = activity.getString(response, appName, appName);
                }

                return isValid;
            }

            @Override
            public void onValid() {
                hintView.setText("");
                okButton.setEnabled(true);
            }

            @Override
            public void onInvalid() {
                // Shows the message the latest isValid stored. When StringUtils.isNull rejected
                // the name, that message is the empty string, so the hint clears while OK stays
                // disabled.
                hintView.setText(errorMessage);
                okButton.setEnabled(false);
            }

            @Override
            public int getValidColor() {
                return Color.BLACK;
            }
        });

        setupButtons();
    }

    /**
     * Toggles between the ok button and the progress bar: when the ok button is visible it is hidden and the progress bar is
     * shown, otherwise the progress bar is hidden and the ok button is shown
     */
    public final void toggleVisibility() {
        // enable is true while OK is visible. For example, starting with OK shown, one call leaves
        // OK GONE and the bar VISIBLE, and a second call restores both.
        boolean enable = okButton.getVisibility() == View.VISIBLE ? true : false;
        okButton.setVisibility(enable ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
