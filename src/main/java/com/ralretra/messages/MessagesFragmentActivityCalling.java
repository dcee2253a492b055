package com.ralretra.messages;

/**
 * Hosts the chat screen shown during a call (MessageIntents).
 */
public final class MessagesFragmentActivityCalling extends MessagesFragmentActivity {

    @Override
    protected BaseMessagesFragment createFragment(int messagesType) {
        return new MessageIntents();
    }
}
