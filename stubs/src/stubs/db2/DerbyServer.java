/*
 * For this project's tests: an Apache Derby network server on 127.0.0.1, with authentication
 * (user app, password secret) and a new database, and the DRDA proxy before it. A JVM has one
 * Derby engine, which reads its home when it boots: the engine is stopped before and after, so
 * that each start boots it in the home given. A new database gets the DB2 catalog views that the
 * driver's metadata reads (as SYSCAT, which the proxy maps to DB2CAT) over Derby's SYS tables.
 * Run by hand (java stubs.db2.DerbyServer DATABASE, with derby.system.home set) it only creates
 * the database and its views.
 */
package stubs.db2;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;

public class DerbyServer
{
	private final NetworkServerControl derby;
	private final DB2Proxy proxy;

	public DerbyServer(Path home, String database) throws Exception
	{
		System.setProperty("derby.system.home", home.toString());
		stopEngine();
		System.setProperty("derby.connection.requireAuthentication", "true");
		System.setProperty("derby.authentication.provider", "BUILTIN");
		System.setProperty("derby.user.app", "secret");
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		derby = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port, "app", "secret");
		derby.start(null);
		for (int i = 0; ; i++)
		{
			try
			{
				derby.ping();
				break;
			}
			catch (Exception e)
			{
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
		create(database);
		proxy = new DB2Proxy(0, port);
		new Thread(proxy).start();
	}

	/** Creates the database, and the catalog views when it is new. */
	public static void create(String database) throws SQLException
	{
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + database + ";create=true", "app", "secret"))
		{
			if (c.getWarnings() != null)	// 01J01: the database exists
				return;
			Statement st = c.createStatement();
			String names = " from sys.systables t join sys.sysschemas s on t.schemaid = s.schemaid";
			st.executeUpdate("create view db2cat.tables (tabschema, tabname, type, remarks) as select s.schemaname,"
				+ " t.tablename, case t.tabletype when 'S' then 'T' else t.tabletype end, cast(null as varchar(254))" + names);
			st.executeUpdate("create view db2cat.tabauth (tabschema, tabname, grantee, selectauth) as select s.schemaname,"
				+ " t.tablename, s.authorizationid, 'G'" + names);
			st.executeUpdate("create view db2cat.procedures (procschema, procname, remarks, result_sets) as select"
				+ " s.schemaname, a.alias, cast(null as varchar(254)), 0 from sys.sysaliases a join sys.sysschemas s"
				+ " on a.schemaid = s.schemaid where a.aliastype = 'P'");
		}
	}

	public static void main(String[] args) throws SQLException
	{
		create(args[0]);
		stopEngine();
	}

	/** The port of the proxy. */
	public int getPort()
	{
		return proxy.getPort();
	}

	public void close() throws Exception
	{
		proxy.close();
		derby.shutdown();
		stopEngine();
	}

	private static void stopEngine()
	{
		try
		{
			DriverManager.getConnection("jdbc:derby:;shutdown=true", "app", "secret");
		}
		catch (SQLException e)
		{
			// XJ015: the engine has stopped (or was not running)
		}
	}
}
