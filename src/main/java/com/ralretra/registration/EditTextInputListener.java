package com.ralretra.registration;

import android.widget.EditText;

import com.ralretra.ui.dialog.BaseDialog;
import com.ralretra.ui.dialog.Dialog2;

// Forwards the click together with the current text of the edit field
public final class EditTextInputListener implements Dialog2.DialogClickListener {
    final EditText editText;
    final Dialog2.DialogClickListener listener;

    public EditTextInputListener(EditText editText, Dialog2.DialogClickListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public final void onDialogClick(BaseDialog dialog, Object... args) {
        // Read at click time, so the latest edit is sent. The incoming args are dropped.
        String text = this.editText.getText().toString();
        this.listener.onDialogClick(dialog, text);
    }
}
