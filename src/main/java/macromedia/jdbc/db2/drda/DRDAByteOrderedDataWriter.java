/*
 * Builds DRDA requests in a growing buffer: DSS headers and DDM objects are written with length
 * placeholders that writePacketLength and writeCodePointLength patch afterwards, so nothing is
 * flushed before send(). Integers are written big-endian.
 */
package macromedia.jdbc.db2.drda;

import java.io.OutputStream;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

public class DRDAByteOrderedDataWriter
{
	private static String footprint = "$Revision:   3.0  $";

	/** Offset at which the next byte is written; callers move it to back-patch lengths. */
	public int currentBufferInsertPosition;

	private byte[] buffer;
	private int length;	// bytes in the buffer, which may be past currentBufferInsertPosition
	private DRDACommunication comm;
	private UtilTransliterator transliterator;

	public DRDAByteOrderedDataWriter(DRDACommunication comm, UtilTransliterator transliterator)
	{
		this.comm = comm;
		this.transliterator = transliterator;
		buffer = new byte[comm.socketBufferSize > 0 ? comm.socketBufferSize : 32767];
	}

	public void setToBigEndian()
	{
	}

	private void ensure(int n)
	{
		if (currentBufferInsertPosition + n > buffer.length)
		{
			byte[] b = new byte[Math.max(buffer.length * 2, currentBufferInsertPosition + n)];
			System.arraycopy(buffer, 0, b, 0, length);
			buffer = b;
		}
	}

	private void put(int b)
	{
		ensure(1);
		buffer[currentBufferInsertPosition++] = (byte) b;
		if (currentBufferInsertPosition > length)
			length = currentBufferInsertPosition;
	}

	private void patch16(int pos, int value)
	{
		buffer[pos] = (byte) (value >>> 8);
		buffer[pos + 1] = (byte) value;
	}

	/** Opens a DSS: LL placeholder, 0xD0, flags|type, correlator; returns its offset. */
	public int writePacketHeader(short dssType, short flags, int correlationId) throws UtilException
	{
		currentBufferInsertPosition = length;
		int start = currentBufferInsertPosition;
		writeInt16(0);
		writeInt8(0xD0);
		writeInt8(flags | dssType);
		writeInt16(correlationId);
		return start;
	}

	/** Rewrites the header at dssOffset with new format and correlator and sets its length. */
	public void writeNewPacketHeaderWithLen(int dssOffset, short dssType, short flags, int correlationId)
		throws UtilException
	{
		buffer[dssOffset + 3] = (byte) (flags | dssType);
		patch16(dssOffset + 4, correlationId);
		writePacketLength(dssOffset);
	}

	/** Sets the DSS length; a DSS over 32767 bytes is split into continuation segments. */
	public void writePacketLength(int dssOffset) throws UtilException
	{
		int len = length - dssOffset;
		if (len <= 32767)
		{
			patch16(dssOffset, len);
			return;
		}
		byte[] rest = new byte[length - dssOffset - 32767];
		System.arraycopy(buffer, dssOffset + 32767, rest, 0, rest.length);
		patch16(dssOffset, 0xFFFF);
		currentBufferInsertPosition = length = dssOffset + 32767;
		for (int off = 0; off < rest.length; off += 32765)
		{
			int n = Math.min(32765, rest.length - off);
			writeInt16((n + 2) | (off + n < rest.length ? 0x8000 : 0));
			writeBytes(rest, off, n);
		}
	}

	/** Opens a DDM object: LL placeholder and code point; returns its offset. */
	public int writeCodePoint(short codePoint) throws UtilException
	{
		int start = currentBufferInsertPosition;
		writeInt16(0);
		writeInt16(codePoint);
		return start;
	}

	/** Sets the DDM length; above 32767 the extended form 0x8008 (header and 4 length bytes) is used. */
	public void writeCodePointLength(int cpOffset) throws UtilException
	{
		int len = length - cpOffset;
		if (len <= 32767)
		{
			patch16(cpOffset, len);
			return;
		}
		ensure(4);
		System.arraycopy(buffer, cpOffset + 4, buffer, cpOffset + 8, len - 4);
		length += 4;
		currentBufferInsertPosition = length;
		patch16(cpOffset, 0x8008);
		patch16(cpOffset + 4, (len - 4) >>> 16);
		patch16(cpOffset + 6, len - 4);
	}

	public void writeInt8(int value) throws UtilException
	{
		put(value);
	}

	public void writeInt16(int value) throws UtilException
	{
		put(value >>> 8);
		put(value);
	}

	public void writeInt32(int value) throws UtilException
	{
		writeInt16(value >>> 16);
		writeInt16(value);
	}

	public void writeBytes(byte[] bytes) throws UtilException
	{
		writeBytes(bytes, 0, bytes.length);
	}

	void writeBytes(byte[] bytes, int offset, int count)
	{
		ensure(count);
		System.arraycopy(bytes, offset, buffer, currentBufferInsertPosition, count);
		currentBufferInsertPosition += count;
		if (currentBufferInsertPosition > length)
			length = currentBufferInsertPosition;
	}

	/** Writes s in the default (DDM) encoding. */
	public void writeString(String s) throws UtilException
	{
		writeBytes(transliterator.encode(s));
	}

	/** Like writeString, for user ids and passwords. */
	public void writeSensitiveString(String s) throws UtilException
	{
		writeBytes(transliterator.encode(s));
	}

	public void writeEncodedString(String s, UtilTransliterator t) throws UtilException
	{
		writeBytes(t.encode(s));
	}

	public void writeFixedLengthEncodedString(String s, UtilTransliterator t, int len, byte pad)
		throws UtilException
	{
		byte[] b = t.encode(s);
		int n = Math.min(b.length, len);
		writeBytes(b, 0, n);
		for (; n < len; n++)
			put(pad);
	}

	public void writeEncodedStringWithLength16(String s, UtilTransliterator t) throws UtilException
	{
		byte[] b = t.encode(s);
		writeInt16(b.length);
		writeBytes(b);
	}

	public void writeEncodedStringWithLength32(String s, UtilTransliterator t) throws UtilException
	{
		byte[] b = t.encode(s);
		writeInt32(b.length);
		writeBytes(b);
	}

	/** PKGNAMCSN: RDBNAM, RDBCOLID, PKGID (18 bytes each), PKGCNSTKN (8) and PKGSN (2). */
	public void writePKGNAMCSN(DRDAPkgNamCsn pkg) throws UtilException
	{
		writeInt16(68);
		writeInt16(0x2113);
		writeFixedLengthEncodedString(pkg.databaseName, transliterator, 18, (byte) 0x40);
		writeFixedLengthEncodedString(pkg.collectionId, transliterator, 18, (byte) 0x40);
		writeFixedLengthEncodedString(pkg.packageName, transliterator, 18, (byte) 0x40);
		writeFixedLengthEncodedString(pkg.consistencyToken,
			comm.transliteratorPool.getTransliteratorForCodePage("1252"), 8, (byte) 0x20);
		writeInt16(pkg.sectionNumber);
	}

	/** PKGNAMCSN of a stored procedure result set, as the server listed it in PKGSNLST. */
	public void writeSP_PKGNAMCSN(DRDAPkgNamCsn pkg) throws UtilException
	{
		writePKGNAMCSN(pkg);
	}

	/** Copies exactly len bytes of the stream. */
	public void writeStream(BaseInputStreamWrapper stream, int len) throws UtilException
	{
		ensure(len);
		try
		{
			while (len > 0)
			{
				int n = stream.read(buffer, currentBufferInsertPosition, len);
				if (n < 0)
					throw new UtilException(1001);
				currentBufferInsertPosition += n;
				len -= n;
			}
		}
		catch (java.io.IOException e)
		{
			throw new UtilException(1001, e.getMessage());
		}
		if (currentBufferInsertPosition > length)
			length = currentBufferInsertPosition;
	}

	/** Sends the buffered bytes and empties the buffer. */
	public void send() throws UtilException, SQLException
	{
		try
		{
			OutputStream out = comm.getSocket().getOutputStream();
			out.write(buffer, 0, length);
			out.flush();
		}
		catch (java.io.IOException e)
		{
			throw comm.exceptions.getException(e, "08S01");
		}
		finally
		{
			empty();
		}
	}

	public void empty() throws UtilException
	{
		length = 0;
		currentBufferInsertPosition = 0;
	}

	public void close() throws UtilException
	{
		empty();
	}
}
