package macromedia.jdbcx.sybase;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.util.UtilVectorUnsynced;

/**
 *Implementation of XAResources for Sybase servers version 12.0
 *
 *@suppress This class should be excluded from the externalized javadoc
 *
 */
public class SybaseImplXAResource extends BaseImplXAResource
{
        /*
         * Current version of source. Don't change this. CVS will keep up with the changes.
         */
	private static String footprint="$Revision:   3.5.3.0  $";

	 /*
	  * Transaction status values passed as the type argument of the RPCs
	  */
	static final int XA_DTM_STAT_NEW     = 0;
	static final int XA_DTM_STAT_ATTACH  = 1;
	static final int XA_DTM_STAT_DETACH  = 2;
	static final int XA_DTM_STAT_SUSPEND = 3;
	static final int XA_DTM_STAT_MIGRATE = 4;
	static final int XA_DTM_STAT_RBONLY  = 6;

	static final int XA_DTM_STAT_PREPARED = 7;
	static final int XA_DTM_STAT_COMMIT   = 100;

	static final int XA_DTM_STAT_ABORT    = 101;
	static final int XA_DTM_STAT_FORGET      = 102;
	
	static final int XA_DTM_STAT_QUERYING    = 255;

	/*
	 * Standard XA defines
	 * Intended to call the T_D_S stored procs for JDBC applications
	 * supporting XA.
	 *
	 * The number is the value returned
	 * from the stored procedure.
	 */
	static final int XA_DTM_1_RESULT = 1;
	static final int XA_DTM_NO_RESULT= 0;
	static final int XA_DTM_NO_COLUMNS = 2;
	static final int XA_DTM_NO_ROWS = 3;
	static final int XA_DTM_XTRA_RESULT = 4;
	static final int XA_DTM_XTRA_COLUMNS = 5;
	static final int XA_DTM_XTRA_ROW = 6;
	static final int XA_DTM_BAD_RESULT = -1;

	static final int XACTFL_NOFLAG          = 0;
	static final int XACTFL_ABORT           = 0x00000001;
	static final int XACTFL_NOWAIT          = 0x00000002;
	static final int XACTFL_DONE            = 0x00000004;
	static final int XACTFL_RESERVED_1      =0x00000008;
	static final int XACTFL_WITHATTACH      = 0x00000010;

	static final int XACTFL_ONE_PHASE_COMMIT        = 0x00000020;
	static final int XACTFL_RESERVED_2      = 0x00000040;
	static final int XACTFL_RESERVED_3      = 0x00000080;

	static final int XACTFL_ASYNC              = 0x00000100;
	static final int XACTFL_HEUR_COMMIT        = 0x00000200;
	static final int XACTFL_HEUR_ROLLBACK      = 0x00000400;
	static final int XACTFL_BEGIN_SAVEPT       = 0x00000800;

	static final int XACTFL_STRICTDTM          = 0x00001000;
	static final int XACTFL_WITHDETACH         = 0x00002000;
	static final int XACTFL_FORCE_DETACH       = 0x00004000;

	static final int XACTFL_TIGHTLY_COUPLED    = 0x00080000;

	/*
	 *	 server return code
	 */
	static final int XACTRV_RM_ERR               = -1;
	static final int XACTRV_NOXID_ERR            = -2;
	static final int XACTRV_DUPXID_ERR	     = -3;
	static final int XACTRV_BUSY_ERR             = -4;
	static final int XACTRV_INVLDPRM_ERR	     = -5;
	static final int XACTRV_NOPERM_ERR           = -6;
	static final int XACTRV_RECOVERY_IN_PROGRESS = -7;
	static final int XACTRV_CURSOR_NOT_ALLOWED_ERR = -8;
	static final int XACTRV_COMPLETE_IN_PROGRESS = -9;
	static final int XACTRV_PROTO_ERR	           = -128;
	static final int XACTRV_COMMITTED_READONLY   = -256;

	// RPC names
	static final String BEGIN_RPC =
		"{?= call $beginSybDtmXact (?, ?, ?, ?)}";
	static final String END_RPC =
		"{?= call $endSybDtmXact (?, ?, ?)}";
	static final String PREPARE_RPC =
		"{?= call $prepareSybDtmXact (?, ?, ?)}";
	static final String COMMIT_RPC =
		"{?= call $commitSybDtmXact (?, ?, ?)}";
	static final String ROLLBACK_RPC =
		"{?= call $rollbackSybDtmXact (?, ?, ?)}";
	static final String FORGET_RPC =
		"{?= call $forgetSybDtmXact (?, ?, ?)}";
	static final String STATUS_RPC =
		"{?= call $statusSybDtmXact (?, ?, ?)}";
	static final String ATTACH_RPC =
		"{?= call $attachSybDtmXact (?, ?, ?)}";
	static final String DETACH_RPC =
		"{?= call $detachSybDtmXact (?, ?, ?)}";

	// Lists the transactions to be recovered.
	static final String TRANSACTION_STATUS = "{?= call sp_transactions (?)}";


	BaseConnectionProperties connectProps;	// Properties of current connection
	int timeout;	// transaction timeout.
	Xid currentTxnXid ;
	boolean recursiveMode = false;

	CallableStatement beginRpcStmt = null;
	CallableStatement attachRpcStmt = null;
	CallableStatement detachRpcStmt = null;
	CallableStatement commitRpcStmt = null;
	CallableStatement rollbackRpcStmt = null;
	CallableStatement prepareRpcStmt = null;
	CallableStatement forgetRpcStmt = null;
	CallableStatement transactionStatusRpcStmt = null;


	/**
	 * Constructor for Sybase's implementation of XAResource.
	 * Saves property values and current transactionId.
	 *@param conn	SybaseConnection to which this resource is assigned
	 */
	public SybaseImplXAResource(BaseConnection conn)
	{
		connection = conn;
		connectProps = conn.getConnectProperties();
		currentTxnXid = null;
		recursiveMode = false;
	}

	/**
	 * Wrapper for Connection.prepareCall(RPC)
	 * @throws XAException for any SQLException
	 *@param rpc name of stored procedure
	 *@return	CallableStatement which calls RPC
	 */
	private CallableStatement prepCall ( String rpc)
		throws XAException
	{
		CallableStatement retStmt = null;
		try {
			retStmt = connection.prepareCall(rpc);
		}
		catch (SQLException s) {
			// INTERNAL only - pre-prepared statement failed
			XAException xaEx = new XAException(s.getMessage());
			xaEx.errorCode=XACTRV_DUPXID_ERR;
			throw xaEx;
		}
		return retStmt;
	}

	/**
	 * Closes this XAResource.
	 * Closes any open CallableStatement objects that were used to communicate
	 * with the server.
	 * @throws SQLException whenever there is a problem
	 */
	protected void close() throws SQLException
	{
		try {
			if (beginRpcStmt != null) {
				beginRpcStmt.close();
				beginRpcStmt = null;
			}
		}
		catch (Exception e) {}
		try {
			if (attachRpcStmt != null) {
				attachRpcStmt.close();
				attachRpcStmt = null;
			}
		}
		catch (Exception e) {}
		try {
			if (detachRpcStmt != null) {
				detachRpcStmt.close();
				detachRpcStmt = null;
			}
		}
		catch (Exception e) {}
		try {
			if (commitRpcStmt != null) {
				commitRpcStmt.close();
				commitRpcStmt = null;
			}
		}
		catch (Exception e) {}
		try {
			if (rollbackRpcStmt != null) {
				rollbackRpcStmt.close();
				rollbackRpcStmt = null;
			}
		}
		catch (Exception e) {}
		try {
			if (prepareRpcStmt != null) {
				prepareRpcStmt.close();
				prepareRpcStmt = null;
			}
		}
		catch (Exception e) {}
		try {
			if (forgetRpcStmt != null) {
				forgetRpcStmt.close();
				forgetRpcStmt = null;
			}
		}
		catch (Exception e) {}
		try {
			if (transactionStatusRpcStmt != null) {
				transactionStatusRpcStmt.close();
				transactionStatusRpcStmt = null;
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Start distributed transaction branch.
	 * Sets the driver-specific isolation level used for XA.
	 *@param flags	flags {TMRESUME, TMJOIN, TMONEPHASE} which partition type of work
	 * @param xid	transaction id
	 * @throws XAException for any server error
	 */
	protected void start(Xid xid, int flags)
		throws XAException
	{
		// Set default isolation level for XA; failures are ignored.
		try {
			connection.setTransactionIsolation(2112);
		}
		catch (SQLException sqe) {}

		if ((flags & (
					XAResource.TMRESUME |
					XAResource.TMJOIN)
				) == 0) {
			// No flags set, meaning this is a new transaction.
			if (beginRpcStmt == null)
				beginRpcStmt = prepCall(BEGIN_RPC);
			executeXaRpc(beginRpcStmt, BEGIN_RPC, xid, XA_DTM_STAT_ATTACH, XACTFL_WITHATTACH);
		}
		else {
			// Either resuming or joining a transaction.
			if (attachRpcStmt == null)
				attachRpcStmt = prepCall(ATTACH_RPC);
			int attachCode = executeXaRpc(attachRpcStmt, ATTACH_RPC, xid, XA_DTM_STAT_ATTACH, XACTFL_NOFLAG);

			// A resumed branch must have been suspended, and a joined branch
			// must not have been marked for abort.
			if (  ((! recursiveMode) && (flags & XAResource.TMRESUME) != 0 && attachCode != XA_DTM_STAT_SUSPEND)
			       || ((flags & XAResource.TMJOIN) !=0 && attachCode == XA_DTM_STAT_ABORT))
			{
				try {	// Try to detach from the transaction we are not going to use.
					if (detachRpcStmt == null)
						detachRpcStmt = prepCall(DETACH_RPC);
					executeXaRpc(detachRpcStmt, DETACH_RPC, xid, attachCode, XA_DTM_STAT_NEW);
				}
				catch (XAException xe) {}
					// Ok if this fails, since we are throwing error for start().

				throw new XAException(XAException.XAER_PROTO);
			}
		}
		setCurrentTransaction(xid);
	}

	/**
	 * Detach from, suspend, or fail branch of distributed transaction.
	 * If not TMSUSPEND, then commit or rollback must follow.
	 *@param flags	one of {TMSUSPEND, TMFAIL, TMSUCCESS}
	 * @param xid	transaction id
	 * @throws XAException for any server error
	 */
	protected void end(Xid xid, int flags)
		throws XAException
	{
		clearCurrentTransaction(xid);

		int detachCode = XA_DTM_STAT_DETACH;
		if ((flags & XAResource.TMSUSPEND) != 0)
			detachCode = XA_DTM_STAT_SUSPEND;
		else if ((flags & XAResource.TMFAIL) != 0)
			detachCode = XA_DTM_STAT_ABORT;
		if (detachRpcStmt == null)
			detachRpcStmt = prepCall(DETACH_RPC);

		executeXaRpc(detachRpcStmt, DETACH_RPC, xid, detachCode, XA_DTM_STAT_NEW);
	}

	/**
	 * Prepare distributed transaction branch.
	 * Used instead of commit() for two-phase commit.
	 *@throws XAException for any server error
	 * @param xid	transaction id
	 *@return -- either XA_OK or XA_RDONLY
	 */
	protected int prepare(Xid xid)
		throws XAException
	{
		if (prepareRpcStmt == null)
			prepareRpcStmt = prepCall(PREPARE_RPC);
		int rc = executeXaRpc(prepareRpcStmt, PREPARE_RPC, xid, XA_DTM_STAT_PREPARED,
			(XACTFL_WITHDETACH | XACTFL_FORCE_DETACH));

		resumeCurrentTransaction(xid);	// Resume other, suspended transaction.

		if (rc == XACTRV_COMMITTED_READONLY)
			return XAResource.XA_RDONLY;
		else
			return XAResource.XA_OK;
	}

	/**
	 * Commit this transaction.
	 * If only one RM is involved, then one-phase commit can be used.
	 *@param onePhase true to use one-phase commit
	 * @param xid	transaction id
	 * @throws XAException for any server error
	 */
	protected void commit(Xid xid, boolean onePhase)
		throws XAException
	{
		int flags = (XACTFL_WITHDETACH | XACTFL_FORCE_DETACH);
		if (onePhase)
			flags |= XACTFL_ONE_PHASE_COMMIT;

		if (commitRpcStmt == null)
			commitRpcStmt = prepCall(COMMIT_RPC);

		executeXaRpc(commitRpcStmt, COMMIT_RPC, xid, XA_DTM_STAT_COMMIT, flags);

		resumeCurrentTransaction(xid);	// Resume other, suspended transaction.
	}

	/**
	 * Roll back this distributed transaction branch.
	 * Rolling back a branch indicates that this node can not commit completely,
	 * and therefore the entire transaction must be rolled back.
	 *@param xid	ID of distributed transaction being rolled back
	 * @throws XAException for any server error
	 */
	protected void rollback(Xid xid)
		throws XAException
	{
		if (rollbackRpcStmt == null)
			rollbackRpcStmt = prepCall(ROLLBACK_RPC);

		executeXaRpc(rollbackRpcStmt, ROLLBACK_RPC, xid, XA_DTM_STAT_ABORT, (XACTFL_WITHDETACH | XACTFL_FORCE_DETACH));

		resumeCurrentTransaction(xid);	// Resume other, suspended transaction.
	}

	/**
	 * Discard information for heuristically committed or rolled back transaction.
	 *@param xid	transactionId
	 * @throws XAException for any server error
	 */
	protected void forget(Xid xid)
		throws XAException
	{
		if (forgetRpcStmt == null)
			forgetRpcStmt = prepCall(FORGET_RPC);
		executeXaRpc(forgetRpcStmt, FORGET_RPC, xid, XA_DTM_STAT_FORGET, (XACTFL_WITHDETACH | XACTFL_FORCE_DETACH));

		resumeCurrentTransaction(xid);	// Resume other, suspended transaction.
	}

	/**
	 * Get list of prepared, heuristically completed or in-doubt transactionIds.
	 * The flags are ignored; all transactions in the first result set are returned.
	 *@param flags  may be either TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS
	 * @return array of applicable transactions, or null if there are none
	 * @throws XAException for any server error
	 */
	protected Xid[] recover(int flags)
		throws XAException
	{
		UtilVectorUnsynced xidVector = new UtilVectorUnsynced();
		ResultSet rs = null;

		try {
			if (transactionStatusRpcStmt == null)
				transactionStatusRpcStmt = prepCall(TRANSACTION_STATUS);
			transactionStatusRpcStmt.registerOutParameter(1, Types.INTEGER);
			transactionStatusRpcStmt.setString(2, "xa_recover");

			boolean isRS = transactionStatusRpcStmt.execute();
			int updatecount = 0;

			while (true) {
				if (isRS) {
					// Get a result set.
					rs = transactionStatusRpcStmt.getResultSet();
					while (rs.next()) {
						String xactname = rs.getString("xactname");
						SybaseXid newXid = new SybaseXid(xactname);
						xidVector.add(newXid);
					}
					break;
				}
				else {
					// Skip update counts until a result set is found.
					updatecount = transactionStatusRpcStmt.getUpdateCount();
					if (updatecount == -1)
						break;
				}
				isRS = transactionStatusRpcStmt.getMoreResults();
			}
		}
		catch (SQLException sqe) {
			throw new XAException(XAException.XAER_RMERR);
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				// The CallableStatement is kept for later use.
			}
			catch (SQLException sqe) {}
		}

		// Return array of transaction xids.
		if (xidVector.size() == 0)
			return null;

		SybaseXid[] xarray;
		xarray = new SybaseXid[xidVector.size()];
		xidVector.copyInto(xarray);

		return xarray;
	}

	/**
	 * Sets transaction timeout.
	 *@return	false because we do not support setting the RM's transaction timeout.
	 * Stores timeout value so it can be returned by getTransactionTimeout()
	 *@param seconds	new time in seconds
	 */
	protected boolean setTransactionTimeout(int seconds)
		throws XAException
	{
		if (seconds < 0)
			{
			XAException xaEx = new XAException();
			xaEx.errorCode=XACTRV_INVLDPRM_ERR;
			throw xaEx;
			}

		timeout = seconds;
		return false;
	}

	/**
	 * Gets transaction timeout value.
	 * @return	timeout value set previously via setTransactionTimeout()
	 */
	protected int getTransactionTimeout()
		throws XAException
	{
		return timeout;
	}

	/**
	 * Returns name of RM -- derived from connection properties.
	 */
	protected String getRmIdentification()
		throws XAException
	{
		String rmName;

		String serverName = connectProps.get("serverName");
		String portNumber = connectProps.get("portNumber");
		String databaseName = connectProps.get("databaseName");
		String user = connectProps.get("user");

		rmName = serverName + "_" + portNumber + "_" + databaseName + "_" + user;

		return rmName;
	}
	/**
	 * Command generator for starting, ending, committing, rolling back
	 * and globally rolling back distributed transctions.
	 *@param stmt	prepared statement for the RPC
	 *@param rpc	name of stored procedure to call
	 *@param xid	id of transaction
	 *@param type	transaction status value passed to the RPC
	 *@param flag	(combination of) value(s) described in implementation of RPC
	 * @return value placed in integer return parameter in RPC
	 */
	private final int executeXaRpc(CallableStatement stmt,
		String rpc,
		Xid xid,
		int type,
		int flag)
			throws XAException
	{
		int rcode = 0;

		// Convert generic xid into one specific to JDBC driver
		SybaseXid sybaseXid;
		if (xid instanceof SybaseXid) {
			sybaseXid = (SybaseXid)xid;
		}
		else {
			sybaseXid = new SybaseXid(xid);
		}
		String xidString = sybaseXid.getEncodedString();

		try {

			// Each RPC has an integer return value
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setString(2, xidString);
			stmt.setInt(3,type);
			stmt.setInt(4,flag);

			// The Begin RPC takes an additional integer parameter.
			if (stmt.equals(beginRpcStmt)) {
				stmt.setInt(5,196608);
			}

			stmt.executeUpdate();
			rcode = stmt.getInt(1);
		}
		catch (SQLException s) {
			// INTERNAL only - pre-prepared statement failed
			XAException xaEx = new XAException(s.getMessage());
			xaEx.errorCode=XACTRV_DUPXID_ERR;
			throw xaEx;
		}

		verifyReturnCode(rpc,rcode);
		return rcode;
	}

	/**
	 * Translates value returned in integer parameter of RPC to error code thrown in XAException.
	 * @param rpc	name of stored procedure
	 * @param retval	value returned in integer parameter of RPC
	 */
	private final void verifyReturnCode(String rpc, int retval)
		throws XAException
	{
		// Positive return codes indicate successful completion of the procedure.
		if (retval >= 0)
			return;

		int errorCode = XAException.XAER_RMERR;
		String errorMessage = null;
		switch(retval) {
			case XACTRV_RM_ERR:
				errorCode = XAException.XAER_RMERR;
				errorMessage = "XACTRV_RM_ERR, XA Error: XAER_RMERR";
				break;
			case XACTRV_NOXID_ERR:
				errorCode = XAException.XAER_NOTA;
				errorMessage = "XACTRV_NOXID_ERR, XA Error = XAER_NOTA";
				break;
			case XACTRV_DUPXID_ERR:
				errorCode = XAException.XAER_DUPID;
				errorMessage = "XACTRV_DUPXID_ERR, XA Error = XAER_DUPID";
				break;
			case XACTRV_BUSY_ERR:
				errorCode = XAException.XAER_RMFAIL;
				errorMessage = "XACTRV_BUSY_ERR, XA Error = XAER_RMFAIL";
				break;
			case XACTRV_INVLDPRM_ERR:
				errorCode = XAException.XAER_INVAL;
				errorMessage = "XACTRV_INVLDPRM_ERR, XA Error = XAER_INVAL";
				break;
			case XACTRV_NOPERM_ERR:
			case XACTRV_PROTO_ERR:
				errorCode = XAException.XAER_PROTO;
				errorMessage = "XACTRV_NOPERM_ERR, XA Error = XAER_PROTO";
				break;
			case XACTRV_COMMITTED_READONLY:
				// Notice that we are not throwing an exception in this case
				// It does not indicate an error.
				return;
			default:
				errorCode = XAException.XAER_RMERR;
				errorMessage = "Unrecognized return code from server: " + retval;
		}
		int indexOfSybase = rpc.indexOf('$');
		int indexOfXactEos = rpc.indexOf("Xact") + 4;
		String procedureName = rpc.substring(indexOfSybase, indexOfXactEos);

		errorMessage = procedureName + ": " + errorMessage;

		XAException xaEx = new XAException(errorMessage);
		xaEx.errorCode=errorCode;
		throw xaEx;
	}

	/**
	 * stores information about current transaction, so XID can be passed to server automatically
	 * Ignores calls inside of recursive begin, end, commit, or prepare.
	 * @param xid	XID of current transaction
	 */
	void setCurrentTransaction(Xid xid) {
		if (recursiveMode)
			return;
		currentTxnXid = xid;
	}

	/**
	 * Clears information stored about current transaction, so XID need not be passed to server automatically
	 * Ignores recursive begin, commit, end, or prepare.
	 * @param xid	XID of current transaction
	 */
	void clearCurrentTransaction(Xid xid) {
		if (recursiveMode)
			return;

		if (currentTxnXid != null && currentTxnXid.equals(xid)) {
			currentTxnXid = null;
		}
	}

	/**
	 * End the current transaction if one has been started since the start of the top-level transaction.
	 */
	void suspendCurrentTransaction(Xid xid)
		throws XAException
	{
		// If there is already a current transaction, and it is not this one,
		// end the current transaction before starting the new one.
		if (currentTxnXid != null && ! currentTxnXid.equals(xid)) {
			// Suspend the current transaction before starting this one.
			recursiveMode = true;
			try {
				end(currentTxnXid, XAResource.TMSUSPEND);
			}
			finally {
				recursiveMode = false;
			}
		}
	}

	/**
	 * Resumes the previous transaction, that was started at the top-level.
	 * @param rcXid	XID of the transaction just completed
	 */
	void resumeCurrentTransaction(Xid rcXid)
		throws XAException
	{
		if (currentTxnXid != null && ! currentTxnXid.equals(rcXid) ) {
			// Resume the transaction that was active when the recursive call was made.
			recursiveMode = true;
			try {
				start(currentTxnXid, XAResource.TMRESUME);
			}
			finally {
				recursiveMode = false;
			}
		}
	}

}
