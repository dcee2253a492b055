/*
 * Wraps a dialog click listener so it receives the edit field's text, read at click time, as its
 * only argument; any arguments passed to this onClick are dropped.
 */
package com.ralretra.registration;

import android.widget.EditText;

import com.ralretra.ui.dialog.DialogCallbacks;
import com.ralretra.ui.dialog.Dialog2;

// Forwards the click together with the current text of the edit field
public final class EditTextInputListener implements DialogCallbacks.DialogClickListener {
    final EditText editText;
    final DialogCallbacks.DialogClickListener listener;

    public EditTextInputListener(EditText editText, DialogCallbacks.DialogClickListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public final void onClick(Dialog2 dialog, Object... args) {
        String text = this.editText.getText().toString();
        this.listener.onClick(dialog, text);
    }
}
