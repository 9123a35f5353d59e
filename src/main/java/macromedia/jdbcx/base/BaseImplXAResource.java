/*
 * The per-driver part of XA, reached only through BaseXAResource. Each driver's constructor sets
 * connection; BaseXADataSource fills the other shared fields before open runs.
 * requiredLocalAutoCommit is the auto-commit mode the connection must have inside a global
 * transaction: 0 off, 1 on, -1 left as the application set it.
 */
package macromedia.jdbcx.base;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;

public abstract class BaseImplXAResource {

	protected BaseConnection connection;
	protected BaseExceptions exceptions;
	protected int requiredLocalAutoCommit = -1;
	protected BaseXAConnection xaConnection;

	protected void open() throws SQLException {
	}

	protected void open(int loginTimeout) throws SQLException {
		open();
	}

	protected void close() throws SQLException {
	}

	protected void reset() throws SQLException {
	}

	/** False when recover must be called again for the rest of the xids. */
	protected boolean recoverReturnsAllXidsAtOnce() {
		return true;
	}

	protected abstract void start(Xid xid, int flags) throws XAException;

	protected abstract void end(Xid xid, int flags) throws XAException;

	protected abstract int prepare(Xid xid) throws XAException;

	protected abstract void commit(Xid xid, boolean onePhase) throws XAException;

	protected abstract void rollback(Xid xid) throws XAException;

	protected abstract void forget(Xid xid) throws XAException;

	protected abstract Xid[] recover(int flags) throws XAException;

	protected abstract int getTransactionTimeout() throws XAException;

	protected abstract boolean setTransactionTimeout(int seconds) throws XAException;

	protected abstract String getRmIdentification() throws XAException;
}
