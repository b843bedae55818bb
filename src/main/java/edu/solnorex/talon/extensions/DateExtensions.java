package edu.solnorex.talon.extensions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import roboguice.util.Ln;

public class DateExtensions {
	public static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
	public static final long MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;
	public static final long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;
	public static final long MILLISECONDS_PER_MONTH = MILLISECONDS_PER_DAY * 30;
	public static final long MILLISECONDS_PER_YEAR = MILLISECONDS_PER_DAY * 365;

	/**
	 * This method will convert an iso8601utc formatted date time string to friendly time ago
	 * string (ex: 4 hours ago)
	 * @param timeAgo - must be in the following format yyyy-MM-dd HH:mm:ss'Z'
	 * @return - amount of time in friendly format or will return null if it was
	 * unable to parse the timeago
	 */
	public static String toAgoFriendlyString(String timeAgo) {
		// On a parse failure this logs at verbose level and returns null, not a string.
		SimpleDateFormat formatString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		formatString.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dateAgo;

		try {
			dateAgo = formatString.parse(timeAgo);
		} catch (ParseException ex) {
			Ln.v("Unable to parse " + timeAgo);
			return null;
		}

		return toAgoFriendlyString(dateAgo);
	}

	/**
	 * This method will convert a date to a friendly time ago
	 * string (ex: 4 hours ago)
	 * @param timeAgo - date time that is a previous date/time
	 * @return - amount of time in friendly format
	 */
	public static String toAgoFriendlyString(Date timeAgo) {
		// A future date gives a negative difference. That falls under the first branch and reads
		// "Right now".
		long timeDiff = new Date().getTime() - timeAgo.getTime();
		String friendlyText;

		if (timeDiff < MILLISECONDS_PER_MINUTE) {
			friendlyText = "Right now";
		} else if (timeDiff < MILLISECONDS_PER_HOUR) {
			// Integer division truncates. For example, 90 minutes is 5,400,000 ms, which is at
			// least one hour, so it becomes 5,400,000 / 3,600,000 = 1, giving "1 hour ago".
			friendlyText = fixPlurals(Math.round(timeDiff / MILLISECONDS_PER_MINUTE), "min");
		} else if (timeDiff < MILLISECONDS_PER_DAY) {
			friendlyText = fixPlurals(Math.round(timeDiff / MILLISECONDS_PER_HOUR), "hour");
		} else if (timeDiff < MILLISECONDS_PER_MONTH) {
			friendlyText = fixPlurals(Math.round(timeDiff / MILLISECONDS_PER_DAY), "day");
		} else if (timeDiff < MILLISECONDS_PER_YEAR) {
			friendlyText = fixPlurals(Math.round(timeDiff / MILLISECONDS_PER_MONTH), "month");
		} else {
			friendlyText = fixPlurals(Math.round(timeDiff / MILLISECONDS_PER_YEAR), "year");
		}

		return friendlyText;
	}

	/**
	 * Will properly construct a string with the number that has the proper plural
	 */
	private static String fixPlurals(int number, String interval) {
		String retval = number + " " + interval;

		// Only exactly 1 stays singular. Every other count gets an "s".
		if (number != 1) {
			retval += "s";
		}

		retval += " ago";

		return retval;
	}

	/**
	 * Will convert a ISO8601UTC formated date string to an actual date object
	 * @return Date object
	 */
	public static Date convertIso8601UTCToDate(String dateToConvert) {
		Date dateConverted = null;

		// A null input returns null without attempting a parse.
		if (dateToConvert == null) {
			return dateConverted;
		}

		SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		// The string is read as UTC, so the resulting Date does not shift with the device's time
		// zone.
		sourceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// A parse failure is swallowed, so an unparseable string also returns null.
			dateConverted = sourceDateFormat.parse(dateToConvert);
		} catch (ParseException ex) {
		}

		return dateConverted;
	}

	/**
	 * Will convert a date object to specific format string
	 * @return date as string or null if the date is null
	 */
	public static String convertDateToFormat(Date dateToConvert, String format) {
		if (dateToConvert == null) {
			return null;
		}

		// The output uses the device's default time zone and locale.
		SimpleDateFormat destinationDateFormat = new SimpleDateFormat(format);
		return destinationDateFormat.format(dateToConvert);
	}

	/**
	 * Will convert a date object to specific format string
	 * @return date as string or defaultValue if the date is null
	 */
	public static String convertDateToSillyUSFormat(Date dateToConvert, String defaultValue) {
		String dateString = convertDateToFormat(dateToConvert, "MM/dd/yyyy");
		// The default is returned only when the date was null.
		return StringExtensions.returnStringOrDefault(dateString, defaultValue);
	}

	/**
	 * Will convert a date object to specific format string
	 * @return date as string or defaultValue if the date is null
	 */
	public static String convertDateToShortNumericUSFormat(Date dateToConvert, String defaultValue) {
		String dateString = convertDateToFormat(dateToConvert, "M/d/yy");
		return StringExtensions.returnStringOrDefault(dateString, defaultValue);
	}

	/**
	 * Will convert a date object to specific format string
	 * @return date as string or defaultValue if the date is null
	 */
	public static String convertDateToShortUSFormat(Date dateToConvert, String defaultValue) {
		String dateString = convertDateToFormat(dateToConvert, "MMM d, yyyy");
		return StringExtensions.returnStringOrDefault(dateString, defaultValue);
	}

	/**
	 * Will convert a date object to specific format string
	 * @return date as string or defaultValue if the date is null
	 */
	public static String convertDateToShortSillyUSFormat(Date dateToConvert, String defaultValue) {
		String dateString = convertDateToFormat(dateToConvert, "MM/dd/yy");
		return StringExtensions.returnStringOrDefault(dateString, defaultValue);
	}
}
