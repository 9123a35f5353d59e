/*
 * The TDS byte streams of one connection. Requests go through one shared writer into a buffered
 * consumer and the packetizer, which cuts each message into packets of the negotiated size with
 * an 8-byte header (type, status 0x01 on the last packet, big-endian length, channel, number,
 * window). Each reader made by createReader reads the socket through its own buffered provider
 * and a SybaseDepacketizingDataProvider, never past the packet it is in. Also holds the state the requests share: transliterators,
 * wide-table support, the long-data cache size, the reader owning the input, and the count of
 * outstanding cancels.
 */
package macromedia.jdbc.sybase.tds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.sybase.SybaseConnection;
import macromedia.jdbc.sybase.SybaseDepacketizingDataProvider;
import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDataConsumer;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForASCII;

public class SybaseTDSCommunication
{
	public Socket socket;
	public BaseExceptions exceptions;
	public SybaseConnection connection;
	public boolean debugWireProtocol;
	public UtilBufferedDataConsumer bufferedConsumer;
	public Packetizer packetizer;
	public CancelInfo cancelInfo = new CancelInfo();

	/** Until the server's character set is known, strings are read and written as ISO 8859-1. */
	public UtilTransliterator transliteratorForDefaultCharset = new UtilTransliteratorForASCII();
	public UtilTransliterator transliteratorForCharData = transliteratorForDefaultCharset;
	public UtilTransliterator ucs2Transliterator;

	public boolean supportsWideTables;
	public int maxMemoryPerLongDataCache;
	public UtilByteOrderedDataReader currentlyRegisteredReader;

	private int replyBufferSize;
	private UtilByteOrderedDataWriter writer;

	public SybaseTDSCommunication(Socket socket, int replyBufferSize, int longDataCacheSize,
		boolean debugWireProtocol, BaseExceptions exceptions, SybaseConnection connection)
	{
		this.socket = socket;
		this.replyBufferSize = (replyBufferSize > 0) ? replyBufferSize : 4096;
		this.maxMemoryPerLongDataCache = longDataCacheSize;
		this.debugWireProtocol = debugWireProtocol;
		this.exceptions = exceptions;
		this.connection = connection;
		packetizer = new Packetizer();
		bufferedConsumer = new UtilBufferedDataConsumer(packetizer);
		writer = new UtilByteOrderedDataWriter(bufferedConsumer);
		writer.setTransliterator(transliteratorForDefaultCharset);
	}

	public UtilByteOrderedDataWriter getWriter()
	{
		return writer;
	}

	public UtilByteOrderedDataReader createReader()
	{
		UtilByteOrderedDataReader reader = new UtilByteOrderedDataReader(new SybaseDepacketizingDataProvider(
			new UtilBufferedDataProvider(new SocketProvider(), replyBufferSize)));
		reader.setTransliterator(transliteratorForDefaultCharset);
		return reader;
	}

	/** TDS packet type of the next message: 2 login, 15 normal, 6 attention. */
	public void setMessageType(int messageType)
	{
		packetizer.messageType = messageType;
	}

	public Socket getSocket()
	{
		return socket;
	}

	public void close() throws SQLException
	{
		try {
			socket.close();
		}
		catch (IOException e) {
			throw exceptions.getException(e);
		}
	}

	/** Count of cancels sent and not yet acknowledged; also the lock around writing a message. */
	public static class CancelInfo
	{
		private int cancelCount;

		public synchronized int getCancelCount()
		{
			return cancelCount;
		}

		public synchronized void setCancelCount(int cancelCount)
		{
			this.cancelCount = cancelCount;
		}

		public synchronized void decrementCancelCount()
		{
			cancelCount--;
		}
	}

	/** Cuts each sent message into TDS packets. */
	public class Packetizer implements UtilDataConsumer
	{
		int messageType = 15;
		private int packetSize = 512;
		private ByteArrayOutputStream message = new ByteArrayOutputStream();

		public void setPacketSize(int packetSize)
		{
			this.packetSize = packetSize;
		}

		public void putByte(byte theByte)
		{
			message.write(theByte);
		}

		public void putArrayOfBytes(byte[] bytes, int offset, int len)
		{
			message.write(bytes, offset, len);
		}

		public void send() throws UtilException
		{
			byte[] data = message.toByteArray();
			message.reset();
			int max = packetSize - 8;
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 8 * (data.length / max + 1));
			int pos = 0;
			int number = 0;
			do {
				int len = Math.min(max, data.length - pos);
				int length = len + 8;
				out.write(messageType);
				out.write(pos + len == data.length ? 1 : 0);
				out.write(length >> 8);
				out.write(length);
				out.write(0);
				out.write(0);
				out.write(++number);
				out.write(0);
				out.write(data, pos, len);
				pos += len;
			} while (pos < data.length);
			try {
				socket.getOutputStream().write(out.toByteArray());
				socket.getOutputStream().flush();
			}
			catch (IOException e) {
				throw new UtilException(1018, e.getMessage());
			}
		}
	}

	/**
	 * Reads the socket for one reader, never past the end of the packet being read, so that a
	 * reader holds no bytes of a reply it was not asked for.
	 */
	private class SocketProvider implements UtilDataProvider
	{
		private byte[] header = new byte[8];
		private int headerBytes;
		private int packetBytesLeft;

		public int getArrayOfBytes(byte[] bytes, int offset, int len) throws UtilException
		{
			try {
				InputStream in = socket.getInputStream();
				boolean inHeader = (packetBytesLeft == 0);
				int n = in.read(bytes, offset, Math.min(len, inHeader ? 8 - headerBytes : packetBytesLeft));
				if (n < 0)
					throw new UtilException(1002);
				if (inHeader) {
					System.arraycopy(bytes, offset, header, headerBytes, n);
					headerBytes += n;
					if (headerBytes == 8) {
						headerBytes = 0;
						packetBytesLeft = ((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8;
					}
				}
				else
					packetBytesLeft -= n;
				return n;
			}
			catch (InterruptedIOException e) {
				// the read timeout that enforces a query timeout
				throw new UtilException(1018, "SOCKETTIMEOUT");
			}
			catch (IOException e) {
				throw new UtilException(1018, e.getMessage());
			}
		}

		public void empty() {}

		public void receive() {}

		public boolean moreUnbufferedDataToReturn()
		{
			return true;
		}
	}
}
