package com.norvavo.android.config.key;

import android.text.TextUtils;

import com.norvavo.android.config.Configuration;

/**
 * A key of the standard format: hex digits, optionally grouped with dashes. It carries no server
 * or profile, so the configured server is used unchanged; the server itself decides whether the
 * key belongs to an application.
 */
public class ApplicationKeyStandard extends ApplicationKey {

    static final String STANDARD_KEY_PATTERN = "[0-9a-fA-F]+(-[0-9a-fA-F]+)*";

    public ApplicationKeyStandard(Configuration configuration) {
        super(configuration);
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(configuration.apiKey) && configuration.apiKey.matches(STANDARD_KEY_PATTERN);
    }

    @Override
    public void apply() {
    }
}
