package com.ralretra.messages;

/**
 * Hosts the attachment chooser shown during a call (VippieMessageIntents); it closes with its popup.
 */
public final class MessagesFragmentActivityAttachmentsCalling extends MessagesFragmentActivity {

    @Override
    protected BaseMessagesFragment createFragment(int messagesType) {
        return new VippieMessageIntents();
    }
}
