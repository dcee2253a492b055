package com.norvavo.android.model;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.messages.CrashMessage;

/**
 * A crash stored in ISSUES until it is sent with the next packet.
 */
public class CrashModel extends BaseModel {

    String message = "";
    DebugInfo debugInfo = DebugInfo.fromThrowable(null);

    @Override
    public Type getModelType() {
        return Type.CRASH;
    }

    /**
     * Same text as the crash message sent for the throwable.
     */
    public void setMessage(Throwable throwable) {
        CrashMessage crashMessage = new CrashMessage();
        crashMessage.setMessage(throwable);
        this.message = crashMessage.getMessage();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDebugInfo(Throwable throwable) {
        this.debugInfo = DebugInfo.fromThrowable(throwable);
    }

    public void setDebugInfo(String stacktrace) {
        this.debugInfo = DebugInfo.fromString(stacktrace);
    }

    public void setDebugInfo(DebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }

    public String getMessage() {
        return message;
    }

    public DebugInfo getDebugInfo() {
        return debugInfo;
    }
}
