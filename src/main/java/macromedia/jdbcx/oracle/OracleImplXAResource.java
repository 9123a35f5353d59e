/*
 * Drives Oracle XA branch control over the connection's Net8 channel. start, end, prepare, commit,
 * rollback and forget each fill a TTI function packet with an opcode, the timeout, a flag and the
 * Xid, send it, read the reply, and turn the server return code into an XA result or an
 * XAException. One branch is current at a time; an operation on a different Xid first suspends the
 * current branch and resumes it afterwards, and recursiveMode tells start and end to skip their
 * bookkeeping during that nested call. start saves and disables autocommit, and a final end
 * restores it. recover and the pending-table check use ordinary SQL queries instead.
 */
package macromedia.jdbcx.oracle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.oracle.OracleConnection;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_OJTASTARTEND;
import macromedia.jdbc.oracle.net8.TTIFUN_OJTATRAN;
import macromedia.jdbc.oracle.net8.TTIFUN_ORPC;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.util.UtilDataConversions;

/**
 * This class implements the Oracle-specific portion of the
 * XA interface
 *
 */
public class OracleImplXAResource extends BaseImplXAResource
{
	private static String footprint = "$Revision:   3.9.2.1  $";

	/**
	 * Protocol objects built from the OracleConnection; each request reuses and refills these same
	 * packet and reply objects.
	 */
	OracleImplConnection implConn;
	TTIOERDataPacket gTTIoer;
	TTIFUN_OJTASTARTEND ttifunStartEnd;
	TTIFUN_OJTATRAN ttifunTran;
	TTIFUN_ORPC ttifunRPC;
	OracleNet8NSPTDAPacket NSPTDAPacket;
	BaseConnectionProperties connectProps;

	/**
	 * Seconds sent with every request; 60 unless setTransactionTimeout sets another positive
	 * value.
	 */
	int timeout;
	boolean localTxnIsAutoCommit;
	/**
	 * Transaction context from the last start reply, sent with every prepare, commit, rollback and
	 * forget request.
	 */
	private byte[] context;
	/**
	 * Branch started here and not yet ended; suspendCurrentTransaction and
	 * resumeCurrentTransaction compare against it.
	 */
	Xid currentTxnXid = null;
	/**
	 * True only while suspendCurrentTransaction or resumeCurrentTransaction runs its nested end or
	 * start.
	 */
	boolean recursiveMode = false;
	/**
	 * Xids ended with TMSUSPEND outside recursive mode; removed again when resumed.
	 */
	Vector suspendedXids = new Vector ();

	/**
	 * Internal codes for getXAException, not XA error codes.
	 */
	static final short ERROR = 0;
	static final short INVALID_FLAG = 1;
	static final short INVALID_XID = 2;
	static final short INVALID_VERSION = 3;
	static final short TXN_NOT_ENDED = 4;
	static final short INVALID_TIMEOUT = 5;

	/**
	 * Creates the XA resource for an Oracle connection.
	 *
	 * @param conn BaseConnection
	 */
	public OracleImplXAResource (BaseConnection conn)
	{
		connection = conn;
		connectProps = connection.getConnectProperties ();
		timeout = 60; // default transaction timeout
		requiredLocalAutoCommit = 0;
		// The connection must be an OracleConnection; its implementation object supplies the
		// communication channel for the packets below.
		implConn = ((OracleConnection)connection).oic;
		gTTIoer  = new TTIOERDataPacket (implConn);
		NSPTDAPacket = new OracleNet8NSPTDAPacket (implConn.comm);
		ttifunStartEnd = new TTIFUN_OJTASTARTEND ();
		ttifunTran = new TTIFUN_OJTATRAN ();
		ttifunRPC = new TTIFUN_ORPC ();
	}

	protected void reset () throws SQLException
	{
		// With no current branch the autocommit setting is left alone.
		if (currentTxnXid == null)
			return;
		saveAutoCommitMode ();
	}

	protected void start (Xid xid, int flags) throws XAException
	{
		// Accepts TMNOFLAGS, TMRESUME, TMJOIN, or any flags with the 2 bit set; such other flags
		// reach the server with txnFlag 0.
		if (flags != XAResource.TMNOFLAGS && 
			flags != XAResource.TMRESUME &&
			flags != XAResource.TMJOIN &&
			(flags & 2) != 2) {
			throw getXAException (INVALID_FLAG);
		}
		saveAutoCommitMode ();
		try {
			int txnFlag = 0;
			switch (flags) {
			case XAResource.TMNOFLAGS:
				txnFlag = 1;
				break;
			case XAResource.TMJOIN:
			case XAResource.TMRESUME:
				txnFlag = 4;
				break;
			}
			// Opcode 1 begins or resumes the branch. A non-zero return code either throws from
			// processError or is left in xaRet for checkError.
			ttifunStartEnd.setInfo ((byte) 1, timeout, txnFlag, xid);
			NSPTDAPacket.appendTTISubPacket (ttifunStartEnd);
			NSPTDAPacket.sendRequest ();
			NSPTDAPacket.receiveReply ();
			implConn.processReply (ttifunStartEnd, gTTIoer);
			if (gTTIoer.retCode != 0) {
				ttifunStartEnd.xaRet = processError ();
			}
			// Kept before the branch becomes current, so later requests for any Xid send this
			// context.
			context = ttifunStartEnd.getContext ();
			setCurrentTransaction (xid);
		}
		catch (SQLException E) {
			// Undoes the autocommit change made above before reporting failure. An SQLState of
			// class 08 maps to XAER_RMFAIL and any other to XAER_RMERR, the same as in every
			// method below.
			resumeAutoCommitMode ();
			if (E.getSQLState().regionMatches(false,0,"08",0,2)) {
				XAException xe = new XAException (E.getMessage ());
				xe.errorCode = XAException.XAER_RMFAIL;
				throw xe;
			}
			throw getXAException (ERROR, E.getMessage ());
		}
		/**
		 * A resumed branch is no longer suspended.
		 */
		if (flags == XAResource.TMRESUME ) 
			suspendedXids.remove (xid);
		// A nested resume leaves xaRet unchecked, so a failed resume does not fail the outer
		// operation.
		if (recursiveMode) {
			return ;
		}
		checkError (ttifunStartEnd.xaRet);
	}

	protected void end (Xid xid, int flags) throws XAException
	{
		if (flags != XAResource.TMSUCCESS && 
			flags != XAResource.TMFAIL &&
			flags != XAResource.TMSUSPEND &&
			(flags & 2) != 2) {
			throw getXAException (INVALID_FLAG);
		}
		try {
			// A branch suspended earlier is resumed first, so the final end is sent for an active
			// branch.
			if ((flags == XAResource.TMSUCCESS || flags == XAResource.TMFAIL) &&
				suspendedXids.contains (xid)) {
					start (xid, XAResource.TMRESUME);
			}
			// Cleared before the request, so the branch stops being current even if the server
			// then reports an error.
			clearCurrentTransaction (xid);
			int txnFlag = 0;
			// TMSUCCESS sends 0, TMFAIL and TMSUSPEND send 4, and flags accepted only through the
			// 2 bit also send 0.
			switch (flags) {
			case XAResource.TMSUCCESS:
				txnFlag = 0;
				break;
			case XAResource.TMFAIL: 
			case XAResource.TMSUSPEND:
				txnFlag = 4;
				break;
			}
			ttifunStartEnd.setInfo ((byte) 2, timeout, txnFlag, xid);
			NSPTDAPacket.appendTTISubPacket (ttifunStartEnd);
			NSPTDAPacket.sendRequest ();
			NSPTDAPacket.receiveReply ();
			implConn.processReply (ttifunStartEnd, gTTIoer);
			if (gTTIoer.retCode != 0) {
				ttifunStartEnd.xaRet = processError ();
			}
		}
		catch (SQLException E) {
			if (E.getSQLState().regionMatches(false,0,"08",0,2)) {
				XAException xe = new XAException (E.getMessage ());
				xe.errorCode = XAException.XAER_RMFAIL;
				throw xe;
			}
			throw getXAException (ERROR, E.getMessage ());
		}
		/**
		 * When called from suspendCurrentTransaction(), we do not 
		 * proceed further.
		 */
		if (recursiveMode) {
			return ;
		}
		checkError (ttifunStartEnd.xaRet);
		// Restores the autocommit mode saved by start; this is skipped when checkError throws.
		resumeAutoCommitMode ();

		/** 
		 * Remember suspended branches, so that a later end() with TMSUCCESS 
		 * or TMFAIL resumes them first.
		 */
		if (flags == XAResource.TMSUSPEND) {
			suspendedXids.add (xid);
		}
	}

	protected int prepare (Xid xid) throws XAException
	{
		try {
		    // A different current branch is suspended so that the server works on xid; it is
		    // resumed below.
		    suspendCurrentTransaction (xid);

			ttifunTran.setInfo ((byte) 3, timeout, 0, context, xid);
			NSPTDAPacket.appendTTISubPacket (ttifunTran);
			NSPTDAPacket.sendRequest ();
			NSPTDAPacket.receiveReply ();
			implConn.processReply (ttifunTran, gTTIoer);
			if (gTTIoer.retCode != 0) {
				ttifunTran.xaRet = processError ();
			}
			resumeCurrentTransaction (xid);
		}
		catch (SQLException E) {
			if (E.getSQLState().regionMatches(false,0,"08",0,2)) {
				XAException xe = new XAException (E.getMessage ());
				xe.errorCode = XAException.XAER_RMFAIL;
				throw xe;
			}
			throw getXAException (ERROR, E.getMessage ());
		}
		// xaRet 24767 or 4 reports read-only and 1 reports plain success. Any other value goes to
		// checkError, which returns only for XA_OK and throws otherwise.
		if (ttifunTran.xaRet == 24767 ||
			ttifunTran.xaRet == 4) {
			return XAResource.XA_RDONLY;
		}
		else if (ttifunTran.xaRet == 1) {
			return XAResource.XA_OK;
		}
		checkError (ttifunTran.xaRet);
		return XAResource.XA_OK;
	}

	protected void commit (Xid xid, boolean onePhase) throws XAException
	{
		int retriedSecondary = 0;
		try {
			suspendCurrentTransaction (xid);
			// 4 requests a one-phase commit, 2 the commit of a prepared branch.
			int txnFlag = onePhase ? 4 : 2;

			ttifunTran.setInfo ((byte) 1, timeout, txnFlag, context, xid);
			NSPTDAPacket.appendTTISubPacket (ttifunTran);
			NSPTDAPacket.sendRequest ();
			NSPTDAPacket.receiveReply ();
			implConn.processReply (ttifunTran, gTTIoer);
			/**
			 * If the branch is still listed in SYS.DBA_2PC_PENDING, 
			 * retry through the secondary request.
			 */
			if (gTTIoer.retCode == 24756 &&
				xidIsInSecondaryOracleTable (xid)) {
				// Opcode 5 with flag 3. The RPC packet follows only when this request succeeds,
				// and retriedSecondary lets xaRet 3 count as success below.
				ttifunTran.setInfo ((byte) 5, timeout, 3, context, xid);
				NSPTDAPacket.appendTTISubPacket (ttifunTran);
				NSPTDAPacket.sendRequest ();
				NSPTDAPacket.receiveReply ();
				implConn.processReply (ttifunTran, gTTIoer);
				retriedSecondary = 1;
			    if (gTTIoer.retCode == 0) {
					NSPTDAPacket.appendTTISubPacket (ttifunRPC);
					NSPTDAPacket.sendRequest ();
					NSPTDAPacket.receiveReply ();
					implConn.processReply (ttifunRPC, gTTIoer);
				}
			}
			if (gTTIoer.retCode != 0) {
				ttifunTran.xaRet = processError ();
			}
			resumeCurrentTransaction (xid);
		}
		catch (SQLException E) {
			if (E.getSQLState().regionMatches(false,0,"08",0,2)) {
				XAException xe = new XAException (E.getMessage ());
				xe.errorCode = XAException.XAER_RMFAIL;
				throw xe;
			}
			throw getXAException (ERROR, E.getMessage ());
		}
		
		// Example: a two-phase commit ending with xaRet 3 returns quietly after the secondary
		// retry. Without that retry, 3 reaches checkError, matches no case, and throws XAER_RMERR.
		if (onePhase) {
			if (ttifunTran.xaRet == 2 ||
				ttifunTran.xaRet == 4 ||
				(ttifunTran.xaRet == 3 && retriedSecondary!=0)) {
				return;
			}
		}
		else if (ttifunTran.xaRet == 5 ||
				 (ttifunTran.xaRet == 3 && retriedSecondary!=0)) {
			return;
		}
		checkError (ttifunTran.xaRet);
	}

	protected void rollback (Xid xid) throws XAException
	{
		try {
			suspendCurrentTransaction (xid);

			// Opcode 2 with flag 3 rolls back; the secondary path below mirrors commit but sends
			// flag 0.
			ttifunTran.setInfo ((byte) 2, timeout, 3, context, xid);
			NSPTDAPacket.appendTTISubPacket (ttifunTran);
			NSPTDAPacket.sendRequest ();
			NSPTDAPacket.receiveReply ();
			implConn.processReply (ttifunTran, gTTIoer);

			if (gTTIoer.retCode == 24756 &&
				xidIsInSecondaryOracleTable (xid)) {

				ttifunTran.setInfo ((byte) 5, timeout, 0, context, xid);
				NSPTDAPacket.appendTTISubPacket (ttifunTran);
				NSPTDAPacket.sendRequest ();
				NSPTDAPacket.receiveReply ();
				implConn.processReply (ttifunTran, gTTIoer);
			    if (gTTIoer.retCode == 0) {
					NSPTDAPacket.appendTTISubPacket (ttifunRPC);
					NSPTDAPacket.sendRequest ();
					NSPTDAPacket.receiveReply ();
					implConn.processReply (ttifunRPC, gTTIoer);
				}
			}
			if (gTTIoer.retCode != 0) {
				ttifunTran.xaRet = processError ();
			}
			resumeCurrentTransaction (xid);
		}
		catch (SQLException E) {
			if (E.getSQLState().regionMatches(false,0,"08",0,2)) {
				XAException xe = new XAException (E.getMessage ());
				xe.errorCode = XAException.XAER_RMFAIL;
				throw xe;
			}
			throw getXAException (ERROR, E.getMessage ());
		}
		// xaRet 3 counts as success here whether or not the secondary request ran.
		if (ttifunTran.xaRet == 3) {
			return;
		}
		checkError (ttifunTran.xaRet);
	}

	protected void forget (Xid xid) throws XAException
	{
	    try {
	    	// Suspend any other active branch first
			suspendCurrentTransaction (xid);
			// Opcode 1 with flag 4 is the same request start sends to resume; its reply is read
			// but not checked.
			ttifunStartEnd.setInfo ((byte) 1,
									timeout,
									4,
									xid);
			NSPTDAPacket.appendTTISubPacket (ttifunStartEnd);
			NSPTDAPacket.sendRequest ();
			NSPTDAPacket.receiveReply ();
			implConn.processReply (ttifunStartEnd, gTTIoer);
			if (gTTIoer.retCode != 24756) {
				// the result of the start request is ignored
			}
			
			// Opcode 5 with flag 2; its return code decides whether checkError runs.
			ttifunTran.setInfo ((byte) 5, timeout, 2, context, xid);
			NSPTDAPacket.appendTTISubPacket (ttifunTran);
			NSPTDAPacket.sendRequest ();
			NSPTDAPacket.receiveReply ();
			implConn.processReply (ttifunTran, gTTIoer);

			int forgetRet = gTTIoer.retCode;
			if (gTTIoer.retCode != 0) {
				ttifunTran.xaRet = processError ();
			}
			// The other branch is resumed before checkError can throw.
			resumeCurrentTransaction (xid);
			if (forgetRet != 0) {
				checkError (ttifunTran.xaRet);
			}
			// xaRet 5 triggers the follow-up RPC packet, as in commit and rollback.
			if (ttifunTran.xaRet == 5) {
				NSPTDAPacket.appendTTISubPacket (ttifunRPC);
				NSPTDAPacket.sendRequest ();
				NSPTDAPacket.receiveReply ();
				implConn.processReply (ttifunRPC, gTTIoer);
			}
		}
		catch (SQLException E) {
			if (E.getSQLState().regionMatches(false,0,"08",0,2)) {
				XAException xe = new XAException (E.getMessage ());
				xe.errorCode = XAException.XAER_RMFAIL;
				throw xe;
			}
			throw getXAException (ERROR, E.getMessage ());
		}
	}

	protected Xid[] recover (int flag) throws XAException
	{
		int pendingTxnCount = 0;
		Xid recoveredXids[] = null;
		// Accepts 0 or flags carrying TMSTARTRSCAN or TMENDRSCAN; each accepted call returns the
		// whole pending list.
		if (false
			|| flag == 0
			|| (flag & XAResource.TMSTARTRSCAN) == XAResource.TMSTARTRSCAN
			|| (flag & XAResource.TMENDRSCAN) == XAResource.TMENDRSCAN
			) {
			// Good flag.
		}
		else {
			throw (getXAException (INVALID_FLAG));
		}
		
		java.sql.Statement stmt = null;
		try {
			stmt = connection.createStatement ();
			java.sql.ResultSet rs;
			rs = stmt.executeQuery ("SELECT count (*) FROM SYS.DBA_PENDING_TRANSACTIONS");
			rs.next ();
			pendingTxnCount = rs.getInt (1);
			rs.close ();
			
			// Sized from the count, and the loop stops at that size. If fewer rows arrive the
			// array is trimmed: a count of 3 with 2 rows returns 2 Xids.
			recoveredXids = new Xid[pendingTxnCount];
			if (pendingTxnCount == 0) {
				return recoveredXids;
			}
			else {
				int txnCtr = 0;
				rs = stmt.executeQuery ("SELECT formatid, globalid, branchid FROM SYS.DBA_PENDING_TRANSACTIONS");
				while (rs.next()) {
					int formatid = rs.getInt (1);
					byte[] globalid = rs.getBytes (2);
					byte[] branchid = rs.getBytes (3);
					recoveredXids[txnCtr++] = new OracleXid (formatid, globalid, branchid);
					if (txnCtr == pendingTxnCount)
						break;
				}
				if (txnCtr < pendingTxnCount) {
					Xid[] found = new Xid[txnCtr];
					System.arraycopy (recoveredXids, 0, found, 0, txnCtr);
					recoveredXids = found;
				}
			}
			rs.close ();
			stmt.close ();
		}
		catch (SQLException E) {
			throw (getXAException (ERROR, E.getMessage ()));
		}
		finally {
			// Also closes the statement on the early return and on errors.
			if (stmt != null) {
				try {
					stmt.close ();
				}
				catch (SQLException E) {
				}
			}
		}
		return recoveredXids;
	}
	
	boolean xidIsInSecondaryOracleTable (Xid xid) 
	{
		java.sql.Statement stmt = null;
		try {
			stmt = connection.createStatement ();
			java.sql.ResultSet rs;

			// GLOBAL_TRAN_ID is "<formatId>.<global id in upper-case hex>"
			StringBuffer global_tran_id = 
				new StringBuffer (xid.getFormatId()+".");
			byte[] localid = xid.getGlobalTransactionId ();
			for (int ii=0; ii < localid.length; ii++) {
				global_tran_id.append (
					UtilDataConversions.byteToHex (localid[ii]).toUpperCase());
			}
			
			rs = stmt.executeQuery ("SELECT count (*) FROM SYS.DBA_2PC_PENDING " +
									"WHERE GLOBAL_TRAN_ID = '"+global_tran_id+"'");
			rs.next ();
			int pendingTxnCount = rs.getInt (1);
			rs.close ();
			// Any SQLException gives false. commit and rollback then keep the first return code,
			// which processError passes through and checkError maps to XAER_NOTA.
			if (pendingTxnCount != 0)
				return true;
		}
		catch (SQLException E) {
			return false;
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close ();
				}
				catch (SQLException E) {
				}
			}
		}
		return false;
	}

	void saveAutoCommitMode ()
	{
		// Skipped during nested calls so the outer branch's saved mode is not overwritten;
		// failures are ignored.
		if (recursiveMode)
			return;
		try {
			localTxnIsAutoCommit = connection.getAutoCommit ();
			if (localTxnIsAutoCommit)
				connection.setAutoCommit (false);
		}
		catch (SQLException E) {
		}
	}

	void resumeAutoCommitMode ()
	{
		if (recursiveMode)
			return;
		// Re-enables autocommit only if it was on when saved.
		if (localTxnIsAutoCommit) {
			try {
				connection.setAutoCommit (true);
			}
			catch (SQLException E) {
			}
		}
	}

	void setCurrentTransaction (Xid xid)
	{
		// Nested start and end leave currentTxnXid alone, so the suspended branch stays current
		// and is resumed afterwards.
		if (recursiveMode)
			return;
		currentTxnXid = xid;
	}

	void clearCurrentTransaction (Xid xid) 
	{
		if (recursiveMode)
			return;
		if (currentTxnXid != null && currentTxnXid.equals (xid))
			currentTxnXid = null;
	}

	void suspendCurrentTransaction (Xid txnXid) throws XAException 
	{
		// Does nothing when no branch is current or the target is the current branch.
		if (currentTxnXid == null || currentTxnXid.equals (txnXid))
			return;

		recursiveMode = true;
		try {
			// In recursive mode, end sends the suspend but skips checkError, the autocommit
			// restore, the clearing of currentTxnXid and the suspendedXids entry. The finally
			// block clears the flag even on failure.
			end (currentTxnXid, XAResource.TMSUSPEND);
		}
		finally {
			recursiveMode = false;
		}

		/**
		 * NOTE: We do not do resumeAutoCommitMode().
		 */
	}

	void resumeCurrentTransaction (Xid txnXid) throws XAException 
	{
		if (currentTxnXid == null || currentTxnXid.equals (txnXid))
			return;

		recursiveMode = true;
		try {
			// start also removes the Xid from suspendedXids, although a nested suspend never added
			// it.
			start (currentTxnXid, XAResource.TMRESUME);
		}
		finally {
			recursiveMode = false;
		}

		/**
		 * NOTE: We do not do saveAutoCommitMode().
		 */
	}

	byte[] getSerializedBytes (Xid xid)
	{
		try {
			ByteArrayOutputStream bas =
				new ByteArrayOutputStream ();
			ObjectOutputStream oos = new ObjectOutputStream (bas);
			// Writes the whole Xid with Java serialization; an IOException, such as the one a
			// non-serializable Xid causes, gives null.
			oos.writeObject (xid);
			oos.flush ();
			return bas.toByteArray ();
		}
		catch (IOException E) {
		}
		return null;
	}

	int getVersionNumber (String version)
	{
		/**
		 * Combines up to four space- or dot-separated numbers 
		 * of the version string into one integer.
		 */
		int versionNumber = 0;
		int index = 0;
		int multiplier = 10;

		// Each part multiplies the total by 10 before it is added. "8.1.7" gives ((8*10+1)*10)+7 =
		// 817, and "10.2.0.4.0" stops after four parts at 10204. Integer.decode also reads "0x"
		// hex and leading-zero octal parts.
		StringTokenizer stzr = new StringTokenizer (version.trim(), " .", false);
		while (stzr.hasMoreTokens ()) {
			Integer number = Integer.decode (stzr.nextToken ());
			versionNumber = versionNumber * multiplier + number.intValue ();
			index++;
			if (index == 4)
				break;
		}
		return versionNumber;
	}

	protected boolean setTransactionTimeout (int seconds) throws XAException {
		if (seconds < 0) {
			throw getXAException (INVALID_TIMEOUT);
		}
		// Zero resets to the 60-second default; the value applies to requests sent after this
		// call.
		timeout = (seconds == 0) ? 60 : seconds;
		return true;
	}

	protected int getTransactionTimeout () throws XAException {
		return timeout;
	}

	protected String getRmIdentification () throws XAException
	{
		// Build an identifier from the server and user connection 
		// properties.
		String serverName = (connectProps.get ("serverName"));
		String portNumber = (connectProps.get ("portNumber"));
		String SID = (connectProps.get ("SID"));
		String user = (connectProps.get ("user"));

		// Example: serverName dbhost, port 1521, SID orcl and user app give
		// "dbhost_1521_orcl_app".
		String identification = serverName + "_" +
			portNumber + "_" +
			SID + "_" +
			user;
		return identification;
	}

	int processError () throws SQLException
	{
		if (gTTIoer.retCode == 2091 || 
			gTTIoer.retCode == 24756) {
			/**
			 * These codes are returned for checkError() instead of 
			 * raising an exception.
			 */
			return gTTIoer.retCode;
		}
		// Any other code becomes an SQLException built from message 6001 with the server text,
		// SQLState and code; callers turn it into an XAException by its SQLState class.
		String[] args = {gTTIoer.errMsg};
		throw implConn.comm.exceptions.getException (6001, args, 
													 gTTIoer.getSQLState(), 
													 gTTIoer.retCode);
	}

	void checkError (int error) throws XAException
	{
		if (error == XAResource.XA_OK)
			return;

		int errCode;
		int sixteenbitort = 0xFFFF;

		// Map the Oracle error code to an XA error code
		errCode = XAException.XAER_RMERR;
		// Only the low 16 bits select the XA code. For example, 67627 (65536 + 2091) maps to
		// XA_RBROLLBACK. Unmatched codes stay XAER_RMERR, and the message carries the full number.
		switch (error & sixteenbitort) {
		case 2091:
			errCode = XAException.XA_RBROLLBACK;
			break;
		case 3113:
		case 3114:
			errCode = XAException.XAER_RMFAIL;
			break;
		case 24756:
			errCode = XAException.XAER_NOTA;
			break;
		case 24763:
		case 24769:
		case 24770:
			errCode = XAException.XAER_PROTO;
			break;
		case 24764:
			errCode = XAException.XA_HEURCOM;
			break;
		case 24765:
			errCode = XAException.XA_HEURRB;
			break;
		case 24766:
			errCode = XAException.XA_HEURMIX;
			break;
		case 24767:
			errCode = XAException.XA_RDONLY;
			break;
		case 25351:
			errCode = XAException.XA_RETRY;
			break;
		}
		String[] eStrings = {Integer.toString (error)};
		XAException xaEx = new XAException (exceptions.getException
			(7013, eStrings).getMessage ());
		xaEx.errorCode = errCode;
		throw xaEx;
	}

	XAException getXAException (int code)
	{
		return getXAException (code, null);
	}

	XAException getXAException (int code, String exStr)
	{
		XAException ee = null;
		// Flag and timeout problems give XAER_INVAL, Xid and version problems XAER_PROTO, and the
		// rest XAER_RMERR; only ERROR and unknown codes use exStr as the message.
		switch (code) {
		case INVALID_FLAG:
			ee = new XAException (exceptions.getException (
				7014).getMessage ());
			ee.errorCode = XAException.XAER_INVAL;
			break;
		case INVALID_TIMEOUT:
			ee = new XAException (exceptions.getException (
				7018).getMessage ());
			ee.errorCode = XAException.XAER_INVAL;
			break;
		case INVALID_XID:
			ee = new XAException (exceptions.getException (
				7015).getMessage ());
			ee.errorCode = XAException.XAER_PROTO;
			break;
		case INVALID_VERSION:
			ee = new XAException (exceptions.getException (
				7016).getMessage ());
			ee.errorCode = XAException.XAER_PROTO;
			break;
		case TXN_NOT_ENDED:
			ee = new XAException (exceptions.getException (
				7017).getMessage ());
			ee.errorCode = XAException.XAER_RMERR;
			break;
		case ERROR:
		default:
			ee = new XAException (exStr);
			ee.errorCode = XAException.XAER_RMERR;
			break;
		}
		return ee;
	}
}
