package com.ralretra.ui.dialog;

import android.content.Context;
import android.view.View;

/**
 * Dialog2 that shows a message (messageView) above its buttons.
 */
public class DialogBuilder extends Dialog2 {

    public DialogBuilder(final Context context) {
        super(context);
        messageView.setVisibility(View.VISIBLE);
    }
}
