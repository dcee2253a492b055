/*
 * Wraps a title bar view: it looks up the icon and title views once, starts with the icon hidden,
 * and lets callers set the title text or show the icon.
 */
package com.ralretra.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.connect.R;

public class ActivityTitleView {

	private ImageView iconView;
	public TextView titleView;
	
	public ActivityTitleView(final View view) {
    	iconView = (ImageView)view.findViewById(R.id.activity_title_icon);
    	titleView = (TextView)view.findViewById(R.id.activity_title);
    	setIconVisible(false);
    }

	public final void setTitle(final String title) {
		titleView.setText(title);
	}
	
	public final void setIconVisible(final boolean visible) {
		// GONE rather than INVISIBLE, so a hidden icon takes no layout space next to the title.
		iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
