/*
 * Covers three foundation pieces without any connection. URL parsing fills connection properties,
 * message lookup substitutes arguments, and BaseExceptions builds SQLExceptions with states,
 * codes, subtypes and chained causes.
 */
package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import org.junit.jupiter.api.Test;

class BaseFoundationsTest {

	@Test
	void parserAcceptsItsOwnUrlFormsOnly() {
		BaseURLParser parser = new BaseURLParser();
		assertTrue(parser.parse("SQLServer", "jdbc:macromedia_direct:sqlserver://db1:1433;databaseName=x", null));
		assertTrue(parser.parse("SQLServer", "jdbc:macromedia_direct:SQLServer:;user=u", null));
		// Each rejected URL breaks one rule: a wrong subprotocol, another scheme, missing slashes,
		// an empty host, a non-numeric port, an option without a value, an unclosed parenthesis,
		// or null.
		String[] bad = {"jdbc:macromedia_direct:oracle://db1:1521", "jdbc:odbc:x",
				"jdbc:macromedia_direct:sqlserver:db1", "jdbc:macromedia_direct:sqlserver://:1433",
				"jdbc:macromedia_direct:sqlserver://db1:port", "jdbc:macromedia_direct:sqlserver://db1;user",
				"jdbc:macromedia_direct:sqlserver://db1;a=(b;c", null};
		for (int i = 0; i < bad.length; i++)
			assertFalse(parser.parse("SQLServer", bad[i], null), bad[i]);
	}

	@Test
	void parserFillsServerPortAndValues() {
		BaseConnectionProperties props = new BaseConnectionProperties();
		// Parenthesised values keep their inner semicolons and lose the parentheses, so a list of
		// options can sit inside one property.
		assertTrue(new BaseURLParser().parse("SQLServer",
				"jdbc:macromedia_direct:sqlserver://db1:1433;user=sa;SpyAttributes=(log=x;t=1);initializationString=(set a;set b)",
				props));
		assertEquals("db1", props.get("serverName"));
		assertEquals("1433", props.get("portNumber"));
		assertEquals("sa", props.get("user"));
		assertEquals("log=x;t=1", props.get("SpyAttributes"));
		assertEquals("set a;set b", props.get("initializationString"));

		BaseConnectionProperties untouched = new BaseConnectionProperties();
		// A rejected URL stores nothing, not even the server name that precedes the faulty option.
		assertFalse(new BaseURLParser().parse("SQLServer", "jdbc:macromedia_direct:sqlserver://db1;user", untouched));
		assertNull(untouched.get("serverName"));
	}

	@Test
	void messagesAndExceptions() throws SQLException {
		BaseMessages messages = new BaseMessages("Base");
		// Message 6036 takes its three arguments in order: offset, line, column.
		assertEquals("Syntax error at offset 4 (line 1, column 5).",
				messages.getMessage(6036, new String[] {"4", "1", "5"}, false));
		assertTrue(messages.getMessage(-204, null, true).indexOf("-204") != -1);

		BaseExceptions exceptions = new BaseExceptions("SQLServer");
		SQLException e = exceptions.getException(-204, null, "42704", -204);
		assertEquals("42704", e.getSQLState());
		assertEquals(-204, e.getErrorCode());
		// Code 6003 produces a SQLFeatureNotSupportedException whose message names the method
		// passed as argument.
		e = exceptions.getException(6003, new String[] {"Connection.createBlob"});
		assertTrue(e instanceof SQLFeatureNotSupportedException);
		assertTrue(e.getMessage().indexOf("Connection.createBlob") != -1);

		SQLException timeout = new SQLException("SOCKETTIMEOUT");
		// A SQLException passed in is returned as it is, not wrapped.
		assertSame(timeout, exceptions.getException((Exception) timeout));
		e = exceptions.getException(timeout, 6038, "TMPDIR");
		assertEquals("TMPDIR", e.getSQLState());
		// Wrapping with a code and a state chains the original as the next exception.
		assertSame(timeout, e.getNextException());
	}
}
