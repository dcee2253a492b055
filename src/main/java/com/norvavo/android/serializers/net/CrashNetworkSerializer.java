package com.norvavo.android.serializers.net;

import com.norvavo.android.messages.BaseMessage;
import com.norvavo.android.messages.CrashMessage;
import com.norvavo.android.model.CrashModel;

/**
 * A stored crash as the message sent in a packet.
 */
public final class CrashNetworkSerializer {

    private CrashNetworkSerializer() { }

    public static BaseMessage toNetwork(CrashModel model) {
        CrashMessage message = new CrashMessage();
        message.setTimestamp(model.getTimestamp());
        message.setMessage(model.getMessage());
        message.setDebugInfo(model.getDebugInfo());
        return message;
    }
}
