/*
 * Horizontally scrolling strip whose content is rebuilt wholesale from a ScreenshotsAdapter.
 * setAdapter removes the old content, and init wraps every adapter view, made clickable, in one
 * new horizontal LinearLayout. In the layout editor it shows the add-attachment icon as a
 * placeholder.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavo.android.R;

public class HorizontalList extends HorizontalScrollView {

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.applause_add_attachment);
            addView(imageView);
        }
    }

    public HorizontalList(Context context) {
        super(context);
    }

    public void setAdapter(ScreenshotsAdapter adapter) {
        // HorizontalScrollView accepts only one direct child, so the old row must go before init
        // adds the new one; calling init on its own a second time would throw.
        this.removeAllViews();
        init(adapter);
    }

    public void init(ScreenshotsAdapter adapter) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i);
            view.setClickable(true);
            linearLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(linearLayout, getLayoutParams());
    }
}
