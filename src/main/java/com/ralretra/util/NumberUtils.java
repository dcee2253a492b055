package com.ralretra.util;

/**
 * Checks on the "user@host" subtitles of contact list rows (written from its caller,
 * contacts.ContactsList). A row's subtitle carries the contact's app number as the user part.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * True when the subtitle has no app number: it is blank, or its user part before '@' is.
     */
    public static boolean isNonVippieNumber(String subtitle) {
        if (StringUtils.isBlank(subtitle)) {
            return true;
        }
        int at = subtitle.indexOf('@');
        return at >= 0 && StringUtils.isBlank(subtitle.substring(0, at));
    }
}
