/*
 * Runs the Sybase JDBC driver end to end against one SybaseStandIn server, which is started before
 * all tests and closed after them. Its port goes into a shared URL for database shop. Each test
 * opens its own connection through connect, which appends driver options to that URL. The tests
 * then cover plain and prepared SQL, callable statements, cursors and scrolling, metadata,
 * transactions, text and image values, batches, cancellation, escapes and generated keys.
 * Statements come from the DriverJobs helpers, because the connection itself refuses
 * createStatement with error 6050. All tests share the one server, so each test creates its tables
 * under names no other test uses.
 */
package macromedia.jdbc.sybase;

import static macromedia.jdbc.DriverJobs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import stubs.sybase.SybaseStandIn;

/** The Sybase driver against the TDS 5.0 stand-in, through DriverManager and the driver's own URL. */
class SybaseDriverTest {

	/**
	 * Set once in start and closed in stop; every test connects to this same server and so sees
	 * tables created by earlier tests.
	 */
	private static SybaseStandIn server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		// The listening port is read back through getPort, so the URL always matches wherever the
		// server ended up.
		server = SybaseStandIn.start(0, "sa", "secret");
		url = "jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort() + ";databaseName=shop";
		// Loading the driver class lets DriverManager resolve the macromedia_direct sybase URL.
		Class.forName("macromedia.jdbc.sybase.SybaseDriver");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * The options are appended verbatim, so each must begin with a semicolon, as in
	 * ";selectMethod=cursor"; an empty string gives the bare URL.
	 */
	private static Connection connect(String options) throws SQLException {
		return DriverManager.getConnection(url + options, "sa", "secret");
	}

	@Test
	void connectsAndPrintsVersion() throws Exception {
		try (Connection c = connect("")) {
			assertEquals("shop", c.getCatalog());
			// A direct createStatement on the connection is rejected with vendor code 6050, which
			// is why the other tests get statements from the DriverJobs helpers.
			assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
		}
		// A wrong password fails at login with vendor code 7029 rather than returning a
		// connection.
		assertEquals(7029, assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "sa", "wrong")).getErrorCode());
		// The driver's main is run with its printed output captured, and the output must contain
		// 3.5.
		String printed = printedByMain(SybaseDriver::main);
		assertTrue(printed.contains("3.5"), printed);
	}

	@Test
	void runsSql() throws Exception {
		try (Connection c = connect("")) {
			Statement st = statement(c);
			st.executeUpdate("create table item (id int primary key, name varchar(20) null, price decimal(10,2) null)");
			assertEquals(1, st.executeUpdate("insert into item values (1, 'one', 1.50)"));
			assertEquals(1, st.executeUpdate("insert into item values (2, 'two', 2.50)"));
			assertEquals(1, st.executeUpdate("insert into item values (3, 'three', null)"));
			// Of the three rows inserted, the third has a null price, so getBigDecimal must return
			// null for it rather than zero.
			ResultSet rs = st.executeQuery("select id, name, price from item order by id");
			assertTrue(rs.next());
			assertEquals("one", rs.getString(2));
			assertEquals(new BigDecimal("1.50"), rs.getBigDecimal(3));
			// Skips row 2 to land on row 3, the one with the null price.
			assertTrue(rs.next() && rs.next());
			assertNull(rs.getBigDecimal(3));
			assertFalse(rs.next());
			// Only ids 2 and 3 match id > 1, hence the count of 2.
			assertEquals(2, st.executeUpdate("update item set price = 9 where id > 1"));
			assertEquals(1, st.executeUpdate("delete from item where id = 3"));

			// One batch holds an insert, a select and an update; execute returns false because the
			// first result is the insert's count of 1. After the earlier delete the table holds
			// ids 1, 2 and 4, so the select's count is 3. The update then touches ids 2 and 4,
			// giving 2, and the final -1 marks that no results remain.
			assertFalse(st.execute("insert into item values (4, 'four', 4) select count(*) from item update item set name = 'x' where id > 1"));
			assertEquals(1, st.getUpdateCount());
			assertTrue(st.getMoreResults());
			ResultSet count = st.getResultSet();
			assertTrue(count.next());
			assertEquals(3, count.getInt(1));
			assertFalse(st.getMoreResults());
			assertEquals(2, st.getUpdateCount());
			assertFalse(st.getMoreResults());
			assertEquals(-1, st.getUpdateCount());

			// A missing table maps to server error 208 with SQLSTATE 42S02.
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from missing"));
			assertEquals(208, e.getErrorCode());
			assertEquals("42S02", e.getSQLState());
		}
	}

	@Test
	void preparedStatementsRunAgainWithOtherValues() throws Exception {
		try (Connection c = connect("")) {
			statement(c).executeUpdate("create table typed (i int null, d decimal(12,3) null, s varchar(40) null,"
					+ " dt date null, tm time null, ts datetime null, b varbinary(20) null)");
			// One prepared statement runs twice with new values, then once with typed nulls,
			// checking that parameters are rebound on each execution.
			PreparedStatement ps = prepared(c, "insert into typed values (?, ?, ?, ?, ?, ?, ?)");
			for (int k = 1; k <= 2; k++) {
				ps.setInt(1, k);
				// k=1 gives 12.345 and k=2 gives 24.690; both keep scale 3, which decimal(12,3)
				// preserves, so BigDecimal equals matches exactly on read-back.
				ps.setBigDecimal(2, new BigDecimal("12.345").multiply(BigDecimal.valueOf(k)));
				ps.setString(3, "text " + k);
				// Builds dates 2024-02-21 and 2024-02-22 and times 10:11:11 and 10:11:12, so each
				// row is told apart by its k.
				ps.setDate(4, Date.valueOf("2024-02-2" + k));
				ps.setTime(5, Time.valueOf("10:11:1" + k));
				// The .25 second fraction must survive the datetime round trip unchanged.
				ps.setTimestamp(6, Timestamp.valueOf("2024-03-04 05:06:07.25"));
				ps.setBytes(7, new byte[] {1, 2, (byte) k});
				assertEquals(1, ps.executeUpdate());
			}
			// Sets all seven columns to null, picking from the array, by k - 1, the SQL type that
			// matches each column's declared type.
			for (int k = 1; k <= 7; k++)
				ps.setNull(k, new int[] {Types.INTEGER, Types.DECIMAL, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY}[k - 1]);
			assertEquals(1, ps.executeUpdate());

			PreparedStatement q = prepared(c, "select d, s, dt, tm, ts, b from typed where i = ?");
			for (int k = 1; k <= 2; k++) {
				q.setInt(1, k);
				ResultSet rs = q.executeQuery();
				assertTrue(rs.next());
				assertEquals(new BigDecimal("12.345").multiply(BigDecimal.valueOf(k)), rs.getBigDecimal(1));
				assertEquals("text " + k, rs.getString(2));
				assertEquals(Date.valueOf("2024-02-2" + k), rs.getDate(3));
				assertEquals(Time.valueOf("10:11:1" + k), rs.getTime(4));
				assertEquals(Timestamp.valueOf("2024-03-04 05:06:07.25"), rs.getTimestamp(5));
				assertArrayEquals(new byte[] {1, 2, (byte) k}, rs.getBytes(6));
				assertFalse(rs.next());
			}
			// Only the row from the null pass has i, s and b all null, so exactly one row matches.
			assertEquals(1, queryInt(c, "select count(*) from typed where i is null and s is null and b is null"));
		}
	}

	@Test
	void callsProcedureWithOutParameterAndReturnValue() throws Exception {
		try (Connection c = connect("")) {
			// The escape carries a return value, so parameter 1 is the return status, 2 is the
			// input and 3 is the output.
			CallableStatement cs = call(c, "{? = call square_of(?, ?)}");
			cs.registerOutParameter(1, Types.INTEGER);
			cs.setInt(2, 7);
			cs.registerOutParameter(3, Types.INTEGER);
			// execute returns true because the call yields a result set first; the test expects
			// that row to echo the input 7, the return status 8 and the output 7 squared, 49.
			assertTrue(cs.execute());
			ResultSet rs = cs.getResultSet();
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
			assertEquals(8, cs.getInt(1));
			assertEquals(49, cs.getInt(3));
		}
	}

	@Test
	void resultSetsAsTheDriverOffersThem() throws Exception {
		// With selectMethod=cursor and a fetch size of 2, reading all five ids in order as 12345
		// checks that rows keep coming across fetch boundaries.
		try (Connection c = connect(";selectMethod=cursor")) {
			Statement st = statement(c);
			st.executeUpdate("create table fruit (id int primary key, name varchar(10) null)");
			insertNumbered(c, "fruit", 5, "f");

			st.setFetchSize(2);
			ResultSet cursor = st.executeQuery("select id from fruit order by id");
			StringBuilder ids = new StringBuilder();
			while (cursor.next())
				ids.append(cursor.getInt(1));
			assertEquals("12345", ids.toString());

			// The open result set is left after row 2 while another statement is closed and a
			// further query runs on the same connection. It must then resume at row 3 (f3), so
			// interleaved work does not disturb its position.
			Statement b = statement(c);
			b.setFetchSize(2);
			ResultSet first = statement(c).executeQuery("select id from fruit where id = 1");
			ResultSet open = b.executeQuery("select name from fruit order by id");
			assertTrue(open.next() && open.next());
			first.getStatement().close();
			statement(c).executeQuery("select id from fruit where id = 5");
			assertTrue(open.next());
			assertEquals("f3", open.getString(1));

			ResultSet still = statement(c, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("select id, name from fruit order by id");
			// On five rows, last reports row 5; absolute(2) then previous lands back on row 1.
			assertTrue(still.last());
			assertEquals(5, still.getRow());
			assertTrue(still.absolute(2));
			assertEquals("f2", still.getString(2));
			assertTrue(still.previous());
			assertEquals(1, still.getInt(1));

			Statement sensitive = statement(c, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet live = sensitive.executeQuery("select id, name from fruit order by id");
			// Asking for a sensitive scrollable type yields an insensitive one, and the change is
			// reported as a warning on the statement.
			assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, live.getType());
			assertNotNull(sensitive.getWarnings());

			ResultSet updatable = statement(c, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
					.executeQuery("select id, name from fruit order by id");
			// The updatable concurrency is granted at the result-set level, and row 3's name is
			// changed before updateRow is tried.
			assertEquals(ResultSet.CONCUR_UPDATABLE, updatable.getConcurrency());
			assertTrue(updatable.absolute(3));
			updatable.updateString(2, "changed");
			// the update runs through prepareStatement, which the locked connection refuses
			assertEquals(6050, assertThrows(SQLException.class, updatable::updateRow).getErrorCode());
		}
	}

	/** The driver's SQL for a DatabaseMetaData result set type and restrictions, run behind the licence check. */
	private static ResultSet metaData(Connection c, int type, Object... restrictions) throws Exception {
		// Each argument becomes a 1-based restriction in argument order, nulls included, so a
		// restriction's position selects which parameter it fills; no sort order is requested.
		BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
		for (int i = 0; i < restrictions.length; i++)
			filter.addRestriction(i + 1, restrictions[i], 0);
		return metaDataResultSet(c, type, null, filter, new BaseResultSetSortDescriptor());
	}

	@Test
	void databaseMetaData() throws Exception {
		try (Connection c = connect("")) {
			statement(c).execute("create table part (id int primary key, name varchar(20) null)");
			DatabaseMetaData md = c.getMetaData();
			// The product name reads SQL Server even though the version string names Adaptive
			// Server Enterprise 15.0.
			assertEquals("SQL Server", md.getDatabaseProductName());
			assertTrue(md.getDatabaseProductVersion().startsWith("Adaptive Server Enterprise/15.0"), md.getDatabaseProductVersion());
			// The public getTables call is refused with 6050, so the rest of the test reads
			// metadata through metaData using numeric result set types.
			assertEquals(6050, assertThrows(SQLException.class, () -> md.getTables(null, null, "part", null)).getErrorCode());

			// Type 1 with part as the third restriction returns the table; column 3 holds the name
			// and column 4 the kind.
			ResultSet rs = metaData(c, 1, null, null, "part", null);
			assertTrue(rs.next());
			assertEquals("part", rs.getString(3));
			assertEquals("TABLE", rs.getString(4));
			rs = metaData(c, 2, null, null, "part", null);
			assertTrue(rs.next());
			assertEquals("id", rs.getString(4));
			// For type 2, columns 5, 6 and 7 give the JDBC type, the native type name and the
			// size, e.g. 20 for varchar(20).
			assertEquals(Types.INTEGER, rs.getShort(5));
			assertEquals("int", rs.getString(6));
			assertTrue(rs.next());
			assertEquals(Types.VARCHAR, rs.getShort(5));
			assertEquals(20, rs.getInt(7));
			// Column 11 holds 1 for name, the column declared null.
			assertEquals(1, rs.getShort(11));
			// Type 14 gives the key column id with 1 in column 5.
			rs = metaData(c, 14, null, null, "part");
			assertTrue(rs.next());
			assertEquals("id", rs.getString(4));
			assertEquals(1, rs.getShort(5));
			// The procedure name is only prefix-checked, so anything the server appends after
			// square_of does not fail the test.
			rs = metaData(c, 5, null, null, "square%");
			assertTrue(rs.next());
			assertTrue(rs.getString(3).startsWith("square_of"));

			// getTypeInfo is reached through the connection's databaseMetaData field instead of
			// getMetaData.
			assertTrue(hasType(((SybaseConnection) c).databaseMetaData.getTypeInfo(), "int", Types.INTEGER));
		}
	}

	@Test
	void catalogProceduresOfKeysIndexesPrivilegesAndProcedureColumns() throws Exception {
		try (Connection c = connect("")) {
			c.getMetaData();
			Statement st = statement(c);
			st.execute("create table MSPARENT (ID int not null primary key, NAME varchar(20))");
			st.execute("create table MSCHILD (CID int not null primary key, PID int references MSPARENT(ID), NOTE varchar(10))");
			st.execute("create index MSIDX on MSCHILD(NOTE)");
			// Types 12, 11 and 10 each describe the single foreign key from MSCHILD.PID to
			// MSPARENT.ID, and each must return exactly that one row. The restriction positions
			// differ by type: MSCHILD sits seventh for type 12, and MSPARENT and MSCHILD third and
			// seventh for type 10.
			for (ResultSet rs : new ResultSet[] {metaData(c, 12, null, null, null, null, null, null, "MSCHILD"),
					metaData(c, 11, null, null, "MSPARENT"), metaData(c, 10, null, null, "MSPARENT", null, null, null, "MSCHILD")}) {
				assertTrue(rs.next());
				// Columns 3 and 4 name the referenced table and column, 7 and 8 the referencing
				// ones, and 9 the key sequence.
				assertEquals("MSPARENT.ID MSCHILD.PID 1", rs.getString(3) + "." + rs.getString(4) + " " + rs.getString(7) + "." + rs.getString(8) + " " + rs.getShort(9));
				assertFalse(rs.next());
			}
			// With false as the fourth restriction, both the primary key and MSIDX are listed;
			// with true, only the primary key index remains.
			assertEquals("PK:CID MSIDX:NOTE", indexes(metaData(c, 13, null, null, "MSCHILD", false)));
			assertEquals("PK:CID", indexes(metaData(c, 13, null, null, "MSCHILD", true)));
			// Type 7, with MSCHILD as the eleventh restriction, gives CID in column 2, while type
			// 18 with the same restriction gives no rows.
			ResultSet rs = metaData(c, 7, null, null, null, null, null, null, null, null, null, null, "MSCHILD");
			assertTrue(rs.next());
			assertEquals("CID", rs.getString(2));
			assertFalse(metaData(c, 18, null, null, null, null, null, null, null, null, null, null, "MSCHILD").next());
			// With no restrictions, type 15's first row names dbo.
			rs = metaData(c, 15);
			assertTrue(rs.next());
			assertEquals("dbo", rs.getString(1));

			// While the grant holds, type 16 with pattern MS% must return exactly one row,
			// MSCHILD, PUBLIC and SELECT; after the revoke it must return none. toUpperCase makes
			// the grantee check independent of case.
			st.execute("grant select on MSCHILD to public");
			rs = metaData(c, 16, null, null, "MS%");
			assertTrue(rs.next());
			assertEquals("MSCHILD PUBLIC SELECT", rs.getString(3) + " " + rs.getString(5).toUpperCase() + " " + rs.getString(6));
			assertFalse(rs.next());
			// Type 9, with table MSCHILD and column NOTE, must return at least one row while the
			// grant is in place.
			assertTrue(metaData(c, 9, null, null, "MSCHILD", "NOTE").next());
			st.execute("revoke select on MSCHILD from public");
			assertFalse(metaData(c, 16, null, null, "MS%").next());

			// Type 6 lists square_of's parameters in order, @n then @square, with the short values
			// of columns 5 and 6 as shown.
			rs = metaData(c, 6, null, null, "square_of", null);
			assertTrue(rs.next());
			assertEquals("@n 1 4", rs.getString(4) + " " + rs.getShort(5) + " " + rs.getShort(6));
			assertTrue(rs.next());
			assertEquals("@square 4 4", rs.getString(4) + " " + rs.getShort(5) + " " + rs.getShort(6));
			assertFalse(rs.next());
		}
	}

	/** index name (PK for the primary key's) and column of each row of an index info result. */
	private static String indexes(ResultSet rs) throws SQLException {
		// Joins rows with single spaces and shortens names starting with PRIMARY_KEY to PK.
		// MSCHILD therefore reads "PK:CID MSIDX:NOTE", taking column 6 for the name and column 9
		// for the column.
		StringBuilder names = new StringBuilder();
		while (rs.next())
			names.append(names.length() == 0 ? "" : " ").append(rs.getString(6).startsWith("PRIMARY_KEY") ? "PK" : rs.getString(6)).append(':').append(rs.getString(9));
		return names.toString();
	}

	@Test
	void transactions() throws Exception {
		try (Connection c = connect("")) {
			Statement st = statement(c);
			st.executeUpdate("create table account (id int, amount int)");
			c.setAutoCommit(false);
			// The insert of row 1 is rolled back, so the count is 0; row 2 is committed.
			st.executeUpdate("insert into account values (1, 10)");
			c.rollback();
			assertEquals(0, queryInt(c, "select count(*) from account"));
			st.executeUpdate("insert into account values (2, 20)");
			c.commit();
			// The savepoint sits after the commit, so rolling back to it drops only row 3; the sum
			// is then 20, from row 2 alone.
			Savepoint sp = c.setSavepoint("before3");
			st.executeUpdate("insert into account values (3, 30)");
			c.rollback(sp);
			c.commit();
			// Isolation and auto-commit change only after the commit, with no transaction open.
			c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			c.setAutoCommit(true);
			assertEquals(20, queryInt(c, "select sum(amount) from account"));
		}
	}

	@Test
	void implicitTransactionsEndWithManualMode() throws Exception {
		// The second connection uses the default mode and checks from outside that both rows
		// became visible: row 1 after the manual commit, and row 2 after switching back to
		// auto-commit.
		try (Connection c = connect(";transactionMode=implicit"); Connection other = connect("")) {
			Statement st = statement(c);
			st.executeUpdate("create table chained_row (id int)");
			c.setAutoCommit(false);
			st.executeUpdate("insert into chained_row values (1)");
			c.commit();
			c.setAutoCommit(true);
			st.executeUpdate("insert into chained_row values (2)");
			assertEquals(2, count(other, "chained_row"));
		}
	}

	@Test
	void textAndImageWrittenAndReadBack() throws Exception {
		try (Connection c = connect("")) {
			statement(c).executeUpdate("create table doc (id int, body text null, picture image null)");
			// 5000 characters cycling a to z and 10000 bytes cycling through every byte value by
			// the wrap of (byte) i.
			char[] chars = new char[5000];
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) ('a' + i % 26);
			String text = new String(chars);
			byte[] bytes = new byte[10000];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) i;
			PreparedStatement ps = prepared(c, "insert into doc values (?, ?, ?)");
			ps.setInt(1, 1);
			ps.setString(2, text);
			ps.setBytes(3, bytes);
			ps.executeUpdate();
			ps.setInt(1, 2);
			// The second row is written from streams with exact lengths 5 and 2.
			ps.setCharacterStream(2, new StringReader("short"), 5);
			ps.setBinaryStream(3, new ByteArrayInputStream(new byte[] {9, 8}), 2);
			ps.executeUpdate();

			ResultSet rs = statement(c).executeQuery("select body, picture from doc order by id");
			assertTrue(rs.next());
			Clob clob = rs.getClob(1);
			// Clob and Blob positions are 1-based, and the lengths are cast to int to read each
			// value whole.
			assertEquals(text, clob.getSubString(1, (int) clob.length()));
			Blob blob = rs.getBlob(2);
			assertArrayEquals(bytes, blob.getBytes(1, (int) blob.length()));
			assertTrue(rs.next());
			assertEquals("short", rs.getString(1));
			assertArrayEquals(new byte[] {9, 8}, rs.getBytes(2));
		}
	}

	@Test
	void batchesWithAndWithoutParameters() throws Exception {
		try (Connection c = connect("")) {
			Statement st = statement(c);
			st.executeUpdate("create table log (id int, note varchar(10) null)");
			st.addBatch("insert into log values (1, 'a')");
			st.addBatch("insert into log values (2, 'b')");
			st.addBatch("update log set note = 'c'");
			// Two inserts of one row each, then an update of both rows, give {1, 1, 2}.
			assertArrayEquals(new int[] {1, 1, 2}, st.executeBatch());
			PreparedStatement ps = prepared(c, "insert into log values (?, ?)");
			for (int k = 3; k <= 5; k++) {
				ps.setInt(1, k);
				ps.setString(2, "p" + k);
				ps.addBatch();
			}
			// The three parameter sets, k = 3 to 5, insert one row each, bringing the total to 2 +
			// 3 = 5.
			assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
			assertEquals(5, queryInt(c, "select count(*) from log"));
		}
	}

	@Test
	void cancelAndQueryTimeout() throws Exception {
		try (Connection c = connect("")) {
			Statement st = statement(c);
			// A one-second timeout against a ten-second wait must fail with HYT00, and the
			// connection must still answer the next query.
			st.setQueryTimeout(1);
			assertEquals("HYT00", assertThrows(SQLException.class, () -> st.execute("waitfor delay '00:00:10'")).getSQLState());
			assertEquals(1, queryInt(c, "select 1"));

			Statement other = statement(c);
			// other is cancelled from a separate thread. The wait must end with HY008 in under
			// 5000 ms, and the thread is joined before the connection is used again.
			Thread canceller = cancelAfter(other, 500);
			long start = System.currentTimeMillis();
			assertEquals("HY008", assertThrows(SQLException.class, () -> other.execute("waitfor delay '00:00:10'")).getSQLState());
			assertTrue(System.currentTimeMillis() - start < 5000);
			canceller.join();
			assertEquals(2, queryInt(c, "select 2"));
		}
	}

	@Test
	void escapesAndNativeSQL() throws Exception {
		try (Connection c = connect("")) {
			// The call escape becomes an execute with its parameter markers; trim drops
			// surrounding whitespace from the translation.
			assertEquals("execute p ?, ?", c.nativeSQL("{call p(?, ?)}").trim());
			Statement st = statement(c);
			st.executeUpdate("create table town (id int, name varchar(10) null)");
			st.executeUpdate("insert into town values (1, 'york')");
			// Mixes the scalar function, the date, time and timestamp literals and the outer-join
			// escapes in one query. Only prefixes or containment are checked, so extra time or
			// fraction text in the string forms does not fail the test.
			ResultSet rs = st.executeQuery("select {fn ucase(a.name)}, {d '2024-01-02'}, {t '10:11:12'}, {ts '2024-01-02 10:11:12'}"
					+ " from {oj town a left outer join town b on a.id = b.id}");
			assertTrue(rs.next());
			assertEquals("YORK", rs.getString(1));
			assertTrue(rs.getString(2).startsWith("2024-01-02"));
			assertTrue(rs.getString(3).contains("10:11:12"));
			assertTrue(rs.getString(4).startsWith("2024-01-02 10:11:12"));
			// With no return value, the parameters shift down by one: input 3 gives output 9.
			CallableStatement cs = call(c, "{call square_of(?, ?)}");
			cs.setInt(1, 3);
			cs.registerOutParameter(2, Types.INTEGER);
			cs.execute();
			assertEquals(9, cs.getInt(2));
		}
	}

	@Test
	void returnsGeneratedKeys() throws Exception {
		try (Connection c = connect("")) {
			Statement st = statement(c);
			// The identity column starts at 1, so the generated key read after each insert must
			// equal k, first 1 and then 2.
			st.executeUpdate("create table ticket (id numeric(10,0) identity, name varchar(10) null)");
			for (int k = 1; k <= 2; k++) {
				assertEquals(1, st.executeUpdate("insert into ticket (name) values ('t')", Statement.RETURN_GENERATED_KEYS));
				ResultSet keys = st.getGeneratedKeys();
				assertTrue(keys.next());
				assertEquals(k, keys.getInt(1));
			}
		}
	}
}
