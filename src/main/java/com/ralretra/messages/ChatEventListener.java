/*
 * Callback contract for changes to a chat's name or owner login.
 */
package com.ralretra.messages;

public interface ChatEventListener
{
    void onChatNameChanged(String chatName);

    void onChatOwnerChanged(String chatOwnerLogin);
}
