/*
 * Smart large object operations of one connection. Each is one MSG_LO request,
 *   int16 97, int16 operation, its arguments, int16 12,
 * answered by int16 97, the result, then the tokens up to 12 (an error comes instead of the 97).
 * Handles are int16 and locators 72 bytes, as in InformixLobOutputStream (operation 2 there).
 *   1 create   -                              -> int16 handle, 72-byte locator
 *   3 open     int16 mode (4 read, 8 write), locator -> int16 handle
 *   4 seek     int16 handle, int64 offset     -> int64 offset (0-based; lobSeek takes the 1-based
 *                                                 position of Blob and Clob)
 *   5 read     int16 handle, int32 length     -> int32 n, n bytes, pad byte if n is odd
 *   6 write    int16 handle, int32 n, n bytes, pad byte if n is odd -> int32 bytes written
 *   7 stat     int16 handle                   -> 16 bytes: int32 mode, int64 size, int32 0
 *   8 truncate int16 handle, int64 length     -> int16 0
 *   9 close    int16 handle                   -> int16 0
 */
package macromedia.jdbc.informix.sqli;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class InformixSQLISmartLob
{
	InformixSQLICommunication comm;

	InformixSQLISmartLob(InformixSQLICommunication comm)
	{
		this.comm = comm;
	}

	private static void begin(InformixSQLIRequest request, int operation) throws UtilException
	{
		request.comm.bufferedConsumer.clearBuffer();
		request.writer.writeInt16(97);
		request.writer.writeInt16(operation);
	}

	private static void send(InformixSQLIRequest request) throws SQLException, UtilException
	{
		request.writer.writeInt16(12);
		request.submitRequest();
		request.processReply();
	}

	public static int lobCreate(InformixSQLISmartLob lob, InformixSQLIRequest request, byte[] locator)
			throws SQLException, UtilException
	{
		begin(request, 1);
		send(request);
		int handle = request.reader.readInt16();
		request.reader.readBytes(locator, 0, 72);
		request.processReply();
		return handle;
	}

	public static int lobOpen(InformixSQLISmartLob lob, InformixSQLIRequest request, byte[] locator, int mode)
			throws SQLException, UtilException
	{
		begin(request, 3);
		request.writer.writeInt16(mode);
		request.writer.writeBytes(locator, 0, 72);
		send(request);
		int handle = request.reader.readInt16();
		request.processReply();
		return handle;
	}

	public static void lobSeek(InformixSQLISmartLob lob, InformixSQLIRequest request, int handle, long pos)
			throws SQLException, UtilException
	{
		begin(request, 4);
		request.writer.writeInt16(handle);
		request.writer.writeInt64(pos - 1);
		send(request);
		request.reader.readInt64();
		request.processReply();
	}

	public static int lobReadData(InformixSQLISmartLob lob, InformixSQLIRequest request, int handle,
			byte[] buf, int off, int len) throws SQLException, UtilException
	{
		begin(request, 5);
		request.writer.writeInt16(handle);
		request.writer.writeInt32(len);
		send(request);
		int n = request.reader.readInt32();
		request.reader.readBytes(buf, off, n);
		if (n % 2 == 1)
			request.reader.readAndDiscardBytes(1);
		request.processReply();
		return n;
	}

	public static int lobWriteData(InformixSQLISmartLob lob, InformixSQLIRequest request, int handle,
			byte[] buf, int off, int len) throws SQLException, UtilException
	{
		begin(request, 6);
		request.writer.writeInt16(handle);
		request.writer.writeInt32(len);
		request.writer.writeBytes(buf, off, len);
		if (len % 2 == 1)
			request.writer.writeInt8(0);
		send(request);
		int n = request.reader.readInt32();
		request.processReply();
		return n;
	}

	public static byte[] lobInfo(InformixSQLISmartLob lob, InformixSQLIRequest request, int handle)
			throws SQLException, UtilException
	{
		begin(request, 7);
		request.writer.writeInt16(handle);
		send(request);
		byte[] info = new byte[16];
		request.reader.readBytes(info, 0, 16);
		request.processReply();
		return info;
	}

	public static void lobTruncate(InformixSQLISmartLob lob, InformixSQLIRequest request, int handle, long len)
			throws SQLException, UtilException
	{
		begin(request, 8);
		request.writer.writeInt16(handle);
		request.writer.writeInt64(len);
		send(request);
		request.reader.readInt16();
		request.processReply();
	}

	public static void lobClose(InformixSQLISmartLob lob, InformixSQLIRequest request, int handle)
			throws SQLException, UtilException
	{
		begin(request, 9);
		request.writer.writeInt16(handle);
		send(request);
		request.reader.readInt16();
		request.processReply();
	}
}
