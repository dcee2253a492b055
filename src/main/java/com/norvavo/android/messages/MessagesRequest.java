package com.norvavo.android.messages;

import com.norvavo.android.protocol.Request;

/**
 * Body of device/messages: the packet JSON built by the Dao, sent as it is.
 */
public class MessagesRequest implements Request {

	private final String packetJson;

	public MessagesRequest(String packetJson) {
		this.packetJson = packetJson;
	}

	@Override
	public String toJson() {
		return packetJson;
	}
}
