package macromedia.jdbc.sybase;

import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sybase.tds.SybaseTDSCommunication;
import macromedia.jdbc.sybase.tds.SybaseTDSExecuteRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSLoginRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSLogoutRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSOptionCmdRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSRequest;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForUCS2;

/**
 * SybaseImplConnection contains all of the functionality of the Sybase JDBC connection
 * abstracted from the JDBC object model.  See BaseImplConnection-comments for details.
 */

public class SybaseImplConnection extends BaseImplConnection
{

	/**
	 * The footprint which is printed in the log files and can be extracted by the version utility.
	 */
	private static String footprint = "$Revision:   3.44.1.3  $";


	/**
	 * A reference to the JDBC Connection object
	 */
	public SybaseConnection connection;


	/**
	 * The TDS Communication Object for this connection
	 */
	SybaseTDSCommunication comm;


	/**
	 * The name of the current database
	 */
	public String database;


	/**
	 * true if, by default, cursors are to be used for all selects on this connection
	 */
	boolean useServerSideCursor;


	/**
	 * true if, by default, implicit transactions mode is to be used on this connection
	 */
	boolean useImplicitTransactions;



	/**
	 * The maximum field size that can be retrieved.
	 */
	int maxFieldSize;



	/**
	 * The default maximum field size.
	 */
	static final int defaultMaxFieldSize = Integer.MAX_VALUE;


	/**
	 * The writer object for writing out to the server
	 */
	public UtilByteOrderedDataWriter writer;


	/**
	 * The reader object for reading from the server.
	 */
	public UtilByteOrderedDataReader reader;


	/**
	 * Buffer for procedure creation statements on this connection.
	 */
	public StringBuffer procedureCreationStatement;


	/**
	 * If true then return alternative product information.
	 */
	public boolean useAlternateProductInfo;


	/**
	 * If true then this connection is configured to return alternate values for ResultSetMetaData calls.
	 */
	public boolean useAlternateMetaData;


	/**
	 * The value of the "errorBehavior" connection property.
	 */
	public String errorBehavior;


	/**
	 * The service principal name passed to the login request for authentication.
	 */
	public String servicePrincipalName;


	/**
	 * Creates the implementation connection for the given SybaseConnection.
	 *
	 * @param conn    The SybaseConnection this implementation belongs to.
	 */
	public SybaseImplConnection(SybaseConnection conn)
	{
		connection = conn;
	}


	/**
	 * Connect to the database server identified by "serverName"
	 * on port number "portNumber" using the user login and password
	 * denoted by "user" and "password" respectively.
	 */
	public void open() throws SQLException
	{
		String loginId = null;
		String password = null;
		Socket socket;

		String authenticationMethod = connectProps.get("authenticationMethod");

		// Get the servicePrincipalName if there is one.
		servicePrincipalName = connectProps.get("servicePrincipalName");

		String alternateMetaDataString = connectProps.get("useAlternateMetaData");
		useAlternateMetaData = false;
		if (alternateMetaDataString != null && alternateMetaDataString.equalsIgnoreCase("true"))
		{
			useAlternateMetaData = true;
		}

		String replyBufferSizeStr = connectProps.get("replyBufferSize");
		int replyBufferSize = 0;

		if (replyBufferSizeStr != null)
		{
			try
			{
				replyBufferSize = Integer.parseInt(replyBufferSizeStr);
			}
			catch (Exception e)
			{
				// ignore the invalid value
			}
		}

		String longDataCacheSizeStr = connectProps.get("longDataCacheSize");
		int longDataCacheSize = 2097152;

		if (longDataCacheSizeStr != null)
		{
			try
			{
				longDataCacheSize = Integer.parseInt(longDataCacheSizeStr);
				if (longDataCacheSize == 0)
					longDataCacheSize = 2097152;
			}
			catch (Exception e)
			{
				// ignore the invalid value
			}
		}

		String serverName = connectProps.get("serverName");
		String portNumberStr = connectProps.get("portNumber");

		// The port number is required
		if ((portNumberStr == null) ||
			(portNumberStr.length() == 0))
		{
			throw exceptions.getException(7021);
		}

		Object dataSource = null;  // We're not using a data source object.
		Properties getSocketDebugProperties = connectProps.getSocketDebugProperties();

		try
		{
			socket = UtilSocketCreator.getSocket
				(serverName, Integer.parseInt(portNumberStr), getSocketDebugProperties);
		}
		catch (Exception e)
		{
			String args[] = new String[1];
			args[0] = e.getMessage();

			throw exceptions.getException(6001, args, "08001");
		}

		// Create a new instance of SybaseTDSCommunication
		comm = new SybaseTDSCommunication(socket,
										  replyBufferSize,
										  longDataCacheSize,
										  (getSocketDebugProperties != null),
										  exceptions,
										  connection);

		// Retrieve handles to the writer and reader components.
		writer = comm.getWriter();
		reader = comm.createReader();

		// Retrieve the user and password property values.
		loginId = connectProps.get("user");
		password = connectProps.get("password");

		// Make the logon request, submit the request and process the reply.
		SybaseTDSLoginRequest start = new SybaseTDSLoginRequest(comm, reader, writer, loginId, password, authenticationMethod,servicePrincipalName, exceptions);

		start.submitRequest();
		start.processReply(warnings);

		connection.setServerVersion(start.majorServerVersion, start.minorServerVersion);
		connection.supportsDateAndTimeTypes = start.getCapabilitiesBit(71, true);
		connection.supportsUniCharTypes = start.getCapabilitiesBit(66, true);
		
		// Auto-detect the page size
		if(connection.getServerVersion() > 12D)
		{
		  if (connection.getPageSize() == 255)
			determineAndSetPageSize();
		}


		// Now that logon has succeeded, set the options to be used
		// throughout the duration of this connection.
		SybaseTDSOptionCmdRequest optionRequest = new SybaseTDSOptionCmdRequest(comm, reader, writer);

		optionRequest.setOption((byte) 35, Boolean.TRUE, warnings);

		quotingChar = '\'';
		optionRequest.setOption((byte) 34, Boolean.TRUE, warnings);

		optionRequest.setOption((byte) 26, Boolean.FALSE, warnings);

		// Switch to the database specified in the URL.
		String databaseName = connectProps.get("databaseName");
		database = start.getDatabase();
		if(databaseName != null && databaseName.length() > 0)
		{
			if (!databaseName.equals(database))
			{
				try
				{
					executeSQL("use " + databaseName);
					database = databaseName;
				}
				catch (SQLException e)
				{
					String args[] =
					{ e.getMessage().substring(40) };
					throw exceptions.getException(6001, args, "08004", e.getErrorCode());
				}
			}
		}


		// Determine if we support wide tables.
		comm.supportsWideTables = start.getCapabilitiesBit(59, true);

		// Setup transliteration between Java and the server.
		String CodePageOverride = connectProps.get("codePageOverride");
		setupTransliteration(warnings, CodePageOverride);

		// Unlimit the maximum field size.
		maxFieldSize = Integer.MAX_VALUE;
		executeSQL("set textsize " + maxFieldSize);

		useServerSideCursor = connectProps.get("selectMethod").equalsIgnoreCase("cursor");

		// Determine if we should default to use implicit transactions.
		String transactionMode = connectProps.get("transactionMode");
		useImplicitTransactions = false;
		if(transactionMode != null)
			useImplicitTransactions = transactionMode.equalsIgnoreCase("implicit");

		if (BaseClassUtility.isBrandedSunDriver())
		{
			useAlternateProductInfo = true;
		}
		else
		{
			String strUseAlternateProductInfo = connectProps.get("useAlternateProductInfo");
			useAlternateProductInfo = new Boolean(strUseAlternateProductInfo).booleanValue();
		}

		errorBehavior = connectProps.get("errorBehavior");


		// Set up the database metadata implementation.
		connection.instantiateImplDatabaseMetaData(this);
	}


	/**
	 * Set up data encoding for character data using Java Transliterator objects.
	 * This method is called from the method open().
	 *
	 * @param warnings            Any returned warnings will be set as part of this object.
	 *
	 * @param CodePageOverride    The code page specified by the "codePageOverride" property, if
	 * any.  Otherwise this argument is null.
	 *
	 * @throws SQLException
	 */
	public void setupTransliteration(BaseWarnings warnings,
									 String CodePageOverride) throws SQLException
	{
		if(connection.serverDefaultCharSet == null)
		{
			// Determine the server's default character encoding
			SybaseTDSExecuteRequest cpExecuteRequest;
			cpExecuteRequest = new SybaseTDSExecuteRequest(comm,
														   reader, writer,
														   "select name as DEFAULT_CHARSET from " +
														   "master.dbo.syscharsets where " +
														   "((select value from master.dbo.sysconfigures where "
														   + "config=131) =  master.dbo.syscharsets.id)");

			cpExecuteRequest.submitRequest();
			cpExecuteRequest.setProcessMode(1);
			cpExecuteRequest.processReply(warnings);

			// Get the result set.
			if(cpExecuteRequest.getRow(null))
			{
				connection.serverDefaultCharSet = (String)cpExecuteRequest.getColumnData(1, 10);
			}

			// Make sure all pending responses have been read before attempting to send a new one.
			cpExecuteRequest.discardReplyBytes();
		}

		// Instantiate the transliterator to and from the server's default character encoding
		try
		{
			comm.transliteratorForDefaultCharset = UtilTransliterator.GetNewTransliterator
				(connection.serverDefaultCharSet);
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e, "08001");
		}

		// If an alternative code page has been requested instantiate the transliterator
		if(CodePageOverride != null && CodePageOverride.length() != 0)
		{
			try
			{
				comm.transliteratorForCharData = UtilTransliterator.GetNewTransliterator
					(CodePageOverride);
			}
			catch (UtilException e)
			{
				throw comm.exceptions.getException(e, "08001");
			}
		}
		else
		{
			comm.transliteratorForCharData = comm.transliteratorForDefaultCharset;
		}

		// Specify these transliterators to be used by the reader and writer objects.
		reader.setTransliterator(comm.transliteratorForDefaultCharset);
		writer.setTransliterator(comm.transliteratorForDefaultCharset);

		// Construct a transliterator to and from UCS2
		comm.ucs2Transliterator = new UtilTransliteratorForUCS2();
	}


	public void close() throws SQLException
	{
		try
		{
			// Create and submit a TDS logout request.
			new SybaseTDSLogoutRequest(comm, reader, writer).submitRequest();
		}
		finally
		{
			try
			{
				comm.close();
			}
			catch (Exception e)
			{
				throw exceptions.getException(7001);
			}
		}
	}


	protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return new SybaseImplStatement(comm, resultSetType, resultSetConcurrency, exceptions);
	}


	public boolean supportsQueryTimeout()
	{
		return false;
	}


	public Socket getQueryTimeoutSocket()
	{
		return comm.getSocket();
	}


	public boolean supportsCancel()
	{
		return true;
	}


	/**
	 * This should normally be uses without a WHERE clause. For some databases, a WHERE clause may be required. These can
	 * take values 0 (no where clause), 1 (explicit "WHERE 1 = 1") or 2 (other, please specify).
	 */
	public int getEmptyRowInsertSyntax()
	{
		return 2;
	}

	protected void startManualTransactionMode() throws SQLException
	{
		if(useImplicitTransactions)
			executeSQL("set CHAINED on");
		else
			executeSQL("begin transaction");
	}


	protected void commitTransaction() throws SQLException
	{
		if(useImplicitTransactions)
			executeSQL("commit");
		else
		{
			// Commit and start the next transaction in a single request
			executeSQL("commit transaction begin transaction");
		}
	}


	protected void rollbackTransaction() throws SQLException
	{
		if(useImplicitTransactions)
			executeSQL("rollback");
		else
		{
			// Roll back and start the next transaction in a single request
			executeSQL("rollback transaction begin transaction");
		}
	}


	protected void stopManualTransactionMode() throws SQLException
	{
		executeSQL("commit transaction");
		if(useImplicitTransactions)
			executeSQL("set CHAINED off");
	}


	protected void setSavepoint(String name) throws SQLException
	{
		executeSQL("save transaction " + name);
	}


	protected void rollbackTransaction(String name) throws SQLException
	{
		executeSQL("rollback transaction " + name);
	}


	protected String getCatalog() throws SQLException
	{
		return database;
	}


	protected void determineAndSetPageSize()
	{
		try
		{
			// Determine the server's maximum page size
			SybaseTDSExecuteRequest cpExecuteRequest;
			cpExecuteRequest = new SybaseTDSExecuteRequest(comm,
														   reader, writer,
														   "select @@maxpagesize");
		
			cpExecuteRequest.submitRequest();
			cpExecuteRequest.setProcessMode(1);
			cpExecuteRequest.processReply(warnings);
		
			// Get the result set.
			if(cpExecuteRequest.getRow(null))
			{
				Integer pageSize = (Integer)cpExecuteRequest.getColumnData(1, 4);
				connection.setPageSize(pageSize);
			}
		
			// Make sure all pending responses have been read before attempting to send a new one.
			cpExecuteRequest.discardReplyBytes(); 			
			}
			catch(Exception e)
			{
				// If the query fails, leave the page size unchanged.
			}

	}
	
	protected void setCatalog(String database) throws SQLException
	{
		executeSQL("use " + database);
	}


	protected int getTransactionIsolation() throws SQLException
	{
		return Connection.TRANSACTION_READ_COMMITTED;
	}


	protected void setTransactionIsolation(int level) throws SQLException
	{
		String sql = new String("set transaction isolation level ");
		switch(level)
		{
			case Connection.TRANSACTION_READ_UNCOMMITTED:
				sql += "read uncommitted";
				break;
			case Connection.TRANSACTION_READ_COMMITTED:
				sql += "read committed";
				break;
			case Connection.TRANSACTION_REPEATABLE_READ:
				sql += "repeatable read";
				break;
			case Connection.TRANSACTION_SERIALIZABLE:
				sql += "serializable";
				break;
			// TRANSACTION_NONE doesn't make sense in this context
		}
		executeSQL(sql);
	}


	/**
	 * Indicates whether the underlying database supports row identifiers (ROWIDs).
	 *
	 * @return True if ROWIDs are supported.
	 */
	protected boolean supportsRowId()
	{
		return true;
	}


	/**
	 * Indicates whether an XLOB object should be used for long variable types.
	 */
	protected boolean enableXlobOnLongVarX()
	{
		return true;
	}


	/**
	 * Returns a list of the column functions supported by this driver.
	 */
	protected String[] getAggregateFunctions()
	{
		return new String[] {	"avg",
								"count",
								"max",
								"min",
								"sum"	};
	}


    SybaseTDSRequest executeSQL(String sql) throws SQLException
    {
        return executeSQL(sql, warnings);
    }


    SybaseTDSRequest executeSQL(String sql, BaseWarnings warnings) throws SQLException
    {
        SybaseTDSExecuteRequest request = new SybaseTDSExecuteRequest(comm, reader, writer, sql);
        request.submitRequest();
        request.processReply((short) 2, warnings);
        return request;
    }


	/**
	 * Sets the application name associated with the connection.
	 *
	 * @param	applicationName	The application name to set for the connection.
	 * @return		The application name that was set.
	 * @throws		SQLException on error.
	 */
	protected String setClientApplicationName(String applicationName) throws SQLException {
		if (applicationName.length() > 30) {
			applicationName = applicationName.substring(0,30);
		}
		if (connection.getServerVersion() >= 12.0)
		{
			executeSQL("set clientapplname '" + applicationName.replace("'", "''") + "'", warnings);
		}
		return applicationName;
	}


	/**
	 * Optionally attempts to set the hostname associated with the client.
	 *
	 * @param	hostName	The hostname to set for the connection.
	 * @return		The hostname that was set.
	 * @throws		SQLException on error.
	 */
	protected String setClientHostName(String hostName) throws SQLException {
		if (hostName.length() > 30) {
			hostName = hostName.substring(0,30);
		}
		if (connection.getServerVersion() >= 12.0)
		{
			executeSQL("set clienthostname '" + hostName.replace("'", "''") + "'", warnings);
		}
		return hostName;
	}


	/**
	 * Optionally attempts to the set the user associated with the connection.
	 *
	 * @param	user	The user to set for the connection.
	 * @return		The user that was set.
	 * @throws		SQLException on error.
	 */
	protected String setClientUser(String user) throws SQLException {
		if (user.length() > 30) {
			user = user.substring(0,30);
		}
		if (connection.getServerVersion() >= 12.0)
		{
			executeSQL("set clientname '" + user.replace("'", "''") + "'", warnings);
		}
		return user;
	}

	/**
	 * Sybase does not need a user.
	 * @return  False
	 */
	public boolean requiresUserId()
	{
		return false;
	}

}
