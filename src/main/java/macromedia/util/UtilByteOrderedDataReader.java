package macromedia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
  Reads big-endian integers, IEEE floats, bytes and transliterated strings
  from a data provider. Nothing is read ahead except one pushed-back byte,
  so the provider can be read directly between calls. At the end of the
  reply the provider throws UtilException 1001.
*/

public class UtilByteOrderedDataReader {

	private UtilDataProvider dataProvider;

	/** The provider replaced by bufferAllData's copy until the next empty(). */
	private UtilDataProvider wireProvider;

	private UtilTransliterator transliterator;

	private boolean hasPushedByte;
	private byte pushedByte;

	/** Stream from getInputStream/getAsciiStream/getReader with unread bytes. */
	private LongDataStream openStream;

	/** Unread bytes of streams replaced by a later getInputStream call. */
	private int skipBytes;

	private final byte[] work = new byte[512];

	public UtilByteOrderedDataReader(UtilDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public UtilDataProvider getDataProvider() {
		return dataProvider;
	}

	public void setTransliterator(UtilTransliterator transliterator) {
		this.transliterator = transliterator;
	}

	public UtilTransliterator getTransliterator() {
		return transliterator;
	}

	/** Read up to len (>=1) bytes; a pending long-data stream is not skipped. */
	private int readSome(byte[] bytes, int offset, int len) throws UtilException {
		if (hasPushedByte) {
			hasPushedByte = false;
			bytes[offset] = pushedByte;
			return 1;
		}
		return dataProvider.getArrayOfBytes(bytes, offset, len);
	}

	private void skipPending() throws UtilException {
		while (skipBytes > 0)
			skipBytes -= readSome(work, 0, Math.min(work.length, skipBytes));
	}

	private void skipOpenStream() throws UtilException {
		skipPending();
		LongDataStream stream = openStream;
		openStream = null;
		while (stream != null && stream.remaining > 0)
			stream.remaining -= readSome(work, 0, Math.min(work.length, stream.remaining));
	}

	public int readBytes(byte[] bytes, int offset, int len) throws UtilException {
		skipOpenStream();
		for (int done = 0; done < len; )
			done += readSome(bytes, offset + done, len - done);
		return len;
	}

	public void readAndDiscardBytes(int len) throws UtilException {
		while (len > 0) {
			int n = Math.min(len, work.length);
			readBytes(work, 0, n);
			len -= n;
		}
	}

	private long readBigEndian(int numBytes) throws UtilException {
		readBytes(work, 0, numBytes);
		long value = 0;
		for (int i = 0; i < numBytes; i++)
			value = (value << 8) | (work[i] & 0xff);
		return value;
	}

	public byte readInt8() throws UtilException {
		return (byte) readBigEndian(1);
	}

	public short readUnsignedInt8() throws UtilException {
		return (short) readBigEndian(1);
	}

	public short readInt16() throws UtilException {
		return (short) readBigEndian(2);
	}

	public int readUnsignedInt16() throws UtilException {
		return (int) readBigEndian(2);
	}

	public int readInt32() throws UtilException {
		return (int) readBigEndian(4);
	}

	public long readUnsignedInt32() throws UtilException {
		return readBigEndian(4);
	}

	public long readInt64() throws UtilException {
		return readBigEndian(8);
	}

	public float readIEEE32BitFloat() throws UtilException {
		return Float.intBitsToFloat(readInt32());
	}

	public double readIEEE64BitDouble() throws UtilException {
		return Double.longBitsToDouble(readInt64());
	}

	/** Read numBytes bytes and decode them with the current transliterator. */
	public String readString(int numBytes) throws UtilException {
		byte[] bytes = numBytes <= work.length ? work : new byte[numBytes];
		readBytes(bytes, 0, numBytes);
		return transliterator.decode(bytes, 0, numBytes);
	}

	/** The next read returns this byte first. */
	public void pushByte(byte b) {
		pushedByte = b;
		hasPushedByte = true;
	}

	public void receive() throws UtilException {
		dataProvider.receive();
	}

	/** Discard the rest of the reply, including any copy made by bufferAllData. */
	public void empty() throws UtilException {
		openStream = null;
		skipBytes = 0;
		hasPushedByte = false;
		if (wireProvider != null) {
			dataProvider = wireProvider;
			wireProvider = null;
		}
		dataProvider.empty();
	}

	/**
	  Read the rest of the reply into memory, so that another reader can use
	  the connection; later reads of this reply come from the copy. Returns
	  false if the data does not fit in memory.
	*/
	public boolean bufferAllData() throws UtilException {
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		try {
			while (true)
				copy.write(chunk, 0, dataProvider.getArrayOfBytes(chunk, 0, chunk.length));
		}
		catch (UtilException e) {
			if (e.getReason() != 1001)
				throw e;
		}
		catch (OutOfMemoryError e) {
			return false;
		}
		if (wireProvider == null)
			wireProvider = dataProvider;
		dataProvider = new UtilByteArrayDataProvider(copy.toByteArray());
		return true;
	}

	/** A stream over the next len bytes, read when the stream is read. */
	public InputStream getInputStream(int len) {
		if (openStream != null)
			skipBytes += openStream.remaining;
		openStream = new LongDataStream(len);
		return openStream;
	}

	/** The next len bytes, decoded with the current transliterator, as an ASCII stream. */
	public InputStream getAsciiStream(int len) throws UtilException {
		return transliterator.decodeAsAsciiStream(getInputStream(len));
	}

	/** The next len bytes, decoded with the current transliterator, as a Reader. */
	public Reader getReader(int len) throws UtilException {
		return transliterator.decodeAsReader(getInputStream(len));
	}

	private class LongDataStream extends InputStream {
		int remaining;

		LongDataStream(int len) {
			remaining = len;
		}

		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (openStream != this || remaining == 0)
				return -1;
			if (len == 0)
				return 0;
			try {
				skipPending();
				int n = readSome(b, off, Math.min(len, remaining));
				remaining -= n;
				return n;
			}
			catch (UtilException e) {
				throw new IOException(e.getMessage());
			}
		}
	}
}
