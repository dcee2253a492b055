/*
 * Base for group chat notification texts. Callers use getText, which delegates to the buildText
 * override of each subclass. The static helpers turn member logins into contact names using the
 * member list that the group repository keeps for one conversation.
 */
package com.ralretra.messages.items.notification;

import android.content.Context;

import com.ralretra.VippieApplication;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.messages.groupchat.GroupMember;

public abstract class GroupEventText {

    /**
     * Application context, captured when the object is created; subclasses use it to read string
     * resources.
     */
    protected Context context = VippieApplication.getAppContext();

    public final String getText() {
        return buildText();
    }

    protected String buildText() {
        return "";
    }

    protected static String[] resolveNames(String[] members, long conversationId) {
        String[] names = new String[members.length];
        for (int i = 0; i < members.length; i++)
            names[i] = resolveName(members[i], conversationId);
        return names;
    }

    protected static String resolveName(String login, long conversationId) {
        String name = "";
        // Every member is checked and the last login match wins. A login that matches no member
        // resolves to "".
        for (GroupMember member : GroupEntityRepository.getInstance().getMembers(conversationId))
            name = login.equals(member.login)
                    ? new ContactMember(member).contactName
                    : name;
        return name;
    }
}
