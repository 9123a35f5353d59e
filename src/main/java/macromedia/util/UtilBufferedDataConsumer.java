package macromedia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
  This class provides a buffered approach (without the overhead of streams)
  to sending data to the object.  Once a 'put' method is invoked, the byte
  or array of bytes is placed in an internal buffer.  That buffer will
  automatically be cleared once all buffered data is sent to the
  lower-level object via a 'send' method invocation.
*/

public class UtilBufferedDataConsumer implements UtilDataConsumer {
    private static String footprint = "$Revision:   3.2.6.0  $";

	/** Buffered data. */
	private byte buffer[];

	/** Location where next byte will be placed in the buffer. */
	private int currentBufferInsertPosition;

	/** Number of bytes currently in the buffer. */
	private int numBytesPlacedInBuffer;

	/** Increment size for buffer. Growth is rounded up to a multiple
	  of this amount, and the amount is doubled after every growth.
	*/
	private int bufferSizeIncrement;

	/** Flag to indicate whether additional debugging information
	  is printed. This is initially set to false.
	*/
	private boolean printDebugInfo;

	/** PrintWriter for debugging. */
	private PrintWriter debugOutputStream;

	/**
	  Associated lower-level data consumer object.
	*/
	private UtilDataConsumer dataConsumerObject;

	/**
	  Value to specify when the current insert position should be set
	  to the end of the buffer instead of a specific position.
	*/
	public static final int END_OF_BUFFER = 0x7FFFFFFF;


/**
  Construct with a specific UtilDataConsumer implementation.
*/

public UtilBufferedDataConsumer(UtilDataConsumer dataConsumerObject) {

	this.dataConsumerObject = dataConsumerObject;

	currentBufferInsertPosition = 0;
	numBytesPlacedInBuffer = 0;
	bufferSizeIncrement = 4096;

	printDebugInfo = false;

}

/**
  Get current insert position in the byte array.
*/

public int getPosition() {

	return currentBufferInsertPosition;
}

/**
  Set current insert position in the byte array.
*/

public void setPosition(int currentInsertPosition) {

	if (currentInsertPosition < 0)
		currentBufferInsertPosition = 0;
	else if ((currentInsertPosition > numBytesPlacedInBuffer) ||
		(currentInsertPosition == END_OF_BUFFER))
		currentBufferInsertPosition = numBytesPlacedInBuffer;
	else
		currentBufferInsertPosition = currentInsertPosition;

}

/**
  Enable debugging info printed to c:\UtilBufferedDataConsumer.out file.

  @exception java.io.IOException If the file cannot be accessed for whatever reason.
*/

public void enableDebugInfo() throws IOException {

	if (debugOutputStream == null) {
		/* If debug info has not yet been enabled, set up the
		  association with the debugging info output file now.
		*/
		File debugInfoFile = new File("c:\\UtilBufferedDataConsumer.out");
		FileOutputStream debugInfoFileStream = new FileOutputStream(debugInfoFile);
		debugOutputStream = new PrintWriter(debugInfoFileStream);
	}

	printDebugInfo = true;
}

/**
  Disable debugging info printed to c:\UtilBufferedDataConsumer.out file.
*/

public void disableDebugInfo() {

	printDebugInfo = false;

}

/**
  Erase current buffer contents. The same reset happens
  after a send.
*/

public void clearBuffer() {

	currentBufferInsertPosition = 0;
	numBytesPlacedInBuffer = 0;

}

/**
  Set the increment size for the buffer.
*/

public void setBufferIncrementSize(int newBufferSizeIncrement) {

	bufferSizeIncrement = newBufferSizeIncrement;

}

/**
  Assure that there is a buffer with enough space for the
  new bytes to be placed into it. This method will grow a buffer
  that is too small at the current time.
*/

private void assureBufferSpace(int amountOfSpace) {

	int currentBufferSize = 0;
	if (buffer != null)
		currentBufferSize = buffer.length;

	if ((currentBufferInsertPosition + amountOfSpace) <= currentBufferSize)
		return;

	byte tempBuffer[] = new byte[currentBufferSize
		+ ((amountOfSpace/bufferSizeIncrement) * bufferSizeIncrement + (((amountOfSpace%bufferSizeIncrement)==0) ? 0 : bufferSizeIncrement))];
	bufferSizeIncrement *= 2;

	if ((buffer != null) && (numBytesPlacedInBuffer != 0))
		System.arraycopy(buffer, 0, tempBuffer, 0,  numBytesPlacedInBuffer);

	buffer = tempBuffer;

}

/**
  Place a byte into the buffer.

  @exception macromedia.util.UtilException If a message error is encountered.
*/

public void putByte(byte theByte) throws UtilException {

	assureBufferSpace(1);

	buffer[currentBufferInsertPosition++] = theByte;

	if (currentBufferInsertPosition >= numBytesPlacedInBuffer)
		numBytesPlacedInBuffer = currentBufferInsertPosition;

}

/**
  Place bytes into the buffer.

  @exception macromedia.util.UtilException If a message error is encountered.
*/

public void putArrayOfBytes(byte[] newByteBlock, int startPosition,
	int numBytesToAdd) throws UtilException {

	if (numBytesToAdd <= 0)
		return;

	assureBufferSpace(numBytesToAdd);

    System.arraycopy(newByteBlock, startPosition, buffer, currentBufferInsertPosition, numBytesToAdd);

	currentBufferInsertPosition += numBytesToAdd;

	if (currentBufferInsertPosition > numBytesPlacedInBuffer)
		numBytesPlacedInBuffer = currentBufferInsertPosition;

}

/**
  Send the buffered data to the associated DataConsumer object.

  @exception macromedia.util.UtilException If a message error is encountered.
*/

public void send() throws UtilException {

	if (printDebugInfo) {
		debugOutputStream.print("\n\n*************** Writing ");
		debugOutputStream.print(numBytesPlacedInBuffer);
		debugOutputStream.print(" bytes ***************");
		for (int i=0; i<numBytesPlacedInBuffer; ++i) {
			if ((i%8) == 0)
				debugOutputStream.print("\n");
			debugOutputStream.print(byteToHex(buffer[i]) + " ");
		}

		debugOutputStream.print("\n***********************************************************");
		debugOutputStream.flush();
     }

	dataConsumerObject.putArrayOfBytes(buffer, 0, numBytesPlacedInBuffer);
	dataConsumerObject.send();

	/* Clear the contents of the buffer. */
	currentBufferInsertPosition = 0;
	numBytesPlacedInBuffer = 0;

}

/**
  Convert a byte into a 2 digit hex String representation of itself.
*/

public final static String byteToHex(byte theByte) {

	char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a','b','c','d','e','f' };
	char hexChars[] = { hexDigits[(theByte >> 4) & 0x0F], hexDigits[theByte & 0x0F] };

	return new String(hexChars);

}

}
