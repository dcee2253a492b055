/*
 * Holds a permission level parsed case-insensitively from text, with null or unknown text becoming
 * NONE. Shaking, reporting and logging are allowed only at FULL.
 */
package com.norvavo.android.protocol.model;

public enum Permission {
    FULL,
    DONT_LOG,
    NONE;

    public static Permission fromString(String str) {
        if (str != null) {
            for (Permission p : Permission.values()) {
                if (str.equalsIgnoreCase(p.name())) return p;
            }
        }
        return NONE;
    }

    public final boolean canShake() {
        return this == FULL;
    }

    public final boolean canReport() {
        return this == FULL;
    }

    public final boolean canLog() {
        return this == FULL;
    }
}
