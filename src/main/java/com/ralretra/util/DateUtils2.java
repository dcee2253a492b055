package com.ralretra.util;

import android.content.Context;

import com.ralretra.connect.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class DateUtils2 {
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int before it widens to long.
	 */
	static long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
	/**
	 * Each array pairs a regex that recognises the text shape with the pattern used to parse it.
	 */
	public static final String[] ISO_DATETIME_PATTERNS = { "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d",
		"yyyy-MM-dd HH:mm:ss" };

	public static final String[] SHORT_DATETIME_PATTERNS = { "\\d{2}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d",
		"yy-MM-dd HH:mm:ss" };

	public static final String[] US_DATETIME_PATTERNS = { "\\d{2}/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\w{2}",
		"MM/dd/yyyy hh:mm:ss a" };
	
	public static final String[] RFC_DATETIME_PATTERNS = { "\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d \\w{3}",
		"EEE, dd MMM yyyy HH:mm:ss zzz" };
	
	/**
	 * Returns the JVM default locale.
	 */
	private static Locale currentLocale(Context context) {
		Locale contextLocale = context.getResources().getConfiguration().locale;
		return Locale.getDefault();
	}
	
	/**
	 * Creates string with call duration in format "h:mm:ss", where h is hours, doesn't count days, so 48 hours length will be "48:00:00".
	 * @param durationRaw call duration in seconds.
	 * @return string with call duration.
	 */
    public static String formatDuration(int durationRaw) {
		// For example, 3725 seconds gives 1 h, 2 min and 5 s, formatted as "1:02:05". Hours are
		// never padded or wrapped at a day.
		int hours = durationRaw / 3600;
		int minutes = (durationRaw % 3600) / 60;
		int seconds = (durationRaw % 3600) % 60;
		
		String stringMinute=String.valueOf(minutes);
		String stringSecond =String.valueOf(seconds);
		if(minutes<10){
			stringMinute="0"+stringMinute;
		}
		if(seconds<10){
			stringSecond="0"+stringSecond;
		}
    	return String.format("%s:%s:%s",hours,stringMinute,stringSecond);
    }
 
	/**
	 * Return formatted short date or "Today" if is today.
	 * 
	 * @param context using for fetch string resources
	 * @param rawDate date to format
	 * @return short date, or the "today" string resource if the date is today
	 */
    public static String formatDateOrToday(Context context, Date rawDate){
    	String result;
		DateFormat shortFormatter = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale(context));
		// A null date is never today, so it reaches the formatter and ends up in the fallback.
		if (isToday(rawDate)) {
			result = context.getResources().getString(R.string.date_today);
		} else {
			try {
				result = shortFormatter.format(rawDate);
			} catch (Throwable e) {
				result = fallbackDateText(rawDate);
			}
		}
		return result;
    }

	/**
	 * Return formatted date as medium date, for example "Dec 12, 2010".
	 * @param context used for fetch string resources
	 * @param rawDate date to format
	 * @return formatted date
	 */
    public static String formatMediumDate(Context context, Date rawDate) {
		DateFormat shortFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale(context));
		String result;
		try {
			result = shortFormatter.format(rawDate);
		} catch (Throwable e) {
			result = fallbackDateText(rawDate);
		}
		return result;
    }
    
    public static String formatTime(Context context, Date rawDate){
		DateFormat localeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, currentLocale(context));
		localeFormat.setTimeZone(TimeZone.getDefault());
		String dateText;
		try {
			dateText = localeFormat.format(rawDate);
		} catch (Throwable e) {
			dateText = fallbackDateText(rawDate);
		}
		return dateText;
    }
    
    public static String formatDateOrTime(Context context, Date rawDate){
		DateFormat localeFormat = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale(context));
		localeFormat.setTimeZone(TimeZone.getDefault());
		String dateText;
		// Today shows the time only. Any other day shows the short date only.
		if(isToday(rawDate)){
			dateText = formatTime(context, rawDate);
		}else{
			try {
				dateText = localeFormat.format(rawDate);
			} catch (Throwable e) {
				dateText = fallbackDateText(rawDate);
			}

		}
		return dateText;
    }
    

	/**
	 * Always returns the fixed text "date", whatever the argument.
	 */
	private static String fallbackDateText(Date rawDate) {
		if (rawDate != null) {
			rawDate.toString();
		}
		return "date"; 
	}

    /**
	 * Return formatted date where if date is Today - gets value from formatTime(), or glue formatDateOrToday() and formatTime()
	 * @param context using for fetch string resources
	 * @param rawDate date to format
	 * @return String date to show
	 */
    public static String formatDateAndTime(Context context, Date rawDate){
    	String date = formatDateOrToday(context, rawDate);
    	String time = formatTime(context, rawDate);
		String result;
		// Today gives the time only. Other days give the short date, a space and the short time.
		if (isToday(rawDate)) {
			result = time;
		} else {
			result = String.format("%s %s", date, time);
		}
		return result;
    }

	/**
	 * Returns given date and time formatted into one string:<br>
	 * Multiline date and time.<br>
	 * Date<br>
	 * time
	 * @param context Context.
	 * @param rawDate date to format.
	 * @return string for display date and time.
	 */
    public static String formatDateTimeMultiline(Context context, Date rawDate){
    	// For today the first line is the "today" string resource instead of a date.
    	String date = formatDateOrToday(context, rawDate);
    	String time = formatTime(context, rawDate);
		String pattern = "%s\n%s";
		return String.format(pattern, date, time);
    }

	@SuppressWarnings("deprecation")
	private static boolean isToday(Date date) {
		Calendar t1 = Calendar.getInstance();
		Date today= t1.getTime();
		if(date == null || today==null){
			return false;
		}
		
		return isSameDay(date, today);
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isSameDay(Date date1, Date date2) {
		// Compares year, month and day of month in the default time zone and ignores the time of
		// day. Both dates must be non-null.
		return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate(); 
    }

	public static Date parseUtcDate(String dateString) throws ParseException {
		return parseDate(dateString, TimeZone.getTimeZone("UTC"));
	}
	
	public static Date parseDate(String dateString, TimeZone parsingTimezone) throws ParseException {
		Date date = null;
		// Shapes are tried in order and each regex must match the whole string. "2010-12-05
		// 14:30:00" takes the four-digit-year pattern. "10-12-05 14:30:00" takes the two-digit
		// one.
		if(Pattern.compile(ISO_DATETIME_PATTERNS[0]).matcher(dateString).matches()){
			date=parseWithPattern(dateString,ISO_DATETIME_PATTERNS[1]	,parsingTimezone);
		}else if(Pattern.compile(SHORT_DATETIME_PATTERNS[0]).matcher(dateString).matches()){
			date=parseWithPattern(dateString,SHORT_DATETIME_PATTERNS[1]	,parsingTimezone);
		}else if(Pattern.compile(US_DATETIME_PATTERNS[0]).matcher(dateString).matches()){
			date=parseWithPattern(dateString,US_DATETIME_PATTERNS[1]	,parsingTimezone);
		}else if(Pattern.compile(RFC_DATETIME_PATTERNS[0]).matcher(dateString).matches()){
			date=parseWithPattern(dateString, RFC_DATETIME_PATTERNS[1], parsingTimezone);
		}else{
			// Text matching none of the four shapes fails with error offset 0.
			throw new ParseException("Error parsing date: " + dateString, 0);
		}
		
		return date;
	}
	
	
	public static Date parseUtcDateWithPattern(String dateString, String pattern) throws ParseException{
		return parseWithPattern(dateString, pattern, TimeZone.getTimeZone("UTC"));
	}
	
	private static Date parseWithPattern(String dateString, String pattern, TimeZone parsingTimezone) throws ParseException{
		DateFormatter dateFormatter = new DateFormatter(pattern);
		dateFormatter.setTimeZone(parsingTimezone);
		Date result =new Date();
		result = dateFormatter.parseDate(dateString);
		return result;
	}

}
