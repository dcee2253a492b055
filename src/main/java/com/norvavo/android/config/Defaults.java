/*
 * Four named boolean defaults, each carrying a name string equal to its constant name; logging and
 * emulator checking default to true, anonymous mode and the remaining flag to false.
 */
package com.norvavo.android.config;

/**
 * Holds default values mainly for the configuration object.
 */
public enum Defaults {

    CLIENT_LOGGING          ("CLIENT_LOGGING", true),
    CHECK_EMULATOR          ("CHECK_EMULATOR", true),
    ANONYMOUS_MODE          ("ANONYMOUS_MODE", false),
    WITH_UTEST              ("WITH_UTEST", false)
    ;

    private final String name;
    private final Boolean value;

    Defaults(String name, Boolean value) {
        this.name = name;
        this.value = value;
    }

    public final Boolean getValue() {
        return value;
    }

    public final String getName() {
        return name;
    }
}
