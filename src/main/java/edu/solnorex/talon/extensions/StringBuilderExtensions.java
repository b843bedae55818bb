package edu.solnorex.talon.extensions;

public class StringBuilderExtensions {

	private final static String HEX = "0123456789abcdef";

	/**
	 * Appends the byte as two lowercase hex digits, for example -1 as "ff".
	 */
	public static void appendHex(StringBuffer stringBuffer, byte b) {
		stringBuffer.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
