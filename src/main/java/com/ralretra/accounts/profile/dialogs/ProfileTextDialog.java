/*
 * Base dialog for editing one profile text value, prefilled from a source TextView. The
 * constructor calls the overridable setupView, which inflates the layout, copies the source text
 * into the input and attaches the watcher from createWatcher. The default watcher accepts only
 * text that EmailValidator allows and enables or disables the OK button to match. Callers read the
 * trimmed result with getInputText and attach the save action with setOkListener.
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
import com.ralretra.util.EmailValidator;
import com.ralretra.util.ValidatingTextWatcher;

public class ProfileTextDialog extends BaseDialog {
    private TextView sourceView;
    protected EditText input;
    private TextView inputView;
    private ProgressBar progressBar;
    private TextView hintView;
    protected Activity activity;

    public ProfileTextDialog(Activity context, TextView source) {
        super(context);
        activity = context;
        sourceView = source;
        setupView();
    }

    protected void setupView() {
        setTitleResource(R.string.my_profile_set_email_address);
        View view = inflate(R.layout.set_email_dialog);

        input = (EditText) view.findViewById(R.id.set_vippie_id_et);
        inputView = (TextView) view.findViewById(R.id.set_vippie_id_et);
        progressBar = (ProgressBar) view.findViewById(R.id.set_vippie_id_proggress_bar);
        hintView = (TextView) view.findViewById(R.id.set_vippie_id_hint);

        // The source view is read only here, so later changes to it do not reach an open dialog.
        input.setText(sourceView.getText().toString());

        // attach a text changed listener only if the subclass provides one
        if (createWatcher() != null) {
            input.addTextChangedListener(createWatcher());
        }

        setupButtons();
    }

    protected ValidatingTextWatcher createWatcher() {
        return new ValidatingTextWatcher(activity) {
            @Override
            public EditText getEditText() {
                return input;
            }

            @Override
            public boolean isValid(String userName) {
                return EmailValidator.isValid(userName);
            }

            @Override
            public void onValid() {
                hintView.setText("");
                okButton.setEnabled(true);
            }

            @Override
            public void onInvalid() {
                hintView.setText(R.string.my_profile_set_email_error);
                okButton.setEnabled(false);
            }

            @Override
            public int getValidColor() {
                return Color.BLACK;
            }
        };
    }

    public final void setOkListener(android.view.View.OnClickListener onClickListener) {
        okButton.setOnClickListener(onClickListener);
    }

    public final String getInputText() {
        // Trimmed, so "  text  " comes back as "text".
        return input.getText().toString().trim();
    }
}
