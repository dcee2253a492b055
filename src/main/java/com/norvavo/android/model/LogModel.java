/*
 * Stored log entry with a level, tag, message and optional debug info. The level and the debug
 * info can also be set from strings, parsed by LogLevel.fromString and DebugInfo.fromJsonString.
 */
package com.norvavo.android.model;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.util.Protocol;

public class LogModel extends BaseModel {

    /**
     * Null until setLevel is called.
     */
    Protocol.MC.LogLevel level;
    String tag;
    String message;
    DebugInfo debugInfo;

    @Override
    public Type getModelType() {
        return Type.LOG;
    }

    public void setLevel(String levelStr) {
        this.level = Protocol.MC.LogLevel.fromString(levelStr);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDebugInfo(DebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }

    public void setDebugInfo(String debugData) {
        this.debugInfo = DebugInfo.fromJsonString(debugData);
    }

    public String getTag(){
        return tag;
    }

    public String getMessage(){
        return message;
    }

    public Protocol.MC.LogLevel getLevel() {
        return level;
    }

    public DebugInfo getDebugInfo() {
        return debugInfo;
    }

    public String getLevelStr() {
        // Throws NullPointerException when no level has been set, since level has no default.
        return this.level.name();
    }
}
