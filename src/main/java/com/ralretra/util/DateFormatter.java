package com.ralretra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Since SimpleDateFormat is an outdated class, in particular it's
 * broken in multithreaded environment, each and every call of parse/format
 * methods must be synchronized, so it's safe to use it without any synchronization.
 */
public final class DateFormatter {
    private final SimpleDateFormat format;

    /**
     * Locale.US keeps month and day names and digits the same on every device locale.
     */
    public DateFormatter(String pattern) {
        format = new SimpleDateFormat(pattern, Locale.US);
    }

    public final synchronized String formatDate(Date date) {
        return format.format(date);
    }

    public final synchronized Date parseDate(String date) throws ParseException {
        return format.parse(date);
    }


    /**
     * Applies to all later formatDate and parseDate calls on this instance.
     */
    public void setTimeZone(TimeZone timeZone){
        format.setTimeZone(timeZone);
    }
}
