/*
 * The XAResource of a BaseXAConnection. It hands every call to the driver's BaseImplXAResource,
 * marks the connection as in a global transaction from start to end, and returns the xids a
 * recovery scan finds once per scan when the driver gives them all at once.
 */
package macromedia.jdbcx.base;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class BaseXAResource implements XAResource {

	BaseImplXAResource impl;

	BaseXAResource(BaseImplXAResource impl) {
		this.impl = impl;
	}

	public void start(Xid xid, int flags) throws XAException {
		setGlobalTransaction(true);
		try {
			impl.start(xid, flags);
		}
		catch (XAException e) {
			setGlobalTransaction(false);
			throw e;
		}
	}

	public void end(Xid xid, int flags) throws XAException {
		try {
			impl.end(xid, flags);
		}
		finally {
			setGlobalTransaction(false);
		}
	}

	public int prepare(Xid xid) throws XAException {
		return impl.prepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		impl.commit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException {
		impl.rollback(xid);
	}

	public void forget(Xid xid) throws XAException {
		impl.forget(xid);
	}

	public Xid[] recover(int flag) throws XAException {
		Xid[] xids = null;
		if ((flag & TMSTARTRSCAN) != 0 || !impl.recoverReturnsAllXidsAtOnce())
			xids = impl.recover(flag);
		return (xids == null) ? new Xid[0] : xids;
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		return (xares instanceof BaseXAResource)
				&& impl.getRmIdentification().equals(((BaseXAResource) xares).impl.getRmIdentification());
	}

	public int getTransactionTimeout() throws XAException {
		return impl.getTransactionTimeout();
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return impl.setTransactionTimeout(seconds);
	}

	private void setGlobalTransaction(boolean inGlobal) throws XAException {
		try {
			impl.xaConnection.setGlobalTransaction(inGlobal);
		}
		catch (SQLException e) {
			XAException xe = new XAException(e.getMessage());
			xe.errorCode = XAException.XAER_RMERR;
			throw xe;
		}
	}
}
