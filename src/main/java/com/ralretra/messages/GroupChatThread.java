/*
 * Represents one group chat conversation as a MessageThread of kind 2, the kind
 * GroupChatMessageStore reports. The chat id comes from the messages passed in, and getDisplayName
 * looks the chat up in GroupEntityRepository to choose a label.
 */
package com.ralretra.messages;

import android.content.Context;

import com.ralretra.connect.R;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.util.StringUtils;

import java.util.Vector;

public final class GroupChatThread extends MessageThread
{

    /**
     * This is -1 when the thread was built from null or no messages.
     */
    public long chatId;

    public GroupChatThread(Vector<Message2> threadMessages)
    {
        super(threadMessages, 2);
        // The last message supplies the chat id. The messages loaded by
        // GroupChatMessageStore.findByAddress all share that chat_id.
        if (threadMessages != null && threadMessages.size() > 0)
            chatId = ((SipMessage)threadMessages.get(threadMessages.size() - 1)).sipId;
        else
            chatId = -1L;
    }

    @Override
    public final String getDisplayName(Context context)
    {
        String displayName = context.getString(R.string.msg_threads_invitation);
        // Invited chats keep the invitation label. Otherwise the group name is used, with the
        // generic group chat label when the group is unknown or unnamed.
        if (GroupEntityRepository.getInstance().getStatus(chatId) != ChatState.GroupChatState.INVITED)
        {
            com.ralretra.messages.groupchat.ChatState group = GroupEntityRepository.getInstance().getGroup(chatId);
            if (group != null && !StringUtils.isNull(group.name))
                displayName = group.name;
            else
                displayName = context.getString(R.string.msg_threads_group_chat);
        }
        return displayName;
    }
}
