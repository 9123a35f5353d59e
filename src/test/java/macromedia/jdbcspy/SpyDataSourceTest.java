/*
 * Checks that an Informix data source given spy attributes hands back a SpyConnection, and that
 * its calls are written in order to the log file the attributes name, with the password kept out.
 * The calls include the refused createStatement. The server is closed in the finally block before
 * the log is read, so the whole session is in the file when it is scanned.
 */
package macromedia.jdbcspy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbcx.informix.InformixDataSource;
import stubs.informix.InformixStandIn;

/** The third start of the spy: a data source's spy attributes, reached through BaseLog. */
class SpyDataSourceTest {

	@Test
	void spyAttributesOfADataSourceLogASession(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("ds.log");
		InformixStandIn server = InformixStandIn.start(0, "informix", "secret");
		try {
			InformixDataSource ds = new InformixDataSource();
			ds.setServerName("127.0.0.1");
			ds.setPortNumber(server.getPort());
			ds.setInformixServer("ol_test");
			ds.setDatabaseName("shop");
			// The attribute value is a parenthesized list; here it holds only log, set to the
			// temporary file.
			ds.setSpyAttributes("(log=" + log + ")");
			try (Connection c = ds.getConnection("informix", "secret")) {
				assertTrue(c instanceof SpyConnection, c.getClass().getName());
				assertNotNull(c.getMetaData().getDriverName());
				assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
			}
		}
		finally {
			server.close();
		}
		String text = Files.readString(log);
		int at = 0;
		for (String expected : new String[] {"DataSource.getConnection(String user, String password)",
				"user = informix", "OK (", ".getMetaData()", "OK (DatabaseMetaData[", ".getDriverName()", "OK (",
				".createStatement()", "***java.sql.SQLException", ".close()", "OK"}) {
			// Each fragment is searched from where the previous match ended, so the fragments must
			// appear in this order and not merely somewhere in the log.
			int next = text.indexOf(expected, at);
			assertTrue(next >= 0, "'" + expected + "' missing after offset " + at + " in:\n" + text);
			at = next + expected.length();
		}
		assertFalse(text.contains("secret"), text);
	}
}
