package com.norvavo.android.common;

import com.norvavo.android.protocol.model.Version;

/**
 * The host application as the SDK reports it: its name, its version and the API key it started
 * the SDK with.
 */
public class AppInfo {

    final String name;
    final Version version;
    final String apiKey;

    public AppInfo(String name, Version version, String apiKey) {
        this.name = name;
        this.version = version;
        this.apiKey = apiKey;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }

    public String getApiKey() {
        return apiKey;
    }
}
