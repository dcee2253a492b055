/*
 * Collects a new password, plus the old one in change mode, checks the fields locally, then starts
 * the request thread that talks to the server. The constructor picks the mode from
 * userSetsPassword: true shows the old-password section and starts a ChangePasswordThread, while
 * false starts a SetPasswordThread. A text watcher on the new-password field keeps the confirm
 * field disabled and the length requirement shown until six characters are typed. Every message
 * goes to the single hint view through showError.
 */
package com.ralretra.accounts.profile.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.accounts.profile.ChangePasswordThread;
import com.ralretra.accounts.profile.PasswordManager;
import com.ralretra.accounts.profile.SetPasswordThread;
import com.ralretra.connect.R;
import com.ralretra.ui.BaseDialog;
import com.ralretra.util.StringUtils;
import com.ralretra.util.UsernameValidator;

public final class PasswordDialog extends BaseDialog {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmField;
    private TextView hintView;
    /**
     * Cached requirement message, built once by buildRequirementText.
     */
    private String requirementText;
    /**
     * Handed to each started thread, whose results reach the manager's callback rather than this
     * dialog.
     */
    private PasswordManager manager;
    private Activity activity;

    public PasswordDialog(Activity context, boolean userSetsPassword, PasswordManager passwordManager) {
        super(context);

        activity = context;
        manager = passwordManager;

        View view = inflate(R.layout.password_dialog);

        newPasswordField = (EditText) view.findViewById(R.id.enter_password);
        confirmField = (EditText) view.findViewById(R.id.confirm_password);

        LinearLayout oldPasswordLayout = (LinearLayout) view.findViewById(R.id.set_password_old_password_section);
        oldPasswordField = (EditText) view.findViewById(R.id.enter_old_password);
        hintView = (TextView) view.findViewById(R.id.password_dialog_hint);

        // disable Confirm Password field, enable only if password is long enough
        confirmField.setEnabled(false);

        // The hint view's color is set only here and does not change when showError swaps the
        // text.
        hintView.setTextColor(activity.getResources().getColor(R.color.text_watcher_default_invalid));
        showError(buildRequirementText());

        confirmField.setHint(R.string.dialog_hint_confirm_pass);

        newPasswordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
                // enable Confirm Password field, only if password is long enough
                if (text.length() >= 6) {
                    confirmField.setEnabled(true);
                    showError("");
                } else {
                    confirmField.setEnabled(false);
                    showError(buildRequirementText());
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        if (userSetsPassword) {
            // make the layout visible
            oldPasswordLayout.setVisibility(View.VISIBLE);

            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String oldPass = oldPasswordField.getText().toString();
                    String newPass = newPasswordField.getText().toString();
                    String confirm = confirmField.getText().toString();

                    // Checks run in order and stop at the first failure, so only one message is
                    // shown. For example, an empty old password hides every problem with the new
                    // one.
                    if (StringUtils.isNull(oldPass)) {
                        showError(activity.getString(R.string.please_enter_your_old_password));
                    } else if (StringUtils.isNull(newPass)) {
                        showError(R.string.new_password_field_cannot_be_blank_);
                    } else if (!UsernameValidator.isLongEnough(newPass)) {
                        showError(buildRequirementText());
                    } else if (StringUtils.isNull(confirm)) {
                        showError(R.string.new_password_field_cannot_be_blank_);
                    } else if (StringUtils.isNull(newPass) || !newPass.equals(confirm)) {
                        showError(R.string.new_passwords_mismatch);
                    } else {
                        // The thread is started before dismiss, and the dialog keeps no reference
                        // to it, so results arrive only through the manager's callback.
                        new ChangePasswordThread(manager, oldPass, newPass).start();
                        dismiss();
                    }
                }
            });

            setTitleResource(R.string.change_password);
        } else {
            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String newPass = newPasswordField.getText().toString();
                    String confirm = confirmField.getText().toString();

                    // Set mode has no old-password field and no separate blank check for confirm.
                    // An empty confirm fails the equality test and shows passwords_mismatch.
                    if (!UsernameValidator.isLongEnough(newPass)) {
                        showError(buildRequirementText());
                    } else if (StringUtils.isNull(newPass) || !newPass.equals(confirm)) {
                        showError(R.string.passwords_mismatch);
                    } else {
                        new SetPasswordThread(manager, newPass).start();
                        dismiss();
                    }
                }
            });

            setTitleResource(R.string.set_password);
        }

        setupButtons();
    }

    /**
     * Resolves the string resource through the activity and forwards it to the String overload.
     */
    public final void showError(final int errormessageResource) {
        String errormessage = activity.getString(errormessageResource);
        showError(errormessage);
    }

    public final void showError(final String errormessage) {
        hintView.setText(errormessage);
    }

    private String buildRequirementText() {
        if (StringUtils.isNull(requirementText)) {
            // Formats the requirement resource with 6 on first use and reuses the stored text
            // afterwards, so the watcher can call this on each short edit without reformatting.
            requirementText = String.format(activity.getString(R.string.dialog_hint_pass_requirement2),
                    Integer.valueOf(6));
        }

        return requirementText;
    }
}
