package com.ralretra.messages.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The drawer layout of the group chat screen; it holds the GroupChatDrawer.
 */
public class GroupChatDrawerLayout extends DrawerLayout {

    public GroupChatDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
