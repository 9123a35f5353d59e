/*
 * Reads one TDS reply at a time from the connection's socket: strips the 8-byte packet headers
 * (the status bit 0x01 marks the last packet of a reply) and decodes little-endian integers,
 * floats and UCS-2 strings. As a UtilDataProvider it hands out the reply's bytes to
 * UtilPagedTempBuffer. bufferAllData copies the rest of a reply into memory so that another reader
 * may take over the socket.
 */
package macromedia.jdbc.sqlserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliteratorForUCS2;

public final class SQLServerByteOrderedDataReader implements UtilDataProvider
{
    private TDSConnection conn;
    private InputStream in;
    private IOException inError;
    private UtilTransliteratorForUCS2 unicodeTransliterator;

    // socket read buffer
    private byte[] buffer;
    private int bufferPos;
    private int bufferLen;

    // payload bytes left in the current packet, and whether it is the reply's last packet
    private int packetLeft;
    private boolean lastPacket = true;

    // rest of the reply copied by bufferAllData
    private byte[] saved;
    private int savedPos;

    private boolean timedOut;

    /** The request whose reply this reader reads. */
    public Object owner;
    private final byte[] work = new byte[8];

    public SQLServerByteOrderedDataReader(TDSConnection conn, Socket socket, int replyBufferSize,
                                          UtilTransliteratorForUCS2 unicodeTransliterator)
    {
        this.conn = conn;
        this.unicodeTransliterator = unicodeTransliterator;
        try {
            in = socket.getInputStream();
        } catch (IOException e) {
            in = null;
            inError = e;
        }
        buffer = conn.getReaderBuffer(replyBufferSize > 0 ? replyBufferSize : 8192);
    }

    /** Gives the read buffer back to the connection. */
    public void close()
    {
        if (conn.currentlyRegisteredReader == this)
            conn.currentlyRegisteredReader = null;
        if (buffer != null) {
            conn.putReaderBuffer(buffer);
            buffer = null;
        }
    }

    private void fill() throws UtilException
    {
        if (buffer == null)
            buffer = conn.getReaderBuffer(8192);
        if (in == null)
            throw new UtilException(1018, inError.getMessage());
        try {
            bufferLen = in.read(buffer, 0, buffer.length);
        } catch (InterruptedIOException e) {
            timedOut = true;
            throw new UtilException(1018, "SOCKETTIMEOUT");
        } catch (IOException e) {
            throw new UtilException(1018, e.getMessage());
        }
        if (bufferLen < 0) {
            bufferLen = 0;
            throw new UtilException(1002);
        }
        bufferPos = 0;
    }

    private int rawRead(byte[] b, int off, int len) throws UtilException
    {
        if (bufferPos >= bufferLen)
            fill();
        int n = Math.min(len, bufferLen - bufferPos);
        System.arraycopy(buffer, bufferPos, b, off, n);
        bufferPos += n;
        return n;
    }

    public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
    {
        if (saved != null) {
            if (savedPos >= saved.length)
                throw new UtilException(1001);
            int n = Math.min(len, saved.length - savedPos);
            System.arraycopy(saved, savedPos, b, off, n);
            savedPos += n;
            return n;
        }
        while (packetLeft == 0) {
            if (lastPacket)
                throw new UtilException(1001);
            byte[] header = new byte[8];
            for (int got = 0; got < 8; )
                got += rawRead(header, got, 8 - got);
            lastPacket = (header[1] & 0x01) != 0;
            packetLeft = (((header[2] & 0xff) << 8) | (header[3] & 0xff)) - 8;
        }
        int n = rawRead(b, off, Math.min(len, packetLeft));
        packetLeft -= n;
        return n;
    }

    /** A new reply is expected on the socket. */
    public void receive()
    {
        saved = null;
        lastPacket = false;
        packetLeft = 0;
    }

    /** Reads and discards the rest of the current reply. */
    public void empty() throws UtilException
    {
        byte[] discard = new byte[512];
        try {
            while (true)
                getArrayOfBytes(discard, 0, discard.length);
        } catch (UtilException e) {
            if (e.getReason() != 1001)
                throw e;
        }
        saved = null;
    }

    public boolean moreUnbufferedDataToReturn()
    {
        return saved == null && !(lastPacket && packetLeft == 0);
    }

    /** Copies the rest of the reply into memory; the socket is then free for another reader. */
    public boolean bufferAllData() throws UtilException
    {
        if (!moreUnbufferedDataToReturn())
            return true;
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (true)
                copy.write(chunk, 0, getArrayOfBytes(chunk, 0, chunk.length));
        } catch (UtilException e) {
            if (e.getReason() != 1001)
                throw e;
        } catch (OutOfMemoryError e) {
            return false;
        }
        saved = copy.toByteArray();
        savedPos = 0;
        return true;
    }

    /** True when all of the reply has been read. */
    public boolean atEndOfReply()
    {
        return saved != null ? savedPos >= saved.length : (lastPacket && packetLeft == 0);
    }

    /** The SQLException for a failed read: "SOCKETTIMEOUT" for a socket time-out, else 08S01. */
    public SQLException getException(UtilException e)
    {
        if (timedOut) {
            timedOut = false;
            return new SQLException("SOCKETTIMEOUT");
        }
        return conn.connection.getExceptions().getException(e);
    }

    public void readBytes(byte[] b, int off, int len) throws UtilException
    {
        for (int done = 0; done < len; )
            done += getArrayOfBytes(b, off + done, len - done);
    }

    public byte[] readBytes(int len) throws UtilException
    {
        byte[] b = new byte[len];
        readBytes(b, 0, len);
        return b;
    }

    public void skip(int len) throws UtilException
    {
        byte[] discard = new byte[Math.min(len, 512)];
        while (len > 0) {
            int n = Math.min(len, discard.length);
            readBytes(discard, 0, n);
            len -= n;
        }
    }

    private long readLittleEndian(int numBytes) throws UtilException
    {
        readBytes(work, 0, numBytes);
        long value = 0;
        for (int i = numBytes - 1; i >= 0; i--)
            value = (value << 8) | (work[i] & 0xff);
        return value;
    }

    public int readUnsignedByte() throws UtilException
    {
        return (int) readLittleEndian(1);
    }

    public byte readByte() throws UtilException
    {
        return (byte) readLittleEndian(1);
    }

    public short readShort() throws UtilException
    {
        return (short) readLittleEndian(2);
    }

    public int readUnsignedShort() throws UtilException
    {
        return (int) readLittleEndian(2);
    }

    public int readInt() throws UtilException
    {
        return (int) readLittleEndian(4);
    }

    public long readLong() throws UtilException
    {
        return readLittleEndian(8);
    }

    public float readFloat() throws UtilException
    {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws UtilException
    {
        return Double.longBitsToDouble(readLong());
    }

    /** Reads numChars UCS-2 characters. */
    public String readUnicodeString(int numChars) throws UtilException
    {
        byte[] b = readBytes(numChars * 2);
        return unicodeTransliterator.decode(b, 0, b.length);
    }

    /** A B_VARCHAR: a one-byte character count, then UCS-2 characters. */
    public String readBVarchar() throws UtilException
    {
        return readUnicodeString(readUnsignedByte());
    }

    /** A US_VARCHAR: a two-byte character count, then UCS-2 characters. */
    public String readUSVarchar() throws UtilException
    {
        return readUnicodeString(readUnsignedShort());
    }
}
