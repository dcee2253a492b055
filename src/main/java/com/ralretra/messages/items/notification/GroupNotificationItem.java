/*
 * Binds group chat notification rows. A body containing a tilde marker shows an
 * unsupported-operation string. A new-group notification hides the text view. Any other type shows
 * the body with clickable links.
 */
package com.ralretra.messages.items.notification;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.messages.Message2;
import com.ralretra.messages.SipMessage;
import com.ralretra.messages.TildeMatcher;
import com.ralretra.messages.items.AttachmentListener;
import com.ralretra.messages.items.MessageItem;
import com.ralretra.sip.GroupChatMessage;

public final class GroupNotificationItem extends MessageItem implements AttachmentListener {

    /**
     * View holder cached in the row's tag; bindView expects this type in it.
     */
    public static final class NotificationHolder {

        public TextView textView;
    }

    public GroupNotificationItem(Message2 message) {
        super(message);
    }

    @Override
    public void showPlaceholder(View listItem) {}

    @Override
    public void bindView(View listItem) {
        NotificationHolder holder = (NotificationHolder) listItem.getTag();

        if (TildeMatcher.containsTilde(message.body)) {
            holder.textView.setText(R.string.messages_unsupported_operation);
            holder.textView.setVisibility(View.VISIBLE);
        } else {
            // The cast assumes every notification message is a SipMessage, because the type is
            // read from it.
            SipMessage msg = (SipMessage) message;
            if (msg.type2 == GroupChatMessage.Type.NOTIFICATION_NEW_GROUP) {
                // Hidden rather than given an empty text, so the row takes no visible space.
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.textView.setText(msg.body);
                holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
