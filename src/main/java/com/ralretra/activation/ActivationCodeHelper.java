package com.ralretra.activation;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the 4-digit activation code out of the registration SMS. The activity is the one whose
 * content resolver reads the SMS inbox.
 */
public final class ActivationCodeHelper {

    /** Four digits standing alone, not part of a longer number. */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");

    public final Activity activity;

    public ActivationCodeHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the first stand-alone 4-digit group of the SMS body, or null when there is none.
     */
    public static String extractCode(String smsBody) {
        if (smsBody == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(smsBody);
        return matcher.find() ? matcher.group(1) : null;
    }
}
