/*
 * Crash report message in the ISSUE group. setMessage(Throwable) turns an exception into text for
 * the inherited message, and an optional DebugInfo is added to the data JSON. That DebugInfo can
 * be set directly or built from a Throwable.
 */
package com.norvavo.android.messages;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

public class CrashMessage extends Message {
	
	private DebugInfo debugInfo = null;

	protected CrashMessage(Protocol.MC.MessageType type) {
		super(type);
	}
	
	public CrashMessage() {
		super(Protocol.MC.MessageType.CRASH);
	}
	
	@Override
	public Protocol.MC.MessageGroup getGroup() {
		return Protocol.MC.MessageGroup.ISSUE;
	}

	public void setMessage(Throwable throwable) {
		// Only one level of cause is unwrapped: for a RuntimeException wrapping an IOException,
		// the IOException's class and message are reported.
		if (throwable.getCause() != null) {
			throwable = throwable.getCause();
		}
		String message;
		if (throwable instanceof AssertionError) {
			message = "Assertion Error" + throwable.getMessage();
		} else {
			message = throwable.getClass().getName() + " -> "
					+ throwable.getMessage();
		}
		setMessage(message);
	}

	public DebugInfo getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(DebugInfo debugInfo) {
		this.debugInfo = debugInfo;
	}
	
	public void setDebugInfo(Throwable throwable) {
		setDebugInfo(DebugInfo.fromThrowable(throwable));
	}

	@Override
	public JSONObject toDataJson() {
		JSONObject json = super.toDataJson();
		// debug_info is added only when debug info was set.
		if(debugInfo != null) {
			JsonUtils.safePut(json, "debug_info", debugInfo.toJson());
		}
		return json;
	}

}
