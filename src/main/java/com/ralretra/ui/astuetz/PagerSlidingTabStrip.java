package com.ralretra.ui.astuetz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The app's name for astuetz's PagerSlidingTabStrip (com.astuetz:pagerslidingtabstrip, from Maven
 * Central). It adds access to the row that holds the tab views, the strip's only child.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayout getTabsContainer() {
        return (LinearLayout) getChildAt(0);
    }
}
