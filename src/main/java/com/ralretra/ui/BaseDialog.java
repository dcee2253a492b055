package com.ralretra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralretra.connect.R;

/**
 * Dialog with a title, an optional message, a content area that subclasses fill, and an OK button
 * (closes the dialog until a listener is set). setupButtons adds a Cancel button.
 */
public class BaseDialog extends Dialog {

    public final Activity context;

    public final Button okButton;

    public final TextView messageView;

    private final TextView titleView;

    private final ViewGroup contentView;

    private final Button cancelButton;

    public BaseDialog(final Activity context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog);
        titleView = (TextView) findViewById(R.id.base_dialog_title);
        messageView = (TextView) findViewById(R.id.base_dialog_message);
        contentView = (ViewGroup) findViewById(R.id.base_dialog_content);
        okButton = (Button) findViewById(R.id.base_dialog_ok);
        cancelButton = (Button) findViewById(R.id.base_dialog_cancel);
        final View.OnClickListener closer = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        };
        okButton.setOnClickListener(closer);
        cancelButton.setOnClickListener(closer);
    }

    public final void setTitleResource(final int resId) {
        titleView.setText(resId);
    }

    public final void setTitleText(final String title) {
        titleView.setText(title);
    }

    /** Inflates the layout into the content area and returns its root. */
    public final View inflate(final int layoutId) {
        final View view = LayoutInflater.from(context).inflate(layoutId, contentView, false);
        contentView.addView(view);
        return view;
    }

    /** Shows the Cancel button beside OK. */
    public final void setupButtons() {
        cancelButton.setVisibility(View.VISIBLE);
    }
}
