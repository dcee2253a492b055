package com.ralretra.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralretra.connect.R;

public class DialpadContacts extends Dialpad {
    /**
     * layout's constructor
     *
     * @param context context
     */
    public DialpadContacts(Context context) {
        super(context);
    }

    /**
     * layout's constructor
     * Called from XML layout
     *
     * @param context context
     * @param attrs   attributes set
     */
    public DialpadContacts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // Same layout as the base Dialpad.
        return R.layout.dialer_dialpad;
    }
}
