/*
 * Builds the SQLExceptions a driver throws: the text of a message id with its arguments, an
 * SQLState (HY000 when none is given) and a vendor code. Exceptions from elsewhere keep their own
 * text, so markers such as "SOCKETTIMEOUT" and "ELLEFEN1" that callers search for survive, and
 * a given SQLState such as "TMPDIR" is kept. The chaining forms put the original exception after
 * the new one. Every exception is also written to the DriverManager log when one is set.
 */
package macromedia.jdbc.base;

import java.net.SocketException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import macromedia.util.UtilException;

public class BaseExceptions {
	private static final String GENERAL_ERROR = "HY000";

	private static final String COMMUNICATION_ERROR = "08S01";

	BaseMessages baseMessages;

	/**
	 * When true, an exception raised by the driver itself reports its message id as vendor code;
	 * when false it reports 0. A vendor code given by the caller is always reported.
	 */
	private boolean returnVendorCode;

	/** Logging is synchronized on this connection, once it is set. */
	private BaseConnection connection;

	/** True while a connect runs on another thread that may hold the connection's lock. */
	private boolean unsyncLogExceptions;

	public BaseExceptions(String rootName) throws SQLException {
		this(new BaseMessages(rootName), true);
	}

	public BaseExceptions(BaseMessages messages, boolean returnVendorCode) throws SQLException {
		baseMessages = messages;
		this.returnVendorCode = returnVendorCode;
	}

	public BaseMessages getMessages() {
		return baseMessages;
	}

	public boolean getReturnVendorCode() {
		return returnVendorCode;
	}

	public void setConnection(BaseConnection connection) {
		this.connection = connection;
	}

	public void setUnsyncLogExceptions(boolean unsync) {
		unsyncLogExceptions = unsync;
	}

	public SQLException getException(int id) {
		return build(id, null, null, null);
	}

	public SQLException getException(int id, String sqlState) {
		return build(id, null, sqlState, null);
	}

	public SQLException getException(int id, String[] args) {
		return build(id, args, null, null);
	}

	public SQLException getException(int id, String[] args, String sqlState) {
		return build(id, args, sqlState, null);
	}

	public SQLException getException(int id, String[] args, String sqlState, int vendorCode) {
		return build(id, args, sqlState, new Integer(vendorCode));
	}

	/** An SQLException is returned as it is; anything else becomes one with its own text. */
	public SQLException getException(Exception e) {
		if (e instanceof SQLException)
			return (SQLException) e;
		if (e instanceof UtilException)
			return getException((UtilException) e);
		return getException(e, e instanceof SocketException ? COMMUNICATION_ERROR : GENERAL_ERROR);
	}

	public SQLException getException(Exception e, String sqlState) {
		String text = e.getMessage();
		return chain(build(6001, new String[] {text != null ? text : e.toString()}, sqlState, new Integer(0)), e);
	}

	public SQLException getException(UtilException e) {
		switch (e.getReason()) {
		case 1001: case 1002: case 1018: case 1030: case 1033:
			// End of stream and socket read/write errors lose the connection.
			return getException(e, COMMUNICATION_ERROR);
		default:
			return getException(e, GENERAL_ERROR);
		}
	}

	public SQLException getException(SQLException e, int id) {
		return chain(build(id, null, e.getSQLState(), null), e);
	}

	public SQLException getException(SQLException e, int id, String sqlState) {
		return chain(build(id, null, sqlState, null), e);
	}

	/**
	 * A new exception linked with e (which may be null): at 0 it comes first and e is chained after it,
	 * at 1 it is added to the end of e's chain and e is returned.
	 */
	public SQLException getException(SQLException e, int where, int id) {
		return getException(e, where, id, (String[]) null);
	}

	public SQLException getException(SQLException e, int where, int id, String[] args) {
		return link(e, where, build(id, args, (e != null) ? e.getSQLState() : null, null));
	}

	public SQLException getException(SQLException e, int where, int id, String sqlState) {
		return link(e, where, build(id, null, sqlState, null));
	}

	public SQLException getException(SQLException e, int where, int id, String[] args, String sqlState,
			int vendorCode) {
		return link(e, where, build(id, args, sqlState, new Integer(vendorCode)));
	}

	private static SQLException link(SQLException e, int where, SQLException ex) {
		if (e == null)
			return ex;
		if (where == 0)
			return chain(ex, e);
		e.setNextException(ex);
		return e;
	}

	private SQLException build(int id, String[] args, String sqlState, Integer vendorCode) {
		String text = baseMessages.getMessage(id, args, vendorCode != null);
		if (sqlState == null)
			sqlState = (id == 6003) ? "0A000" : GENERAL_ERROR;
		int code = (vendorCode != null) ? vendorCode.intValue() : (returnVendorCode ? id : 0);
		SQLException ex = (id == 6003) ? new SQLFeatureNotSupportedException(text, sqlState, code)
				: new SQLException(text, sqlState, code);
		log(ex);
		return ex;
	}

	private static SQLException chain(SQLException ex, Exception cause) {
		if (cause instanceof SQLException)
			ex.setNextException((SQLException) cause);
		ex.initCause(cause);
		return ex;
	}

	private void log(SQLException ex) {
		if (DriverManager.getLogWriter() == null)
			return;
		if (connection == null || unsyncLogExceptions)
			DriverManager.println(ex.toString());
		else
			synchronized (connection) {
				DriverManager.println(ex.toString());
			}
	}
}
