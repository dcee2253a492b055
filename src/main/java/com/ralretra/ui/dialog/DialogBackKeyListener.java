package com.ralretra.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Hands the Back key of a dialog to a click listener, with the dialog's builder.
 */
public class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    private final AlertDialogBuilder builder;

    private final DialogCallbacks.DialogClickListener listener;

    public DialogBackKeyListener(final AlertDialogBuilder builder, final DialogCallbacks.DialogClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            listener.onClick(builder);
        }
        return true;
    }
}
