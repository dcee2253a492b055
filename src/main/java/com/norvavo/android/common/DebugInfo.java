/*
 * Holds crash location data (file, line, function and full stack trace text) and converts it to
 * and from JSON. fromThrowable takes the location from the throwable's top stack frame. fromString
 * wraps a bare trace with placeholder location values. fromJsonString falls back to an empty
 * instance when parsing fails, and toJson writes the same four keys that fromJsonString reads.
 */
package com.norvavo.android.common;

import com.norvavo.android.protocol.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugInfo {
    /**
     * Line marker used by fromString when only the trace text is known; the no-arg constructor
     * uses 0 instead.
     */
    private static final int LINE_NOT_SET = -1;

    String stacktrace;
    String file;
    int line;
    String function;

    DebugInfo() {
        stacktrace = "";
        file = "";
        line = 0;
        function = "";
    }

    DebugInfo(String file, int line, String function, String stacktrace) {
        this.file = file;
        this.line = line;
        this.function = function;
        this.stacktrace = stacktrace;
    }

    public static DebugInfo fromThrowable(Throwable throwable) {
        if (throwable == null) {
            return new DebugInfo();
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The full printed trace is captured in memory through printStackTrace, so it includes any
        // causes.
        throwable.printStackTrace(new PrintStream(os));

        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // The location comes from index 0, the most recent frame, where the throwable was created.
        StackTraceElement stackTraceElement = stackTrace[0];

        String file = stackTraceElement.getFileName();
        int line = stackTraceElement.getLineNumber();
        String function = stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName();

        // Each tab from printStackTrace becomes two spaces, so "\tat Foo.bar" turns into "  at
        // Foo.bar".
        return new DebugInfo(file, line, function, os.toString().replace("\t", "  "));
    }

    public static DebugInfo fromString(String stackTrace) {
        return new DebugInfo("file_not_set", LINE_NOT_SET, "function_not_set", stackTrace);
    }

    public static DebugInfo fromJsonString(String json) {
        DebugInfo debugInfo;
        try {
            JSONObject jsonObject = new JSONObject(json);

            String file = jsonObject.getString("file");
            int line = jsonObject.getInt("line");
            String function = jsonObject.getString("function");
            String stacktrace = jsonObject.getString("stacktrace");

            debugInfo = new DebugInfo(file, line, function, stacktrace);
        } catch (JSONException | NullPointerException jsonException) {
            debugInfo = new DebugInfo();
        }
        return debugInfo;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        JsonUtils.safePut(jsonObject, "stacktrace", stacktrace);
        JsonUtils.safePut(jsonObject, "file", file);
        JsonUtils.safePut(jsonObject, "line", line);
        JsonUtils.safePut(jsonObject, "function", function);

        return jsonObject;
    }
}
