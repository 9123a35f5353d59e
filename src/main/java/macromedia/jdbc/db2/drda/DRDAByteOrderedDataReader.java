/*
 * Reads DRDA replies from a database server socket and decodes the primitive values inside them.
 * receive() strips each 6-byte DSS header, and the 2-byte length of every extended-DSS
 * continuation chunk, then copies only the payload bytes, back to back, into a paged temp buffer.
 * It also records where each DSS ends. The typed read methods (integers in either byte order, IEEE
 * floats, transliterated strings, streams) then walk that buffer through readPosition.
 * Alternatively, after the remaining bytes are cached and setToReadFromByteArray() is called, they
 * walk the in-memory byteArray. Raw socket bytes pass through comm.socketBuffer, whose fill level
 * and consumed count this reader tracks across reads.
 */
package macromedia.jdbc.db2.drda;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

public class DRDAByteOrderedDataReader
{
	private static String footprint = "$Revision:   3.25.1.0  $";

 
	/**
	 * Count of bytes of comm.socketBuffer already handed out; the bytes from here up to
	 * numBytesInBuffer are received but not yet consumed.
	 */
	private int numBytesReturnedFromBuffer;
	/**
	 * Number of valid bytes placed in comm.socketBuffer by the last socket read.
	 */
	private int numBytesInBuffer;
	private boolean cacheMoreData = true;
	private int lastNumBytesWriten = 0;

	
	/**
	 * Header bytes already accounted for in the current DSS or chunk, so packetSize minus this
	 * value is the payload still to copy.
	 */
	public int numBytesReadFromCurrentPacket;

	protected boolean moreDataToRead;

	/**
	 * Declared length of the current DSS or chunk, header included; 32767 for every segment of an
	 * extended DSS except the last.
	 */
	public int packetSize;
	private int dssType;
	private int dssFlags;
	private int corrId;
	private byte[] header;
	private boolean depacketizingExtendedPacket;
	/**
	 * -1 while further continuation chunks of an extended DSS follow; otherwise the payload length
	 * of the final chunk.
	 */
	private short extPacketChunkLen;
	/**
	 * Header bytes preceding the current extended segment: 6 for the first segment, 2 for each
	 * continuation chunk.
	 */
	private int extPacketHeaderLen;

	
	
	/**
	 * Optional in-memory copy of reply bytes with its own read and write cursors, used instead of
	 * tempBuffer while readFromByteArray is true.
	 */
	byte[] byteArray;
	/**
	 * Cursor into tempBuffer; length marks the end of the payload bytes received by the last
	 * receive().
	 */
	public int readPosition;
	int byteArrayReadPosition; 
	int byteArrayWritePosition; 
	public int  length;
	int byteArrayLength;
	public boolean readFromByteArray;

    UtilPagedTempBuffer tempBuffer;
    
	
	public DRDACommunication comm;
    /**
     * Chooses the byte order for every multi-byte integer read; the constructors start it as
     * big-endian.
     */
    public boolean interpretAsBigEndian;
    /**
     * Running payload total of an extended DSS whose first payload bytes match the pattern tested
     * in signalStartOfPacket.
     */
    public int  queryDataLength;
    private boolean summingQryDta;
	// where each DSS of the reply ends in the buffer: an object streamed with length 0x8004 ends with its DSS
	private int[] dssEnds = new int[8];
	private int numDSSEnds;

    
	protected UtilTransliterator transliterator;
	/**
	 * 256-byte scratch array reused by readInt32, readUnsignedInt32 and readInt64, so their
	 * results depend on it not being shared mid-read.
	 */
	protected byte staticByteArray[];

	
	private Socket socket;
	
	private InputStream socketInputStream = null;
	
	private int timeoutPeriodForReads;

	public int getTimeOutValue () {
		return timeoutPeriodForReads;
	}
	
	/**
	 * Applies the value as the socket's SO_TIMEOUT; per the Socket API, 0 means wait forever, and
	 * an expired wait surfaces from the socket readers as SQLException "SOCKETTIMEOUT".
	 */
	public void setTimeOutValue (int timeoutValue) throws Exception {
		timeoutPeriodForReads = timeoutValue; 
		socket.setSoTimeout (timeoutPeriodForReads);
	}
	/**
	 * Builds a reader with an empty temp buffer, ready for receive(); the socket input stream is
	 * fetched once here and used by every later socket read.
	 */
	public DRDAByteOrderedDataReader(UtilTransliterator transliterator, 
                  					 DRDACommunication comm)
	{
		socket = comm.getSocket();
		readPosition = 0;
		length = 0;
		tempBuffer = new UtilPagedTempBuffer();
		interpretAsBigEndian = true;
		staticByteArray = new byte[256];

		this.transliterator = transliterator;
		this.comm = comm;
		numBytesReadFromCurrentPacket = 0;
		packetSize = 1024;
		moreDataToRead = false;
		header = new byte[6];
		depacketizingExtendedPacket = false;
		
		
		extPacketChunkLen = 0;
		
		extPacketHeaderLen = 0;
		numBytesReturnedFromBuffer = 0;
		numBytesInBuffer = 0;
		timeoutPeriodForReads = 0;
		try { socketInputStream = socket.getInputStream();} catch (Exception e) {}
		
	}

	/**
	 * Builds a reader over an already filled temp buffer whose first length bytes are readable
	 * from position 0, without calling receive().
	 */
	public DRDAByteOrderedDataReader(
			UtilPagedTempBuffer tempBuffer, int length,
			UtilTransliterator transliterator, DRDACommunication comm) {
		socket = comm.getSocket();
		readPosition = 0;
		this.length = length;
		this.tempBuffer = tempBuffer;
		interpretAsBigEndian = true;

		staticByteArray = new byte[256];

		this.transliterator = transliterator;
		this.comm = comm; 
		packetSize = 1024;
		moreDataToRead = false;
		header = new byte[6];
		depacketizingExtendedPacket = false;
		extPacketChunkLen = 0;
		moreDataToRead = false;
		header = new byte[6];
		depacketizingExtendedPacket = false;
		extPacketChunkLen = 0;
		
		
		extPacketHeaderLen = 0;
		numBytesReturnedFromBuffer = 0;
		numBytesInBuffer = 0;
		timeoutPeriodForReads = 0;
		try { socketInputStream = socket.getInputStream ();} catch (Exception e) {}
	}

	
	
	/**
	 * True once the cursor reaches the end of the received payload; it looks only at tempBuffer,
	 * even in byte-array mode.
	 */
	public boolean atEndOfReply() throws UtilException
	{
			return readPosition >= length;   
	}

	
	public final long getRemainingBytes()
	{
		return length-readPosition;
	}

	/**
	 * Reads a 16-bit value in the current byte order and then moves the active cursor back 2
	 * bytes, so the caller can test the next code point without consuming it.
	 */
	public boolean peekAhead(int expected) throws UtilException
	{
		boolean found = false;
		short value;

			value = readInt16();
			if (readFromByteArray)
				byteArrayReadPosition -= 2;
			else
				readPosition -= 2;
			// Keeps the tempBuffer cursor from going negative after the step back.
			if (readPosition < 0)
				readPosition = 0;
			if (expected == value)
				found = true;
			return found;
	}

	/**
	 * Switches every read to byteArray starting at index 0; byteArray must already exist (from
	 * cacheRemainingBytes or addBytesToCache), and the readable limit becomes its full capacity.
	 */
	public void setToReadFromByteArray()
	{
		readFromByteArray = true;
		byteArrayReadPosition = 0;
		byteArrayWritePosition = 0;
		byteArrayLength = byteArray.length;
	}

	/**
	 * Copies everything from readPosition to the end of the reply into byteArray, allocating 32767
	 * bytes on first use; a larger remainder fails with 1001 before anything is read.
	 */
	public void cacheRemainingBytes() throws UtilException
	{
		if (byteArray == null)
			byteArray = new byte[32767];
		if ((length - readPosition) > byteArray.length)
			throw new UtilException(1001);
		// readBytes still reads from tempBuffer here as long as readFromByteArray is false, so the
		// write position equals the number of bytes copied.
		byteArrayWritePosition = readBytes(byteArray,0,(length - readPosition));
	}
	
	/**
	 * Appends numBytes more reply bytes after byteArrayWritePosition, rejecting negative counts or
	 * anything that would overrun the array's capacity.
	 */
	public void addBytesToCache(int numBytes) throws UtilException
	{
		if (byteArray == null)
			byteArray = new byte[32767];
		if (numBytes < 0 || byteArrayWritePosition < 0 || numBytes > byteArray.length - byteArrayWritePosition)
			throw new UtilException(1001);
		readBytes(byteArray,byteArrayWritePosition,numBytes);
		byteArrayWritePosition = byteArrayWritePosition + numBytes;
	}
	
	public void setToBigEndian()
	{
		interpretAsBigEndian = true;
	}

	/**
	 * Returns the next byte from whichever source is active and advances that source's cursor;
	 * reading past its limit fails with 1001.
	 */
	public byte getByte() throws UtilException
	{
		byte byteVal;
			if (readFromByteArray)
			{
				if (byteArrayReadPosition >= byteArrayLength)
					throw new UtilException(1001);
				byteVal = byteArray[byteArrayReadPosition];
				byteArrayReadPosition++;
				return byteVal;
			}
			else
			{
				if (readPosition >= length) 
					throw new UtilException(1001);
				return tempBuffer.readByte(readPosition++);
			}
	}


	/**
	 * Copies up to numberOfBytesToRead bytes and returns how many were copied, which is fewer when
	 * the source ends first; it fails with 1001 only when the cursor already sits at the limit.
	 */
	public int getArrayOfBytes( byte buffer[], int offset, int numberOfBytesToRead) throws UtilException
	{
		int bytesRead;
	
			if (readFromByteArray)
			{
				if (byteArrayReadPosition >= byteArrayLength)
					throw new UtilException(1001);
				bytesRead = Math.min(numberOfBytesToRead,byteArrayLength-byteArrayReadPosition);

				System.arraycopy(byteArray, byteArrayReadPosition, buffer, offset, bytesRead);
				byteArrayReadPosition += bytesRead;
			}
			else
			{
				if (readPosition >= length)
					throw new UtilException(1001);
				bytesRead = Math.min(numberOfBytesToRead, (length - readPosition));
				bytesRead = tempBuffer.read(readPosition, buffer,offset,bytesRead);
				readPosition += bytesRead;
			}

			return bytesRead;
	}
	

	
	/**
	 * Decodes a pair of length-prefixed fields of which at most one is filled. For bytes 00 03 'a'
	 * 'b' 'c' 00 00, the first length is 3, so "abc" is decoded with the multi-byte transliterator
	 * and the empty second length is skipped. For 00 00 00 00, both lengths are zero and
	 * defaultValue is returned.
	 */
	public final String readMutuallyExclusiveFDOCAString(String defaultValue)  throws UtilException
	{
		String stringValue = null;
		int fdocaLength = readInt16();
		if (fdocaLength != 0)
		{
			stringValue = readEncodedString(fdocaLength, comm.MultiByteServerTransliterator);
			// Skips the 2-byte length of the unused single-byte field.
			readAndDiscardBytes(2);
		}
		else
		{
			fdocaLength = readInt16();
			if (fdocaLength == 0)
				stringValue = defaultValue;
			else
				stringValue = readEncodedString(fdocaLength, comm.SingleByteServerTransliterator);
		}
		return stringValue;
	}

	/**
	 * Same as the String overload, except that the fallback when both fields are empty is the
	 * decimal text of defaultValue.
	 */
	public final String readMutuallyExclusiveFDOCAString(int defaultValue) throws UtilException
	{
		String stringValue = null;
		int fdocaLength = readInt16();
		if (fdocaLength != 0)
		{
			stringValue = readEncodedString(fdocaLength, comm.MultiByteServerTransliterator);
			readAndDiscardBytes(2);
		}
		else
		{
			fdocaLength = readInt16();
			if (fdocaLength == 0)
				stringValue = Integer.toString(defaultValue);
			else
				stringValue = readEncodedString(fdocaLength, comm.SingleByteServerTransliterator);
		}
		return stringValue;
	}

	
	
	
 	public short readUnsignedInt8() throws UtilException
	{
		return (short)(0x000000FF & getByte());

	}	
 	public int readUnsignedInt8asInt() throws UtilException
	{
		return (0x000000FF & getByte());
	}

	
 
 	/**
 	 * Combines two bytes in the current byte order and keeps the sign: big-endian FF FE gives
 	 * (short)0xFFFE = -2, and little-endian FF FE gives 0xFEFF = -257.
 	 */
 	public short readInt16()  throws UtilException
	{
		short returnVal = 0;
	
			if (interpretAsBigEndian)
				returnVal = (short)( ((int)(0x000000FF & getByte()) << 8) |
				                     (0x000000FF & getByte()) );
			else
				returnVal = (short)( (0x000000FF & getByte()) | 
									 (0x000000FF & getByte()) << 8);

			return returnVal; 
	}


 	/**
 	 * Same byte combination as readInt16, but kept in an int so the result lies in 0..65535; FF FE
 	 * big-endian gives 65534.
 	 */
 	public int readUnsignedInt16()  throws UtilException
	{
	 	int returnVal = 0;
	
			if (interpretAsBigEndian) 
				returnVal = ( ((int)(0x000000FF & getByte()) << 8) |
				              (0x000000FF & getByte()) );
			else
				returnVal = ( (0x000000FF & getByte()) |
		                      (0x000000FF & getByte()) << 8);

			return returnVal; 
	}


	/**
	 * Pulls 4 bytes into the scratch array and assembles them most-significant first or last
	 * according to interpretAsBigEndian.
	 */
	public int readInt32() throws UtilException
	{
  		int returnVal = 0;

  			getArrayOfBytes(staticByteArray, 0, 4);  
  			if (interpretAsBigEndian)
  				returnVal = ((staticByteArray[0] & 0x000000FF) << 24) +
                          	((staticByteArray[1] & 0x000000FF) << 16) +
                          	((staticByteArray[2] & 0x000000FF) <<  8) +
                          	 (staticByteArray[3] & 0x000000FF);
  			else
  				returnVal = (staticByteArray[0] & 0x000000FF) +
                 			((staticByteArray[1] & 0x000000FF) <<  8) +
                 			((staticByteArray[2] & 0x000000FF) << 16) +
                 			((staticByteArray[3] & 0x000000FF) << 24);

			return returnVal;
	}


	
	/**
	 * Masks each byte with 0xFFL so the value stays non-negative; FF FF FF FF yields 4294967295
	 * rather than -1.
	 */
	public long readUnsignedInt32() throws UtilException
	{
		long returnVal = 0l;

			getArrayOfBytes(staticByteArray, 0, 4);
			if (interpretAsBigEndian)
  				returnVal = ((staticByteArray[0] & 0xFFL) << 24) +
                          	((staticByteArray[1] & 0xFFL) << 16) +
                          	((staticByteArray[2] & 0xFFL) <<  8) +
                          	 (staticByteArray[3] & 0xFFL);
  			else                          	 
  				returnVal = (staticByteArray[0] & 0xFFL) +
                 			((staticByteArray[1] & 0xFFL) <<  8) +
                 			((staticByteArray[2] & 0xFFL) << 16) +
                 			((staticByteArray[3] & 0xFFL) << 24);
			return returnVal;
	}


	
	public float readIEEE32BitFloat() throws UtilException
	{
		return Float.intBitsToFloat(readInt32());
	}


	
	/**
	 * Builds the value from two 32-bit halves; the lower half is masked with 0xFFFFFFFFL so its
	 * top bit does not sign-extend into the upper half. Big-endian takes the high half from bytes
	 * 0-3, and little-endian takes it from bytes 4-7.
	 */
	public long readInt64() throws UtilException
	{
		getArrayOfBytes(staticByteArray, 0, 8);
		if(interpretAsBigEndian)
			return ((long)((staticByteArray[0] << 24) +
                           ((staticByteArray[1] & 0xFF) << 16) +
                       	   ((staticByteArray[2] & 0xFF) <<  8) +
                       	    (staticByteArray[3] & 0xFF)) << 32) +
                   ((staticByteArray[4] << 24) + 
                    ((staticByteArray[5] & 0xFF) << 16) +
                    ((staticByteArray[6] & 0xFF) <<  8) + 
                     (staticByteArray[7] & 0xFF) & 0xFFFFFFFFL);
		else
			return ((staticByteArray[0] & 0xFF) + 
                    ((staticByteArray[1] & 0xFF) << 8) +
                    ((staticByteArray[2] & 0xFF) << 16) +
                     (staticByteArray[3] << 24) & 0xFFFFFFFFL) +
                   ((long)((staticByteArray[4] & 0xFF) + 
                    ((staticByteArray[5] & 0xFF) << 8) + 
                    ((staticByteArray[6] & 0xFF) << 16) + 
                     (staticByteArray[7] << 24)) << 32);                 	
	}

	
	public double readIEEE64BitDouble() throws UtilException
	{
		return Double.longBitsToDouble(readInt64());
	}

	
	
	
	/**
	 * Decodes numberOfBytes with the current transliterator, reusing its byte cache when large
	 * enough and allocating a one-off array otherwise; only the bytes actually read are decoded.
	 */
	public String readString(int numberOfBytes) throws UtilException
	{
		int bytesRead  = 0;
		byte[] inBuffer = transliterator.getBytesCache();
		
		if (numberOfBytes > inBuffer.length)
			inBuffer = new byte[numberOfBytes];

		bytesRead = getArrayOfBytes(inBuffer,0, numberOfBytes);
		return transliterator.decode(inBuffer,0,bytesRead);
	}

	public int readBytes(byte[] buffer, int offset, int numberOfBytesToRead) throws UtilException
	{
		return getArrayOfBytes(buffer, offset, numberOfBytesToRead);
	}

	/**
	 * Hands lenBytes to the anonymous stream, whose totalLen initialiser reads it when the stream
	 * is built.
	 */
	int _lenBytes;
	/**
	 * Returns a stream limited to lenBytes that reads through this reader's own cursor, so each
	 * byte it delivers advances the reader too. Wrapped UtilExceptions become bare IOExceptions.
	 */
	public InputStream getInputStream(int lenBytes) throws UtilException
	{
		_lenBytes = lenBytes;
		return new InputStream()
		{
			private int readSoFar;
			private int totalLen = _lenBytes;
			private boolean atEnd;

			public int read() throws java.io.IOException
			{
				if (readSoFar < totalLen)
				{
					try
					{
						byte b = getByte() ;
						readSoFar += 1;
						return (b & 0xff);
					}
					catch (UtilException e)
					{
						throw new java.io.IOException();
					}
				}
				else
				{
					if ((atEnd == true))
					{
						return -1;
					}
					atEnd = true;
					return -1;
				}
			}

		    // Delivers the whole request when enough of the value is left. Otherwise it delivers
		    // what remains and marks the end, so a later call returns -1.
		    public int read(byte[] buffer, int offset, int length) throws java.io.IOException 
		    {
			int numAvailForRead = totalLen - readSoFar;
			if (numAvailForRead >= length)
			{
				try
				{
					length = readBytes(buffer, offset, length);
				}
				catch (UtilException e)
				{
					throw new java.io.IOException();
				}
				readSoFar += length;
				return length;
			}
			else if (numAvailForRead > 0)
			{
				try
				{
					numAvailForRead = readBytes(buffer, offset, numAvailForRead);
				}
				catch (UtilException e)
				{
					throw new java.io.IOException();
				}
				readSoFar += numAvailForRead;
				atEnd = true;
				return numAvailForRead;
			}
			else
			{
				atEnd = true;
				return -1;
			}
	    }
	
		    // Skips whatever part of the value was not read, leaving the reader positioned just
		    // after it, so the next field can be read correctly even when the consumer stops
		    // early.
		    public void close() throws java.io.IOException
		    {
			int numAvailForRead = totalLen - readSoFar;
			if (numAvailForRead > 0) // we have some data with sql type length that would need to be read!
			{
				try
				{
					readAndDiscardBytes(numAvailForRead);
				}
				catch (UtilException e)
				{
					throw new java.io.IOException();
				}
			}
			readSoFar = totalLen;
			atEnd = true;
		}
		} ;
	}

	/**
	 * The ASCII stream and the Reader both decode the same length-limited byte stream through the
	 * transliterator.
	 */
	public InputStream getAsciiStream(int lenBytes) throws UtilException
	{
		return transliterator.decodeAsAsciiStream(getInputStream(lenBytes));
	}

	
	public Reader getReader(int lenBytes) throws UtilException
	{
		return transliterator.decodeAsReader(getInputStream(lenBytes));
	}

	
	
	/**
	 * Advances the active cursor by at most the bytes available, so it never moves past the limit;
	 * zero or negative counts do nothing.
	 */
	public void readAndDiscardBytes(int numberToDiscard) throws UtilException
	{
			if (numberToDiscard > 0)
			{
				// Example: with 5 bytes left, discarding 8 moves the cursor by 5 and raises no
				// error.
				int skip = (int) Math.min((long) numberToDiscard, Math.max(availableBytes(), 0L));
				if (readFromByteArray)
					byteArrayReadPosition += skip;
				else
					readPosition += skip;
			}
	}

	/**
	 * Computed in long so the subtraction cannot overflow; the result can be negative if a cursor
	 * has run past its limit, which the caller clamps to 0.
	 */
	private long availableBytes()
	{
		if (readFromByteArray)
			return (long) byteArrayLength - byteArrayReadPosition;
		return (long) length - readPosition;
	}

	
	/**
	 * Decodes with the given transliterator by swapping it into this.transliterator for the
	 * duration of readString; a length of zero returns an empty string without touching the
	 * cursor.
	 */
	public String readEncodedString(int numberOfBytes, UtilTransliterator transliterator)
		throws UtilException
	{
		if(numberOfBytes == 0)
			return new String();
		UtilTransliterator curTransliterator = this.transliterator;
		String returnVal = null;

		this.transliterator = transliterator;
		returnVal = readString(numberOfBytes);
		this.transliterator = curTransliterator;

		return returnVal;
	}

	
	/**
	 * Reads totalBytesToBeRead bytes and splits them on the delimiter byte into at most
	 * numberOfValues strings. For "ab,c" with ',' and 2 values, the result is ["ab", "c"]; for
	 * "ab," it is ["ab", null], since a trailing delimiter starts no new value. A length of zero
	 * returns an array of nulls.
	 */
	public String[] readDelimitedString(int numberOfValues, int totalBytesToBeRead,  short delimiterValue,
		 UtilTransliterator transliterator) throws UtilException
	{
		if(totalBytesToBeRead == 0)
			return new String[numberOfValues];
		// Rejects counts that are negative or larger than the bytes left, before the
		// transliterator is swapped.
		if (totalBytesToBeRead < 0 || numberOfValues < 0 || totalBytesToBeRead > availableBytes())
			throw new UtilException(1001);
		UtilTransliterator curTransliterator = this.transliterator;
		int startIdx = 0; 
		int endIdx = 0; 
		
		String curStr;
		int valueNum = 0;
		String[] returnVal = new String[numberOfValues];
		byte nextByte;
		Short delimiterValueObj = new Short(delimiterValue);
		byte [] delimitedString = new byte [totalBytesToBeRead];

		this.transliterator = transliterator;

		
		
		getArrayOfBytes(delimitedString, 0, totalBytesToBeRead);
		for (int i=0; i < totalBytesToBeRead; i++)
		{
			nextByte = delimitedString[i];
			if (nextByte == delimiterValueObj.byteValue())
			{
				// A piece beyond numberOfValues fails with 1001 after the caller's transliterator
				// is restored.
				if (valueNum >= numberOfValues)
				{
					this.transliterator = curTransliterator;
					throw new UtilException(1001);
				}
				endIdx = i;
				curStr = this.transliterator.decode(delimitedString, startIdx, endIdx - startIdx);
				startIdx = endIdx + 1;
				returnVal[valueNum++] = curStr;
			}
			else if (i == totalBytesToBeRead -1) 
			{
				if (valueNum >= numberOfValues)
				{
					this.transliterator = curTransliterator;
					throw new UtilException(1001);
				}
				// The last byte is not a delimiter, so the final value runs up to and includes it.
				curStr = this.transliterator.decode(delimitedString, startIdx, i + 1 - startIdx);
				returnVal[valueNum] = curStr;
			}
		}

		this.transliterator = curTransliterator;

		return returnVal;
	}


	
	/**
	 * Replaces the previous reply: the cursor and DSS-end list are reset, every chained DSS is
	 * read from the socket into tempBuffer, and length becomes the total payload size.
	 */
	public void receive() throws UtilException, SQLException
	{
		try
		{		
			readPosition = 0;
			numBytesReadFromCurrentPacket = 0;
			moreDataToRead = true;
			numDSSEnds = 0;
			length = populateTempBuffer();			
		}
		catch (UtilException ue)
		{
			// Socket and parsing errors are converted into a SQLException through comm.exceptions
			// with state "0800".
			throw comm.exceptions.getException (ue, "0800");
		}
	}

	
	/**
	 * Loops once per DSS or extended-DSS segment: it reads the header, copies exactly that
	 * segment's payload to the end of tempBuffer, then decides from the flags whether another
	 * segment follows.
	 */
	private int populateTempBuffer()  throws UtilException, SQLException
	{
		int totalBytesRead = 0;
		int freeBytesInBuffer = 0;
		int bytesReadFromSocket = 0;

			while (moreDataToRead)
			{
				signalStartOfPacket();
				freeBytesInBuffer = getNumBytesLeftInCurrentPacket();
				bytesReadFromSocket = getBytesFromSocketIntoTempBuffer(totalBytesRead, freeBytesInBuffer);
				totalBytesRead += bytesReadFromSocket;
				signalEndOfPacket();
				// A DSS end is recorded only after the last segment of an extended DSS, so one
				// extended DSS yields a single end offset.
				if (!depacketizingExtendedPacket)
				{
					// Doubles the end list when full, so replies with any number of DSSes fit.
					if (numDSSEnds == dssEnds.length)
					{
						int[] more = new int[2 * numDSSEnds];
						System.arraycopy(dssEnds, 0, more, 0, numDSSEnds);
						dssEnds = more;
					}
					dssEnds[numDSSEnds++] = totalBytesRead;
				}
			}
			return totalBytesRead;
	}

	/** The end in the buffer of the DSS that holds position. */
	public int getDSSEnd(int position)
	{
		// Returns the first recorded end strictly past position. With ends [100, 250], position
		// 100 gives 250 and position 300 falls back to length.
		for (int i = 0; i < numDSSEnds; i++)
			if (dssEnds[i] > position)
				return dssEnds[i];
		return length;
	}

		
	/**
	 * Drops the rest of the current reply, then receives the next reply from the socket and drops
	 * it too.
	 */
	public void discardWireBytes() throws UtilException, SQLException
	{
		empty();
		receive();
		empty();
	}

	
	public void empty() throws UtilException
	{
		readPosition = length;  
		this.numBytesInBuffer = 0;  
		this.numBytesReturnedFromBuffer = 0;
	}

	
	/**
	 * Like empty(), but also truncates the temp buffer.
	 */
	public void close() throws UtilException
	{
		readPosition = length;  
		this.numBytesInBuffer = 0;  
		this.numBytesReturnedFromBuffer = 0;
		if(tempBuffer  != null)
			tempBuffer.truncate(true);
	}

	
	// Reads the 6-byte DSS header, or the 2-byte continuation length while an extended DSS is being split up.
	protected void signalStartOfPacket()  throws UtilException, SQLException
	{
		// For an ordinary DSS of length 16, numBytesReadFromCurrentPacket becomes 6, so 10 payload
		// bytes are copied next.
		int packetLengthInt = 0;
		int bytesLeftToRead = 6;
		int bytesRead = 0;
		int chunkLen = 0;

			if (depacketizingExtendedPacket == false)
			{
				while (bytesLeftToRead > 0)
				{
					bytesRead = 0;	
					bytesRead = getArrayOfBytesFromSocket(header, 6-bytesLeftToRead, bytesLeftToRead);
					bytesLeftToRead = bytesLeftToRead - bytesRead;
				}
			}
			// The first two header bytes hold the big-endian DSS length; on a continuation chunk
			// the header from the first segment is reused.
			packetLengthInt = ((header[0] & 0xFF) << 8) + ((header[1] & 0xFF) << 0);
			// a length of 0xFFFF marks an extended DSS
			if (packetLengthInt == 65535 || depacketizingExtendedPacket)
			{
				if (depacketizingExtendedPacket)
				{
					byte  packetLenArray []  = new byte[2];
					bytesRead = getArrayOfBytesFromSocket(packetLenArray, 0, 2);
					chunkLen = ((packetLenArray[0] & 0xFF) << 8) + ((packetLenArray[1] & 0xFF) << 0);

					// A continuation length of 0xFFFF means yet another full-size chunk follows:
					// 32767 bytes minus its 2-byte length field gives 32765 payload bytes.
					if ((short)chunkLen == -1)
					{
						packetLengthInt = Short.MAX_VALUE;
						extPacketChunkLen = -1; 
						if (summingQryDta == true)
							queryDataLength += packetLengthInt - 2;
					}
					else
					{
						// A smaller length is the final chunk; its payload is the length minus the
						// 2-byte length field.
						packetLengthInt = chunkLen;
						extPacketChunkLen = (short) ((short)((packetLenArray[0] & 0xFF) << 8) + ((packetLenArray[1] & 0xFF) << 0));
						extPacketChunkLen -= 2; 
						if (summingQryDta == true)
							queryDataLength += extPacketChunkLen ; 
					}	
					extPacketHeaderLen = 2;
				}
				else
				{
					// First segment of an extended DSS: 32767 bytes minus the 6-byte header gives
					// 32761 payload bytes, and later segments are read as continuation chunks.
					depacketizingExtendedPacket = true;
					packetLengthInt = Short.MAX_VALUE;
					extPacketChunkLen = -1; 
					
					extPacketHeaderLen = 6;
					// The four bytes tested are the first payload bytes, still sitting unread in
					// the socket buffer right after the header.
					if (peekCachedByte(0) == (byte)0x80 && peekCachedByte(1) == 0x04 && peekCachedByte(2) == 0x24 && peekCachedByte(3) == 0x1b)
					{
						// Starts the running total at 32767 - 10 = 32757, which each later chunk
						// then increases.
						queryDataLength = packetLengthInt - 10;
						summingQryDta = true;
					}
				}
			}
			// The low nibble of header byte 3 is the DSS type and the high nibble holds the flags;
			// bytes 4 and 5 hold the correlation id.
			dssType = header[3]& 0xF;
			dssFlags = header[3]&0xF0;
			corrId = ((header[4] & 0xFF) << 8) + ((header[5] & 0xFF) << 0);
			packetSize = packetLengthInt;
			
			if (depacketizingExtendedPacket == false)
				numBytesReadFromCurrentPacket = 6;
			else
			{
				if (extPacketChunkLen == -1)  
					numBytesReadFromCurrentPacket = extPacketHeaderLen;
				else
				{
					// The final chunk ends depacketizing, so the next loop reads a fresh 6-byte
					// header if the chain continues.
					depacketizingExtendedPacket = false;
					numBytesReadFromCurrentPacket = extPacketHeaderLen;
				}
			}
			
	}


	
	/**
	 * Returns 0 when no more data is expected; otherwise it returns the payload bytes still to
	 * copy for the current segment.
	 */
	public final int getNumBytesLeftInCurrentPacket() throws UtilException
	{
  		int returnValue;

			if (!moreDataToRead)
				return 0;
  			returnValue = packetSize - numBytesReadFromCurrentPacket;  
  			return returnValue;
	}

	
	protected void signalEndOfPacket()  throws UtilException
	{
			// Resets the per-segment header count before the next header is read.
			numBytesReadFromCurrentPacket = 0;
			
			// 0x40 in the DSS flags: another DSS follows in the chain
			if ((dssFlags & 0x40) != 0)
				moreDataToRead = true;
			else if (depacketizingExtendedPacket == true && extPacketChunkLen == -1)
				moreDataToRead = true;
			else
				moreDataToRead = false;
	}



	
	/**
	 * Returns the byte at the active cursor plus off without moving the cursor; off may be
	 * negative. Positions are computed in long so a large off cannot wrap, and anything outside
	 * the source fails with 1001.
	 */
	public byte peekByte(int off) throws UtilException
	{
		byte val;
		if (readFromByteArray)
		{
			if (byteArrayReadPosition >= byteArrayLength)
				throw new UtilException(1001);
			long pos = (long) byteArrayReadPosition + off;
			if (pos < 0 || pos >= byteArrayLength)
				throw new UtilException(1001);
			val = byteArray[(int) pos];
		}
		else
		{
			if (readPosition >= length) 
				throw new UtilException(1001);
			long pos = (long) readPosition + off;
			if (pos < 0 || pos >= length)
				throw new UtilException(1001);
			val = tempBuffer.readByte(pos);
		}
		return val;
	}

	
	/**
	 * Looks ahead into bytes received from the socket but not yet consumed, without consuming
	 * them; looking beyond what has been received fails with 1025.
	 */
	public byte peekCachedByte(int off) throws UtilException
	{
		byte val;
		if ( (numBytesReturnedFromBuffer + off) >= numBytesInBuffer)
			throw new UtilException(1025);
		val = comm.socketBuffer[numBytesReturnedFromBuffer + off];		
		return val;
	}

	
	/**
	 * Fills array with length bytes taken first from the unread part of comm.socketBuffer, then
	 * from as many socket reads as needed. Example: with 2 bytes buffered and 6 wanted, it copies
	 * 2, refills the buffer with one read, and recurses for the other 4 at offset + 2.
	 */
	public  int getArrayOfBytesFromSocket (byte[] array, int offset, int length)  throws UtilException, SQLException
	{
		int numBytesInBufferToRead = 0;
		numBytesInBufferToRead  = numBytesInBuffer - numBytesReturnedFromBuffer;

		int numBytesToWrite = 0;

		if (length <= 0)
			return length;

		if (numBytesInBufferToRead >= length)
		{
			numBytesToWrite = length;
			System.arraycopy(this.comm.socketBuffer, this.numBytesReturnedFromBuffer, array, offset, numBytesToWrite);
			this.numBytesReturnedFromBuffer += numBytesToWrite;
			lastNumBytesWriten = offset + numBytesToWrite;
		}
		else
		{
			numBytesToWrite  = numBytesInBufferToRead;
			int bytesLeftToWrite = length;

			if (numBytesInBufferToRead > 0)
			{
				System.arraycopy(this.comm.socketBuffer,this.numBytesReturnedFromBuffer, array, offset, numBytesToWrite);
				bytesLeftToWrite = length - numBytesToWrite;
				numBytesReturnedFromBuffer = numBytesInBuffer;
				lastNumBytesWriten = offset + numBytesToWrite;
			}
			if (bytesLeftToWrite > 0)
			{
				try
				{
					// Each refill overwrites the shared buffer from index 0, which is why
					// numBytesReturnedFromBuffer is reset right after.
					numBytesInBuffer = socketInputStream.read(this.comm.socketBuffer, 0, this.comm.socketBufferSize);		
					if (numBytesInBuffer  == -1)
						throw new UtilException(1002);
				}
				catch (InterruptedIOException e)
				{
						// InterruptedIOException covers SocketTimeoutException, so an expired
						// SO_TIMEOUT surfaces as this SQLException, while end of stream gives 1002
						// and other I/O errors give 1018.
						throw new SQLException("SOCKETTIMEOUT");
				} 
				catch (IOException e) 
				{
					throw new UtilException(1018, e.getMessage());
				}
				numBytesReturnedFromBuffer = 0;
				if (cacheMoreData == false)  
				{	
					if (numBytesInBuffer > 0)	
					{
						if (numBytesInBuffer < this.comm.socketBufferSize && bytesLeftToWrite >= numBytesInBuffer)
							bytesLeftToWrite = numBytesInBuffer; 
					}
					else
						bytesLeftToWrite = -1;
				}

				getArrayOfBytesFromSocket(array,offset + numBytesToWrite, bytesLeftToWrite);
			}
		}

		if (cacheMoreData == false && lastNumBytesWriten < length)
			length = lastNumBytesWriten;

		return length;
	}

	/**
	 * Same buffering and refill logic as getArrayOfBytesFromSocket, but it writes into tempBuffer
	 * at a long offset, so a reply can grow beyond what a byte array would hold.
	 */
	public  int getBytesFromSocketIntoTempBuffer (long offset, int length)  throws UtilException, SQLException
	{
		int numBytesInBufferToRead = 0;
		numBytesInBufferToRead  = numBytesInBuffer - numBytesReturnedFromBuffer;

		int numBytesToWrite = 0;

		if (length <= 0)
			return length;

		if (numBytesInBufferToRead >= length)
		{
			numBytesToWrite = length;

			tempBuffer.write(offset, this.comm.socketBuffer, this.numBytesReturnedFromBuffer, numBytesToWrite);
			this.numBytesReturnedFromBuffer += numBytesToWrite;
			lastNumBytesWriten = (int) (offset + numBytesToWrite);
		}
		else
		{
			numBytesToWrite  = numBytesInBufferToRead;
			int bytesLeftToWrite = length;

			if (numBytesInBufferToRead > 0)
			{
				tempBuffer.write(offset, this.comm.socketBuffer,this.numBytesReturnedFromBuffer, numBytesToWrite);

				bytesLeftToWrite = length - numBytesToWrite;
				numBytesReturnedFromBuffer = numBytesInBuffer;
				lastNumBytesWriten = (int) (offset + numBytesToWrite);
			}
			if (bytesLeftToWrite > 0)
			{
				try
				{
					numBytesInBuffer = socketInputStream.read(this.comm.socketBuffer, 0, this.comm.socketBufferSize);		
					if (numBytesInBuffer  == -1)
						throw new UtilException(1002);
				}
				catch (InterruptedIOException e)
				{
						throw new SQLException("SOCKETTIMEOUT");
				} 
				catch (IOException e) 
				{
					throw new UtilException(1018, e.getMessage());
				}
				numBytesReturnedFromBuffer = 0;
				if (cacheMoreData == false)  
				{	
					if (numBytesInBuffer > 0)	
					{
						if (numBytesInBuffer < this.comm.socketBufferSize && bytesLeftToWrite >= numBytesInBuffer)
							bytesLeftToWrite = numBytesInBuffer; 
					}
					else
						bytesLeftToWrite = -1;
				}
				
				// Recurses with the offset advanced past the bytes already written, so each chunk
				// lands directly after the previous one in tempBuffer.
				getBytesFromSocketIntoTempBuffer(offset + numBytesToWrite, bytesLeftToWrite);				
			}
		}

		if (cacheMoreData == false && lastNumBytesWriten < length)
			length = lastNumBytesWriten;
		return length;
	}
}
