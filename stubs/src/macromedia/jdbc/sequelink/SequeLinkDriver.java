/*
 * A stand-in for this project's tests, not the SequeLink driver: that driver belongs to a separate
 * product that cannot be had here, and no SequeLink server exists. It has only what MacromediaDriver
 * calls and java.sql.Driver requires. It accepts jdbc:sequelink://host:port;databaseName=NAME
 * [;user=U;password=P] (host and port are not contacted) and hands the connection to the embedded H2
 * database jdbc:h2:mem:NAME, as a com.merant.SlExtensionInterface whose setOemId (and
 * setApplicationId) refuses every id, as the server's licence check would here.
 */
package macromedia.jdbc.sequelink;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import com.merant.SlExtensionInterface;

public class SequeLinkDriver implements Driver {

    public boolean acceptsURL(String url) {
        return url.startsWith("jdbc:sequelink:");
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Properties p = new Properties();
        if (info != null)
            p.putAll(info);
        String[] parts = url.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0)
                p.setProperty(parts[i].substring(0, eq).toLowerCase(), parts[i].substring(eq + 1));
        }
        String name = p.getProperty("databasename");
        if (name == null)
            throw new SQLException("No databaseName in the URL.", "08001");
        Properties h2 = new Properties();
        h2.setProperty("user", p.getProperty("user", ""));
        h2.setProperty("password", p.getProperty("password", ""));
        Connection h2Conn = DriverManager.getConnection("jdbc:h2:mem:" + name, h2);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { Connection.class, SlExtensionInterface.class }, (proxy, method, args) -> {
                if (method.getDeclaringClass() == SlExtensionInterface.class)
                    throw new SQLException("The server refused the id " + args[0] + ": no licence for it here.", "08004");
                try {
                    return method.invoke(h2Conn, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[] { new DriverPropertyInfo("databaseName", null),
            new DriverPropertyInfo("user", null), new DriverPropertyInfo("password", null) };
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
