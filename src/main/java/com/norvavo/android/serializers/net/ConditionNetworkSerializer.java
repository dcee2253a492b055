package com.norvavo.android.serializers.net;

import com.norvavo.android.messages.BaseMessage;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.model.ConditionModel;

/**
 * A stored condition change as the message sent in a packet.
 */
public final class ConditionNetworkSerializer {

    private ConditionNetworkSerializer() { }

    public static BaseMessage toNetwork(ConditionModel model) {
        ConditionMessage message = new ConditionMessage();
        message.setTimestamp(model.getTimestamp());
        message.setCondition(model.getData());
        return message;
    }
}
