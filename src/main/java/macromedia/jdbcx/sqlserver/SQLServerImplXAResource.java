/*
 * Implements an XAResource for SQL Server by running the xp_jdbc_* extended stored procedures on a
 * second connection (txnConn) and enlisting the user's connection through a TDSDTCRequest built
 * from the cookie that the start procedure returns. open must run first: it opens txnConn, detects
 * SQL Server 7.0, builds the enlist request, prepares every statement and calls the open
 * procedure. start runs its procedure and then enlists. On SQL Server 7.0 the connection is
 * unenlisted by commit, rollback or forget, and on later servers by end. executeXaRpc binds the
 * parameters, leaves out values in the cookie, nXids and xidBytes fields, and turns any
 * SQLException into an XAException.
 */
package macromedia.jdbcx.sqlserver;

import java.net.Socket;
import java.net.SocketException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.sqlserver.SQLServerConnection;
import macromedia.jdbc.sqlserver.tds.TDSDTCRequest;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXid;
import macromedia.util.UtilDebug;

/** 
 * The SQLServerImplXAResource class implements an XAResource
 * for MS SQL Server. The XA calls are made through extended stored
 * procedures on a separate connection, and the user connection is
 * enlisted in and unenlisted from the distributed transaction.
 */
public final class SQLServerImplXAResource extends BaseImplXAResource
{
    /**
     * Revision footprint.
     */
	private static String footprint = "$Revision:   3.15.1.3  $";
	
    /**
     * These are the indexes into the XP_XA array.
     */
    static final short XA_OPEN      = 0;
    /**
     * Each constant must equal the position of its statement in XP_XA, because executeXaRpc uses
     * it directly as the index into callableStatements.
     */
    static final short XA_CLOSE     = 1;
    static final short XA_START     = 2;
    static final short XA_END       = 3;
    static final short XA_PREPARE   = 4;
    static final short XA_COMMIT    = 5;
    static final short XA_ROLLBACK  = 6;
    static final short XA_FORGET    = 7;
    static final short XA_RECOVER   = 8;

    /**
     * The SQL Statement array of xp_jdbc_* RPCs.
     */
    static final String[] XP_XA = new String[] {
        "exec ? = master..xp_jdbc_open2",
        "exec ? = master..xp_jdbc_close2",
        "exec ? = master..xp_jdbc_start2 ?, ?, ?, ?, ?",
        "exec ? = master..xp_jdbc_end2 ?, ?",
        "exec ? = master..xp_jdbc_prepare2 ?, ?",
        "exec ? = master..xp_jdbc_commit2 ?, ?",
        "exec ? = master..xp_jdbc_rollback2 ?, ?",
        "exec ? = master..xp_jdbc_forget2 ?, ?",
        "exec ? = master..xp_jdbc_recover2 ?, ?, ?"
    };
	
    /**
     * The callable statements for the xa functions. These will all be opened
     * once when the resource is opened rather than open each one as needed.
     */
	CallableStatement[] callableStatements = new CallableStatement[XP_XA.length];

	/**
	 * The BaseConnectionProperties object.
	 */
	BaseConnectionProperties connectProps;

	/**
	 * The transaction timeout.
	 */
	int timeout;

	/**
     * The SQLServerDataSource for this connection.
     */
    SQLServerDataSource ds;
	
    /**
	 * The connection used for the XA calls.
	 */
	SQLServerConnection txnConn;
    
    /**
     * Values returned by the XA RPCs.
     */
    int nXids;
    /**
     * Filled by the recover call: each record is a 4-byte little-endian format id, a gtrid length
     * byte, a bqual length byte, then the gtrid and bqual bytes, the same layout getXidBytes
     * builds. nXids is the recover return code.
     */
    byte[] xidBytes;
    /**
     * Binary out parameter 4 of the start call, kept so enlist can hand it to
     * request.enlistConnection.
     */
    byte[] cookie;
    
    /**
     * Indicates whether or not the connection being used is enlisted.
     */
    boolean enlisted = false;
    
    /** Server version 
     */
    boolean isServer7 = true;
    
	/**
     * This is an enlist or UnEnlist request 
     */
    TDSDTCRequest request = null;

    /**
     * If during the XA RPCs there is an SQLException,
     * store it here.
     */
    SQLException sqlEx = null;
    
    /**
     * True if the transaction branch was started with TMJOIN.
     */
    boolean startedWithJoin = false;
    
    /**
     * The Constructor.
     * @param ds The data source.
     * @param con The connection.
     */
    public SQLServerImplXAResource( SQLServerDataSource ds, 
                                    BaseConnection con)
    {
        // Nothing is opened here; txnConn, request and the statements stay null until open runs.
        connection        = con;
        connectProps = con.getConnectProperties();
        this.ds           = ds;
    }

  /**
   * {@inheritDoc}
   *
   * <li> TRUE - if the recover operation will give us all the xids
   *             at the same time
   *
   * <li> FALSE - if we need to call the recover method again to retrieve
   *              additional XIDs. 
   */
    protected boolean recoverReturnsAllXidsAtOnce()
    {
        // False tells the base class that one recover call may not return every XID, so recover
        // may need to be called again.
        return false;
    }

    /**
     * Calls the server to open the XA.
     * Prepares all the statements.
     * @throws SQLException 
     */
    
	protected void open(int loginTimeout) throws SQLException 
    {
		BaseConnectionProperties cProps;
		Socket socket = null;
		int origSocketTimeout = 0;
		requiredLocalAutoCommit = 1;
        txnConn = new SQLServerConnection();
		// The XA connection uses the user's connection properties, except that the initialization
		// string is set empty.
		cProps = connectProps.copy();
		cProps.put("initializationString", "");
		// Allow Unicode characters to be sent in string parameters.
		cProps.put("sendStringParametersAsUnicode", "true");
		// Open a separate connection for the XA calls.
		txnConn.open(cProps,
			new BaseExceptions(BaseClassUtility.getRootName(this.toString(),"ImplXAResource")),
			new UtilDebug());
		try
		{
			// The socket read timeout is raised to the login timeout only while setting up, and
			// finally restores the original value. For example, loginTimeout 15 becomes 15000 ms,
			// and 0 means no timeout.
			socket = txnConn.implConnection.getQueryTimeoutSocket();
			origSocketTimeout = socket.getSoTimeout();
			socket.setSoTimeout(loginTimeout * 1000);

			// Set the driver specific transaction isolation level
			// used for the XA connection.
			txnConn.setTransactionIsolation(2112);

			String sVersion = txnConn.getMetaData().getDatabaseProductVersion();
			// assume a later server version
            isServer7 = false;		
			// Only this exact prefix, with two spaces, marks 7.0. isServer7 decides whether end or
			// the later commit, rollback and forget calls do the unenlist.
			if (sVersion.startsWith("Microsoft SQL Server  7.00"))
			{
				// its SS 7.0
                isServer7 = true;		
			}

			// Request used to enlist and unenlist the user connection.
			request = ((SQLServerConnection)connection).createTDSDTCRequest(); 

			// Prepare all the xp_jdbc_* statements.
			for (int i = 0; i < XP_XA.length; i++)
			{
				// Each statement is prepared once here and reused by index for every later XA call
				// until close.
				callableStatements[i] = txnConn.prepareCall(XP_XA[i]);
			}
			executeXaRpc(XA_OPEN);
		}
        catch (SocketException se)
		{
			// Ignored; the socket timeout is restored below.
		}
		catch (javax.transaction.xa.XAException ex)
		{
			// The XAException message is compared, ignoring case, with the text of message 6085 to
			// decide which SQLException to report.
			String msg = exceptions.getMessages().getMessage(6085, null, false);
			// Report message 6085 as error 6049 with SQLSTATE HYT00.
			if (ex.getMessage().equalsIgnoreCase(msg))
			{
				throw exceptions.getException(6049, "HYT00");		
			}
			else if (sqlEx != null)
				throw sqlEx;
			else
			{
					// With no stored SQLException, only the message text of the XAException
					// carries over.
					String errorMsg = ex.getMessage();
					throw new SQLException(errorMsg);
			}
		}
		finally
		{
			try
			{
				if(socket != null)
				{
					socket.setSoTimeout(origSocketTimeout);
				}
			}
			catch (SocketException se)
			{
			}
		}
	}
	
	/**
	 * Calls the server to close the XA.
	 * @throws SQLException.
	 */
    protected void close() throws SQLException 
    {
		try
		{
			// The close call runs first, and the finally block closes the statements and txnConn
			// even if it fails.
			executeXaRpc(XA_CLOSE);
		}
        catch (XAException ex)
		{
			if (sqlEx != null)
				throw sqlEx;
			else
			{
				String errorMsg = ex.getMessage();
				throw new SQLException(errorMsg);
			}
		}
		finally
		{
			// close all the statements, close the connection
			try
			{
				for (int i=0; i < XP_XA.length; i++)
				{
					// Any exception while closing is swallowed, so close reports only the failure
					// of the close call.
					callableStatements[i].close();
				}
				request = null;
				txnConn.close();
				txnConn = null;
			}
			catch (Exception ex)
			{
			}
		}
	}
	
    /**
     *
     * @param xid 
     * @param flags 
     * @throws XAException
     */
    protected void start(Xid xid, int flags) throws XAException 
    {
		// Only TMNOFLAGS is rejected while enlisted. TMJOIN or TMRESUME pass, and enlist then
		// returns early without a new enlist request.
		if (enlisted && (flags == XAResource.TMNOFLAGS))
		{
			// Starting a new transaction while already enlisted
			// is a protocol error.
			XAException tmp;
			tmp = new XAException(exceptions.getException(7018).getMessage());
			tmp.errorCode = XAException.XAER_PROTO;
			throw tmp;
		}
               
        /*
         Set this flag in an instance variable so that a failure
         in end with XAER_RMERR in the event of a TMJOIN is not rethrown.
        */

        startedWithJoin = (flags & XAResource.TMJOIN) != 0;
		// The start call has to come before enlist because it fills the cookie that enlist sends.
		executeXaRpc(XA_START, xid, flags);
		enlist();
	}
	
    /**
     * Ends the work on the transaction branch and, for servers other
     * than SQL Server 7.0, unenlists the connection.
     * @param xid 
     * @param flags 
     * @throws XAException
     * @see #enlist()
     * @see #unenlist()
     */
    protected void end(Xid xid, int flags) throws XAException 
    {
		try
		{
			// If the user's distributed transaction has already completed, the local enlisted flag
			// and the global-transaction flag are cleared before the end call.
			if(  ((SQLServerConnection)
			connection).distributedTransactionCompleted)
			{
				enlisted = false;
				try
				{
					xaConnection.setGlobalTransaction(false);
				}
				catch (SQLException e)
				{
                    // Ignore.
				}
			}
			executeXaRpc(XA_END, xid, flags);
			// On SQL Server 7.0 the connection stays enlisted after end, until commit, rollback or
			// forget.
			if (!isServer7)
				unenlist();
		}
		catch (XAException ex)
		{ // don't rethrow for start with join with XAER_RMERR
			// An XAER_RMERR from the end call or from unenlist is swallowed only when the branch
			// was started with TMJOIN. Any other error code, or any error on a branch that was not
			// joined, is rethrown.
			if (!startedWithJoin || ex.errorCode != XAException.XAER_RMERR)
			{
				throw ex;
			}
		}
	}

	/**
	 * @param xid 
	 * @return 
	 * @throws XAException
	 */
    protected int prepare(Xid xid) throws XAException 
    {
		// executeXaRpc has already thrown on negative codes, so only non-negative codes such as
		// XA_OK (0) or XA_RDONLY (3) come back.
		return executeXaRpc(XA_PREPARE, xid, 0);
	}
		
    /**
     * @param xid 
     * @param onePhase 
     * @throws XAException
     */
    protected void commit(Xid xid, boolean onePhase) throws XAException 
    {
		int commitFlag = 0;
		if (onePhase) 
        {
			// A one-phase commit is shown to the procedure only through the TMONEPHASE flag value.
			commitFlag = XAResource.TMONEPHASE;
		}
		executeXaRpc(XA_COMMIT, xid, commitFlag);
        // On later servers end has already unenlisted, so nothing more is needed here.
        if (isServer7)
            unenlist();
	}
		
    /**
     * Calls the server to rollback the current transaction.
     * @param xid 
     * @throws XAException
     */
    protected void rollback(Xid xid) throws XAException 
    {
		executeXaRpc(XA_ROLLBACK, xid, 0);
        if (isServer7)
            unenlist();
	}
		
	/**
	 * @param xid 
	 * @throws XAException
	 */
    protected void forget(Xid xid) throws XAException 
    {
		executeXaRpc(XA_FORGET, xid, 0);
        if (isServer7)
            unenlist();
	}
		
	/**
	 * @param flags 
	 * @return 
	 * @throws XAException
	 */
    protected Xid[] recover(int flags) throws XAException 
    {
        // Fetch the packed XIDs from the server.
        executeXaRpc(XA_RECOVER, null, flags);

        // Unpack the TDS bytes into XIDs.
        int i = 0;
        // The array size comes from the recover return code that executeXaRpc stored in nXids.
        BaseXid xids[] = new BaseXid[nXids];
        for (int x = 0; x < nXids; x++)
        {
            // Little-endian assembly: bytes 01 00 00 00 give a format id of 1.
            int fmt = ((((int) (xidBytes[i+0] & 0xff)) << 0 ) +
                       (((int) (xidBytes[i+1] & 0xff)) << 8 ) +
                       (((int) (xidBytes[i+2] & 0xff)) <<16 ) +
                       (((int) (xidBytes[i+3] & 0xff)) <<24 ));
            i += 4;
            // Each record takes 6 + gtrid_length + bqual_length bytes. With lengths 3 and 2, a
            // record starting at i=0 ends with i=11, where the next record begins.
            byte gtrid_length = xidBytes[i++];
            byte bqual_length = xidBytes[i++];
            byte[] gtrid = new byte[gtrid_length];
            byte[] bqual = new byte[bqual_length];
            System.arraycopy(xidBytes, i, gtrid, 0, gtrid_length);
            i+=gtrid_length;
            System.arraycopy(xidBytes, i, bqual, 0, bqual_length);
            i+=bqual_length;
            xids[x] = new BaseXid(fmt, gtrid, bqual);
        }

        return xids;
	}

	/**
	 * @param seconds
	 * @return 
	 * @throws XAException
	 */
    protected boolean setTransactionTimeout(int seconds) throws XAException 
    {
		// Negative values fail with XAER_INVAL, and zero is stored like any other value.
		if (seconds < 0) 
        {
			throw new XAException(XAException.XAER_INVAL);
		}
		// The timeout is only sent as parameter 5 of the start call, so it applies to branches
		// started afterward.
		timeout = seconds;
		return true;
	}

	/**
	 * @return 
	 * @throws XAException
	 */
    protected int getTransactionTimeout() throws XAException 
    {
		return timeout;
	}
	
	/**
	 * @return 
	 * @throws XAException 
	 */
    protected String getRmIdentification() throws XAException 
    {
        // The result has the form server_port_database. StringBuffer appends the text "null" for a
        // missing property.
        String server   = connectProps.get("serverName");
        String portNo   = connectProps.get("portNumber");
        String database = connectProps.get("databaseName");
		
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(server);
        strBuff.append("_");
        strBuff.append(portNo);
        strBuff.append("_");
        strBuff.append(database);

        return (strBuff.toString());
	}

	/**
	 * @param rpcCode 
	 * @return 
	 * @throws XAException 
	 */
	private final int executeXaRpc(short rpcCode) throws XAException 
	{
		// Used for open and close, which bind only the return-status parameter, so the xid is null
		// and the flags are 0.
		return executeXaRpc(rpcCode, null, 0);
	}

	/**
	 * @param rpcCode 
	 * @param xid 
	 * @param flags 
	 * @return 
	 * @throws XAException 
	 */
	private final int executeXaRpc(short rpcCode, Xid xid, int flags) 
    throws XAException 
    {
		int retCode = XAResource.XA_OK;
		// Cleared on every call, so open and close rethrow only an SQLException from this call.
		sqlEx = null;

		try 
        {
			CallableStatement rpcCall = callableStatements[rpcCode];

			// Parameter 1 of every statement is the procedure's integer return status.
			rpcCall.registerOutParameter (1, java.sql.Types.INTEGER);

			switch(rpcCode)
			{
                case XA_START:
				
					rpcCall.registerOutParameter(4, Types.BINARY);
					rpcCall.setInt(5, timeout);
					// Parameter 6 is the transaction group name, or SQL NULL when the property is
					// absent. Both branches bind the xid bytes and flags the same way.
					if(connectProps.get(
						"xaTransactionGroup") == null)
					{
						rpcCall.setNull(6, Types.VARCHAR);
						rpcCall.setBytes(2, getXidBytes(xid));
						rpcCall.setInt(3, flags);
					} 
					else
					{
						rpcCall.setString(6, connectProps.get(
						"xaTransactionGroup"));
						rpcCall.setBytes(2, getXidBytes(xid));
						rpcCall.setInt(3, flags);
					}
					break;
				case XA_RECOVER:
				
					// Recover binds the flags at parameter 2, reads the packed XIDs from parameter
					// 3, and takes the group at parameter 4.
					rpcCall.setInt(2, flags);
					rpcCall.registerOutParameter(3, Types.BINARY);
					if(connectProps.get(
						"xaTransactionGroup") == null)
					{
						rpcCall.setNull(4, Types.VARCHAR);
					} 
					else 
					{
						rpcCall.setString(4, connectProps.get(
						"xaTransactionGroup"));
					}
					break;
				case XA_END:
				case XA_PREPARE:
				case XA_COMMIT:
				case XA_ROLLBACK:
				case XA_FORGET:
				
					// These calls take only the packed xid and the flags.
					rpcCall.setBytes(2, getXidBytes(xid));
					rpcCall.setInt(3, flags);
					break;
                default:
				// Do nothing.
			}
			rpcCall.executeUpdate();
			// For recover this status is the number of XIDs, not an XA code.
			retCode = rpcCall.getInt(1);
			switch(rpcCode)
			{
				case XA_START:
				
					// Saved in the field so that start's following enlist call can use it.
					cookie = rpcCall.getBytes(4);
					break;
				case XA_RECOVER:
				
					nXids = retCode;
					xidBytes = rpcCall.getBytes(3);
					break;
				default:
				// Do nothing.
			}
		}
		catch (SQLException e) 
        {
			sqlEx = e;
		} 
		finally 
        {
			if (sqlEx != null)
			{
				String msg = sqlEx.getMessage();
				XAException tmp;
				tmp = new XAException(msg);
				// For a message such as "... returns -3", errpos + 8 skips the word and the
				// character after it, so the error code becomes -3. Without "returns" the code is
				// XAER_RMERR.
				int errpos = msg.indexOf("returns");

				if (errpos == -1)
					tmp.errorCode = XAException.XAER_RMERR;
				else
					tmp.errorCode = 
					Integer.parseInt(msg.substring(errpos + 8));
				// Thrown from finally after the SQLException has been caught, so verifyReturnCode
				// is not reached in that case.
				throw tmp;
			}
		}

		// gather the result.
		verifyReturnCode("", retCode);

		// verifyReturnCode has already rejected negative codes, so only non-negative values reach
		// the caller.
		return retCode;
	}

	/**
	 * @param msg 
	 * @param code 
	 * @throws XAException
	 */
	private final void verifyReturnCode(String msg, int code) 
    throws XAException 
    {
		// Only negative codes throw, with that code as errorCode. Zero and positive codes return
		// normally.
		if (code >= 0) 
        {
			return;
		}

		XAException tmp;
		tmp = new XAException(msg);
		tmp.errorCode = code;
		throw tmp;
	}
	
    /**
     * Creates a byte array of xid data.
     * @param xid - The Xid to be converted.
     * @return a byte array. 
     */
    private byte[] getXidBytes(Xid xid)
	{
		int fmt   = xid.getFormatId();
		byte[] gtrid = xid.getGlobalTransactionId();
		byte[] bqual = xid.getBranchQualifier();

		int fmt_size      = 4;
		int gtrid_size    = gtrid.length;
		int bqual_size    = bqual.length;
		// The prefix is a 4-byte format id plus two length bytes. With an 8-byte gtrid and a
		// 4-byte bqual the array is 18 bytes, with the gtrid at 6..13 and the bqual at 14..17.
		int prefix_size   = fmt_size + 2;
		int xid_data_size = gtrid_size + bqual_size;
		int total_size    = prefix_size + xid_data_size;

		byte[] data = new byte[total_size];
		// The format id is written least significant byte first, matching what recover reads back.
		data[0] = (byte) ((fmt >>> 0) & 0xff);
		data[1] = (byte) ((fmt >>> 8) & 0xff);
		data[2] = (byte) ((fmt >>> 16) & 0xff);
		data[3] = (byte) ((fmt >>> 24) & 0xff);

		// Each length is stored in a single byte.
		data[fmt_size]   = (byte) gtrid_size;
		data[fmt_size+1] = (byte) bqual_size;

		int gtrid_offset = prefix_size;
		int bqual_offset = gtrid_offset + gtrid_size;

		// Copy the global transaction id and branch qualifier into the buffer.
		System.arraycopy(gtrid, 0, data, gtrid_offset, gtrid_size);
		System.arraycopy(bqual, 0, data, bqual_offset, bqual_size);
		return data;
	}
	
    /**
     * Enlists the transaction if it isn't already enlisted.
     * 
     * @throws XAException
     * @see #unenlist()
     */
	void enlist() throws XAException
	{
		// Only enlist if we're not already enlisted with this connection
		synchronized(connection)
		{
			// Locking on the user connection keeps this check and the enlist atomic with respect
			// to unenlist.
			if (enlisted)
				return;

			try
			{
				// Get the current transaction isolation, do the enlist,
				// and set it back unless it is serializable.
				int isolationLevel = connection.getTransactionIsolation();
				// The isolation level is read before the enlist request and set again after it,
				// unless it was serializable, which is then left as the enlist leaves it.
				request.enlistConnection(cookie);
				if (isolationLevel != Connection.TRANSACTION_SERIALIZABLE)
				{
					connection.setTransactionIsolation(isolationLevel);
				}

				// enlisted and distributedTransactionCompleted are kept opposite, and unenlist
				// flips both back.
				enlisted = true;
				((SQLServerConnection)
				connection).distributedTransactionCompleted = false;
			}
			catch (SQLException e)
			{
				// Any SQLException becomes XAER_RMERR and leaves enlisted unchanged.
				XAException tmp;
				tmp = new XAException(e.getMessage());
				tmp.errorCode = XAException.XAER_RMERR;
				throw tmp;
			}
		}
	}
	
    /**
     *  Unenlists the connection from MSDTC.
     * <p>
     * This runs in a synchronized(connection) block so that it
     * does not race with enlist.
     *
     * @throws XAException
     * @see #enlist()
     */
	void unenlist() throws XAException
	{
		// Takes the same lock as enlist.
		synchronized(connection)
		{
			try
			{
				// enlisted is not checked here, so every call sends an unenlist request.
				request.unenlistConnection();
				enlisted = false;
				((SQLServerConnection)
				connection).distributedTransactionCompleted = true;
			}
			catch(SQLException e)
			{
				XAException tmp;
				tmp = new XAException(e.getMessage());
				tmp.errorCode = XAException.XAER_RMERR;
				throw tmp;
			}
		}
	}

} // End of class
