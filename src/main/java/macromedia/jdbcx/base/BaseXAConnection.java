/*
 * An XA connection: a pooled connection whose XAResource drives the driver's BaseImplXAResource.
 * While the connection works in a global transaction, its auto-commit mode is the one the driver
 * requires; the application's mode comes back when the transaction ends. Inside a global
 * transaction a closing handle or close leaves the work to the transaction manager.
 */
package macromedia.jdbcx.base;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import macromedia.jdbc.base.BaseConnection;

public class BaseXAConnection extends BasePooledConnection implements XAConnection {

	BaseImplXAResource impl;
	private BaseXAResource xaResource;
	private boolean globalTransaction;
	private boolean localAutoCommit;

	BaseXAConnection(BaseConnection physical, BaseImplXAResource impl) {
		super(physical);
		this.impl = impl;
		xaResource = new BaseXAResource(impl);
	}

	public XAResource getXAResource() throws SQLException {
		return xaResource;
	}

	public synchronized void setGlobalTransaction(boolean inGlobal) throws SQLException {
		if (inGlobal == globalTransaction)
			return;
		globalTransaction = inGlobal;
		if (impl.requiredLocalAutoCommit == -1 || physical == null)
			return;
		if (inGlobal) {
			localAutoCommit = physical.exposedAutoCommitMode;
			physical.exposedAutoCommitMode = (impl.requiredLocalAutoCommit == 1);
		}
		else
			physical.exposedAutoCommitMode = localAutoCommit;
	}

	protected void resetPhysical() throws SQLException {
		physical.resetXA(globalTransaction);
		impl.reset();
	}

	protected void closePhysical() throws SQLException {
		try {
			impl.close();
		}
		finally {
			physical.closeXA(globalTransaction);
		}
	}
}
