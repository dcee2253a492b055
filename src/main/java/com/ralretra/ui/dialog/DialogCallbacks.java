package com.ralretra.ui.dialog;

/**
 * Callbacks of the Dialog2 family.
 */
public final class DialogCallbacks {

    private DialogCallbacks() {
    }

    /** A click on a dialog button; args carry what the button hands on (e.g. typed text). */
    public interface DialogClickListener {
        void onClick(Dialog2 dialog, Object... args);
    }
}
