/*
 * For this project's tests: an Apache Derby network server on 127.0.0.1, with authentication
 * (user app, password secret) and a new database, and the DRDA proxy before it. A JVM has one
 * Derby engine, which reads its home when it boots: the engine is stopped before and after, so
 * that each start boots it in the home given.
 */
package stubs.db2;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;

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
		DriverManager.getConnection("jdbc:derby:" + database + ";create=true", "app", "secret").close();
		proxy = new DB2Proxy(0, port);
		new Thread(proxy).start();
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
