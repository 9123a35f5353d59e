/*
 * Checks protocol tracing switched on by ddtdbg URL options, using a SQL Server and a Sybase
 * server from the stubs, each started in its test and closed in finally. The first test checks
 * that a trace file is written only when tracing is enabled, and that it logs sent and received
 * traffic in hex and text. The second checks that a Sybase login trace masks the user name and
 * password field.
 */
package macromedia.jdbcsnoop;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.sqlserver.SQLServerStandIn;
import stubs.sybase.SybaseStandIn;

/** Wire tracing of a SQL Server connection to the TDS stand-in, switched on in the URL. */
class SnoopSocketTest {

	@Test
	void tracesLoginToFileOnlyWhenEnabled(@TempDir Path dir) throws Exception {
		SQLServerStandIn server = SQLServerStandIn.start(0, "sa", "secret");
		try {
			Class.forName("macromedia.jdbc.sqlserver.SQLServerDriver");
			String url = "jdbc:macromedia_direct:sqlserver://127.0.0.1:" + server.getPort() + ";user=sa;password=secret";
			File on = dir.resolve("on.txt").toFile();
			File off = dir.resolve("off.txt").toFile();

			try (Connection c = DriverManager.getConnection(url
					+ ";ddtdbg.ProtocolTraceEnable=true;ddtdbg.ProtocolTraceFile=" + on)) {
				assertNotNull(c.getCatalog());
			}
			// ISO-8859-1 maps each byte to one character, so hex and text columns read back
			// unchanged.
			String trace = new String(Files.readAllBytes(on.toPath()), "ISO-8859-1");
			// The login is sent before any reply, so the first Sent must come before the first
			// Received.
			assertTrue(trace.contains("Sent ") && trace.contains("Received "), trace);
			assertTrue(trace.indexOf("Sent ") < trace.indexOf("Received "), trace);
			assertTrue(trace.contains(" 73 00 61 00 ") && trace.contains("s.a."), trace);  // user name, UCS-2
			assertTrue(trace.contains(" closed "), trace);

			// Naming a trace file without the enable flag must not create the file.
			DriverManager.getConnection(url + ";ddtdbg.ProtocolTraceFile=" + off).close();
			assertFalse(off.exists());
		} finally {
			server.close();
		}
	}

	@Test
	void sybaseTraceOmitsExactlyUserNameAndPassword(@TempDir Path dir) throws Exception {
		// The password is long enough that its tail, xyz12, would show in the trace if any of the
		// field leaked.
		String password = "abcdefghijklmnopqrstuvwxyz12";
		SybaseStandIn server = SybaseStandIn.start(0, "sa", password);
		try {
			Class.forName("macromedia.jdbc.sybase.SybaseDriver");
			File on = dir.resolve("sybase.txt").toFile();
			DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort() + ";user=sa;password="
					+ password + ";ddtdbg.ProtocolTraceEnable=true;ddtdbg.ProtocolTraceFile=" + on).close();
			String trace = new String(Files.readAllBytes(on.toPath()), "ISO-8859-1");
			assertFalse(trace.contains("xyz12"), trace);
			// the username starts after the 8-byte header and 31 bytes of host name; 62 bytes on, the client address
			assertTrue(trace.matches("(?s).*\\n0020  00 00 00 00 00 00 00  [ ]+\\.+\\n +\\[User Name & Password Omitted Here\\]\\n0065  .*"), trace);
		} finally {
			server.close();
		}
	}
}
