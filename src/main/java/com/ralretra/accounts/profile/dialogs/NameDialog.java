package com.ralretra.accounts.profile.dialogs;

import android.app.Activity;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.util.ValidatingTextWatcher;

/**
 * Name editor. It reuses the email dialog layout but replaces the title, the hint and the
 * validation.
 */
public final class NameDialog extends ProfileTextDialog {

    public NameDialog(Activity context, TextView source) {
        super(context, source);
    }

    /**
     * super.setupView sets the email title, so the name title is set after it to overwrite it.
     */
    @Override
    protected final void setupView() {
        // run the base setup first
        super.setupView();

        // change title and textview hint
        setTitleResource(R.string.my_profile_set_name);
        input.setHint(R.string.profile_name);
    }

    @Override
    protected final ValidatingTextWatcher createWatcher() {
        // no validation for the name field
        return null;
    }
}
