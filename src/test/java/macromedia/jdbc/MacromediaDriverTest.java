/*
 * Starts a local test server for SQL Server, Oracle, Informix, Sybase and DB2 (over Derby), then
 * checks that DriverManager refuses each jdbc:macromedia: URL with the no-licence message until
 * that database's static host-id setter is called. With the id set, the connection must come from
 * the database's own package, still refuse createStatement, and report the same property names as
 * the jdbc:macromedia_direct: URL. Every id is set back to "" in a finally block, because the
 * setters change static driver state that later loop entries and tests read.
 */
package macromedia.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.db2.DerbyServer;
import stubs.informix.InformixStandIn;
import stubs.oracle.OracleStandIn;
import stubs.sqlserver.SQLServerStandIn;
import stubs.sybase.SybaseStandIn;

/** The umbrella driver against the stand-ins, through DriverManager and jdbc:macromedia: / jdbc:sequelink: URLs. */
class MacromediaDriverTest {

	/**
	 * The expected message is read from the driver's own bundle, so the assertions follow its
	 * text.
	 */
	private static final String NO_LICENSE =
			ResourceBundle.getBundle("macromedia/jdbc/driver").getString("MacromediaDriver.NoLicense");
	private static SQLServerStandIn sqlserver;
	private static OracleStandIn oracle;
	private static InformixStandIn informix;
	private static SybaseStandIn sybase;
	@TempDir
	static Path home;
	private static DerbyServer db2;
	/** The URL of each database, with the setter of its host id. */
	private static Map<String, Consumer<String>> urls;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 is passed, and the URLs read the port each server reports through getPort.
		sqlserver = SQLServerStandIn.start(0, "sa", "secret");
		oracle = new OracleStandIn(0, "ORCL", "SCOTT/TIGER");
		oracle.start();
		informix = InformixStandIn.start(0, "informix", "secret");
		sybase = SybaseStandIn.start(0, "sa", "secret");
		db2 = new DerbyServer(home, "TESTDB");
		// Map.of fixes no iteration order, so the test must not depend on the order in which
		// databases are tried.
		urls = Map.of(
				"jdbc:macromedia:sqlserver://127.0.0.1:" + sqlserver.getPort() + ";user=sa;password=secret",
				MacromediaDriver::setSQLServerID,
				"jdbc:macromedia:oracle://127.0.0.1:" + oracle.getPort() + ";SID=ORCL;user=scott;password=tiger",
				MacromediaDriver::setOracleID,
				"jdbc:macromedia:informix://127.0.0.1:" + informix.getPort()
						+ ";informixServer=ol;databaseName=shop;user=informix;password=secret",
				MacromediaDriver::setInformixID,
				"jdbc:macromedia:sybase://127.0.0.1:" + sybase.getPort() + ";databaseName=shop;user=sa;password=secret",
				MacromediaDriver::setSybaseID,
				"jdbc:macromedia:db2://127.0.0.1:" + db2.getPort() + ";DatabaseName=testdb;user=app;password=secret",
				MacromediaDriver::setDB2ID);
		// Loads the driver class so that DriverManager can resolve both URL prefixes.
		Class.forName("macromedia.jdbc.MacromediaDriver");
	}

	@AfterAll
	static void stop() throws Exception {
		sqlserver.close();
		oracle.close();
		informix.close();
		sybase.close();
		db2.close();
	}

	private static String[] names(DriverPropertyInfo[] infos) {
		return Arrays.stream(infos).map(i -> i.name).toArray(String[]::new);
	}

	@Test
	void eachDatabaseReachesItsDriverLockedAndOnlyWithTheHostsId() throws Exception {
		for (Map.Entry<String, Consumer<String>> db : urls.entrySet()) {
			String url = db.getKey();
			String direct = url.replace("jdbc:macromedia:", "jdbc:macromedia_direct:");
			assertEquals(NO_LICENSE, assertThrows(UnsupportedOperationException.class,
					() -> DriverManager.getConnection(url)).getMessage(), url);
			db.getValue().accept("host-id");
			try (Connection c = DriverManager.getConnection(url)) {
				String root = url.split(":")[2];
				assertEquals("macromedia.jdbc." + root, c.getClass().getPackageName());
				// Error code 6050 shows that the connection is open but statements stay locked.
				assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
				// Property names are compared in order.
				assertArrayEquals(names(DriverManager.getDriver(direct).getPropertyInfo(direct, null)),
						names(DriverManager.getDriver(url).getPropertyInfo(url, null)), url);
			}
			finally {
				db.getValue().accept("");
			}
		}
	}

	@Test
	void sequeLinkUrlReachesTheStandInWhichRefusesTheId() throws Exception {
		// No server is started for this fixed port here.
		String url = "jdbc:sequelink:msaccess://127.0.0.1:19996;databaseName=access";
		assertEquals(NO_LICENSE, assertThrows(UnsupportedOperationException.class,
				() -> DriverManager.getConnection(url)).getMessage());
		MacromediaDriver.setSequeLinkID("host-id");
		try {
			// SQLState 08004 means the server rejected the connection, so the request got past the
			// licence check.
			assertEquals("08004", assertThrows(SQLException.class, () -> DriverManager.getConnection(url)).getSQLState());
		}
		finally {
			MacromediaDriver.setSequeLinkID("");
		}
	}
}
