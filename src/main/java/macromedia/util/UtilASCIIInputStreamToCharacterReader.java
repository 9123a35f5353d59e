package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
  Provide a Reader which reads ASCII data from an underlying InputStream.
  Each byte read becomes one character.
*/

public class UtilASCIIInputStreamToCharacterReader extends Reader {
    private static String footprint = "$Revision:   3.0.8.0  $";

	/** Underlying InputStream to use as source of ASCII bytes. */
	InputStream asciiInputStream;


public UtilASCIIInputStreamToCharacterReader(InputStream asciiInputStream) {

	this.asciiInputStream = asciiInputStream;

}

/**
  Read and return a character from the ASCII InputStream.

  @exception java.io.IOException if an I/O error occurs.
*/

public int read() throws IOException {

	return asciiInputStream.read();

}

/**
  Read the requested number of characters and place them in the supplied
  buffer starting at the given position. Return the number of actual characters read.
  Return -1 if the end of the ASCII InputStream has been reached.

  @exception java.io.IOException if an I/O error occurs.
*/

public int read(char[] buffer, int offset, int numCharactersToRead)
	throws IOException {

	if (numCharactersToRead <= 0)
		return 0;

	int	numCharactersActuallyRead = 0;
	boolean endOfFileReached = false;

	while (!endOfFileReached) {

		int nextByteAsInt = read();

		if (nextByteAsInt == -1)
			endOfFileReached = true;
		else {
			/* Otherwise add the character to the buffer... */
			buffer[offset + numCharactersActuallyRead] = (char)nextByteAsInt;
			++numCharactersActuallyRead;

			if (numCharactersActuallyRead == numCharactersToRead)
				endOfFileReached = true;
		}

	}

	if (numCharactersActuallyRead == 0)
		return -1;

	return numCharactersActuallyRead;

}

/**
  Close the underlying ASCII InputStream.

  @exception java.io.IOException if an I/O error occurs.
*/

public void close() throws IOException {

	asciiInputStream.close();

}

}
