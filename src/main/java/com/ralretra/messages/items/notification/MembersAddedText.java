/*
 * Notice for members added to a group chat. The resolved contact names are joined with ", " and
 * placed into a string resource.
 */
package com.ralretra.messages.items.notification;

import com.ralretra.connect.R;

public final class MembersAddedText extends GroupEventText {

    private String[] memberNames;
    private long conversationId;

    public MembersAddedText(String[] memberNames, long conversationId) {
        this.memberNames = memberNames;
        this.conversationId = conversationId;
    }

    @Override
    protected String buildText() {
        // More than one login selects the plural resource, so two logins give "Ann, Bob" in the
        // multi text. One login, or an empty array, uses the singular text.
        int resId = memberNames.length > 1
                ? R.string.gc_notification_added_multi
                : R.string.gc_notification_added;
        String names = org.apache.commons.lang.StringUtils.join(resolveNames(memberNames, conversationId), ", ");
        return String.format(context.getString(resId), names);
    }
}
