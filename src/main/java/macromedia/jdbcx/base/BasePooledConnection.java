/*
 * A pooled connection over one open driver connection. getConnection hands out a logical handle
 * (a proxy for the driver connection's interfaces); closing the handle resets the physical
 * connection instead of closing it and tells the listeners, so the pool can hand it out again.
 * A handle is closed by the next getConnection as well, then without an event. Errors with an
 * 08 SQLSTATE are reported to the listeners as fatal. Only close closes the physical connection.
 */
package macromedia.jdbcx.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;

public class BasePooledConnection implements PooledConnection,
	com.ellefen.jdbc.extensions.ExtEmbeddedConnection,
	com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection {

	protected BaseConnection physical;
	private BaseExceptions exceptions;
	private Handle handle;
	private Vector listeners = new Vector();

	public BasePooledConnection(BaseConnection physical) {
		this.physical = physical;
		exceptions = physical.getExceptions();
	}

	public synchronized Connection getConnection() throws SQLException {
		if (physical == null)
			throw exceptions.getException(6009);
		if (handle != null)
			handle.closed = true;
		handle = new Handle();
		LinkedHashSet interfaces = new LinkedHashSet();
		for (Class c = physical.getClass(); c != null; c = c.getSuperclass())
			interfaces.addAll(Arrays.asList(c.getInterfaces()));
		return (Connection) Proxy.newProxyInstance(physical.getClass().getClassLoader(),
				(Class[]) interfaces.toArray(new Class[0]), handle);
	}

	public synchronized void close() throws SQLException {
		if (handle != null)
			handle.closed = true;
		try {
			if (physical != null)
				closePhysical();
		}
		finally {
			physical = null;
		}
	}

	protected void closePhysical() throws SQLException {
		physical.close();
	}

	/** Brings the physical connection back to its initial state when a handle closes. */
	protected void resetPhysical() throws SQLException {
		physical.reset();
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.addElement(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		listeners.removeElement(listener);
	}

	public void addStatementEventListener(StatementEventListener listener) {
	}

	public void removeStatementEventListener(StatementEventListener listener) {
	}

	public boolean unlock(String unlockCode) throws SQLException {
		return physical.unlock(unlockCode);
	}

	private void fire(SQLException e) {
		ConnectionEvent event = new ConnectionEvent(this, e);
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++) {
			if (e == null)
				((ConnectionEventListener) l[i]).connectionClosed(event);
			else
				((ConnectionEventListener) l[i]).connectionErrorOccurred(event);
		}
	}

	private class Handle implements InvocationHandler {
		boolean closed;

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			// equals, hashCode and toString are the handle's own
			if (m.getDeclaringClass() == Object.class)
				return name.equals("equals") ? Boolean.valueOf(proxy == args[0]) : m.invoke(this, args);
			BaseConnection conn;
			synchronized (BasePooledConnection.this) {
				if (name.equals("isClosed") && (closed || physical == null))
					return Boolean.TRUE;
				if (name.equals("close")) {
					if (!closed) {
						closed = true;
						try {
							resetPhysical();
						}
						catch (SQLException e) {
							fire(e);
							throw e;
						}
						fire(null);
					}
					return null;
				}
				if (closed || physical == null)
					throw exceptions.getException(6009);
				conn = physical;
			}
			// The handle wraps the driver connection, so unwrap gives it out.
			if (name.equals("unwrap") && ((Class) args[0]).isInstance(conn))
				return conn;
			if (name.equals("isWrapperFor") && ((Class) args[0]).isInstance(conn))
				return Boolean.TRUE;
			try {
				return m.invoke(conn, args);
			}
			catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				if (t instanceof SQLException && ((SQLException) t).getSQLState() != null
						&& ((SQLException) t).getSQLState().startsWith("08"))
					fire((SQLException) t);
				throw t;
			}
		}
	}
}
