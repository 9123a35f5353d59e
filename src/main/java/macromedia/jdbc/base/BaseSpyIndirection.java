/*
 * Starts the spy (macromedia.jdbcspy) for a URL that carries SpyAttributes, by reflection so that
 * the base needs no spy classes to compile or run. The real driver is connected with the
 * SpyAttributes pair removed from the URL; without it BaseDriver.connect would come back here.
 * Without the spy classes the real connection is returned unwrapped.
 */
package macromedia.jdbc.base;

import java.lang.reflect.InvocationTargetException;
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
			Object logger = loggerClass.getConstructor(new Class[0]).newInstance(new Object[0]);
			loggerClass.getMethod("setOptions", new Class[] {Properties.class}).invoke(logger, new Object[] {options});
			return (Connection) Class.forName("macromedia.jdbcspy.SpyConnection")
					.getConstructor(new Class[] {Connection.class, Class.forName("macromedia.jdbcspy.SpyLogger")})
					.newInstance(new Object[] {connection, logger});
		}
		catch (Exception e) {
			try { connection.close(); } catch (SQLException e2) {}
			Throwable t = (e instanceof InvocationTargetException) ? e.getCause() : e;
			throw driver.exceptions.getException(t instanceof Exception ? (Exception) t : e);
		}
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
