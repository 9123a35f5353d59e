package macromedia.jdbcx.db2;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.DataSourceJobs;
import stubs.db2.DB2Proxy;

/** DB2DataSource against Apache Derby's network server behind the DRDA proxy, as an application server uses it. */
class DB2DataSourceTest {

	@TempDir
	static java.nio.file.Path home;
	private static NetworkServerControl derby;
	private static DB2Proxy proxy;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("derby.system.home", home.toString());
		System.setProperty("derby.connection.requireAuthentication", "true");
		System.setProperty("derby.authentication.provider", "BUILTIN");
		System.setProperty("derby.user.app", "secret");
		int derbyPort;
		try (ServerSocket s = new ServerSocket(0)) {
			derbyPort = s.getLocalPort();
		}
		derby = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), derbyPort, "app", "secret");
		derby.start(null);
		for (int i = 0; ; i++) {
			try {
				derby.ping();
				break;
			} catch (Exception e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
		DriverManager.getConnection("jdbc:derby:XADB;create=true", "app", "secret").close();
		proxy = new DB2Proxy(0, derbyPort);
		new Thread(proxy).start();
	}

	@AfterAll
	static void stop() throws Exception {
		proxy.close();
		derby.shutdown();
	}

	private static DB2DataSource dataSource() {
		DB2DataSource ds = new DB2DataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(proxy.getPort());
		ds.setDatabaseName("xadb");
		ds.setUser("app");
		ds.setPassword("secret");
		return ds;
	}

	@Test
	void dataSourceGivesAConnection() throws Exception {
		try (Connection c = dataSource().getConnection()) {
			assertEquals("XADB", c.getCatalog());
			assertEquals(42, DataSourceJobs.firstRow((BaseConnection) c, "values 6 * 7").getInt(1));
		}
	}

	@Test
	void referenceComesBackAsAnEqualDataSource() throws Exception {
		DB2DataSource ds = dataSource();
		ds.setWithHoldCursors(false);
		DataSourceJobs.referenceComesBackAsAnEqualDataSource(ds, new DB2DataSourceFactory());
	}

	@Test
	void pooledConnectionHandsOutLogicalConnections() throws Exception {
		DataSourceJobs.pooledConnectionHandsOutLogicalConnections(dataSource().getPooledConnection(), "XADB");
	}

	@Test
	void xaTransactionsCommitRollBackAndRecover() throws Exception {
		DataSourceJobs.xaTransactionsCommitRollBackAndRecover(dataSource().getXAConnection(),
				"create table booked (id integer)");
	}
}
