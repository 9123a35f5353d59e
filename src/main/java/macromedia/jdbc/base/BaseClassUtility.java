/*
 * Static helpers that tie a driver's classes together by its root name, the class name without
 * package and role suffix (SQLServerDriver and SQLServerConnection both give SQLServer).
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public final class BaseClassUtility {

	public static String getRootName(BaseDriver driver) {
		return getRootName(driver.getClass().getName(), "Driver");
	}

	public static String getRootName(BaseConnection connection) {
		return getRootName(connection.getClass().getName(), "Connection");
	}

	/**
	 * Strips the package, any "@hash" that toString adds, and the suffix from a class name, e.g.
	 * getRootName("macromedia.jdbcx.sqlserver.SQLServerImplXAResource@1b6d3586", "ImplXAResource").
	 */
	public static String getRootName(String className, String suffix) {
		int end = className.indexOf('@');
		String name = className.substring(className.lastIndexOf('.', end == -1 ? className.length() : end) + 1,
				end == -1 ? className.length() : end);
		return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
	}

	/** All drivers share the same URL syntax. */
	public static BaseURLParser getURLParser(String rootName) {
		return new BaseURLParser();
	}

	/** Returns a new, unopened macromedia.jdbc.<root>.<Root>Connection for the driver. */
	public static BaseConnection getConnection(BaseDriver driver) throws SQLException {
		String rootName = getRootName(driver);
		try {
			return (BaseConnection) Class.forName("macromedia.jdbc." + rootName.toLowerCase() + "." +
					rootName + "Connection").newInstance();
		}
		catch (Exception e) {
			throw new BaseExceptions(rootName).getException(6023, new String[] {e.toString()}, "08001");
		}
	}

	/** The options that a J2EE CTS run must not see are shown unless the driver is a branded one. */
	public static boolean exposeCtsIncompatibleOptions() {
		return !isBrandedSunDriver();
	}

	/** No driver in this product is branded. */
	public static boolean isBrandedSunDriver() {
		return false;
	}
}
