package macromedia.util;

/**
  Conversions between bytes and their text forms.
*/

public class UtilDataConversions {

	/** Two lower case hex digits. */
	public static String byteToHex(byte theByte) {
		return UtilBufferedDataConsumer.byteToHex(theByte);
	}

	/** One character per byte, 0 to 255. */
	public static String ASCIIBytesToString(byte[] bytes, int numBytes) {
		char[] chars = new char[numBytes];
		for (int i = 0; i < numBytes; i++)
			chars[i] = (char) (bytes[i] & 0xFF);
		return new String(chars);
	}

	/** One character per two bytes, high byte first. */
	public static String UCS2BytesToString(byte[] bytes, int numBytes) {
		char[] chars = new char[numBytes / 2];
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
		return new String(chars);
	}
}
