package com.norvavo.android.config;

import android.content.Context;

import com.norvavo.android.Applause;
import com.norvavo.android.config.key.ApplicationKey;

/**
 * Settings of one SDK session. The fields are public so that a host can change them between
 * build() and Applause.startNewSession; the key is checked and applied by isValid().
 */
public class Configuration {

    public static final String DEFAULT_SERVER_URL = "https://sdk.service.example";

    public String apiKey;
    /**
     * Base URL of the SDK server; request paths are appended after a "/".
     */
    public String serverURL = DEFAULT_SERVER_URL;
    public Applause.Mode mode = Applause.Mode.QA;
    public boolean betaEnabled = false;
    public boolean withUTest = Defaults.WITH_UTEST.getValue();

    Configuration() {
    }

    /**
     * True when the API key is a valid key of a known format. A valid key is applied at once, so a
     * beta key switches the server URL and the login dialog here.
     */
    public boolean isValid() {
        ApplicationKey applicationKey = ApplicationKey.newInstance(this);
        if (!applicationKey.isValid()) {
            return false;
        }
        applicationKey.apply();
        return true;
    }

    public static class Builder {
        final Context context;
        final Configuration configuration = new Configuration();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withAPIKey(String apiKey) {
            configuration.apiKey = apiKey;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
