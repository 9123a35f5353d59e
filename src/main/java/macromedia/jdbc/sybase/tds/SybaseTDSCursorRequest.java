/*
 * Runs a SELECT through a server cursor. openCursor sends, in one message, TDS_CURDECLARE
 * (read only, or updatable for FOR UPDATE; status 1 when parameters follow), TDS_CURINFO setting
 * the rows per fetch, and TDS_CUROPEN with the parameters; the reply gives the cursor id in a
 * TDS_CURINFO and the row format. getRow sends TDS_CURFETCH (next) whenever the rows of the last
 * fetch are used up, until a fetch comes back short or maxRows rows were returned. closeCursor
 * sends TDS_CURCLOSE with the deallocate option.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class SybaseTDSCursorRequest extends SybaseTDSRequest
{
	static int cursorNameGenerator = 1;

	String sql;
	boolean hasForUpdate;
	String cursorName = "jdbc_cur" + String.valueOf(cursorNameGenerator++);

	/** Id the server gave the cursor; 0 until known, then the cursor is named by it. */
	int cursorId;

	int maxRows;
	int rowsPerFetch = 1;
	boolean rowsPerFetchChanged;

	boolean isOpen;
	boolean fetchNeeded;
	boolean noMoreRows;
	int rowsReturned;
	int rowsAskedInFetch;
	int rowsInFetch;

	public SybaseTDSCursorRequest(SybaseTDSCommunication comm,
								  UtilByteOrderedDataReader reader,
								  UtilByteOrderedDataWriter writer,
								  String sql, boolean hasForUpdate)
	{
		super(comm, reader, writer, 15);
		this.sql = sql;
		this.hasForUpdate = hasForUpdate;
	}

	/** Rows per fetch: the fetch size (1 when unset), but no more than maxRows. */
	public void setFetchSize(int maxRows, int fetchSize)
	{
		this.maxRows = maxRows;
		int rows = (fetchSize > 0) ? fetchSize : 1;
		if (maxRows > 0 && maxRows < rows)
			rows = maxRows;
		if (rows != rowsPerFetch) {
			rowsPerFetch = rows;
			rowsPerFetchChanged = true;
		}
	}

	public void openCursor(BaseWarnings warnings) throws SQLException
	{
		try {
			int len[] = new int[1];
			byte encoded[] = writer.getTransliterator().encode(sql, len);
			byte name[] = writer.getTransliterator().encode(cursorName);

			clearReplyChannel();
			exception = null;

			synchronized (comm.cancelInfo) {
				super.submitRequest();
				comm.setMessageType(messageType);

				writer.writeInt8(-122);                           // TDS_CURDECLARE
				writer.writeInt16(1 + name.length + 2 + 2 + len[0] + 1);
				writer.writeInt8(name.length);
				writer.writeBytes(name);
				writer.writeInt8(hasForUpdate ? 2 : 1);           // updatable or read only
				writer.writeInt8(hasParameters() ? 1 : 0);        // has arguments
				writer.writeInt16(len[0]);
				writer.writeBytes(encoded, 0, len[0]);
				writer.writeInt8(0);                              // no update columns listed

				writeRowCount();

				writer.writeInt8(-124);                           // TDS_CUROPEN
				writeCursorReference(1);
				writer.writeInt8(hasParameters() ? 1 : 0);        // has arguments
				if (hasParameters()) {
					writeParamFormats();
					writeParamData();
				}
				writer.send();
			}
			reader.receive();
			processReply(PROCESS_UNTIL_END, warnings);
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		isOpen = true;
		fetchNeeded = true;
		resultType = 2;
	}

	public boolean getRow(BaseWarnings warnings) throws SQLException
	{
		while (isOpen && !noMoreRows && (maxRows == 0 || rowsReturned < maxRows)) {
			if (fetchNeeded)
				fetch(warnings);
			if (super.getRow(warnings)) {
				rowsReturned++;
				rowsInFetch++;
				return true;
			}
			if (rowsInFetch < rowsAskedInFetch)
				noMoreRows = true;
			fetchNeeded = true;
		}
		return false;
	}

	/** Rows not yet fetched stay on the server until the cursor is closed. */
	public void completeRowProcessing(BaseWarnings warnings) throws SQLException
	{
		discardReplyBytes();
		noMoreRows = true;
	}

	public void closeCursor(BaseWarnings warnings) throws SQLException
	{
		if (!isOpen)
			return;
		isOpen = false;
		try {
			clearReplyChannel();
			exception = null;
			synchronized (comm.cancelInfo) {
				super.submitRequest();
				comm.setMessageType(messageType);
				writer.writeInt8(-128);                           // TDS_CURCLOSE
				writeCursorReference(1);
				writer.writeInt8(1);                              // deallocate
				writer.send();
			}
			reader.receive();
			processReply(PROCESS_UNTIL_END, warnings);
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}

	/** Takes the cursor id from TDS_CURINFO; other tokens as for any request. */
	public boolean processReplyToken(byte token, BaseWarnings warnings) throws SQLException
	{
		if (token != -125)
			return super.processReplyToken(token, warnings);
		try {
			reader.readInt16();
			int id = reader.readInt32();
			if (id == 0)
				reader.readString(reader.readInt8());
			else
				cursorId = id;
			reader.readInt8();
			if ((reader.readInt16() & 0x20) != 0)
				reader.readInt32();
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		return true;
	}

	private void fetch(BaseWarnings warnings) throws SQLException
	{
		try {
			if (rowsPerFetchChanged) {
				clearReplyChannel();
				exception = null;
				synchronized (comm.cancelInfo) {
					super.submitRequest();
					comm.setMessageType(messageType);
					writeRowCount();
					writer.send();
				}
				reader.receive();
				processReply(PROCESS_UNTIL_END, warnings);
			}
			clearReplyChannel();
			exception = null;
			synchronized (comm.cancelInfo) {
				super.submitRequest();
				comm.setMessageType(messageType);
				writer.writeInt8(-126);                           // TDS_CURFETCH
				writeCursorReference(1);
				writer.writeInt8(1);                              // next
				writer.send();
			}
			reader.receive();
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		fetchNeeded = false;
		rowsAskedInFetch = rowsPerFetch;
		rowsInFetch = 0;
		resultType = 2;
	}

	/** TDS_CURINFO setting the rows per fetch. */
	private void writeRowCount() throws UtilException
	{
		writer.writeInt8(-125);
		writeCursorReference(1 + 2 + 4);
		writer.writeInt8(1);                                      // set cursor rows
		writer.writeInt16(0x20);                                  // row count follows
		writer.writeInt32(rowsPerFetch);
		rowsPerFetchChanged = false;
	}

	/** Token length, then the cursor id, or 0 and the name while the id is unknown. */
	private void writeCursorReference(int restLength) throws UtilException
	{
		if (cursorId != 0) {
			writer.writeInt16(4 + restLength);
			writer.writeInt32(cursorId);
		}
		else {
			byte name[] = writer.getTransliterator().encode(cursorName);
			writer.writeInt16(4 + 1 + name.length + restLength);
			writer.writeInt32(0);
			writer.writeInt8(name.length);
			writer.writeBytes(name);
		}
	}
}
