package com.norvavo.android.config.key;

/**
 * Server type field of a V1 key. Codes are decimal digits, since "g" separates the key's fields.
 */
public enum ServerType {
    UNKNOWN(null),
    SAAS("1"),
    ON_PREMISE("2");

    final String code;

    ServerType(String code) {
        this.code = code;
    }

    /**
     * Null or an unknown code gives UNKNOWN.
     */
    public static ServerType fromString(String code) {
        if (code != null) {
            for (ServerType serverType : values()) {
                if (code.equals(serverType.code)) {
                    return serverType;
                }
            }
        }
        return UNKNOWN;
    }
}
