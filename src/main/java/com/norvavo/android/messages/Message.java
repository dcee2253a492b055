package com.norvavo.android.messages;

import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

/**
 * A message with a type and a text. Subclasses add their own fields to the data object.
 */
public abstract class Message extends BaseMessage {

	protected final Protocol.MC.MessageType type;
	protected String message;

	protected Message(Protocol.MC.MessageType type) {
		this.type = type;
	}

	public Protocol.MC.MessageType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public JSONObject toDataJson() {
		JSONObject json = new JSONObject();
		JsonUtils.safePut(json, "type", type.type);
		JsonUtils.safePut(json, "message", message);
		return json;
	}
}
