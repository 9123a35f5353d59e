/*
 * Drives the spy's two driver entry points through DriverManager against an SQL Server started
 * once for the class: a jdbc:spy:{...} URL, and a SpyAttributes entry on a plain URL. The shared
 * session opens a connection, makes one metadata call and the refused createStatement, then reads
 * the log the URL or attributes named. It checks that those calls appear in order and no password
 * does. Further tests cover a URL without braces, a refused login, and ExtLogControl turning
 * logging off and on.
 */
package macromedia.jdbcspy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.extensions.ExtLogControl;
import stubs.sqlserver.SQLServerStandIn;

/** The two driver starts of the spy, against the SQL Server driver and its stand-in: each logs a session to the log its attributes name. */
class SpyDriverTest {

	private static SQLServerStandIn server;
	private static String url;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		server = SQLServerStandIn.start(0, "sa", "secret");
		// This is the plain driver URL; the tests either wrap it in jdbc:spy:{...} or append
		// SpyAttributes to it.
		url = "jdbc:macromedia_direct:sqlserver://127.0.0.1:" + server.getPort() + ";databaseName=shop";
		// H2 must be registered before SpyDriver: the stand-in opens H2 through DriverManager while
		// the synchronized SpyDriver.connect waits for the login.
		DriverManager.getDrivers();
		// Loading each class runs its static initializer, which is where a JDBC driver registers
		// with DriverManager; this runs after the getDrivers call, as the note above requires.
		Class.forName("macromedia.jdbc.sqlserver.SQLServerDriver");
		Class.forName("macromedia.jdbcspy.SpyDriver");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Connect, one metadata call, the refused createStatement, close; returns the log written. */
	private static String session(String connectUrl, Path log) throws Exception {
		Properties info = new Properties();
		info.setProperty("user", "sa");
		info.setProperty("password", "secret");
		try (Connection c = DriverManager.getConnection(connectUrl, info)) {
			assertTrue(c instanceof SpyConnection, c.getClass().getName());
			assertNotNull(c.getMetaData().getDriverName());
			assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
		}
		String text = Files.readString(log);
		int at = 0;
		// The offset moves past each match, so these calls must be logged in this order.
		for (String expected : new String[] {".getMetaData()", "OK (DatabaseMetaData[", ".getDriverName()", "OK (",
				".createStatement()", "***java.sql.SQLException", ".close()", "OK"}) {
			int next = text.indexOf(expected, at);
			assertTrue(next >= 0, "'" + expected + "' missing after offset " + at + " in:\n" + text);
			at = next + expected.length();
		}
		assertFalse(text.contains("secret"), text);
		return text;
	}

	@Test
	void spyUrlStartsTheSpy() throws Exception {
		Path log = dir.resolve("spy.log");
		String text = session("jdbc:spy:{" + url + "};log=" + log, log);
		// The spy's log opens with the connect call and the full spy URL, braces included.
		assertTrue(text.strip().startsWith("Driver.connect(String url, Properties info)" + System.lineSeparator() + "url = jdbc:spy:{"), text);
		assertTrue(text.contains("Connection accepted by class macromedia.jdbc.sqlserver.SQLServerConnection"), text);

		// without braces the URL names no log: its connect and the exception go to the log in use
		Path named = dir.resolve("named.log");
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:spy:" + url + ";log=" + named, "sa", "secret"));
		text = Files.readString(log);
		assertTrue(text.contains("url = jdbc:spy:jdbc:macromedia_direct:sqlserver:"), text);
		assertTrue(text.contains("***" + e + "***"), text);
		assertTrue(e.getMessage().startsWith("SpyDriver: url syntax must be"), e.getMessage());
		// The option from the refused URL is not acted on: no file appears at that path.
		assertFalse(Files.exists(named));
	}

	@Test
	void refusedLoginReachesTheCallerAndTheUrlPasswordIsHidden() throws Exception {
		Path log = dir.resolve("refused.log");
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:spy:{" + url + ";user=sa;password=wrong};log=" + log));
		// The login failure must reach the caller as the driver's own SQLException;
		// DriverManager's No suitable driver message would mean that no driver accepted the URL
		// and the cause was lost.
		assertFalse(e.getMessage().startsWith("No suitable driver"), e.getMessage());
		String text = Files.readString(log);
		assertTrue(text.contains("url = jdbc:spy:{"), text);
		// The password written inside the braces must not appear in the logged URL.
		assertFalse(text.contains("wrong"), text);
	}

	@Test
	void logControlStopsAndResumesTheLog() throws Exception {
		Path log = dir.resolve("control.log");
		try (Connection c = DriverManager.getConnection("jdbc:spy:{" + url + "};log=" + log, "sa", "secret")) {
			ExtLogControl control = (ExtLogControl) c;
			// While logging is off, getAutoCommit still runs but must leave no line in the log.
			control.setEnableLogging(false);
			c.getAutoCommit();
			control.setEnableLogging(true);
			assertTrue(control.getEnableLogging());
			c.getCatalog();
		}
		String text = Files.readString(log);
		assertFalse(text.contains(".getAutoCommit()"), text);
		assertTrue(text.contains(".getCatalog()"), text);
	}

	@Test
	void spyAttributesStartTheSpyAndAreStripped() throws Exception {
		Path log = dir.resolve("attributes.log");
		// The spy is started here only by the SpyAttributes entry on a plain driver URL; session
		// then checks the log that entry names.
		session(url + ";SpyAttributes=(log=" + log + ";logSingleRead=true)", log);
	}
}
