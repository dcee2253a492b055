package com.ralretra.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralretra.connect.R;

public class DialpadCalling extends Dialpad {
    /**
     * layout's constructor
     *
     * @param context context
     */
    public DialpadCalling(Context context) {
        super(context);
    }

    /**
     * layout's constructor Called from XML layout
     *
     * @param context context
     * @param attrs   attributes set
     */
    public DialpadCalling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // The layout editor preview gets 0 instead of the real layout id.
        if (isInEditMode()) {
            return 0;
        }

        return R.layout.calling_dialpad;
    }
}
