/*
 * The SQLI byte stream of one connection: the socket wrapped in buffered providers and consumers,
 * big-endian reader and writer over them, the backend transliterator, and the per-connection
 * smart large object helper. Strings are written and read as described in InformixSQLIDefine.
 */
package macromedia.jdbc.informix.sqli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.informix.InformixImplConnection;
import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDataConsumer;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * Reads go through an 8192-byte buffered provider over the socket's input stream. Writes go
 * through bufferedConsumer, which the writer wraps, into the socket's output stream.
 */
public class InformixSQLICommunication
{
	public Socket socket;
	public BaseExceptions exceptions;
	public BaseWarnings warnings;
	public UtilBufferedDataConsumer bufferedConsumer;
	public UtilTransliterator backendTransliterator;

	private InformixImplConnection implConnection;
	private UtilByteOrderedDataReader reader;
	private UtilByteOrderedDataWriter writer;
	private InformixSQLISmartLob smartLob;

	/**
	 * The connection's exceptions and warnings objects are shared here, not copied.
	 */
	public InformixSQLICommunication(Socket socket, InformixImplConnection implConnection, boolean socketDebugging)
	{
		this.socket = socket;
		this.implConnection = implConnection;
		exceptions = implConnection.exceptions;
		warnings = implConnection.warnings;
		bufferedConsumer = new UtilBufferedDataConsumer(new SocketConsumer());
		reader = new UtilByteOrderedDataReader(new UtilBufferedDataProvider(new SocketProvider(), 8192));
		// The writer wraps the same bufferedConsumer held in the public field, so bytes put
		// through either one go into one buffer.
		writer = new UtilByteOrderedDataWriter(bufferedConsumer);
	}

	public UtilByteOrderedDataReader getReader()
	{
		return reader;
	}

	public UtilByteOrderedDataWriter getWriter()
	{
		return writer;
	}

	public InformixImplConnection getImplConnection()
	{
		return implConnection;
	}

	public InformixSQLISmartLob getSmartLob()
	{
		// Created on first request and then reused for this communication object.
		if (smartLob == null)
			smartLob = new InformixSQLISmartLob(this);
		return smartLob;
	}

	/**
	 * writeString and readString call backendTransliterator directly, so it must be set before
	 * either is used. The reader and writer get the same transliterator.
	 */
	public void setBackendTransliterator(UtilTransliterator transliterator)
	{
		backendTransliterator = transliterator;
		reader.setTransliterator(transliterator);
		writer.setTransliterator(transliterator);
	}

	/**
	 * The 16-bit length comes first, then the bytes, and an odd count gets one zero byte. For
	 * example, a 3-byte encoding sends length 3, the three bytes and a 0, an even total.
	 */
	public void writeString(String s) throws UtilException
	{
		byte[] b = backendTransliterator.encode(s);
		writer.writeInt16(b.length);
		writer.writeBytes(b);
		if (b.length % 2 == 1)
			writer.writeInt8(0);
	}

	public String readString() throws UtilException
	{
		// The length is read unsigned, so it can be 0 to 65535; the pad byte after an odd count is
		// skipped before decoding.
		int n = reader.readUnsignedInt16();
		byte[] b = readBytesForString(n);
		return backendTransliterator.decode(b, 0, n);
	}

	/** Reads n bytes of a string and the pad byte that follows an odd count. */
	public byte[] readBytesForString(int n) throws UtilException
	{
		byte[] b = new byte[n];
		reader.readBytes(b, 0, n);
		if (n % 2 == 1)
			reader.readAndDiscardBytes(1);
		return b;
	}

	public void close() throws IOException
	{
		socket.close();
	}

	private class SocketProvider implements UtilDataProvider
	{
		/**
		 * A read of -1 (end of stream) becomes UtilException 1002, and an IOException becomes 1018
		 * with its message. Fewer than len bytes may come back.
		 */
		public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
		{
			try {
				InputStream in = socket.getInputStream();
				int n = in.read(b, off, len);
				if (n < 0)
					throw new UtilException(1002);
				return n;
			} catch (IOException e) {
				throw new UtilException(1018, e.getMessage());
			}
		}

		public void empty() {}

		public void receive() {}

		/**
		 * Always true, so the end of the stream shows up only as the 1002 error from
		 * getArrayOfBytes.
		 */
		public boolean moreUnbufferedDataToReturn()
		{
			return true;
		}
	}

	private class SocketConsumer implements UtilDataConsumer
	{
		private OutputStream out;

		/**
		 * The output stream is fetched on first use and kept for later writes.
		 */
		private OutputStream out() throws IOException
		{
			if (out == null)
				out = socket.getOutputStream();
			return out;
		}

		public void putByte(byte theByte) throws UtilException
		{
			putArrayOfBytes(new byte[] {theByte}, 0, 1);
		}

		public void putArrayOfBytes(byte[] b, int off, int len) throws UtilException
		{
			try {
				out().write(b, off, len);
			} catch (IOException e) {
				throw new UtilException(1018, e.getMessage());
			}
		}

		/**
		 * Flushes the socket's output stream, turning an IOException into 1018.
		 */
		public void send() throws UtilException
		{
			try {
				out().flush();
			} catch (IOException e) {
				throw new UtilException(1018, e.getMessage());
			}
		}
	}
}
