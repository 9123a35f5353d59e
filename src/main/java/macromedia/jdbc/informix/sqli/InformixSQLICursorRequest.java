/*
 * A statement that returns rows through a cursor. The statement is prepared and described once
 * (2, 22, 49); opening sends 4 (statement id), 3 (cursor name: string), 5 (bind, when there are
 * input parameters) and 6, answered by 12 or an error; rows then come from fetch (4, 9). Closing
 * sends 4 and 10. The result set type and concurrency are not sent; scrolling is emulated above.
 */
package macromedia.jdbc.informix.sqli;

import java.sql.SQLException;

import macromedia.jdbc.informix.InformixImplStatement;
import macromedia.jdbc.informix.InformixParameter;
import macromedia.util.UtilException;

public class InformixSQLICursorRequest extends InformixSQLIRequest
{
	private boolean isPrepared;
	private boolean isOpen;
	private String cursorName;

	public InformixSQLICursorRequest(InformixSQLICommunication comm, InformixImplStatement statement,
			String sql, int resultSetType, int resultSetConcurrency)
	{
		super(comm, statement);
		this.sql = sql;
		cursorName = "_ifxc" + comm.getImplConnection().getNextCursorId();
	}

	public void prepare() throws SQLException
	{
		super.prepare();
		isPrepared = true;
	}

	/** Prepares the statement unless done already and opens its cursor. */
	public void openCursor() throws SQLException
	{
		if (!isPrepared)
			prepare();
		open(false);
	}

	/** Opens the cursor of the prepared statement with the bound input parameters. */
	public void openPreparedCursor() throws SQLException
	{
		closeCursor();
		try {
			comm.bufferedConsumer.clearBuffer();
			if (numInputs > 0)
				InformixParameter.writeLobs(parameters, comm);
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		open(numInputs > 0);
	}

	private void open(boolean bind) throws SQLException
	{
		try {
			comm.bufferedConsumer.clearBuffer();
			writePacket(4);
			writePacket(3);
			if (bind)
				writePacket(5);
			writePacket(6);
			writePacket(12);
			submitRequest();
			processReply();
			isOpen = true;
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}

	public void writePacket(int packetType) throws SQLException, UtilException
	{
		if (packetType != 3) {
			super.writePacket(packetType);
			return;
		}
		writer.writeInt16(3);
		comm.writeString(cursorName);
	}

	public void closeCursor() throws SQLException
	{
		if (!isOpen)
			return;
		isOpen = false;
		try {
			comm.bufferedConsumer.clearBuffer();
			writePacket(4);
			writePacket(10);
			writePacket(12);
			submitRequest();
			processReply();
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}
}
