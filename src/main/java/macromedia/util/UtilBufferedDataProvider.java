package macromedia.util;

/**
  This class provides a buffered approach (without the overhead of
  streams) to provide data to the object.  Once a 'getByte' method is
  invoked, the byte is retrieved from an internal buffer.  If the
  current buffer is emptied, the next buffer is initialized from the
  associated UtilProvider object.
*/

public class UtilBufferedDataProvider implements UtilDataProvider {
    private static String footprint = "$Revision:   3.9.1.0  $";

	/** Size of the blocks that are used to read in data and
	  then store it internally until it is retrieved.
	*/
	private int blockSizeForRead;

	/** Buffered data. */
	private byte buffer[];

	/** Number of bytes currently returned from the buffer. */
	private int numBytesReturnedFromBuffer;

	/** Number of valid bytes currently in the buffer. */
	private int numBytesInBuffer;

   /**
	  Associated lower-level data provider object.
	*/
	private UtilDataProvider dataProviderObject;

	/**
	  The next time data is handled, should we just cache and send
		back all the data until we reach the end?
	*/
	private boolean cacheMoreData =true;

	/**
	  Last number of bytes written in a recursive
	  getArrayOfBytes().
	*/
	private int lastNumBytesWriten =0;

/**
  Construct with a specific UtilDataProvider implementation.
  Use the default block size when reading in bytes from the
  lower-level UtilDataProvider.
*/

public UtilBufferedDataProvider(UtilDataProvider dataProviderObjectArg) {

	dataProviderObject = dataProviderObjectArg;
	buffer = null;
	numBytesReturnedFromBuffer = 0;
	numBytesInBuffer = 0;
	blockSizeForRead = 1024;

}

/**
  Construct with a specific UtilDataProvider implementation.
  Set the block size to be used when reading in bytes from the
  lower-level UtilDataProvider.
*/

public UtilBufferedDataProvider(UtilDataProvider dataProviderObjectArg, int initialBlockSizeArg) {

	dataProviderObject = dataProviderObjectArg;
	buffer = null;
	numBytesReturnedFromBuffer = 0;
	numBytesInBuffer = 0;
	blockSizeForRead = initialBlockSizeArg;

}


/**
  Cache enough bytes to effectively occupy the blockSizeForRead. Bytes
  are read in from the UtilProvider used during the construction of this
  UtilProvider and then returned byte by byte. The cache byte buffer is
  allocated on first use and reused afterwards.
*/

private void cacheNextBlock() throws UtilException {

	if (buffer == null) {
		buffer = new byte[blockSizeForRead];
	}

	numBytesInBuffer = dataProviderObject.getArrayOfBytes(buffer, 0, blockSizeForRead);
	numBytesReturnedFromBuffer = 0;

}

/**
  Get another byte from the buffered data.

  @exception macromedia.util.UtilException If a message error is encountered.
*/

public byte getByte() throws UtilException {

	if (numBytesReturnedFromBuffer == numBytesInBuffer) {
		/* Get more data and store it in the buffer. */
		cacheNextBlock();
	}

	return buffer[numBytesReturnedFromBuffer++];

}

/**
  Get a byte from the current buffer. But don't mark it as
  being read (just 'peek' at the buffer).

  @returns Byte found at the specified position in the
  buffer when it is released from the buffer.

  @exception macromedia.util.UtilException If a message error is encountered.
*/

public byte peekCachedByte(int peekPosition) throws UtilException {

	if ((numBytesReturnedFromBuffer+peekPosition) >= numBytesInBuffer)
		throw new UtilException(1025);

	return buffer[numBytesReturnedFromBuffer + peekPosition];

}

/**
  Get an array of bytes representing the amount of requested bytes
  from the provider. If end of file is reached, then only the specified number of
	bytes will be cached in the byte block.  If more data is expected,
	that data will be cached.

  @returns the number of bytes requested, or fewer when caching of
		further data is turned off.
  @exception macromedia.util.UtilException If a message error is encountered.
*/

public int getArrayOfBytes(byte[] bytesToReturn, int startPosition,
	int numBytesRequested) throws UtilException {

	int numBytesLeftInBuffer = numBytesInBuffer - numBytesReturnedFromBuffer;

	if (numBytesRequested > 0) {
		if (numBytesRequested <= numBytesLeftInBuffer) {
			/* Just transfer that many bytes from the currently
			  cached buffer of bytes to the byte block.
			*/
      	    System.arraycopy(buffer, numBytesReturnedFromBuffer, bytesToReturn,
				startPosition, numBytesRequested);

			numBytesReturnedFromBuffer += numBytesRequested;
			lastNumBytesWriten =startPosition +numBytesRequested;
		}
		else {
			/* Copy entire block of remaining bytes to
			  start of the byte block.
			*/
			int numStillNeed = numBytesRequested;
			if (numBytesLeftInBuffer > 0) {
                System.arraycopy(buffer,
					numBytesReturnedFromBuffer, bytesToReturn, startPosition,
					numBytesLeftInBuffer);
				numStillNeed -= numBytesLeftInBuffer;
				numBytesReturnedFromBuffer = numBytesInBuffer;
				lastNumBytesWriten =startPosition +numBytesLeftInBuffer;
			}

			/* Need to read one more block... (until all requested
			  bytes have been read).  This is done by recursively
			  invoking this getArrayOfBytes method.
			*/
			if (numStillNeed > 0) {
			    //assumption is that this will return at least numStillNeed
			    //bytes unless it is the last block
			    //we also want to return the number of bytes that it reads
			    //only unless we are going to cache the bytes until the end of the
			    //input
				cacheNextBlock();
				//We are done with the input - cache everything up to now!
				if (!cacheMoreData) {
	                     if (numBytesInBuffer>0) {
							//return the rest of the buffer
							if (numBytesInBuffer < blockSizeForRead && numStillNeed >= numBytesInBuffer)
								numStillNeed =numBytesInBuffer;
	                     }
	                     else {
							//we have no more left to deliver
							numStillNeed =-1;
						}
				}
				getArrayOfBytes(bytesToReturn, startPosition+numBytesLeftInBuffer,
					numStillNeed);
			}
		}
	}

	if (!cacheMoreData) {
		if (lastNumBytesWriten < numBytesRequested)
			numBytesRequested =lastNumBytesWriten;
	}
	return numBytesRequested;
}

/**
  Reset the internal buffers. This forces all expected data to be freshly
  retrieved from the external UtilProvider (as associated with the invoked
  constructor methods).
*/

public void empty() throws UtilException {

	/* Tell provider object to nullify its buffers too. */
	numBytesInBuffer = 0;
	numBytesReturnedFromBuffer = 0;
	dataProviderObject.empty();

}

/**
  Indicate that the data can now be received from the external source.
  This is passed on to the associated provider.

  @exception macromedia.util.UtilException If a message error is encountered.
*/

public void receive() throws UtilException {

	dataProviderObject.receive();

}

/**
  Indicate whether the cache is empty. This will be
  true initially when nothing has been read.
*/

public boolean isCacheEmpty() {

	return (numBytesReturnedFromBuffer == numBytesInBuffer);

}

/**
  Get the number of bytes remaining in the buffer. This may include
  0 if the buffer was empty and the UtilBufferedDataProvider was at
  the end of its input.
*/

public int getNumRemainingBytesInBuffer() {

	return (numBytesInBuffer - numBytesReturnedFromBuffer);

}

/**
  Indicate whether there is more data available in the UtilProvider
	from native methods.
*/

public boolean moreUnbufferedDataToReturn() {

	return dataProviderObject.moreUnbufferedDataToReturn();

}

/**
  Reset the buffered data provider so that all buffered information
  is removed.
*/

public void reset() {

	numBytesInBuffer = 0;
	numBytesReturnedFromBuffer = 0;

}

}
