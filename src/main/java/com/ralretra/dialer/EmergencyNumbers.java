/*
 * Checks a dialed string for an exact match against a fixed list of short emergency numbers.
 */
package com.ralretra.dialer;

public final class EmergencyNumbers {
    private static final String[] EMERGENCY_NUMBERS = {"112", "911", "000", "08", "110", "999", "118", "119"};

    /**
     * No trimming or prefix handling: "112" matches, while "+112" and " 112" do not, and null
     * returns false.
     */
    public static boolean isEmergencyNumber(String number) {
        for (String contains : EMERGENCY_NUMBERS) {
            if (contains.equals(number)) {
                return true;
            }
        }
        return false;
    }

}
