package com.ralretra.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralretra.connect.R;

/**
 * An AlertDialog around the dialog2 layout: a title and a message (both hidden until used), a
 * content area and a negative and a positive button, each hidden until it gets a text. A button
 * with a listener calls it with this dialog; one without cancels the dialog.
 */
public class Dialog2 {

    public final Context context;

    public final View dialogView;

    public final AlertDialog alertDialog;

    public final TextView titleView;

    public final TextView messageView;

    public final Button positiveButton;

    public final Button negativeButton;

    private final ViewGroup contentView;

    private final View buttonsView;

    private DialogCallbacks.DialogClickListener positiveListener;

    private DialogCallbacks.DialogClickListener negativeListener;

    public Dialog2(final Context context) {
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog2, null);
        titleView = (TextView) dialogView.findViewById(R.id.dialog2_title);
        messageView = (TextView) dialogView.findViewById(R.id.dialog2_message);
        contentView = (ViewGroup) dialogView.findViewById(R.id.dialog2_content);
        buttonsView = dialogView.findViewById(R.id.dialog2_buttons);
        positiveButton = (Button) dialogView.findViewById(R.id.dialog2_positive);
        negativeButton = (Button) dialogView.findViewById(R.id.dialog2_negative);
        alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                click(positiveListener);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                click(negativeListener);
            }
        });
    }

    private void click(final DialogCallbacks.DialogClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            alertDialog.cancel();
        }
    }

    /** Inflates the layout into the content area and returns its root. */
    public final View setContentLayout(final int layoutId) {
        final View view = LayoutInflater.from(context).inflate(layoutId, contentView, false);
        contentView.addView(view);
        return view;
    }

    public final void setPositiveButtonText(final String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public final void setNegativeButtonText(final String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public final void setPositiveListener(final DialogCallbacks.DialogClickListener listener) {
        positiveListener = listener;
    }

    public final void setNegativeListener(final DialogCallbacks.DialogClickListener listener) {
        negativeListener = listener;
    }

    /**
     * Shows a button with the text and listener: the negative one for
     * DialogInterface.BUTTON_NEGATIVE, else the positive one.
     */
    public final void addButton(final String text, final int which, final DialogCallbacks.DialogClickListener listener) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            setNegativeButtonText(text);
            setNegativeListener(listener);
        } else {
            setPositiveButtonText(text);
            setPositiveListener(listener);
        }
    }

    public final void setCancelable(final boolean cancelable) {
        alertDialog.setCancelable(cancelable);
    }

    public final void setCanceledOnTouchOutside(final boolean cancel) {
        alertDialog.setCanceledOnTouchOutside(cancel);
    }

    /** Hides the button bar when no button is shown. */
    public final void setupButtons() {
        final boolean any = positiveButton.getVisibility() == View.VISIBLE
            || negativeButton.getVisibility() == View.VISIBLE;
        buttonsView.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public void show() {
        alertDialog.show();
    }
}
