package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
  Writes big-endian integers, IEEE floats, bytes and transliterated strings
  to a data consumer.
*/

public class UtilByteOrderedDataWriter {

	private UtilDataConsumer dataConsumer;

	private UtilTransliterator transliterator;

	private final byte[] work = new byte[8];

	public UtilByteOrderedDataWriter(UtilDataConsumer dataConsumer) {
		this.dataConsumer = dataConsumer;
	}

	public void setTransliterator(UtilTransliterator transliterator) {
		this.transliterator = transliterator;
	}

	public UtilTransliterator getTransliterator() {
		return transliterator;
	}

	private void writeBigEndian(long value, int numBytes) throws UtilException {
		for (int i = numBytes - 1; i >= 0; i--, value >>>= 8)
			work[i] = (byte) value;
		dataConsumer.putArrayOfBytes(work, 0, numBytes);
	}

	public void writeInt8(int value) throws UtilException {
		dataConsumer.putByte((byte) value);
	}

	public void writeInt16(int value) throws UtilException {
		writeBigEndian(value, 2);
	}

	public void writeInt32(int value) throws UtilException {
		writeBigEndian(value, 4);
	}

	public void writeInt64(long value) throws UtilException {
		writeBigEndian(value, 8);
	}

	public void writeIEEE32BitFloat(float value) throws UtilException {
		writeInt32(Float.floatToIntBits(value));
	}

	public void writeIEEE64BitDouble(double value) throws UtilException {
		writeInt64(Double.doubleToLongBits(value));
	}

	public void writeBytes(byte[] bytes) throws UtilException {
		dataConsumer.putArrayOfBytes(bytes, 0, bytes.length);
	}

	public void writeBytes(byte[] bytes, int offset, int len) throws UtilException {
		dataConsumer.putArrayOfBytes(bytes, offset, len);
	}

	public void writeFillerBytes(byte filler, int count) throws UtilException {
		for (int i = 0; i < count; i++)
			dataConsumer.putByte(filler);
	}

	/** Write the string encoded with the current transliterator; returns the byte count. */
	public int writeString(String s) throws UtilException {
		byte[] bytes = transliterator.encode(s);
		writeBytes(bytes);
		return bytes.length;
	}

	public int writeStringWithLength8(String s) throws UtilException {
		return writeStringWithLength(s, 1);
	}

	public int writeStringWithLength16(String s) throws UtilException {
		return writeStringWithLength(s, 2);
	}

	public int writeStringWithLength32(String s) throws UtilException {
		return writeStringWithLength(s, 4);
	}

	/** Write the encoded byte count in numBytes bytes, then the bytes (no padding); returns the byte count. */
	private int writeStringWithLength(String s, int numBytes) throws UtilException {
		byte[] bytes = transliterator.encode(s);
		writeBigEndian(bytes.length, numBytes);
		writeBytes(bytes);
		return bytes.length;
	}

	/** Write len as four bytes, then len bytes of the stream. */
	public void writeStreamWithLength32(InputStream in, int len) throws UtilException {
		writeInt32(len);
		copy(in, len);
	}

	/** Encode numChars characters of the reader, then write the byte count in four bytes and the bytes. */
	public void writeReaderWithLength32(Reader reader, int numChars) throws UtilException {
		UtilPagedTempBuffer encoded = new UtilPagedTempBuffer();
		transliterator.encode(reader, numChars, encoded.getOutputStream());
		writeEncoded(encoded);
	}

	/** Encode numBytes ASCII bytes of the stream, then write the byte count in four bytes and the bytes. */
	public void writeAsciiStreamWithLength32(InputStream in, int numBytes) throws UtilException {
		UtilPagedTempBuffer encoded = new UtilPagedTempBuffer();
		transliterator.encode(in, numBytes, encoded.getOutputStream());
		writeEncoded(encoded);
	}

	private void writeEncoded(UtilPagedTempBuffer encoded) throws UtilException {
		writeInt32((int) encoded.getSize());
		copy(encoded.getInputStream(), (int) encoded.getSize());
		encoded.truncate(true);
	}

	private void copy(InputStream in, int len) throws UtilException {
		byte[] chunk = new byte[Math.min(len, 8192)];
		try {
			while (len > 0) {
				int n = in.read(chunk, 0, Math.min(chunk.length, len));
				if (n < 0)
					throw new IOException("Stream ended before the declared length");
				writeBytes(chunk, 0, n);
				len -= n;
			}
		}
		catch (IOException e) {
			throw new UtilException(1018, e.getMessage());
		}
	}

	public void send() throws UtilException {
		dataConsumer.send();
	}
}
