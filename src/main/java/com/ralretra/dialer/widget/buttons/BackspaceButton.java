/*
 * Removes the last character of the target text view on a tap and clears it on a long press. The
 * remaining overrides only delegate to the superclass and are marked final.
 */
package com.ralretra.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

public class BackspaceButton extends TextTargetButton {

    public BackspaceButton(Context context) {
        super(context);
    }

    public BackspaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackspaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void playFeedback() {
        super.playFeedback();
    }

    @Override
    public final void onAction() {
        super.onAction();
        backspace();
    }

    @Override
    public final void setFeedbackSuppressed(boolean suppressed) {
        super.setFeedbackSuppressed(suppressed);
    }

    @Override
    public final boolean onLongAction() {
        super.onLongAction();
        // Returns true whatever the superclass returned.
        target.setText(null);
        return true;
    }

}
