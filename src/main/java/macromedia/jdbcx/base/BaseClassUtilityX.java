/*
 * Ties a data source to its driver by root name: macromedia.jdbcx.sqlserver.SQLServerDataSource
 * (or a class derived from it) gives SQLServer, whose connection class is
 * macromedia.jdbc.sqlserver.SQLServerConnection.
 */
package macromedia.jdbcx.base;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;

final class BaseClassUtilityX {

	static String getRootName(BaseDataSource ds) {
		Class c = ds.getClass();
		while (!c.getName().startsWith("macromedia.jdbcx.") && c.getSuperclass() != null)
			c = c.getSuperclass();
		return BaseClassUtility.getRootName(c.getName(), "DataSource");
	}

	/** A new, unopened driver connection; callers declare no SQLException, so failures are unchecked. */
	static BaseConnection getConnection(BaseDataSource ds) {
		String rootName = getRootName(ds);
		try {
			return (BaseConnection) Class.forName("macromedia.jdbc." + rootName.toLowerCase() + "."
					+ rootName + "Connection").newInstance();
		}
		catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
