/*
 * Join notice: a string resource formatted with the member's contact name, resolved within the
 * conversation. An unknown login gives an empty name.
 */
package com.ralretra.messages.items.notification;

import com.ralretra.connect.R;

public final class MemberJoinedText extends GroupEventText {

    private String memberName;
    private long conversationId;

    public MemberJoinedText(String memberName, long conversationId) {
        this.memberName = memberName;
        this.conversationId = conversationId;
    }

    @Override
    protected String buildText() {
        return String.format(context.getString(R.string.gc_notification_join),
                resolveName(memberName, conversationId));
    }
}
