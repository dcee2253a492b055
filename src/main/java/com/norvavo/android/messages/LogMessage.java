package com.norvavo.android.messages;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

/**
 * One session log entry: level, tag, text and the debug info of its throwable.
 */
public class LogMessage extends Message {

	private String level;
	private String tag;
	private DebugInfo debugInfo;

	public LogMessage() {
		super(Protocol.MC.MessageType.LOG);
	}

	@Override
	public Protocol.MC.MessageGroup getGroup() {
		return Protocol.MC.MessageGroup.LOG;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setDebugInfo(DebugInfo debugInfo) {
		this.debugInfo = debugInfo;
	}

	@Override
	public JSONObject toDataJson() {
		JSONObject json = super.toDataJson();
		JsonUtils.safePut(json, "level", level);
		JsonUtils.safePut(json, "tag", tag);
		if (debugInfo != null) {
			JsonUtils.safePut(json, "debug_info", debugInfo.toJson());
		}
		return json;
	}
}
