package com.norvavo.android.protocol.attachment;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answer of the v2 attachment metadata call: where and how the file is to be sent.
 * {"upload_url": "...", "method": "PUT", "headers": {"name": "value", ...}}
 */
public class AttachmentResponse {

    static final String DEFAULT_METHOD = "PUT";

    String uploadUrl;
    String method = DEFAULT_METHOD;
    Map<String, String> headers = new LinkedHashMap<String, String>();

    public static AttachmentResponse fromJson(JSONObject json) {
        AttachmentResponse response = new AttachmentResponse();
        if (json == null) {
            return response;
        }
        response.uploadUrl = json.isNull("upload_url") ? null : json.optString("upload_url", null);
        response.method = json.optString("method", DEFAULT_METHOD).toUpperCase();
        JSONObject headers = json.optJSONObject("headers");
        if (headers != null) {
            Iterator<String> names = headers.keys();
            while (names.hasNext()) {
                String name = names.next();
                response.headers.put(name, headers.optString(name));
            }
        }
        return response;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(uploadUrl);
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
