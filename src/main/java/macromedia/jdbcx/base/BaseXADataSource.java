/*
 * A data source that also gives XA connections. The driver connection is marked for XA before it
 * opens, since some drivers log in differently for XA; then the driver's BaseImplXAResource is
 * made, given the shared fields and opened. A failure after the connection opened closes it.
 */
package macromedia.jdbcx.base;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriver;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseExceptions;

public abstract class BaseXADataSource extends BaseDataSource implements XADataSource {

	protected abstract BaseImplXAResource createImplXAResource(BaseConnection conn) throws SQLException;

	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(false, null, null);
	}

	public XAConnection getXAConnection(String username, String password) throws SQLException {
		return getXAConnection(true, username, password);
	}

	private XAConnection getXAConnection(boolean given, String username, String password) throws SQLException {
		BaseExceptions exc = setupExceptionHandling();
		BaseConnection conn = BaseClassUtilityX.getConnection(this);
		BaseDriverPropertyInfos probes = conn.getPropertyInfo();
		BaseConnectionProperties props = getConnectionProperties(probes, exc);
		if (given) {
			props.put("user", username);
			props.put("password", password);
		}
		debug = BaseDriver.setupDebugging(props);
		props.validate(probes, exc);
		conn.prepareForXA();
		conn.open(props, exc, debug);
		try {
			BaseImplXAResource impl = createImplXAResource(conn);
			impl.exceptions = conn.getExceptions();
			BaseXAConnection xaConn = new BaseXAConnection(conn, impl);
			impl.xaConnection = xaConn;
			impl.open(getLoginTimeout());
			return xaConn;
		}
		catch (SQLException e) {
			conn.close();
			throw e;
		}
	}
}
