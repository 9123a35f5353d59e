/*
 * Runs the SQL Server driver end to end against a server that SQLServerStandIn.start brings up
 * once for the whole class and stop closes after the last test. The server answers in H2's SQL
 * dialect, so tests use create alias and system_range. start also loads the driver and builds the
 * base URL. Each test opens its own connections through DriverManager, either with connect() or
 * with connection options appended after ';'. Statements, calls, counts and metadata result sets
 * come from statically imported DriverJobs helpers. Everything a test creates stays on the shared
 * server, so each table and alias name belongs to one test.
 */
package macromedia.jdbc.sqlserver;

import static macromedia.jdbc.DriverJobs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import stubs.sqlserver.SQLServerStandIn;

/** The SQL Server driver against the TDS 7.1 stand-in, through DriverManager and the driver's own URL. */
class SQLServerDriverTest {

	/**
	 * Shared by every test; started in start and closed in stop, so all connections reach the same
	 * database.
	 */
	private static SQLServerStandIn server;
	/**
	 * The URL without options; tests append name=value pairs, each after a ';'.
	 */
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server take any free port, read back through getPort for the URL; sa and
		// secret are the credentials the tests log in with.
		server = SQLServerStandIn.start(0, "sa", "secret");
		url = "jdbc:macromedia_direct:sqlserver://127.0.0.1:" + server.getPort();
		// Loading the class lets the driver register with DriverManager, which is what lets
		// getConnection resolve the jdbc:macromedia_direct:sqlserver URLs.
		Class.forName("macromedia.jdbc.sqlserver.SQLServerDriver");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * Connection for tests that need no extra option; databaseName=shop makes shop the catalog, as
	 * connectsAndPrintsVersion and the metadata checks expect.
	 */
	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(url + ";user=sa;password=secret;databaseName=shop");
	}

	@Test
	void connectsAndPrintsVersion() throws Exception {
		try (Connection c = connect()) {
			assertEquals("shop", c.getCatalog());
			// The no-argument createStatement is refused on this connection with driver error
			// 6050; the tests get statements from the statement helper.
			assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
		}
		// The wrong password fails at login with server error 18456, SQLSTATE 28000 and the
		// server's own message text.
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url + ";user=sa;password=wrong"));
		assertEquals(18456, e.getErrorCode());
		assertEquals("28000", e.getSQLState());
		assertTrue(e.getMessage().contains("Login failed for user 'sa'"), e.getMessage());

		// printedByMain captures what the driver's main writes, which must begin with the version
		// line.
		String printed = printedByMain(SQLServerDriver::main);
		assertTrue(printed.startsWith("Driver version 3.5"), printed);
	}

	@Test
	void explicitTransactionModeRollbackOpensTheNextTransaction() throws Exception {
		try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;transactionMode=explicit");
				Connection other = connect()) {
			// The table is created while autocommit is still on, so the rollbacks below cannot
			// undo it.
			statement(c).execute("create table explicit_tx (id int)");
			c.setAutoCommit(false);
			statement(c).executeUpdate("insert into explicit_tx values (1)");
			c.rollback();
			statement(c).executeUpdate("insert into explicit_tx values (2)");
			c.rollback();
			// other uses the default options on its own session, so it sees only committed rows.
			assertEquals(0, count(other, "explicit_tx"));
		}
	}

	@Test
	void enableCancelTimeoutBoundsTheWaitForTheCancelReply() throws Exception {
		String cancelTimeout = url + ";user=sa;password=secret;enableCancelTimeout=true";
		try (Connection c = DriverManager.getConnection(cancelTimeout); Connection d = DriverManager.getConnection(cancelTimeout)) {
			Statement st = statement(c);
			// The alias maps the SQL function nap onto Thread.sleep, so select nap(ms) keeps the
			// server busy for that many milliseconds.
			st.execute("create alias nap for 'java.lang.Thread.sleep(long)'");
			st.setQueryTimeout(1);
			// The 1 s time-out fires while the server still has about 2 s of its 3 s sleep left.
			assertEquals("HYT00", assertThrows(SQLException.class, () -> st.executeQuery("select nap(3000)")).getSQLState());
			// the server is still asleep: the next query gives up waiting for the cancel reply after its 1 s
			Statement next = statement(c);
			next.setQueryTimeout(1);
			long start = System.currentTimeMillis();
			assertEquals("HYT00", assertThrows(SQLException.class, () -> next.executeQuery("select 7")).getSQLState());
			// The 1800 ms bound proves this query gave up after roughly its own 1 s, instead of
			// waiting out the remaining sleep of about 2 s.
			assertTrue(System.currentTimeMillis() - start < 1800);

			// once that wait has given up, a query without a time-out of its own waits for the server
			Statement other = statement(d);
			other.setQueryTimeout(1);
			assertEquals("HYT00", assertThrows(SQLException.class, () -> other.executeQuery("select nap(3200)")).getSQLState());
			other.setQueryTimeout(0);
			// With time-out 0 this query has no limit of its own, so it waits until the remaining
			// ~2.2 s of nap(3200) are over and then returns 9.
			ResultSet rs = other.executeQuery("select 9");
			assertTrue(rs.next());
			assertEquals(9, rs.getInt(1));
		}
	}

	@Test
	void aNullKeepsTheTypeOfItsColumn() throws Exception {
		String nulls = "select cast(null as datetime), cast(null as int)";
		try (Connection c = connect()) {
			ResultSet rs = statement(c).executeQuery(nulls);
			assertTrue(rs.next());
			// The value is null, but the conversion is judged by the column's datetime type, so
			// getInt fails with 6008; the null int column in column 2 gives 0 with wasNull true.
			assertEquals(6008, assertThrows(SQLException.class, () -> rs.getInt(1)).getErrorCode());
			assertEquals(0, rs.getInt(2));
			assertTrue(rs.wasNull());
		}
		// With convertNull=0 the same getInt on the null datetime gives 0 instead of failing.
		try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;convertNull=0")) {
			ResultSet rs = statement(c).executeQuery(nulls);
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	void packetSizeZeroAsksForTheServersOwnSize(@TempDir Path dir) throws Exception {
		File trace = dir.resolve("login.txt").toFile();
		// The protocol trace writes the bytes of the session to the temp file as hex rows headed
		// by their offset.
		try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;databaseName=shop;packetSize=0"
				+ ";ddtdbg.ProtocolTraceEnable=true;ddtdbg.ProtocolTraceFile=" + trace)) {
			// A query must still work after the server has chosen the packet size.
			assertEquals(3, count(c, "system_range(1, 3)"));
		}
		// the login's second line of bytes begins with its PacketSize field
		String wire = new String(Files.readAllBytes(trace.toPath()), "ISO-8859-1");
		// Offset 0010 is byte 16, the start of the second row; four zero bytes there are the
		// 32-bit value 0 that packetSize=0 sends.
		assertTrue(wire.substring(wire.indexOf("\n0010  ")).startsWith("\n0010  00 00 00 00 "), wire);
	}

	@Test
	void runsSql() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			// execute returns false for DDL because it yields an update count, not a result set.
			assertFalse(st.execute("create table item (id int primary key, name varchar(20), price decimal(10,2), added datetime)"));
			assertEquals(1, st.executeUpdate("insert into item values (1, 'pen', 1.50, '2024-01-02 03:04:05')"));
			assertEquals(1, st.executeUpdate("insert into item values (2, 'ink', 12.25, null)"));
			assertEquals(1, st.executeUpdate("insert into item values (3, 'pad', 0.99, null)"));

			ResultSet rs = st.executeQuery("select id, name, price, added from item order by id");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals("pen", rs.getString(2));
			assertEquals(new BigDecimal("1.50"), rs.getBigDecimal(3));
			assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getTimestamp(4));
			assertTrue(rs.next());
			// Column labels match without regard to case, so NAME finds the column name.
			assertEquals("ink", rs.getString("NAME"));
			assertNull(rs.getTimestamp(4));
			assertTrue(rs.wasNull());
			assertTrue(rs.next());
			assertFalse(rs.next());

			// Ids 2 and 3 have id > 1, so 2 rows change to price 2; deleting id 3 then leaves ids
			// 1 and 2.
			assertEquals(2, st.executeUpdate("update item set price = 2 where id > 1"));
			assertEquals(1, st.executeUpdate("delete from item where id = 3"));

			// The insert's count comes first, so execute returns false. getMoreResults then steps
			// to the select's rows (pen first), then to the delete's count, which is 1: only id 2
			// has price 2, while id 4 has 3. The end is marked by false with update count -1.
			assertFalse(st.execute("insert into item values (4, 'cap', 3, null); select name from item order by id; delete from item where price = 2"));
			assertEquals(1, st.getUpdateCount());
			assertTrue(st.getMoreResults());
			rs = st.getResultSet();
			assertTrue(rs.next());
			assertEquals("pen", rs.getString(1));
			assertFalse(st.getMoreResults());
			assertEquals(1, st.getUpdateCount());
			assertFalse(st.getMoreResults());
			assertEquals(-1, st.getUpdateCount());

			SQLException e = assertThrows(SQLException.class,
					() -> st.executeUpdate("insert into item values (1, 'dup', 0, null)"));
			assertEquals(2627, e.getErrorCode());
			assertEquals("23000", e.getSQLState());
			assertEquals(2, count(c, "item"));
		}
	}

	@Test
	void transactions() throws Exception {
		try (Connection c = connect(); Connection other = connect()) {
			statement(c).execute("create table account (id int primary key)");
			c.setAutoCommit(false);
			statement(c).executeUpdate("insert into account values (1)");
			// other is a separate session, so the uncommitted insert is not visible there.
			assertEquals(0, count(other, "account"));
			c.rollback();
			assertEquals(0, count(c, "account"));

			statement(c).executeUpdate("insert into account values (1)");
			Savepoint savepoint = c.setSavepoint("before2");
			statement(c).executeUpdate("insert into account values (2)");
			// Rolling back to the savepoint undoes only row 2; the commit keeps row 1, so other
			// counts 1.
			c.rollback(savepoint);
			c.commit();
			assertEquals(1, count(other, "account"));

			// With autocommit back on each statement commits at once, so row 3 makes other count
			// 2.
			c.setAutoCommit(true);
			statement(c).executeUpdate("insert into account values (3)");
			assertEquals(2, count(other, "account"));

			String[] names = {"READ UNCOMMITTED", "READ COMMITTED", "REPEATABLE READ", "SERIALIZABLE"};
			int[] levels = {Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
					Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE};
			// Each level set through JDBC is read back by its SQL name from the session's row, so
			// names and levels must stay in the same order.
			for (int i = 0; i < levels.length; i++) {
				c.setTransactionIsolation(levels[i]);
				ResultSet rs = statement(c).executeQuery(
						"select isolation_level from information_schema.sessions where session_id = session_id()");
				assertTrue(rs.next());
				assertEquals(names[i], rs.getString(1));
			}
		}
	}

	@Test
	void preparedStatementsRunAgainWithOtherValues() throws Exception {
		try (Connection c = connect()) {
			statement(c).execute("create table kinds (id int, amount decimal(10,2), label varchar(20), at datetime, data varbinary(10))");
			PreparedStatement insert = prepared(c, "insert into kinds values (?, ?, ?, ?, ?)");
			insert.setInt(1, 1);
			insert.setBigDecimal(2, new BigDecimal("12.34"));
			insert.setString(3, "first");
			insert.setTimestamp(4, Timestamp.valueOf("2024-05-06 07:08:09"));
			insert.setBytes(5, new byte[] {1, 2, 3});
			assertEquals(1, insert.executeUpdate());
			insert.setInt(1, 2);
			insert.setBigDecimal(2, new BigDecimal("-0.50"));
			insert.setString(3, "second");
			// Typed nulls for the timestamp and binary columns of row 2.
			insert.setNull(4, Types.TIMESTAMP);
			insert.setNull(5, Types.VARBINARY);
			assertEquals(1, insert.executeUpdate());
			// Only parameters 1 and 4 are set again; 2, 3 and 5 keep row 2's values (-0.50,
			// second, null).
			insert.setInt(1, 3);
			// 1899-12-31 lies before 1900-01-01, the day from which the SQL Server datetime format
			// counts, so this row checks a negative day count.
			insert.setTimestamp(4, Timestamp.valueOf("1899-12-31 12:00:00"));
			assertEquals(1, insert.executeUpdate());

			PreparedStatement select = prepared(c, "select amount, label, at, data from kinds where id = ?");
			select.setInt(1, 1);
			ResultSet rs = select.executeQuery();
			assertTrue(rs.next());
			assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(1));
			assertEquals("first", rs.getString(2));
			assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), rs.getTimestamp(3));
			assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(4));
			// Re-running with id 2 must return the nulls of row 2 and exactly one row.
			select.setInt(1, 2);
			rs = select.executeQuery();
			assertTrue(rs.next());
			assertEquals(new BigDecimal("-0.50"), rs.getBigDecimal(1));
			assertNull(rs.getTimestamp(3));
			assertNull(rs.getBytes(4));
			assertFalse(rs.next());
			select.setInt(1, 3);
			rs = select.executeQuery();
			assertTrue(rs.next());
			assertEquals(Timestamp.valueOf("1899-12-31 12:00:00"), rs.getTimestamp(3));
			select.close();
		}
	}

	/** The procedure of the H2 database: its answer is the return status, then the OUT values in order. */
	public static class Procedures {
		/**
		 * Element 0 is the status and element 1 the OUT value; for minimum 5 this gives status 1
		 * and 5 * 3 = 15.
		 */
		public static Integer[] orderCount(int minimum, Integer count) {
			return new Integer[] {minimum > 0 ? 1 : 0, minimum * 3};
		}

		/**
		 * Ignores its argument and returns capital omega, a character whose encoding on the way
		 * back decides what the caller sees.
		 */
		public static String[] labelOf(String label) {
			return new String[] {null, "\u03a9"};
		}

		/**
		 * For n = 8 and s = "xy" it answers XY8.
		 */
		public static String[] label(int n, String s, String label) {
			return new String[] {null, s.toUpperCase() + n};
		}

		/**
		 * Answers 2.50 whatever the id.
		 */
		public static BigDecimal[] priceOf(int id, BigDecimal price) {
			return new BigDecimal[] {BigDecimal.ZERO, new BigDecimal("2.50")};
		}

		/**
		 * A function with one int parameter, used by the metadata test to see how such a parameter
		 * is reported.
		 */
		public static int twice(int n) {
			return 2 * n;
		}
	}

	@Test
	void callsProcedureWithOutParameterAndReturnValue() throws Exception {
		try (Connection c = connect()) {
			statement(c).execute("create alias order_count for 'macromedia.jdbc.sqlserver.SQLServerDriverTest$Procedures.orderCount'");
			// The ? = form binds parameter 1 to the return status, so the procedure's own
			// parameters are 2 and 3.
			CallableStatement call = call(c, "{? = call order_count(?, ?)}");
			call.registerOutParameter(1, Types.INTEGER);
			call.setInt(2, 5);
			call.registerOutParameter(3, Types.INTEGER);
			call.execute();
			assertEquals(1, call.getInt(1));
			// For input 5 the status is 1, because the minimum is above zero, and the OUT value is
			// 15.
			assertEquals(15, call.getInt(3));

			statement(c).execute("create alias price_of for 'macromedia.jdbc.sqlserver.SQLServerDriverTest$Procedures.priceOf'");
			CallableStatement price = call(c, "{call price_of(?, ?)}");
			price.setInt(1, 1);
			// Scale 2 is given so the DECIMAL OUT value comes back as 2.50 with both decimals.
			price.registerOutParameter(2, Types.DECIMAL, 2);
			price.execute();
			assertEquals(new BigDecimal("2.50"), price.getBigDecimal(2));
		}
	}

	@Test
	void outputStringsComeAsReceiveStringParameterTypeSays() throws Exception {
		String[] received = new String[2];
		String[] types = {"nvarchar", "varchar"};
		for (int i = 0; i < 2; i++) {
			// One connection per option value: i = 0 asks for nvarchar OUT strings, i = 1 for
			// varchar.
			try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;receiveStringParameterType=" + types[i])) {
				// if not exists is needed because the alias is created once on each of the two
				// connections.
				statement(c).execute("create alias if not exists label_of for 'macromedia.jdbc.sqlserver.SQLServerDriverTest$Procedures.labelOf'");
				CallableStatement call = call(c, "{call label_of(?)}");
				call.registerOutParameter(1, Types.VARCHAR);
				call.execute();
				received[i] = call.getString(1);
			}
		}
		// a varchar goes in the connection's code page (1252), which has no omega
		assertArrayEquals(new String[] {"\u03a9", "?"}, received);

		// describe: sp_sproc_columns tells the type of each parameter
		try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;receiveStringParameterType=describe")) {
			statement(c).execute("create alias label for 'macromedia.jdbc.sqlserver.SQLServerDriverTest$Procedures.label'");
			// Parameters 1 and 2 are IN and 3 is OUT; from 8 and xy the OUT value is XY8.
			CallableStatement call = call(c, "{call label(?, ?, ?)}");
			call.setInt(1, 8);
			call.setString(2, "xy");
			call.registerOutParameter(3, Types.VARCHAR);
			call.execute();
			assertEquals("XY8", call.getString(3));
		}
	}

	@Test
	void statementTextGoesAsUnicodeWhileStringParametersFollowSendStringParametersAsUnicode() throws Exception {
		// sp_prepexec, then sp_cursoropen
		for (String selectMethod : new String[] {"direct", "cursor"}) {
			// With sendStringParametersAsUnicode=false the bound Cyrillic string goes in the code
			// page and returns as one ? per character, three in all. The N'' literal in the
			// statement text keeps its characters.
			try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;sendStringParametersAsUnicode=false;selectMethod=" + selectMethod)) {
				PreparedStatement select = prepared(c, "select N'\u0416\u0443\u043a', ?");
				select.setString(1, "\u0416\u0443\u043a");
				ResultSet rs = select.executeQuery();
				assertTrue(rs.next());
				assertEquals("\u0416\u0443\u043a", rs.getString(1));
				assertEquals("???", rs.getString(2));
			}
		}
	}

	@Test
	void batchesWithAndWithoutParameters() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.addBatch("create table batch (id int primary key, name varchar(10))");
			st.addBatch("insert into batch values (1, 'one')");
			// One count per batched statement, in order: 0 for the DDL and 1 for the insert.
			assertArrayEquals(new int[] {0, 1}, st.executeBatch());

			PreparedStatement insert = prepared(c, "insert into batch values (?, ?)");
			for (int i = 2; i <= 4; i++) {
				insert.setInt(1, i);
				insert.setString(2, "n" + i);
				insert.addBatch();
			}
			assertArrayEquals(new int[] {1, 1, 1}, insert.executeBatch());
			insert.setInt(1, 4);
			insert.setString(2, "dup");
			insert.addBatch();
			insert.setInt(1, 5);
			insert.setString(2, "five");
			insert.addBatch();
			// Id 4 already exists, so entry one fails (-3, Statement.EXECUTE_FAILED), yet id 5 is
			// still inserted; ids 1 to 5 make the count 5.
			BatchUpdateException e = assertThrows(BatchUpdateException.class, insert::executeBatch);
			assertArrayEquals(new int[] {-3, 1}, e.getUpdateCounts());
			assertEquals(5, count(c, "batch"));

			PreparedStatement select = prepared(c, "select name from batch where id = ?");
			select.setInt(1, 1);
			select.addBatch();
			// A batch holding a select is refused with BatchUpdateException; afterwards the
			// statement runs normally with its parameter still set to 1.
			assertThrows(BatchUpdateException.class, select::executeBatch);
			ResultSet rs = select.executeQuery();
			assertTrue(rs.next());
			assertEquals("one", rs.getString(1));
		}
	}

	@Test
	void longTextAndImageWrittenAndReadBack() throws Exception {
		try (Connection c = connect()) {
			statement(c).execute("create table doc (id int, body text, picture image)");
			char[] chars = new char[5000];
			Arrays.fill(chars, 'x');
			// 5000 x followed by end, 5003 characters in all.
			String text = new String(chars) + "end";
			byte[] bytes = new byte[9000];
			// Only the last of the 9000 bytes is non-zero, so a truncated or shifted read fails
			// the array comparison.
			bytes[8999] = 7;
			PreparedStatement insert = prepared(c, "insert into doc values (?, ?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, text);
			insert.setBytes(3, bytes);
			insert.executeUpdate();
			insert.setInt(1, 2);
			// The declared lengths, 5 characters and 1 byte, match the stream contents exactly.
			insert.setCharacterStream(2, new StringReader("short"), 5);
			insert.setBinaryStream(3, new ByteArrayInputStream(new byte[] {9}), 1);
			insert.executeUpdate();

			ResultSet rs = statement(c).executeQuery("select body, picture from doc order by id");
			assertTrue(rs.next());
			Clob clob = rs.getClob(1);
			assertEquals(text.length(), clob.length());
			// Clob positions start at 1: position 5003 - 3 = 5000 is the last x, so four
			// characters from there read xend.
			assertEquals("xend", clob.getSubString(text.length() - 3, 4));
			Blob blob = rs.getBlob(2);
			assertArrayEquals(bytes, blob.getBytes(1, (int) blob.length()));
			assertTrue(rs.next());
			assertEquals("short", rs.getString(1));
			assertArrayEquals(new byte[] {9}, rs.getBytes(2));

			// the fetched LOBs bound again store their content
			insert.setInt(1, 3);
			// Row 3 binds the Clob and Blob read from row 1 with setClob and setBlob, row 4 with
			// setObject; both must store all 5003 characters and 9000 bytes.
			insert.setClob(2, clob);
			insert.setBlob(3, blob);
			insert.executeUpdate();
			insert.setInt(1, 4);
			insert.setObject(2, clob);
			insert.setObject(3, blob);
			insert.executeUpdate();
			rs = statement(c).executeQuery("select body, picture from doc where id > 2 order by id");
			for (int i = 3; i <= 4; i++) {
				assertTrue(rs.next());
				assertEquals(text, rs.getString(1));
				assertArrayEquals(bytes, rs.getBytes(2));
			}
		}
	}

	@Test
	void streamedParametersReachTheServerWholeOnFirstExecutionAndInBatches() throws Exception {
		try (Connection c = connect()) {
			statement(c).execute("create table streamed (id int, body text, picture image)");
			char[] chars = new char[7007];
			Arrays.fill(chars, 'y');
			PreparedStatement insert = prepared(c, "insert into streamed values (?, ?, ?)");
			insert.setInt(1, 1);
			insert.setCharacterStream(2, new StringReader(new String(chars)), chars.length);
			// Lengths of 7007 characters and 12000 bytes go on the first execution of this
			// statement and are read back with length and octet_length below.
			insert.setBinaryStream(3, new ByteArrayInputStream(new byte[12000]), 12000);
			insert.executeUpdate();
			PreparedStatement batch = prepared(c, "insert into streamed values (?, ?, ?)");
			for (int i = 2; i <= 3; i++) {
				batch.setInt(1, i);
				// row2 and row3 are four characters each, as declared; row i gets i zero bytes, so
				// row 2 stores 2.
				batch.setCharacterStream(2, new StringReader("row" + i), 4);
				batch.setBinaryStream(3, new ByteArrayInputStream(new byte[i]), i);
				batch.addBatch();
			}
			// Batched rows carry streams too; row 2 is checked below for its full 4 characters and
			// 2 bytes.
			batch.executeBatch();
			assertEquals(7007, queryInt(c, "select length(body) from streamed where id = 1"));
			assertEquals(12000, queryInt(c, "select octet_length(picture) from streamed where id = 1"));
			assertEquals(4, queryInt(c, "select length(body) from streamed where id = 2"));
			assertEquals(2, queryInt(c, "select octet_length(picture) from streamed where id = 2"));
		}
	}

	@Test
	void returnsGeneratedKeys() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.execute("create table ticket (id int identity primary key, name varchar(10))");
			st.executeUpdate("insert into ticket (name) values ('a')");
			// The first insert took identity 1, so the key returned for 'b' is 2.
			assertEquals(1, st.executeUpdate("insert into ticket (name) values ('b')", Statement.RETURN_GENERATED_KEYS));
			ResultSet keys = st.getGeneratedKeys();
			assertTrue(keys.next());
			assertEquals(2, keys.getInt(1));
		}
	}

	/**
	 * A DatabaseMetaData result set of the given type and JDBC column count, restricted to the table (or
	 * procedure) and sorted as BaseDatabaseMetaData runs it, but behind the licence check.
	 */
	private static ResultSet metaData(Connection c, int type, int columns, String table, int... order) throws Exception {
		// The restriction sits on ordinal 3. Type 14 matches it exactly and every other type as a
		// pattern, which is why PART% works for type 5.
		return metaData(c, type, columns, new Object[] {3, table, type == 14 ? BaseResultSetFilterDescriptor.MATCH_EXACT
				: BaseResultSetFilterDescriptor.MATCH_PATTERN}, order);
	}

	/** As above, with restrictions given as ordinal, value and match in turn, at the ordinals BaseDatabaseMetaData uses. */
	private static ResultSet metaData(Connection c, int type, int columns, Object[] restrictions, int... order) throws Exception {
		// Column descriptors with generated names C1 to Cn, all declared VARCHAR.
		BaseColumns cols = new BaseColumns();
		for (int i = 1; i <= columns; i++) {
			BaseColumn col = new BaseColumn(Types.VARCHAR);
			col.name = col.label = "C" + i;
			cols.add(col);
		}
		BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
		// Read three items at a time, so the array length must be a multiple of three or the index
		// runs past the end.
		for (int i = 0; i < restrictions.length; i += 3)
			filter.addRestriction((Integer) restrictions[i], restrictions[i + 1], (Integer) restrictions[i + 2]);
		BaseResultSetSortDescriptor sort = new BaseResultSetSortDescriptor();
		// Ordinals of result columns, sorted in the order given.
		for (int column : order)
			sort.addSortColumn(column);
		return metaDataResultSet(c, type, cols, filter, sort);
	}

	@Test
	void databaseMetaData() throws Exception {
		try (Connection c = connect()) {
			statement(c).execute("create table part (id int primary key, name varchar(20) not null, made datetime)");
			DatabaseMetaData md = c.getMetaData();
			assertEquals("Microsoft SQL Server", md.getDatabaseProductName());
			// The product is reported as SQL Server 2000, major version 8.
			assertTrue(md.getDatabaseProductVersion().startsWith("Microsoft SQL Server  2000"), md.getDatabaseProductVersion());
			assertEquals(8, md.getDatabaseMajorVersion());

			// Among the type 1 rows one must name PART with type TABLE in catalog shop.
			ResultSet rs = metaData(c, 1, 10, "PART", 4, 1, 2, 3);
			boolean found = false;
			while (rs.next())
				found |= rs.getString(3).equals("PART") && rs.getString(4).equals("TABLE") && rs.getString(1).equals("shop");
			assertTrue(found);
			rs = metaData(c, 2, 22, "PART", 1, 2, 3, 17);
			// The empty loop skips rows of other tables and leaves rs on PART's first column, ID.
			while (rs.next() && !rs.getString(3).equals("PART"))
				;
			assertEquals("ID", rs.getString(4));
			assertEquals(Types.INTEGER, rs.getShort(5));
			assertEquals("int", rs.getString(6));
			assertTrue(rs.next());
			assertEquals("NAME", rs.getString(4));
			assertEquals(Types.VARCHAR, rs.getShort(5));
			assertEquals(20, rs.getInt(7));
			// Column 11 is 0 for NAME, declared not null.
			assertEquals(0, rs.getShort(11));
			assertTrue(rs.next());
			assertEquals(Types.TIMESTAMP, rs.getShort(5));
			rs = metaData(c, 14, 6, "PART", 4);
			while (rs.next() && !rs.getString(3).equals("PART"))
				;
			assertEquals("ID", rs.getString(4));
			assertEquals(1, rs.getShort(5));
			// The floorMod alias gives a procedure named PART_COUNT for the PART% pattern to find.
			statement(c).execute("create alias part_count for 'java.lang.Math.floorMod(int, int)'");
			rs = metaData(c, 5, 8, "PART%", 1, 2, 3);
			found = false;
			while (rs.next())
				found |= rs.getString(3).startsWith("PART_COUNT");
			assertTrue(found);

			// getTypeInfo is read through the connection's databaseMetaData field rather than the
			// JDBC DatabaseMetaData.
			assertTrue(hasType(((SQLServerConnection) c).databaseMetaData.getTypeInfo(), "int", Types.INTEGER));
		}
	}

	@Test
	void metaDataKeysIndexesPrivilegesAndCatalogLists() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.execute("create table MSPARENT (ID int not null primary key, NAME varchar(20))");
			st.execute("create table MSCHILD (CID int not null primary key, PID int references MSPARENT(ID), NOTE varchar(10))");
			st.execute("create index MSIDX on MSCHILD(NOTE)");
			st.execute("grant select on MSCHILD to public");
			st.execute("create alias TWICE for 'macromedia.jdbc.sqlserver.SQLServerDriverTest$Procedures.twice'");
			c.getMetaData();
			int exact = BaseResultSetFilterDescriptor.MATCH_EXACT, none = BaseResultSetFilterDescriptor.MATCH_NONE;
			// Restrictions for types 10, 11 and 12 in turn: both tables, only MSPARENT at ordinal
			// 3, only MSCHILD at ordinal 7. Each must return the single link from MSPARENT.ID to
			// MSCHILD.PID with 1 in column 9.
			Object[][] keys = {{3, "MSPARENT", exact, 7, "MSCHILD", exact}, {3, "MSPARENT", exact}, {7, "MSCHILD", exact}};
			for (int type = 10; type <= 12; type++) {
				ResultSet rs = metaData(c, type, 14, keys[type - 10], 9);
				assertTrue(rs.next(), "type " + type);
				assertEquals("MSPARENT.ID MSCHILD.PID 1", rs.getString(3) + "." + rs.getString(4) + " " + rs.getString(7) + "."
						+ rs.getString(8) + " " + rs.getShort(9));
				assertFalse(rs.next());
			}
			for (boolean unique : new boolean[] {false, true}) {
				// Ordinal 4 carries the unique flag: with false the non-unique MSIDX on NOTE is
				// listed too, with true it is left out, while the key on CID shows in both.
				ResultSet rs = metaData(c, 13, 13, new Object[] {3, "MSCHILD", exact, 4, unique, none, 14, false, none}, 4, 7, 6, 8);
				String indexes = rows(rs, 6, 9);
				assertEquals(!unique, indexes.contains("MSIDX NOTE\n"), indexes);
				assertTrue(indexes.contains(" CID\n"), indexes);
			}
			// Exactly one row comes back, the CID key column, typed INTEGER.
			ResultSet rs = metaData(c, 7, 8, new Object[] {1, 2, none, 11, "MSCHILD", none, 12, false, none}, 1);
			assertTrue(rs.next());
			assertEquals("CID", rs.getString(2));
			assertEquals(Types.INTEGER, rs.getShort(3));
			assertFalse(rs.next());
			assertFalse(metaData(c, 18, 8, new Object[] {11, "MSCHILD", none}).next());
			rs = metaData(c, 16, 7, "MS%", 1, 2, 3, 6);
			assertTrue(rs.next());
			assertEquals("MSCHILD PUBLIC SELECT", rs.getString(3) + " " + rs.getString(5) + " " + rs.getString(6));
			assertTrue(metaData(c, 9, 8, "MSCHILD", 4, 7).next());
			rs = metaData(c, 1, 10, "MSCHILD", 4, 1, 2, 3);
			assertTrue(rs.next());
			String schema = rs.getString(2);
			// The cast selects the String overload; an untyped null fits both overloads, and
			// neither is more specific. MSCHILD's schema must appear in the type 15 list.
			rs = metaData(c, 15, 2, (String) null, 1);
			boolean found = false;
			while (rs.next())
				found |= rs.getString(1).equals(schema);
			assertTrue(found, schema);
			// The catalog list starts with shop.
			rs = metaData(c, 8, 1, (String) null, 1);
			assertTrue(rs.next());
			assertEquals("shop", rs.getString(1));
			BaseTableTypes types = ((SQLServerConnection) c).databaseMetaData.getTableTypes();
			assertEquals("SYSTEM TABLE TABLE VIEW", types.get(0) + " " + types.get(1) + " " + types.get(2));
			rs = metaData(c, 6, 13, "TWICE", 1, 2, 3);
			found = false;
			while (rs.next())
				found |= rs.getString(4).equals("@P1") && rs.getShort(5) == DatabaseMetaData.procedureColumnIn && rs.getShort(6) == Types.INTEGER;
			assertTrue(found);
			assertEquals("TWICE;1\n", rows(metaData(c, 5, 8, "TWICE", 1, 2, 3), 3)); // an exact name, which the server matches
		}
	}

	@Test
	void capabilityAnswers() throws Exception {
		try (Connection c = connect()) {
			DatabaseMetaData md = c.getMetaData();
			assertTrue(md.supportsOuterJoins());
			assertTrue(md.supportsMultipleResultSets());
			assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED));
			assertTrue(md.supportsSelectForUpdate());
			// A single backslash; the Java literal doubles it.
			assertEquals("\\", md.getSearchStringEscape());
			assertEquals("database", md.getCatalogTerm());
			assertEquals(128, md.getMaxTableNameLength());
		}
	}

	@Test
	void escapesAndNativeSQL() throws Exception {
		try (Connection c = connect()) {
			// Call escapes become EXEC with the arguments after the name; the ?= form puts the
			// return parameter before the name.
			assertEquals("EXEC p ?, ?", c.nativeSQL("{call p(?, ?)}"));
			assertEquals("EXEC ? = p ?", c.nativeSQL("{?= call p(?)}"));
			// Date and timestamp escapes pass through unchanged while the fn function name is
			// upper-cased.
			assertEquals("select {d '2024-01-02'}, {ts '2024-01-02 03:04:05.5'}, {fn CONVERT(x, SQL_VARCHAR)}",
					c.nativeSQL("select {d '2024-01-02'}, {ts '2024-01-02 03:04:05.5'}, {fn convert(x, SQL_VARCHAR)}"));
			// A time escape becomes a timestamp on some date, so only the date's shape is checked.
			assertTrue(c.nativeSQL("select {t '10:11:12'}").matches("select \\{ts '\\d{4}-\\d\\d-\\d\\d 10:11:12'\\}"));
			Statement st = statement(c);
			st.execute("create table esc_a (id int, name varchar(10), born datetime)");
			st.execute("create table esc_b (id int, note varchar(10))");
			st.executeUpdate("insert into esc_a values (1, 'ann', {ts '2024-01-02 03:04:05'})");
			st.executeUpdate("insert into esc_a values (2, 'bob', {d '2023-12-31'})");
			st.executeUpdate("insert into esc_b values (1, 'x')");
			// Only bob qualifies. His birth date 2023-12-31 is before 2024, while ann's 03:04:05
			// on 2024-01-02 is not the midnight the date escape means. The outer join keeps bob
			// with a null note, since esc_b has only id 1.
			ResultSet rs = st.executeQuery("select {fn ucase(a.name)}, b.note, a.born from {oj esc_a a left outer join esc_b b on a.id = b.id} where a.born < {ts '2024-01-01 00:00:00'} or a.born = {d '2024-01-02'} order by a.id");
			assertTrue(rs.next());
			assertEquals("BOB", rs.getString(1));
			assertNull(rs.getString(2));
			assertEquals(Timestamp.valueOf("2023-12-31 00:00:00"), rs.getTimestamp(3));
			assertFalse(rs.next());
		}
	}

	@Test
	void cancelAndQueryTimeout() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.execute("create alias pause for 'java.lang.Thread.sleep(long)'");
			// 500 rows at 10 ms each make about 5 s of work, well over the 500 ms cancel and the 1
			// s time-out.
			String slow = "select count(*) from system_range(1, 500) where pause(10) is null";
			Thread canceller = cancelAfter(st, 500);
			long start = System.currentTimeMillis();
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery(slow));
			canceller.join();
			assertEquals("HY008", e.getSQLState());
			// The 4000 ms bound is below the 5 s full run, so the cancel must have cut it short.
			assertTrue(System.currentTimeMillis() - start < 4000);
			// The connection stays usable after a cancel.
			assertEquals(0, count(c, "system_range(1, 0)"));

			st.setQueryTimeout(1);
			e = assertThrows(SQLException.class, () -> st.executeQuery(slow));
			assertEquals("HYT00", e.getSQLState());
			// With time-out 0 the same statement runs without limit again.
			st.setQueryTimeout(0);
			assertEquals(3, count(c, "system_range(1, 3)"));
			ResultSet rs = st.executeQuery("select 7");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
		}
	}

	@Test
	void forwardOnlyServerCursorFetchesTheNextRowsAFetchSizeAtATime() throws Exception {
		try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;selectMethod=cursor")) {
			statement(c).execute("create table queue (id int primary key, name varchar(10))");
			insertNumbered(c, "queue", 5, "n");
			Statement st = statement(c);
			// Fetch size 3: the first fetch brings ids 1 to 3, a later fetch ids 4 and 5.
			st.setFetchSize(3);
			ResultSet rs = st.executeQuery("select id, name from queue order by id");
			assertTrue(rs.next());
			// Id 3 was already fetched and still reads n3; id 4 comes in the next fetch and reads
			// changed.
			statement(c).executeUpdate("update queue set name = 'changed' where id in (3, 4)");
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rs.getString(2)).append(' ');
			assertEquals("n2 n3 changed n5 ", rows.toString());
		}
	}

	@Test
	void scrollInsensitiveSensitiveAndUpdatableCursors() throws Exception {
		try (Connection c = DriverManager.getConnection(url + ";user=sa;password=secret;useServerSideUpdatableCursors=true")) {
			Statement st = statement(c);
			st.execute("create table fruit (id int primary key, name varchar(10))");
			st.executeUpdate("insert into fruit values (1, 'apple'), (2, 'pear'), (3, 'plum')");

			// The insensitive cursor keeps rows as they were when it was opened.
			ResultSet still = statement(c, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("select id, name from fruit order by id");
			assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, still.getType());
			assertTrue(still.last());
			assertEquals(3, still.getRow());
			assertTrue(still.absolute(2));
			PreparedStatement sensitive = prepared(c, "select id, name from fruit where id > ? order by id",
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sensitive.setInt(1, 0);
			ResultSet live = sensitive.executeQuery();
			assertEquals(ResultSet.TYPE_SCROLL_SENSITIVE, live.getType());
			assertTrue(live.absolute(2));
			assertEquals("pear", live.getString(2));
			st.executeUpdate("update fruit set name = 'PEAR' where id = 2");
			// refreshRow rereads the current row, so the sensitive cursor sees PEAR; the
			// insensitive one, back on row 2, still reads pear.
			live.refreshRow();
			assertEquals("PEAR", live.getString(2));
			assertTrue(still.previous());
			assertTrue(still.next());
			assertEquals("pear", still.getString(2));

			// Through an updatable cursor row 1 is renamed, row 3 deleted and id 4 inserted via
			// the insert row, which leaves APPLE PEAR fig.
			ResultSet rs = statement(c, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)
					.executeQuery("select id, name from fruit order by id");
			assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
			assertTrue(rs.first());
			rs.updateString(2, "APPLE");
			rs.updateRow();
			assertEquals("APPLE", rs.getString(2));
			assertTrue(rs.absolute(3));
			rs.deleteRow();
			rs.moveToInsertRow();
			rs.updateInt(1, 4);
			rs.updateString(2, "fig");
			rs.insertRow();
			// Leaves the insert row and returns to the row that was current before it.
			rs.moveToCurrentRow();
			ResultSet check = st.executeQuery("select name from fruit order by id");
			StringBuilder names = new StringBuilder();
			while (check.next())
				names.append(check.getString(1)).append(' ');
			assertEquals("APPLE PEAR fig ", names.toString());
		}
	}
}
