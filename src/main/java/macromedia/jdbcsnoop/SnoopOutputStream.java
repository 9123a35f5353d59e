package macromedia.jdbcsnoop;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that logs all writes.
 */
class SnoopOutputStream extends OutputStream {
	private static String footprint = "$Revision:   1.1.1.0  $";

	/**The SnoopSocket which created this stream.*/
	private SnoopSocket snoopSocket;

	/**The only byte which is written in single byte write operations*/
	private byte[] singleByte = new byte[1];

	/**
	 * Creates a SnoopOutputStream to wrap realOutputStream (the output stream
	 * of the underlying socket).
	 */
	SnoopOutputStream(SnoopSocket newSnoopSocket) {
		super();
		snoopSocket = newSnoopSocket;
	}


	/**
	 * Writes a byte cast as an integer.
	 * Throws exception on failure.
	 */
	public void write(int b)
			throws IOException {
		singleByte[0] = (byte)(b & 255); //Ensures result stays the same even when pushed from int to byte
		snoopSocket.logBytes(1,singleByte,0,1);
		snoopSocket.realOutputStream.write(b);
	}

	/**
	 * Writes as many bytes as are in the buffer starting at the offset
	 * and continuing for length bytes.
	 * Throws exception on failure.
	 */
	public void write(byte[] b,
					  int offset,
					  int length)
			throws IOException {
		snoopSocket.logBytes(1,b,offset,length);
		snoopSocket.realOutputStream.write(b, offset, length);
	}

	/**
	 * Writes as many bytes as are in buffer b.
	 * Throws exception on failure.
	 */
	public void write(byte[] b)
			throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Flushes waiting data.
	 * Throws exception on failure.
	 */
	public void flush()
			throws IOException {
		snoopSocket.realOutputStream.flush();
	}

	/**
	 * Closes the stream.  All future writes fail.
	 */
	public void close()
			throws IOException {
		snoopSocket.realOutputStream.close();
	}
}
