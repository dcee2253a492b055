package com.ralretra.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog2 with a bold default button, a visible title, an optional full-width window, and a
 * build step that creates the dialog before it is shown.
 */
public class AlertDialogBuilder extends Dialog2 {

    private boolean fullWidth;

    public AlertDialogBuilder(final Context context) {
        super(context);
    }

    /** Sets the positive button in bold, as the default action. */
    public final void applyButtonStyle() {
        positiveButton.setTypeface(positiveButton.getTypeface(), Typeface.BOLD);
    }

    public final void setTitleVisible() {
        titleView.setVisibility(View.VISIBLE);
    }

    /** The dialog fills the screen's width when shown. */
    public final void setFullWidth() {
        fullWidth = true;
    }

    /** Creates the dialog's window and views without showing it. */
    public final void build() {
        setupButtons();
        alertDialog.create();
    }

    @Override
    public void show() {
        super.show();
        if (fullWidth) {
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
