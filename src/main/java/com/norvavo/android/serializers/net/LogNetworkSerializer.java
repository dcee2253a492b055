package com.norvavo.android.serializers.net;

import com.norvavo.android.messages.BaseMessage;
import com.norvavo.android.messages.LogMessage;
import com.norvavo.android.model.LogModel;

/**
 * A stored log as the message sent in a packet.
 */
public final class LogNetworkSerializer {

    private LogNetworkSerializer() { }

    public static BaseMessage toNetwork(LogModel model) {
        LogMessage message = new LogMessage();
        message.setTimestamp(model.getTimestamp());
        message.setLevel(model.getLevel() == null ? null : model.getLevel().level);
        message.setTag(model.getTag());
        message.setMessage(model.getMessage());
        message.setDebugInfo(model.getDebugInfo());
        return message;
    }
}
