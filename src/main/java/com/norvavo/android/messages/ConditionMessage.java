package com.norvavo.android.messages;

import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

/**
 * One condition change; its data is the condition snapshot itself.
 */
public class ConditionMessage extends Message {

	private JSONObject condition = new JSONObject();

	public ConditionMessage() {
		super(Protocol.MC.MessageType.CONDITION);
	}

	@Override
	public Protocol.MC.MessageGroup getGroup() {
		return Protocol.MC.MessageGroup.CONDITION;
	}

	public void setCondition(JSONObject condition) {
		if (condition != null) {
			this.condition = condition;
		}
	}

	@Override
	public JSONObject toDataJson() {
		JSONObject json = super.toDataJson();
		JsonUtils.safePut(json, "condition", condition);
		return json;
	}
}
