/*
 * Carries out XA branch operations for one Informix connection by sending a numbered XA token
 * through a single InformixSQLIXARequest built on the connection's SQLI communication. Each
 * operation locks the connection, runs the request, maps any transport failure to XAER_RMFAIL, and
 * then turns a negative reply status into an XAException. A branch ended with TMFAIL is
 * remembered, so a later rollback of that same branch returns without contacting the server. The
 * transaction timeout is only stored locally.
 */
package macromedia.jdbcx.informix;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.informix.InformixConnection;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbcx.base.BaseImplXAResource;

//InformixImplXAResource
public class InformixImplXAResource extends BaseImplXAResource
{
	static final private String	footprint	= "$Revision:   3.2.3.0  $";
	BaseConnectionProperties connectProps;
	int timeout;
	InformixSQLIXARequest request;
	/**
	 * Branch last ended with TMFAIL; it is cleared by a later end of the same branch with other
	 * flags, or by its rollback.
	 */
	Xid failedTxnXid;
	
	//Constructor
	public InformixImplXAResource (BaseConnection connection)
	{
		this.connection = connection;
		connectProps = connection.getConnectProperties();
		InformixConnection ifxConnection = (InformixConnection)connection;
		InformixSQLICommunication comm = ifxConnection.getCommunication();
		request = new InformixSQLIXARequest(comm);
		failedTxnXid = null;
	}
	
	//start
	protected void start (Xid xid, int flags) throws XAException
	{
		// Locking the connection serializes this request with any other code that synchronizes on
		// the same connection object, since the request writes to that connection's communication.
		synchronized (connection)
		{
			try
			{
				request.executeXA(72,xid,flags);
			}
			catch (Exception e)
			{
				// Any failure while sending or reading, including SQLException, is reported as
				// XAER_RMFAIL, without the original exception attached.
				throw new XAException(XAException.XAER_RMFAIL);
			}
			checkStatus ();
		}
	}

	//end
	protected void end (Xid xid, int flags) throws XAException
	{
		synchronized (connection)
		{
			try
			{
				request.executeXA(68,xid,flags);
			}
			catch (Exception e)
			{
				throw new XAException(XAException.XAER_RMFAIL);
			}
			checkStatus ();
			// The status is checked first, so a branch is remembered only when the end call itself
			// succeeded.
			if (flags == XAResource.TMFAIL)
				failedTxnXid = xid;
			else if (xid.equals(failedTxnXid))
				failedTxnXid = null;
		}
	}
	
	//prepare
	protected int prepare (Xid xid) throws XAException
	{
		synchronized (connection)
		{
			try
			{
				request.executeXA(70,xid,0);
			}
			catch (Exception e)
			{
				throw new XAException(XAException.XAER_RMFAIL);
			}
			checkStatus ();
			// checkStatus has already rejected negative values, so 0 gives XA_OK and any positive
			// status gives XA_RDONLY.
			return (request.xaStatus == 0) 
				? XAResource.XA_OK : XAResource.XA_RDONLY;
		}
	}

	//commit
	protected void commit (Xid xid, boolean onePhase) throws XAException
	{
		synchronized (connection)
		{
			// One-phase commit reaches the server only through the flags field of the packet.
			int flags = onePhase ? XAResource.TMONEPHASE : XAResource.TMNOFLAGS;
			try
			{
				request.executeXA(67,xid,flags);
			}
			catch (Exception e)
			{
				throw new XAException(XAException.XAER_RMFAIL);
			}
			checkStatus ();
		}
	}
	
	//rollback
	protected void rollback (Xid xid) throws XAException
	{
		synchronized (connection)
		{
			// A branch remembered from end with TMFAIL is cleared and treated as rolled back,
			// without sending a rollback token.
			if (xid.equals(failedTxnXid))
			{
				failedTxnXid = null;
				return;
			}
			try
			{
				request.executeXA(65,xid,0);
			}
			catch (Exception e)
			{
				throw new XAException(XAException.XAER_RMFAIL);
			}
			checkStatus ();
		}
	}
	
	//forget
	protected void forget (Xid xid) throws XAException
	{
		synchronized (connection)
		{
			try
			{
				request.executeXA(69,xid,0);
			}
			catch (Exception e)
			{
				throw new XAException(XAException.XAER_RMFAIL);
			}
			checkStatus ();
		}
	}
	
	//recover
	protected Xid[] recover (int flags) throws XAException
	{
		synchronized (connection)
		{
			try
			{
				request.executeXA(71,null,flags);
			}
			catch (Exception e)
			{
				throw new XAException(XAException.XAER_RMFAIL);
			}
			checkStatus ();
			// The array is filled by InformixSQLIXARequest while it parses the reply, and its
			// length is the count the server returned.
			return request.recoverXids;
		}
	}

	// Stores the timeout value.
	// This method always returns false.
	protected boolean setTransactionTimeout (int seconds) 
		throws XAException
	{
		if (seconds < 0)
			throw new XAException(XAException.XAER_INVAL);
		timeout = seconds;
		return false;
	}

	// getTransactionTimeout
	protected int getTransactionTimeout () throws XAException
	{
		return timeout;
	}

	// return this resource manager identification string.
	protected String getRmIdentification () throws XAException
	{
		String host = connectProps.get("serverName");
		String port = connectProps.get("portNumber");
		String db = connectProps.get("databaseName");
		String user = connectProps.get("user");
		// Joins the four connection properties with underscores; serverName db1, portNumber 9088,
		// databaseName stores and user app give db1_9088_stores_app.
		return host + "_" + port + "_" + db + "_" + user;
	}

	// XA exception handling
	void checkStatus() throws XAException
	{
		// A negative reply status becomes the XAException error code unchanged, while zero and
		// positive values pass.
		if (request.xaStatus < 0)
			throw new XAException(request.xaStatus);
	}
}
