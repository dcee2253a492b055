/*
 * Holds the message screen's title widgets found by id in the root view, namely the avatar, typing
 * indicator, presence text and typing container. The typing container starts hidden, and
 * setPresence shows the presence line only when there is text and the typing container is not on
 * screen.
 */
package com.ralretra.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.contacts.ActivityTitleView;
import com.ralretra.ui.widget.SendingIndicator;
import com.ralretra.util.StringUtils;

/**
 * Title view holder for message activities.
 */
public final class TitleViewHolder extends ActivityTitleView
{

    private ViewGroup rootView;
    private Context context;
    private ImageView avatar;
    private SendingIndicator typingIndicator;
    /**
     * Package-private, unlike the other widgets, so code in this package can reach the presence
     * line directly.
     */
    TextView presenceView;
    private LinearLayout typingContainer;

    /**
     * Constructor.
     *
     * @param root    Root view containing the title widgets.
     * @param context activity's context
     */
    public TitleViewHolder(final View root, Context context)
    {
        super(root);

        this.context = context;
        avatar = (ImageView)root.findViewById(R.id.title_avatar);
        typingIndicator = (SendingIndicator)root.findViewById(R.id.activity_title_typing);
        presenceView = (TextView)root.findViewById(R.id.activity_title_presence);
        typingContainer = (LinearLayout)root.findViewById(R.id.activity_title_typing_container);
        rootView = (ViewGroup)root;

        // Starting hidden lets setPresence show presence text until the typing container is made
        // visible.
        typingContainer.setVisibility(View.GONE);
    }

    /**
     * Sets visibility without looking at the text or the typing container; the next setPresence
     * call recomputes it.
     */
    public final void setPresenceVisible(boolean visible)
    {
        presenceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setPresence(String presence)
    {
        presenceView.setText(presence);
        // isShown is true only when the container and all its ancestors are visible. For example,
        // "Online" with the container GONE makes presence VISIBLE, while the same text with the
        // container shown keeps it GONE, though the text is still set.
        boolean show = !StringUtils.isNull(presence) && !typingContainer.isShown();
        presenceView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
