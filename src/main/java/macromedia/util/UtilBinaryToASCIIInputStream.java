package macromedia.util;

import java.io.IOException;
import java.io.InputStream;

/**
  Convert an input stream of binary bytes to an ASCII hex equivalent
  sent out in a stream.
*/

public class UtilBinaryToASCIIInputStream extends InputStream {
    private static String footprint = "$Revision:   3.0.7.0  $";

	/** Underlying InputStream to use as source of binary bytes. */
	InputStream binaryInputStream;

	private int lastByteRead;
	private int nibbleReadPosition;
	private final String HEX_DIGITS = "0123456789ABCDEF";


public UtilBinaryToASCIIInputStream(InputStream binaryInputStream) {

	this.binaryInputStream = binaryInputStream;
	lastByteRead = 0;
	nibbleReadPosition = 0;

}

/**
  Read one hex character of the pair that represents the ASCII encoding
  of a byte read from the underlying binary InputStream.

  @return -1 if the EOF was reached.

  @exception java.io.IOException if an I/O error occurs.
*/

public int read() throws IOException {

	int intToReturn = -1;

	if ((nibbleReadPosition == 0) && (lastByteRead != -1)) {
		lastByteRead = binaryInputStream.read();
	}

	if (lastByteRead != -1) {
		int byteIndex = 0;
		if (nibbleReadPosition == 0) {
			byteIndex = lastByteRead >> 4;
			nibbleReadPosition = 1;
		}
		else {
			byteIndex = lastByteRead & 0x0F;
			nibbleReadPosition = 0;
		}

		intToReturn = HEX_DIGITS.charAt(byteIndex);
	}

	return intToReturn;

}

/**
  Close this stream and the underlying binary InputStream.

  @exception java.io.IOException if an I/O error occurs.
*/

public void close() throws IOException {

	binaryInputStream.close();

}

}
