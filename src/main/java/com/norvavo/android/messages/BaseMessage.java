/*
 * Base for outgoing messages: each subclass supplies a group and a data object, and toJson wraps
 * them with the creation timestamp into one envelope.
 */
package com.norvavo.android.messages;

import com.norvavo.android.protocol.JsonModel;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.util.Common;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

public abstract class BaseMessage implements JsonModel {
	/**
	 * Captured when the message object is created; setTimestamp overrides it.
	 */
	private long timestamp = Common.getCurrentTimestamp();

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public abstract JSONObject toDataJson();
	public abstract Protocol.MC.MessageGroup getGroup();

	/**
	 * Subclasses return true to ask for immediate sending; the default is false.
	 */
	public boolean requireSendNow() {
		return false;
	}

	@Override
	public JSONObject toJson() {
		JSONObject rootObject = new JSONObject();
		JsonUtils.safePut(rootObject, "group", getGroup().group);
		JsonUtils.safePut(rootObject, "timestamp", timestamp);
		JsonUtils.safePut(rootObject, "data", toDataJson());
		return rootObject;
	}
}
