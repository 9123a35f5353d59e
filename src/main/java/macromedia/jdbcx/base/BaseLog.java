/*
 * Reaches the spy (macromedia.jdbcspy) for BaseDataSource by reflection, so that the data sources
 * need no spy classes to compile or run. The logger writes to the data source's log writer unless
 * the spy attributes name a log; without the spy classes there is no logger and nothing is wrapped.
 */
package macromedia.jdbcx.base;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.PooledConnection;

import macromedia.jdbc.base.BaseConnection;

final class BaseLog {

	/**
	 * Returns null on any failure, including missing spy classes or a failing setOptions, and
	 * callers take null as "no logger". With null spyAttributes, setOptions is skipped and the
	 * logger keeps its own defaults.
	 */
	static Object GetSpyLoggerForDataSource(BaseDataSource ds, String spyAttributes) {
		try {
			Object logger = Class.forName("macromedia.jdbcspy.SpyLoggerForDataSource")
					.getConstructor(new Class[] {PrintWriter.class}).newInstance(new Object[] {ds.getLogWriter()});
			if (spyAttributes != null)
				call(logger, "setOptions", Properties.class, BaseConnection.makeSpyProperties(spyAttributes));
			return logger;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null logger makes call throw, and that exception is dropped here, so printing without a
	 * logger does nothing.
	 */
	static void Println(Object spyLogger, String s) {
		try {
			call(spyLogger, "println", String.class, s);
		}
		catch (SQLException e) {
		}
	}

	/**
	 * Falls back to the original exception when the logger is null or its sqlException method
	 * fails.
	 */
	static SQLException GetSqlException(Object spyLogger, SQLException e) {
		try {
			return (SQLException) call(spyLogger, "sqlException", Throwable.class, e);
		}
		catch (SQLException e2) {
			return e;
		}
	}

	static Connection GetSpyConnection(Connection conn, Object spyLogger) throws SQLException {
		return (Connection) wrap("macromedia.jdbcspy.SpyConnection", Connection.class, conn,
				"macromedia.jdbcspy.SpyLogger", spyLogger);
	}

	static PooledConnection GetSpyPooledConnection(PooledConnection pc, Object spyLogger) throws SQLException {
		return (PooledConnection) wrap("macromedia.jdbcspy.SpyPooledConnection", PooledConnection.class, pc,
				"macromedia.jdbcspy.SpyLoggerForDataSource", spyLogger);
	}

	/**
	 * The spy constructor is looked up by the exact interface type and the logger class loaded by
	 * name; any reflection failure becomes an SQLException carrying its text.
	 */
	private static Object wrap(String spyClass, Class type, Object real, String loggerClass, Object spyLogger)
			throws SQLException {
		try {
			return Class.forName(spyClass).getConstructor(new Class[] {type, Class.forName(loggerClass)})
					.newInstance(new Object[] {real, spyLogger});
		}
		catch (Exception e) {
			throw new SQLException(e.toString());
		}
	}

	/**
	 * Unwraps InvocationTargetException so that an SQLException thrown by the spy reaches the
	 * caller unchanged; any other cause, or a lookup failure, is turned into an SQLException.
	 */
	private static Object call(Object target, String method, Class type, Object arg) throws SQLException {
		try {
			return target.getClass().getMethod(method, new Class[] {type}).invoke(target, new Object[] {arg});
		}
		catch (InvocationTargetException e) {
			if (e.getCause() instanceof SQLException)
				throw (SQLException) e.getCause();
			throw new SQLException(e.getCause().toString());
		}
		catch (Exception e) {
			throw new SQLException(e.toString());
		}
	}
}
