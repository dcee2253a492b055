/*
 * Notice for members removed from a group chat. A null or empty array yields "".
 */
package com.ralretra.messages.items.notification;

import com.ralretra.connect.R;
import com.ralretra.messages.GroupChatFragment;

public final class MembersRemovedText extends GroupEventText {

    private String[] memberIds;
    private long conversationId;

    public MembersRemovedText(String[] memberIds, long conversationId) {
        this.memberIds = memberIds;
        this.conversationId = conversationId;
    }

    @Override
    protected String buildText() {
        String text = "";
        String currentLogin = GroupChatFragment.getLogin();
        if (memberIds != null && memberIds.length > 0)
            if (currentLogin.equals(memberIds[0]))
                text = context.getResources().getString(R.string.gc_notification_deleted_local);
            else {
                // Otherwise every id is resolved and joined with ", ". An id with no matching
                // member adds an empty name.
                String names = org.apache.commons.lang.StringUtils.join(resolveNames(memberIds, conversationId), ", ");
                text = String.format(context.getString(R.string.gc_notification_deleted), names);
            }
        return text;
    }
}
