package edu.solnorex.talon.extensions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringExtensions {

	public static String toHex(String txt) {
		// The string is encoded with the platform default charset before hex conversion.
		return ByteExtensions.toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Each pair of characters becomes one byte. Hex "ff" parses to 255, which is stored as the
	 * byte -1. An odd trailing character is dropped, so "4a7" yields a single byte from "4a". Any
	 * non-hex pair throws NumberFormatException.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	/**
	 * Will convert a ISO8601UTC formated date string to MMM d, yyyy hh:mm:ssa
	 * @return formated date string
	 */
	public static String convertIso8601UTCToShortUSFormat(String dateToConvert) {
		return convertIso8601UTCToFormat(dateToConvert, "MMM d, yyyy hh:mm:ssa");
	}

	/**
	 * Will convert a ISO8601UTC formated date string to MMM d, yyyy
	 * @return formated date string
	 */
	public static String convertIso8601UTCToShortUSDateFormat(String dateToConvert) {
		return convertIso8601UTCToFormat(dateToConvert, "MMM d, yyyy");
	}

	/**
	 * Will convert a ISO8601UTC formated date string to the specified format provided
	 * @return date as string or null if unable to Convert to date
	 */
	public static String convertIso8601UTCToFormat(String dateToConvert, String format) {
		SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		sourceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		SimpleDateFormat destinationDateFormat = new SimpleDateFormat(format);

		return convertDateFromFormatToFormat(dateToConvert, sourceDateFormat, destinationDateFormat);
	}

	/**
	 * Will convert a iso8601 formated date string to the specified format provided
	 * @return date as string or null if unable to Convert to date
	 */
	public static String convertIso8601ToFormat(String dateToConvert, String format) {
		// Only a date is parsed, in the default time zone. Text after the date is ignored by the
		// parser.
		SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat destinationDateFormat = new SimpleDateFormat(format);

		return convertDateFromFormatToFormat(dateToConvert, sourceDateFormat, destinationDateFormat);
	}

	public static Boolean containsUpperCase(String string) {
		for (char c : string.toCharArray()) {
			if (Character.isUpperCase(c)) {
				return true;
			}
		}

		return false;
	}

	public static Boolean containsLowerCase(String string) {
		for (char c : string.toCharArray()) {
			if (Character.isLowerCase(c)) {
				return true;
			}
		}

		return false;
	}

	public static Boolean containsNumeric(String string) {
		for (char c : string.toCharArray()) {
			// Checking one character at a time means this reports true only for an ASCII digit
			// 0-9.
			if (isNumeric(String.valueOf(c))) {
				return true;
			}
		}

		return false;
	}

	public static Boolean isNumeric(String string) {
		// The pattern allows optional signs and decimals, repeated. So "1.5-2" matches as a whole.
		return string.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+");
	}

	/**
	 * Will convert a date string from the source format into the destiation format
	 * @return converted date string or null if the source could not be parsed
	 */
	private static String convertDateFromFormatToFormat(String sourceDate, SimpleDateFormat sourceFormat, SimpleDateFormat destinationFormat) {
		Date sourceDateObject;

		try {
			sourceDateObject = sourceFormat.parse(sourceDate);
		} catch (ParseException ex) {
			return null;
		}

		return destinationFormat.format(sourceDateObject);
	}

	public static String returnStringOrDefault(String string, String defaultString) {
		return (string != null) ? string : defaultString;
	}

	public static Boolean containsValidPasswordCharacters(String string) {
		// The characters *, " and ' are always rejected.
		if (string.indexOf("*") != -1 || string.indexOf("\"") != -1 || string.indexOf("'") != -1) {
			return false;
		}

		for (char character : string.toCharArray()) {
			if (character < '!' || character > '\u007f') {
				return false;
			}
		}

		return true;
	}
}
