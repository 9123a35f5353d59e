package macromedia.util;

/**
  Byte array helpers.
*/

public class UtilByteArray {

	/** Returns the bytes of first followed by the bytes of second. */
	public static byte[] concatenate(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
