package com.norvavo.android.config.key;

/**
 * Profile field of a V1 key. Codes are decimal digits, since "g" separates the key's fields.
 */
public enum ProfileId {
    UNKNOWN(null),
    PRODUCTION("1"),
    BETA("2");

    final String code;

    ProfileId(String code) {
        this.code = code;
    }

    /**
     * Null or an unknown code gives UNKNOWN.
     */
    public static ProfileId fromString(String code) {
        if (code != null) {
            for (ProfileId profileId : values()) {
                if (code.equals(profileId.code)) {
                    return profileId;
                }
            }
        }
        return UNKNOWN;
    }
}
