/*
 * Starts the spy (macromedia.jdbcspy) for a URL that carries SpyAttributes, by reflection so that
 * the base needs no spy classes to compile or run. The real driver is connected with the
 * SpyAttributes pair removed from the URL; without it BaseDriver.connect would come back here.
 * Without the spy classes the real connection is returned unwrapped.
 */
package macromedia.jdbc.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public final class BaseSpyIndirection {

	public static Connection getSpyConnection(BaseDriver driver, String spyAttributes, String url,
			Properties info) throws SQLException {
		Properties options = BaseConnection.makeSpyProperties(spyAttributes);
		Connection connection = driver.connect(removeSpyAttributes(url), info);
		if (connection == null)
			return null;

		Class loggerClass;
		try {
			loggerClass = Class.forName("macromedia.jdbcspy.SpyLoggerForDriver");
		}
		catch (ClassNotFoundException e) {
			return connection;
		}
		try {
			Constructor loggerConstructor = loggerClass.getDeclaredConstructor(new Class[0]);
			loggerConstructor.setAccessible(true);
			Object logger = loggerConstructor.newInstance(new Object[0]);
			Method setOptions = findMethod(loggerClass, "setOptions");
			setOptions.setAccessible(true);
			setOptions.invoke(logger, new Object[] {options});
			Class spyLoggerClass = Class.forName("macromedia.jdbcspy.SpyLogger");
			Constructor spyConstructor = Class.forName("macromedia.jdbcspy.SpyConnection")
					.getDeclaredConstructor(new Class[] {Connection.class, spyLoggerClass});
			spyConstructor.setAccessible(true);
			return (Connection) spyConstructor.newInstance(new Object[] {connection, logger});
		}
		catch (Exception e) {
			try { connection.close(); } catch (SQLException e2) {}
			Throwable t = (e instanceof InvocationTargetException) ? e.getCause() : e;
			throw driver.exceptions.getException(t instanceof Exception ? (Exception) t : e);
		}
	}

	/** setOptions(Properties) may be declared by a superclass of the logger. */
	private static Method findMethod(Class c, String name) throws NoSuchMethodException {
		for (; c != null; c = c.getSuperclass())
			try {
				return c.getDeclaredMethod(name, new Class[] {Properties.class});
			}
			catch (NoSuchMethodException e) {}
		throw new NoSuchMethodException(name);
	}

	private static String removeSpyAttributes(String url) {
		int start = url.indexOf(';');
		if (start == -1)
			return url;
		ArrayList parts = BaseURLParser.split(url.substring(start + 1));
		StringBuffer sb = new StringBuffer(url.substring(0, start));
		for (int i = 0; i < parts.size(); i++) {
			String part = (String) parts.get(i);
			int eq = part.indexOf('=');
			if (eq == -1 || !part.substring(0, eq).trim().equalsIgnoreCase("SpyAttributes"))
				sb.append(';').append(part);
		}
		return sb.toString();
	}
}
