/*
 * Writes one TDS message at a time to the connection's socket: little-endian integers, floats,
 * bytes and UCS-2 strings go into a packet buffer of packetSize bytes, and each full buffer is
 * sent as a packet of type messageType; send() writes the last packet with status 0x01. An
 * attention packet may be sent from another thread while no message is being written.
 */
package macromedia.jdbc.sqlserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliteratorForUCS2;

public final class SQLServerByteOrderedDataWriter
{
    /** TDS packet type of the message being written. */
    public int messageType;

    private OutputStream out;
    private IOException openError;
    private UtilTransliteratorForUCS2 unicodeTransliterator;
    private byte[] packet = new byte[4096];
    private int packetPos = 8;
    private int packetId;

    public SQLServerByteOrderedDataWriter(Socket socket, UtilTransliteratorForUCS2 unicodeTransliterator,
                                          boolean socketDebug)
    {
        this.unicodeTransliterator = unicodeTransliterator;
        try {
            out = socket.getOutputStream();
        } catch (IOException e) {
            out = null;
            openError = e;
        }
    }

    public synchronized void setPacketSize(int packetSize)
    {
        if (packetPos == 8 && packetSize >= 512)
            packet = new byte[packetSize];
    }

    public void close()
    {
        try {
            out.close();
        } catch (Exception e) {
        }
    }

    private void writePacket(int status) throws UtilException
    {
        packet[0] = (byte) messageType;
        packet[1] = (byte) status;
        packet[2] = (byte) (packetPos >> 8);
        packet[3] = (byte) packetPos;
        packet[4] = 0;
        packet[5] = 0;
        packet[6] = (byte) ++packetId;
        packet[7] = 0;
        try {
            if (out == null)
                throw openError;
            out.write(packet, 0, packetPos);
            if (status != 0)
                out.flush();
        } catch (IOException e) {
            throw new UtilException(1018, e.getMessage());
        }
        packetPos = 8;
    }

    /** Sends the last packet of the message. */
    public synchronized void send() throws UtilException
    {
        writePacket(1);
        packetId = 0;
    }

    /** Sends a header-only attention packet. */
    public synchronized void sendAttention() throws UtilException
    {
        int type = messageType;
        messageType = 6;
        send();
        messageType = type;
    }

    public synchronized void writeBytes(byte[] b, int off, int len) throws UtilException
    {
        while (len > 0) {
            if (packetPos == packet.length)
                writePacket(0);
            int n = Math.min(len, packet.length - packetPos);
            System.arraycopy(b, off, packet, packetPos, n);
            packetPos += n;
            off += n;
            len -= n;
        }
    }

    public void writeBytes(byte[] b) throws UtilException
    {
        writeBytes(b, 0, b.length);
    }

    private void writeLittleEndian(long value, int numBytes) throws UtilException
    {
        byte[] b = new byte[numBytes];
        for (int i = 0; i < numBytes; i++, value >>>= 8)
            b[i] = (byte) value;
        writeBytes(b, 0, numBytes);
    }

    public void writeByte(int value) throws UtilException
    {
        writeLittleEndian(value, 1);
    }

    public void writeShort(int value) throws UtilException
    {
        writeLittleEndian(value, 2);
    }

    public void writeInt(int value) throws UtilException
    {
        writeLittleEndian(value, 4);
    }

    public void writeLong(long value) throws UtilException
    {
        writeLittleEndian(value, 8);
    }

    public void writeDouble(double value) throws UtilException
    {
        writeLong(Double.doubleToLongBits(value));
    }

    /** Writes the string as UCS-2 little-endian; returns the byte count. */
    public int writeUnicodeString(String s) throws UtilException
    {
        byte[] b = unicodeTransliterator.encode(s);
        writeBytes(b);
        return b.length;
    }

    /** A B_VARCHAR: a one-byte character count, then UCS-2 characters. */
    public void writeBVarchar(String s) throws UtilException
    {
        writeByte(s.length());
        writeUnicodeString(s);
    }
}
