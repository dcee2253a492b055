package com.ralretra.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog2 set up step by step: a button is set (text, icon, listener), then applied (shown);
 * add does both.
 */
public class AlertDialogBuilder extends Dialog2 {

    private boolean fullWidth;

    public AlertDialogBuilder(final Context context) {
        super(context);
    }

    /** Sets the positive button's text, left icon (0 for none) and listener; applyPositiveButton shows it. */
    public final void setPositiveButton(final String text, final int iconRes, final DialogCallbacks.DialogClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        setPositiveListener(listener);
    }

    public final void applyPositiveButton() {
        positiveButton.setVisibility(View.VISIBLE);
    }

    public final void addPositiveButton(final String text, final int iconRes, final DialogCallbacks.DialogClickListener listener) {
        setPositiveButton(text, iconRes, listener);
        applyPositiveButton();
    }

    /** Sets the negative button's text; it cancels the dialog unless a listener is set. */
    public final void setNegativeButton(final String text) {
        negativeButton.setText(text);
    }

    public final void applyNegativeButton() {
        negativeButton.setVisibility(View.VISIBLE);
    }

    public final void addNegativeButton(final String text) {
        setNegativeButton(text);
        applyNegativeButton();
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
