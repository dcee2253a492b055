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
        int resId = memberNames.length > 1
                ? R.string.gc_notification_added_multi
                : R.string.gc_notification_added;
        String names = org.a.a.a.f_2.a(resolveNames(memberNames, conversationId), ", ");
        return String.format(context.getString(resId), names);
    }
}
