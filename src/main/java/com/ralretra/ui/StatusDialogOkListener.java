package com.ralretra.ui;

import android.view.View;
import android.widget.EditText;

import com.ralretra.accounts.profile.MyProfileActivity;

/**
 * OK of the status dialog: copies the typed status to the screen's field, saves and publishes it,
 * and closes the dialog.
 */
public final class StatusDialogOkListener implements View.OnClickListener {

    final StatusDialogController controller;

    final EditText input;

    final EditText target;

    public StatusDialogOkListener(final StatusDialogController controller, final EditText input, final EditText target) {
        this.controller = controller;
        this.input = input;
        this.target = target;
    }

    @Override
    public void onClick(final View view) {
        final String status = input.getText().toString();
        target.setText(status);
        MyProfileActivity.saveVippieStatus(status);
        controller.dialog.dismiss();
    }
}
