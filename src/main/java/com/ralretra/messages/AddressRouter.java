package com.ralretra.messages;

/**
 * Resolves a chat address to the key the message store files it under: the user part of a SIP
 * address ("sip:100@host" gives "100"); a group chat id passes through unchanged.
 */
public final class AddressRouter
{
    public static void route(String address, ChatEventListener listener)
    {
        String resolved = address;
        if (resolved != null && resolved.startsWith("sip:")) {
            resolved = resolved.substring(4);
            int at = resolved.indexOf('@');
            if (at >= 0) {
                resolved = resolved.substring(0, at);
            }
        }

        if (resolved == null || resolved.length() == 0) {
            listener.onChatOwnerChanged(address);
        } else {
            listener.onChatNameChanged(resolved);
        }
    }
}
