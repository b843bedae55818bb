/*
 * Converts a byte array to a string by passing each byte, in order, to
 * StringBuilderExtensions.appendHex.
 */
package edu.solnorex.talon.extensions;

public class ByteExtensions {

	public static String toHex(byte[] buf) {
		String result;
		// A null array gives an empty string, not an exception.
		if (buf == null) {
			result = "";
		} else {
			// The capacity of two characters per byte is only an initial size.
			StringBuffer stringBuffer = new StringBuffer(buf.length * 2);

			for (byte b : buf) {
				StringBuilderExtensions.appendHex(stringBuffer, b);
			}

			result = stringBuffer.toString();
		}
		return result;
	}

}
