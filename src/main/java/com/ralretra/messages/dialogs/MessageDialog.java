/*
 * Base dialog that cannot be cancelled. Its OK button always dismisses the dialog after running
 * the optional click listener. setMessage sets the OK button's text.
 */
package com.ralretra.messages.dialogs;

import android.app.Activity;
import android.view.View;

import com.ralretra.ui.BaseDialog;

public class MessageDialog extends BaseDialog {


    public MessageDialog(final Activity activity) {
        super(activity);
        this.setCancelable(false);
        // Installing a null listener here makes OK dismiss the dialog even before a caller sets
        // its own listener.
        this.setOkListener((android.view.View.OnClickListener) null);
    }

    /**
     * Each call replaces the button's previous click handler.
     */
    public final void setOkListener(final android.view.View.OnClickListener listener) {
        this.okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Without a listener the button only closes the dialog
                if (listener != null) {
                    listener.onClick(view);
                }
                MessageDialog.this.dismiss();
            }
        });
    }

    public final void setMessage(final String message) {
        this.okButton.setText(message);
    }

}
