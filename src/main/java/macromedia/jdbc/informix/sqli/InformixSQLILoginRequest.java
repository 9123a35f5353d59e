/*
 * Logs on to the server. Layout (first message on the socket; strings as in InformixSQLIDefine):
 *   int16 127 (login), string user, string password, string server (INFORMIXSERVER),
 *   string database ("" for none), int16 1 for an XA connection else 0, int16 count of
 *   environment pairs, that many (string name, string value) pairs: DBDATE when set and
 *   DELIMIDENT y or n; then int16 12.
 * The reply is a token stream ending with 12: either 13 (error, e.g. -951 unknown user, -952 bad
 * password, -329 no database) or 127 followed by string product name, string product version,
 * int16 flags (1 = the database logs transactions, 2 = it is an ANSI database).
 */
package macromedia.jdbc.informix.sqli;

import java.sql.SQLException;

import macromedia.jdbc.informix.InformixImplConnection;
import macromedia.util.UtilException;

public class InformixSQLILoginRequest extends InformixSQLIRequest
{
	private static final int LOGIN = 127;

	private String user;
	private String password;
	private String server;
	private String database;
	private boolean isXA;
	private String dbDate;
	private InformixImplConnection implConnection;

	private String productName = "";
	private String productVersion = "";
	private boolean isAnsi;

	public InformixSQLILoginRequest(InformixSQLICommunication comm, String user, String password,
			String server, String database, boolean isXA, String dbDate,
			InformixImplConnection implConnection)
	{
		super(comm, null);
		this.user = user;
		this.password = password;
		this.server = server;
		this.database = database;
		this.isXA = isXA;
		this.dbDate = dbDate;
		this.implConnection = implConnection;
	}

	public void submitRequest() throws SQLException
	{
		try {
			comm.bufferedConsumer.clearBuffer();
			writer.writeInt16(LOGIN);
			comm.writeString(user);
			comm.writeString(password);
			comm.writeString(server);
			comm.writeString(database);
			writer.writeInt16(isXA ? 1 : 0);
			writer.writeInt16(dbDate != null ? 2 : 1);
			if (dbDate != null) {
				comm.writeString("DBDATE");
				comm.writeString(dbDate);
			}
			comm.writeString("DELIMIDENT");
			comm.writeString(implConnection.useDelimitedIdentifier ? "y" : "n");
			writer.writeInt16(12);
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		super.submitRequest();
		processReply();
	}

	protected boolean processReplyToken(int token) throws SQLException
	{
		if (token != LOGIN)
			return super.processReplyToken(token);
		try {
			productName = comm.readString();
			productVersion = comm.readString();
			int flags = reader.readInt16();
			transSupported = (flags & 1) != 0;
			isAnsi = (flags & 2) != 0;
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		return true;
	}

	public String getDatabaseProductName()
	{
		return productName;
	}

	public String getDatabaseProductVersion()
	{
		return productVersion;
	}

	public boolean getIsAnsiDatabase()
	{
		return isAnsi;
	}

	public String getDatabaseName()
	{
		return database;
	}

	public String getUsername()
	{
		return user;
	}
}
