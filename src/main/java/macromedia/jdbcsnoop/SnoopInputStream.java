package macromedia.jdbcsnoop;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that logs all reads.
 */
class SnoopInputStream extends InputStream {
	private static String footprint = "$Revision:   1.1.1.0  $";

	/**The SnoopSocket which created this stream.*/
	private SnoopSocket snoopSocket;

	private int lineBytesWritten = 0;

	/**The only byte which is read in in single byte read operations*/
	private byte[] singleByte = new byte[1];

	/**
	 * Creates a SnoopInputStream to wrap realInputStream (the input stream
	 * of the underlying socket).
	 */
	SnoopInputStream(SnoopSocket newSnoopSocket) {
		snoopSocket = newSnoopSocket;
	}


	/**
	 * Reads a single byte.
	 * Throws exception on failure.
	 */
	public int read()
			throws IOException {
		//Notify other thread that a read will happen.
		snoopSocket.attemptingRead();
		//Do the actual read and store the returned byte.
		int val = snoopSocket.realInputStream.read();
		//Log the byte, if the end of stream wasn't reached.
		if (val == -1) //EOS
		{
			return -1;
		} else {
			singleByte[0] = (byte)(val & 255); //Ensures result stays the same even when pushed from int to byte
			snoopSocket.logBytes(2,singleByte,0,1);
			return val;
		}
	}

	/**
	 * Attempts to read as many bytes as are in the buffer starting at the offset
	 * and continuing for length bytes.
	 * Throws exception on failure.
	 */
	public int read(byte[] b,
					int offset,
					int length)
			throws IOException {
		//Notify other thread that a read will happen.
		snoopSocket.attemptingRead();

		int numBytesRead = snoopSocket.realInputStream.read(b, offset, length);
		if (numBytesRead == -1) {//EOS
			return -1;
		} else {
			snoopSocket.logBytes(2,b,offset,numBytesRead);
			return numBytesRead;
		}
	}

	/**
	 * Attempts to read as many bytes as are in buffer b.
	 * Throws exception on failure.
	 */
	public int read(byte[] b)
			throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Checks number of bytes available to be read.
	 * Throws exception on failure.
	 */
	public int available()
			throws IOException {
		return snoopSocket.realInputStream.available();
	}

	/**
	 * Marks the input stream.
	 */
	public void mark(int readLimit) {
		snoopSocket.realInputStream.mark(readLimit);
	}

	/**
	 * Checks if stream marking is supported.
	 */
	public boolean markSupported() {
		return snoopSocket.realInputStream.markSupported();
	}

	/**
	 * Skips numBytesToSkip bytes in stream.
	 * Throws exception on failure.
	 */
	public long skip(long numBytesToSkip)
			throws IOException {
		return snoopSocket.realInputStream.skip(numBytesToSkip);
	}

	/**
	 * Closes the stream.  All future reads fail.
	 */
	public void close()
			throws IOException {
		snoopSocket.realInputStream.close();
	}
}
