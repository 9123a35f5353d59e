/*
 * Opens a SQL Server session over a TDS connection and then runs session and transaction commands
 * on it. open() reads the connection properties into fields, builds conn, takes writer and reader
 * from it, logs in and caches @@MAX_PRECISION, so it must run before any other method that touches
 * conn, reader or writer. Each command method sends one SQL batch through a new TDSExecuteRequest
 * with the same steps: setSQL, submitRequest, processReply, then discardReplyBytes. Statements
 * created here get the same TDSConnection, so their traffic shares one socket with these commands.
 * A static table maps native error numbers to SQLState strings.
 */
package macromedia.jdbc.sqlserver;

import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSExecuteRequest;
import macromedia.jdbc.sqlserver.tds.TDSLoginRequest;

public final class SQLServerImplConnection extends BaseImplConnection
{
	
	static private String footprint = "$Revision:   3.54.1.4  $";
	
	/**
	 * The connection to the data source associated with this connection.
	 */
	SQLServerConnection connection;
	
	/**
	 * Connection representing the connection to the SQL Server
	 */
	TDSConnection conn;
	
	/**
	 * For the select method, TRUE specifies "cursor". FALSE specifies
	 * any other value.
	 */
	boolean useServerSideCursor;
	
	/**
	 * The transactionMode connection property: TRUE specifies "implicit".
	 */
	boolean useImplicitTransactions;
	
	/**
	 * The describeParameters connection property
	 */
	boolean describeParameters;
	
	/**
	 * How many rows to retrieve for a SELECT
	 */
	int maxRows;
	
	/**
	 * The size of the biggest field that could be returned by a SELECT
	 */
	int maxFieldSize;
	
	/**
	 * Static and public, so it is shared by every instance; the constructor copies it into
	 * maxFieldSize, so changing it only affects connections created afterwards.
	 */
	public static int defaultMaxFieldSize = Integer.MAX_VALUE;
	
	/**
	 * Cache the @@MAX_PRECISION from the server. 
	 */
	int         maxPrecision = -1;
	
	
   /**
	 * Writer and Reader for the requests/replies on this connection
	 */
	public SQLServerByteOrderedDataWriter	writer;
	/**
	 * Both stay null until open() runs; every command method passes this same pair to its
	 * TDSExecuteRequest, so all requests on this connection use one stream.
	 */
	public SQLServerByteOrderedDataReader	reader;
	
	/**
	 * The value of the useServerSideUpdatableCursors connection property. FALSE
	 * means don't use server-side updatable cursors. This is the default. TRUE means
	 * use server-side updatable cursors.
	 */
	public boolean	useServerSideUpdatableCursors;
	  /**
     * Checks whether compute column names should be left as is or modified for ODBC
     * compatibility. True means we use the ODBC way, false is the old JDBC way of 
	  * doing things. 
     */
	public boolean useODBCCompatibleComputeColumnNames;
	
	/**
	 * The value of the lockingMode connection property. Default is 
	 * pessimistic.
	 */
	public int	lockingModeConcurrency;
   /**
    * Values for lockingModeConcurrency; open() picks OPTIMISTIC_CONCURRENCY only when lockingMode
    * is "optimistic" in any case, otherwise PESSIMISTIC_CONCURRENCY.
    */
   public static final int PESSIMISTIC_CONCURRENCY        = 0;
   public static final int OPTIMISTIC_CONCURRENCY         = 1;
   	
	/**
	 * The value of the sendStringParametersAsUnicode connection property. TRUE means send
	 *  strings as NVARCHAR/NCHAR instead of as VARCHAR/CHAR.
	 */
	boolean	sendStringParametersAsUnicode;
	
	
	/**
	 * Whether to report trigger results, defaults to false.
	 */
	boolean alwaysReportTriggerResults;
	
	
	/**
	 * The value of the receiveStringParameterType connection property: 
	 * nvarchar, varchar or describe.
	 */
	public int receiveStringParameterType;
	/**
	 * Codes stored in receiveStringParameterType; open() sets them from the property text.
	 */
	public static final int NVARCHAR = 0;
	public static final int VARCHAR  = 1;
	public static final int DESCRIBE = 2;
	
	
	/**
	 * The default packet size for requests and replies
	 */
	private static int MAX_PACKET_SIZE = 65536 - 512;
	
	/**
	 * Constructor for the SQLServerImplConnection, just sets the connection and initializes fields
	 * @param 	connection 				the SQLServerConnection that created this ImplConnection
	 */
	public SQLServerImplConnection(SQLServerConnection connection)
	{
		// No I/O happens here; conn, writer and reader are created later by open().
		this.connection = connection;
		quotingChar     = '\'';
		intoIsOptional  = true;
		maxFieldSize = SQLServerImplConnection.defaultMaxFieldSize;
	}
	
	/**
	 * Open the connection by connecting to the SQL Server
	 * @throws SQLException The connection couldn't be opened
	 */
	public void open() throws SQLException
	{
		// initialize connection properties
		String temp = connectProps.get("receiveStringParameterType");
		
		// The comparison ignores case, so "Describe" gives DESCRIBE, while a missing value or an
		// unknown one such as "char" falls back to NVARCHAR.
		if(temp == null)
		{
			this.receiveStringParameterType = NVARCHAR;		
		}else if(temp.equalsIgnoreCase("nvarchar"))
		{
			this.receiveStringParameterType = NVARCHAR;
		}else if(temp.equalsIgnoreCase("varchar"))
		{
			this.receiveStringParameterType = VARCHAR;
		}else if(temp.equalsIgnoreCase("describe"))
		{
			this.receiveStringParameterType = DESCRIBE;
		}else
		{
			this.receiveStringParameterType = NVARCHAR;
				
		}		
		
		String xTemp = connectProps.get("alwaysReportTriggerResults");
		
		// Only the text "true", in any case, turns trigger results on; a missing or any other
		// value leaves them off.
		if(xTemp != null && xTemp.equalsIgnoreCase("true"))
			this.alwaysReportTriggerResults = true;
		else
			this.alwaysReportTriggerResults = false;
		
		// sendStringParametersAsUnicode
		String codePageOverride	= connectProps.get("codePageOverride");
		// A missing value means Unicode; any value other than "false" also asks for Unicode, but a
		// non-empty codePageOverride cancels it below.
		temp = connectProps.get("sendStringParametersAsUnicode");
		if(temp == null)
		{
			this.sendStringParametersAsUnicode = true;
		}else if(!temp.equalsIgnoreCase("false"))
		{
			// can't use codePageOverride with unicode
			if(codePageOverride == null || codePageOverride.length() == 0)
			{
				this.sendStringParametersAsUnicode = true;
			}else
			{
				String args[] = {"sendStringParametersAsUnicode"};
				// Only a warning is added, not an exception, so the connection opens with
				// non-Unicode string parameters.
				warnings.add(7016, args);
				this.sendStringParametersAsUnicode = false;
			}
		}else
			this.sendStringParametersAsUnicode = false;
						
		// replyBufferSize
		temp = connectProps.get("replyBufferSize");
		// Stays 0 when the property is missing or not a number, because parse errors are ignored.
		int replyBufferSize = 0;
		if(temp != null)
			try{replyBufferSize = Integer.parseInt(temp);}catch(Exception e){}
		
		// packetSize, given in units of 512 bytes
		temp = connectProps.get("packetSize");
		// The property counts 512-byte units: 8 gives 4096 bytes, 0 passes 0 on, and -1 or
		// anything above 127 gives MAX_PACKET_SIZE, which is 65024, exactly 127 units. Text that
		// does not parse keeps MAX_PACKET_SIZE.
		int packetSize = MAX_PACKET_SIZE;
		if(temp != null)
			try{ 
				
				int packetSizeTemp = Integer.parseInt(temp);
				if(packetSizeTemp == -1 || packetSizeTemp > 127){
					packetSize = MAX_PACKET_SIZE;
				}
				else if(packetSizeTemp == 0){
					packetSize = 0;
				}
				else{
					packetSize = packetSizeTemp*512;
				}
				
				}catch(Exception e)
				{
					
				}
		
		// default amount of memory used to cache one LONG data object
		temp = connectProps.get("longDataCacheSize");
		// The default is 2097152 bytes; an explicit 0 maps back to that default, and any other
		// number, including a negative one, is passed on to TDSConnection as given.
		int longDataCacheSize = 2097152;	// 2MB
		if(temp != null)
		{
			try
			{
				longDataCacheSize = Integer.parseInt(temp);
				if(longDataCacheSize == 0)
					// 0 means the default
					longDataCacheSize = 2097152;
			}catch(Exception e)
			{}
		}
			
		// selectMethod
		this.useServerSideCursor = connectProps.get("selectMethod").equalsIgnoreCase("cursor");
		// transactionMode
		temp = connectProps.get("transactionMode");
		
		// Implicit transactions are the default when transactionMode is missing; any other value,
		// for example "explicit", makes manual mode use BEGIN TRAN.
		this.useImplicitTransactions = true;
		if(temp != null)
		{
			this.useImplicitTransactions = temp.equalsIgnoreCase("implicit");
		}
		
		temp = connectProps.get("describeParameters");
		
		// Only the exact word "describeIfString", ignoring case, turns parameter description on.
		this.describeParameters = false;
		if(temp != null)
		{
			this.describeParameters = temp.equalsIgnoreCase("describeIfString");
		}	
			
		// computeColumnNames
      temp = connectProps.get("computeColumnNames");
		// Defaults to the ODBC naming; only "false" switches to the old JDBC naming.
		this.useODBCCompatibleComputeColumnNames = true;
      if (temp != null){
      	if (temp.equalsIgnoreCase("false"))
      		this.useODBCCompatibleComputeColumnNames = false;
      }
      
		// useServerSideUpdatableCursors
		temp = connectProps.get("useServerSideUpdatableCursors");
		// When the property is missing, the field keeps its default of false.
		if (temp != null)
		{
			this.useServerSideUpdatableCursors = temp.equalsIgnoreCase("true");
		}
		
		Properties socketDebugProperties= connectProps.getSocketDebugProperties();
				
		// The warnings and exceptions objects are handed to TDSConnection, so warnings raised
		// while connecting collect in this connection's list.
		conn = new TDSConnection(   connectProps.get("serverName"),
									connectProps.get("portNumber"),
									connectProps.get("user"),
									connectProps.get("authenticationMethod"),
									replyBufferSize,
									packetSize,
									longDataCacheSize,
									codePageOverride,
				    				socketDebugProperties,
									warnings, exceptions,this.connection);
		
		// The writer and reader must exist before the login request, which is built with them.
		writer = conn.getWriter();
		reader = conn.createReader();
		
		// send the login request
		TDSLoginRequest req = new TDSLoginRequest(	conn,
													reader,
													writer,
													warnings,
													conn.getUsername(),
													connectProps.get("password"),
													connectProps.get("databaseName"),
													connectProps.get("programName"),
													connectProps.get("hostProcess"),
													connectProps.get("netAddress"),
													connectProps.get("WSID"));
		// The login has to finish before cacheMaxPrecision, because that method sends a query on
		// the same connection.
		req.submitRequest(null);
		
		cacheMaxPrecision();
		
		// lockingMode is read only after a successful login, so a failed login leaves this field
		// unset.
		this.lockingModeConcurrency = PESSIMISTIC_CONCURRENCY;
		temp = connectProps.get("lockingMode");
		if (temp != null)
		{
			try
			{
				if (temp.equalsIgnoreCase("optimistic"))
					this.lockingModeConcurrency = OPTIMISTIC_CONCURRENCY;
				
			}catch (Exception e){}
		}
		
	}
	
	
	/**
	 * Close the connection
	 * @throws SQLException The connection couldn't be closed
	 */
	public void close() throws SQLException
	{
		conn.close();
	}
	
	/**
	 * Create an instance of the SQLServerImplStatement subclass, enclosing this object
	 * @param		resultSetType			The ResultSet type, either forward (default) or scrollable
	 * @param		concurrency				The ResultSet concurrency type (read-only or updateable)
	 * @return 	The created implementing statement
	 * @throws SQLException						
	 */
	protected BaseImplStatement createImplStatement(int resultSetType, int concurrency) throws SQLException
	{
		// Each statement gets this connection's TDSConnection and exceptions object, so its
		// results come over the same stream as the transaction commands here.
		return new SQLServerImplStatement(this.conn, resultSetType, concurrency, exceptions);
	}
	
	/**
	 * Return the syntax to use for inserting an empty row.
	 */
	public int getEmptyRowInsertSyntax()
	{
		return 1;
	}
	
	/**
	 * Declare the start of a manual transaction, either by turning on implicit
	 * transactions or by executing a BEGIN TRAN
	 *
	 * @throws SQLException
	 *             Thrown if the manual transaction can't be started
	 */
	protected void startManualTransactionMode() throws SQLException
	{
		// In implicit mode this only switches the session setting, so the server opens a
		// transaction at the next statement; otherwise BEGIN TRAN opens one at once.
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		if (useImplicitTransactions)
		{
			req.setSQL("SET IMPLICIT_TRANSACTIONS ON");
		}
		else
		{
			req.setSQL("BEGIN TRAN");
		}
		
		req.submitRequest(null);
		req.processReply(3, warnings);
		// Reads and discards whatever is left of this reply, so the shared reader is at the end of
		// it before the next request is sent.
		req.discardReplyBytes();
		
	}
	
	/**
	 * Commit transaction
	 *
	 * @throws SQLException
	 *             Thrown if the commit can't be performed
	 */
	protected void commitTransaction() throws SQLException
	{
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		if (useImplicitTransactions)
		{
			// The @@TRANCOUNT guard makes the commit do nothing when no transaction is open. In
			// explicit mode the trailing BEGIN TRAN opens a new transaction right away, so the
			// session stays in manual mode after every commit.
			req.setSQL("IF @@TRANCOUNT > 0 COMMIT TRAN");
		}
		else
		{
			// start a new transaction when we commit one
			req.setSQL("IF @@TRANCOUNT > 0 COMMIT TRAN BEGIN TRAN");
		}
		req.submitRequest(null);
		req.processReply(3, warnings);
		req.discardReplyBytes();
	}
	
	/**
	 * Rollback transaction
	 *
	 * @throws SQLException
	 *             Thrown if the rollback can't be performed
	 */
	protected void rollbackTransaction() throws SQLException
	{
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		// Guarded the same way as commit; in explicit mode it opens the next transaction as commit does.
		req.setSQL("IF @@TRANCOUNT > 0 ROLLBACK TRAN" + (useImplicitTransactions ? "" : " BEGIN TRAN"));
		req.submitRequest(null);
		req.processReply(3, warnings);
		req.discardReplyBytes();
		
	}
	
	/**
	 * Rollback transaction to a savepoint.
	 *
	 * @throws SQLException
	 *             Thrown if the rollback can't be performed
	 */
	protected void rollbackTransaction(String savepointName) throws SQLException
	{
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		// ROLLBACK TRAN with a name rolls back only to that savepoint, and the outer transaction
		// stays open; the name is appended to the batch exactly as given.
		req.setSQL("IF @@TRANCOUNT"+" > 0 ROLLBACK TRAN "+savepointName);
		req.submitRequest(null);
		req.processReply(3, warnings);
		req.discardReplyBytes();
	}
	
	/**
	 * Set a savepoint.
	 *
	 * @param savepointName
	 *            savepoint name
	 * @throws SQLException
	 *             Thrown if the savepont can't be set.
	 */
	protected void setSavepoint(String savepointName) throws SQLException
	{
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		// With implicit transactions and bit 2 of connection.workarounds set, a session with
		// @@TRANCOUNT 0 runs BEGIN TRAN then COMMIT before SAVE TRAN. In every other case a
		// transaction is opened with BEGIN TRAN when none is open. Both branches send everything
		// as one batch.
		if (useImplicitTransactions && (connection.workarounds & 2) > 0)
		{
			req.setSQL("IF @@TRANCOUNT = 0 BEGIN BEGIN TRAN COMMIT END; SAVE TRAN "+ savepointName);
			req.submitRequest(null);
			req.processReply(3, warnings);
			req.discardReplyBytes();
		}
		else
		{
			req.setSQL("IF @@TRANCOUNT = 0 BEGIN TRAN ; SAVE TRAN "+ savepointName); 
			req.submitRequest(null);
			req.processReply(3, warnings);
			req.discardReplyBytes();
		}
		
		
	}
	
	/**
	 * Leave manual transaction mode, committing any open transaction and
	 * turning implicit transactions off
	 *
	 * @throws SQLException
	 *             Thrown if the manual transaction mode can't be stopped
	 */
	protected void stopManualTransactionMode() throws SQLException
	{
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		// Runs the same way in both transaction modes: pending work is committed in the same batch
		// before implicit transactions are turned off.
		req.setSQL("IF @@TRANCOUNT > 0 COMMIT TRAN SET IMPLICIT_TRANSACTIONS OFF");
		req.submitRequest(null);
		req.processReply(3, warnings);
		req.discardReplyBytes();
		
	}
	
	/**
	 * Get the current transaction isolation level
	 * @return the isolation level, always Connection.TRANSACTION_READ_COMMITTED
	 * @throws SQLException
	 */
	protected int getTransactionIsolation() throws SQLException
	{
		// Fixed value: the server is not asked, and calls to setTransactionIsolation do not change
		// what this returns.
		return Connection.TRANSACTION_READ_COMMITTED;
	}
	
	/**
	 * Set the current transaction isolation level
	 * @param level the isolation level
	 * @throws SQLException
	 */
	protected void setTransactionIsolation(int level) throws SQLException
	{
		 // Example: TRANSACTION_SERIALIZABLE with snapshotSerializable set to "true" on major
		 // version 9 or later sends "SET TRANSACTION ISOLATION LEVEL SNAPSHOT". Below version 9 it
		 // throws 7023 before anything is sent.
		 String sql = new String("SET TRANSACTION ISOLATION LEVEL ");
		 
		 switch (level)
		 {
			case Connection.TRANSACTION_READ_COMMITTED:
				sql += "READ COMMITTED";
				break;

			case Connection.TRANSACTION_READ_UNCOMMITTED:
				sql += "READ UNCOMMITTED";
				break;

			case Connection.TRANSACTION_REPEATABLE_READ:
				sql += "REPEATABLE READ";
				break;

			case Connection.TRANSACTION_SERIALIZABLE:
			{
				String snapshot = connectProps.get("snapshotSerializable");
				if(snapshot != null && snapshot.equalsIgnoreCase("true"))
				{
					if(conn.getDatabaseMajorVersion() < TDSConnection.SQL_SERVER_2005)
						throw exceptions.getException(7023);
					sql += "SNAPSHOT";
				}
				else
					sql += "SERIALIZABLE";
				break;
			}
			// Level 16 takes the same version check as snapshotSerializable and also asks for
			// SNAPSHOT.
			case 16: // snapshot
			{
				if(conn.getDatabaseMajorVersion() < TDSConnection.SQL_SERVER_2005)
					throw exceptions.getException(7023);
				sql += "SNAPSHOT";
				break;
			}
			case Connection.TRANSACTION_NONE:
			default:
				break;
		 }
		 
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		req.setSQL(sql);
		req.submitRequest(null);
		req.processReply(3, warnings);
		req.discardReplyBytes();
	}
	
	/**
	 * Get the current catalog name from the TDS connection. 
	 * 
	 * @return the catalog name
	 * @throws SQLException
	 */
	protected String getCatalog() throws SQLException
	{
		// Read from the TDS connection, not through a SQL request sent from this method.
		return conn.getCatalog();
	}
	
	/**
	 * Set the current Catalog name
	 * @param catalog
	 * @throws SQLException
	 */
	protected void setCatalog(String catalog) throws SQLException
	{
		TDSExecuteRequest req = new TDSExecuteRequest(conn, reader, writer);
		// The catalog name is appended to USE as given and sent with the same execute pattern as
		// the transaction commands.
		req.setSQL("USE "+catalog);
		req.submitRequest(null);
		req.processReply(3, warnings);
		req.discardReplyBytes();
	}

	/**
	 * Discover and cache the @@MAX_PRECISION from the server.
      */
	private void cacheMaxPrecision()
	{
		// Check if we already got the max precision from the server.
		if (maxPrecision < 0)
		{
			// Runs the query only while maxPrecision is still negative (-1 at first), so at most
			// one successful query per connection. The value is the integer in column 1 of the
			// first row. Any SQLException gives the fallback 28, so open() does not fail because
			// of this query.
			try
			{
					TDSExecuteRequest resQuery = new TDSExecuteRequest(conn, reader, writer);
					resQuery.setSQL("select @@MAX_PRECISION");
					resQuery.submitRequest(null);
					resQuery.processReply(1, null);
					resQuery.getRow(null);
					resQuery.getColumnDataForRow(1, 4);
					short col = 1;
					maxPrecision = resQuery.getColumn(col).data.getIntegerNoConvert();
					resQuery.discardReplyBytes();
			}
			catch (SQLException e)
			{
				// assign a default value.
				maxPrecision = 28;
			}
		}
	}
	
	/**
	 * Map SQL Server native error numbers to the SQLState values they represent.
	 * @param error the native error number
	 * @return the SQLState, "HY000" for unmapped errors
	 */
	static public String mapNativeErrorToSQLState(int error)
	{
		// Static and stateless: several native numbers share one SQLState. For example 2627 gives
		// "23000", 1205 gives "40001", and a number with no case, such as 99999, gives "HY000".
		switch (error)
		{
			case 109:
			case 110:
			case 213:
				return "21S01";
			case 120:
			case 121:
				return "07008";
			case 168:
			case 220:
			case 232:
			case 236:
			case 237:
			case 238:
			case 240:
			case 244:
			case 246:
			case 248:
			case 535:
			case 1007:
				return "22003";
			case 170:
			case 229:
			case 230:
				return "42000";
			case 206:
			case 235:
			case 245:
			case 247:
			case 249:
			case 256:
			case 305:
			case 409:
			case 518:
			case 529:
				return "22018";
			case 207:
			case 1911:
				return "42S22";
			case 208:
			case 239:
			case 267:
			case 1906:
			case 2501:
			case 2706:
			case 3701:
			case 4401:
			case 4701:
			case 4902:
			case 4924:
				return "42S02";
			case 210:
			case 211:
			case 241:
			case 242:
			case 295:
			case 296:
			case 517:
				return "22007";
			case 221:
			case 233:
			case 234:
			case 272:
			case 273:
			case 515:
			case 544:
			case 547:
			case 1505:
			case 1508:
			case 2601:
			case 2615:
			case 2627:
			case 3604:
			case 3605:
			case 8101:
				return "23000";
			case 266:
			case 628:
			case 3902:
			case 3903:
			case 3906:
			case 3908:
			case 6401:
				return "25000";
			case 310:
				return "22025";
			case 512:
				return "21000";
			case 550:
				return "44000";
			case 919:
			case 926:
			case 3606:
			case 3607:
			case 3622:
			case 5701:
			case 5703:
				return "01000";
			case 1010:
				return "22019";
			case 1205:
			case 1211:
			case 7112:
				return "40001";
			case 1913:
				return "42S11";
			case 2705:
			case 2727:
			case 4506:
				return "42S21";
			case 2714:
				return "42S01";
			case 3718:
				return "42S12";
			case 4002:
			case 18456:
			case 18459:
				return "28000";
			case 4019:
			case 17809:
			case 18450:
			case 18458:
				return "08004";
			case 4060:
				return "08001";
			case 4409:
			case 4501:
			case 4502:
				return "21S02";
			case 8115:
			case 8152:
				return "22001"; // Right Truncation
			case 8134:
				return "22012"; // Divide by Zero Error
			case 8153:
				return "01003";
			case 16902:
				return "HY109";
			case 16916:
				return "34000";
			case 16930:
			case 16931:
				return "24000";
			case 16934:
			case 16947:
				return "01001";
			default:
				return "HY000"; //general error 
		}
	}
	
	/**
	 * Cancels are supported through the protocol
	 */
	public boolean supportsCancel()
	{
		// Fixed capability answers; none of these flags reads connection state or properties.
		return true;
	}
	
	/**
	 * This returns true if the query timeout is supported, false if not.
	 */
	public boolean supportsQueryTimeout(){
		return false;
	}
	
	/**
	 * This returns true if the userid is required for connection
	 */
	public boolean requiresUserId(){
		return false;
	}

	/**
	 * Always returns true
	 */
	protected boolean enableXlobOnLongVarX()
	{
		return true;
	}
	
	public int getTDSVersion()
	{
		// Asks conn, so this is only valid after open() has created it.
		return conn.getTDSVersion();
	}

	public void reset() throws SQLException
	{
	    // Only the transliterator pool of conn is reset; transaction mode, isolation and catalog
	    // are left as they are.
	    conn.resetTransliteratorPool();
	}

	/**
	 * Returns the socket that is used for query timeout.
	 */
	public Socket getQueryTimeoutSocket(){
		// This is the live socket of conn, not a copy, so anything done to it affects all traffic
		// on this connection.
		return this.conn.socket;
	}	
}
