/*
 * Runs the DB2 driver end to end against a Derby network server, started once for the class and
 * reached through a URL built from the server's port. Each test opens its own connections through
 * connect(). Statements come from the DriverJobs helpers, because the connection itself refuses
 * createStatement with error code 6050. All tests share the one TESTDB database, and the table and
 * procedure names differ from test to test. The public static methods are the Java bodies of the
 * SQL procedures the tests create, named by class and method in each external name clause.
 */
package macromedia.jdbc.db2;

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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import stubs.db2.DerbyServer;

/** The DB2 driver against Apache Derby's network server, behind the DRDA proxy of stubs.db2. */
public class DB2DriverTest {

	/**
	 * JUnit fills this with a fresh directory before start() runs, and it is handed to DerbyServer
	 * as its home.
	 */
	@TempDir
	static java.nio.file.Path home;
	private static DerbyServer derby;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		// Derby waits at most one second on a lock, so the blocked update in runsTransactions
		// fails quickly with 40XL1 instead of stalling the test.
		System.setProperty("derby.locks.waitTimeout", "1");
		derby = new DerbyServer(home, "TESTDB");
		// The URL can only be built once the server exists, since it needs the server's port.
		url = "jdbc:macromedia_direct:db2://127.0.0.1:" + derby.getPort() + ";DatabaseName=testdb";
		// Loading the driver class lets DriverManager pick it for the jdbc:macromedia_direct:db2
		// URLs that connect() builds.
		Class.forName("macromedia.jdbc.db2.DB2Driver");
	}

	@AfterAll
	static void stop() throws Exception {
		derby.close();
	}

	/**
	 * Each call opens a new connection as app with password secret; the tests close what they open
	 * with try-with-resources.
	 */
	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(url + ";user=app;password=secret");
	}

	@Test
	void connectsAndPrintsVersion() throws Exception {
		try (Connection c = connect()) {
			assertEquals("TESTDB", c.getCatalog());
			// A connection that logs in still refuses createStatement with code 6050, which is why
			// the other tests go through statement(c) and the other helpers.
			assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
		}
		// A wrong password fails at connect time with SQLState 08004, and the message names the
		// database.
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url + ";user=app;password=wrong"));
		assertEquals("08004", e.getSQLState());
		assertTrue(e.getMessage().contains("TESTDB"), e.getMessage());

		// printedByMain captures what DB2Driver.main prints, which must begin with the version
		// line.
		String printed = printedByMain(DB2Driver::main);
		assertTrue(printed.startsWith("Driver version"), printed);
	}

	@Test
	void runsSql() throws Exception {
		try (Connection c = connect()) {
			Statement s = statement(c);
			s.executeUpdate("create table items (id int primary key, name varchar(20), price decimal(7,2))");
			PreparedStatement insert = prepared(c, "insert into items values (?, ?, ?)");
			// The prices 1.50, 2.50 and 3.50 are built from strings so their scale is 2, as
			// decimal(7,2) returns it; BigDecimal.equals compares scale too.
			for (int i = 1; i <= 3; i++) {
				insert.setInt(1, i);
				insert.setString(2, "item " + i);
				insert.setBigDecimal(3, new BigDecimal(i + ".50"));
				assertEquals(1, insert.executeUpdate());
			}
			ResultSet rs = s.executeQuery("select id, name, price from items order by id");
			assertEquals("NAME", rs.getMetaData().getColumnName(2));
			assertEquals("VARCHAR", rs.getMetaData().getColumnTypeName(2));
			assertEquals("DECIMAL", rs.getMetaData().getColumnTypeName(3));
			for (int i = 1; i <= 3; i++) {
				assertTrue(rs.next());
				assertEquals(i, rs.getInt(1));
				assertEquals("item " + i, rs.getString(2));
				assertEquals(new BigDecimal(i + ".50"), rs.getBigDecimal(3));
			}
			assertFalse(rs.next());
			rs.close();
			// Ids 2 and 3 match id > 1, so two rows change; deleting id 3 then leaves two rows.
			assertEquals(2, s.executeUpdate("update items set price = price * 2 where id > 1"));
			assertEquals(1, s.executeUpdate("delete from items where id = 3"));
			assertEquals(2, count(c, "items"));
			// The missing table surfaces as SQLState 42X05 on the statement, which stays usable
			// afterwards.
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("insert into nosuch values (1)"));
			assertEquals("42X05", e.getSQLState());
		}
	}

	@Test
	void runsTransactions() throws Exception {
		try (Connection c = connect()) {
			Statement s = statement(c);
			s.executeUpdate("create table accounts (id int, balance int)");
			// Row 1 is committed, and row 2 is rolled back, so one row remains.
			c.setAutoCommit(false);
			s.executeUpdate("insert into accounts values (1, 100)");
			c.commit();
			s.executeUpdate("insert into accounts values (2, 200)");
			c.rollback();
			assertEquals(1, count(c, "accounts"));

			s.executeUpdate("insert into accounts values (3, 300)");
			// Row 3 comes before the savepoint and row 4 after it, so rolling back to the
			// savepoint and committing keeps 1 and 3.
			Savepoint sp = c.setSavepoint("before_four");
			s.executeUpdate("insert into accounts values (4, 400)");
			c.rollback(sp);
			c.commit();
			assertEquals(2, count(c, "accounts"));

			// reads at the default READ_COMMITTED (CS) release their locks; at SERIALIZABLE (RR) they keep them
			try (Connection other = connect()) {
				assertEquals(2, count(c, "accounts"));
				assertEquals(2, statement(other).executeUpdate("update accounts set balance = 1"));
				c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
				assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
				// Now c's read locks last until commit, so other's update waits on them and runs
				// into the one-second lock timeout set in start().
				assertEquals(2, count(c, "accounts"));
				SQLException e = assertThrows(SQLException.class,
						() -> statement(other).executeUpdate("update accounts set balance = 2"));
				assertEquals("40XL1", e.getSQLState());
				// Committing releases c's locks, so the same update by other now succeeds on both
				// rows.
				c.commit();
				assertEquals(2, statement(other).executeUpdate("update accounts set balance = 2"));
			}
			// Ends the serializable transaction that c opened by reading after its last commit.
			c.commit();
		}
	}

	/** The Java procedure behind square_of in the test database. */
	public static void squareOf(int x, int[] y) {
		// The OUT parameter arrives as an array of one, so the result goes into slot 0; for
		// example, x = 4 gives 16.
		y[0] = x * x;
	}

	/** The Java procedure behind add_row: inserts its argument into added. */
	public static void addRow(int id) throws SQLException {
		// jdbc:default:connection is the connection of the calling statement inside the server, so
		// the insert belongs to the caller's transaction.
		try (Connection c = DriverManager.getConnection("jdbc:default:connection");
				PreparedStatement ps = c.prepareStatement("insert into added values (?)")) {
			ps.setInt(1, id);
			ps.executeUpdate();
		}
	}

	/**
	 * Sleeps inside the server, giving cancelAndQueryTimeout a call that outlasts both its timeout
	 * and its cancel delay.
	 */
	public static void pause(int millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	@Test
	void preparedStatementsWithParametersOfSeveralTypes() throws Exception {
		try (Connection c = connect()) {
			statement(c).executeUpdate("create table kinds (i int, d decimal(9,3), s varchar(20), dt date, tm time,"
					+ " ts timestamp, b varchar(8) for bit data)");
			PreparedStatement insert = prepared(c, "insert into kinds values (?, ?, ?, ?, ?, ?, ?)");
			// the server describes the parameters, and a query's columns before it runs
			ParameterMetaData parameters = insert.getParameterMetaData();
			// Parameter 2 is the decimal(9,3) column, so its type is DECIMAL with scale 3;
			// parameter 3 is the varchar.
			assertEquals(Types.DECIMAL, parameters.getParameterType(2));
			assertEquals(3, parameters.getScale(2));
			assertEquals("VARCHAR", parameters.getParameterTypeName(3));
			for (int k = 1; k <= 2; k++) {
				insert.setInt(1, k);
				// For k = 1 this gives -12.510: three places, matching the column's scale, so the
				// value read back compares equal.
				insert.setBigDecimal(2, new BigDecimal("-12.5" + k + "0"));
				insert.setString(3, "row " + k);
				insert.setDate(4, Date.valueOf("2024-01-0" + k));
				insert.setTime(5, Time.valueOf("10:11:1" + k));
				// Six fractional digits, for example .123451 when k = 1, check that microseconds
				// survive the round trip.
				insert.setTimestamp(6, Timestamp.valueOf("2024-01-02 03:04:05.12345" + k));
				// The for bit data column holds two bytes, 1 and k.
				insert.setBytes(7, new byte[] {1, (byte) k});
				assertEquals(1, insert.executeUpdate());
			}
			insert.setInt(1, 3);
			// Row 3 sets every column but i to null with the VARCHAR type code, whatever the
			// column's own type.
			for (int p = 2; p <= 7; p++)
				insert.setNull(p, Types.VARCHAR);
			assertEquals(1, insert.executeUpdate());

			PreparedStatement select = prepared(c, "select * from kinds where i = ?");
			assertEquals(Types.TIMESTAMP, select.getMetaData().getColumnType(6));
			for (int k = 1; k <= 2; k++) {
				select.setInt(1, k);
				ResultSet rs = select.executeQuery();
				assertTrue(rs.next());
				assertEquals(new BigDecimal("-12.5" + k + "0"), rs.getBigDecimal(2));
				assertEquals("row " + k, rs.getString(3));
				assertEquals(Date.valueOf("2024-01-0" + k), rs.getDate(4));
				assertEquals(Time.valueOf("10:11:1" + k), rs.getTime(5));
				assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.12345" + k), rs.getTimestamp(6));
				assertArrayEquals(new byte[] {1, (byte) k}, rs.getBytes(7));
				// The where clause matches exactly one row for each k.
				assertFalse(rs.next());
			}
			select.setInt(1, 3);
			ResultSet rs = select.executeQuery();
			assertTrue(rs.next());
			assertNull(rs.getString(3));
			assertNull(rs.getTimestamp(6));
			// wasNull reports on the last getter called, here getTimestamp on column 6.
			assertTrue(rs.wasNull());
		}
	}

	@Test
	void callsProcedureWithOutParameter() throws Exception {
		try (Connection c = connect()) {
			statement(c).executeUpdate("create procedure square_of(in x int, out y int) parameter style java"
					+ " language java no sql external name '" + DB2DriverTest.class.getName() + ".squareOf'");
			CallableStatement cs = call(c, "{call square_of(?, ?)}");
			// One prepared call runs twice, for k = 3 and k = 4, giving 9 and 16; the OUT
			// parameter is registered before each run.
			for (int k = 3; k <= 4; k++) {
				cs.setInt(1, k);
				cs.registerOutParameter(2, Types.INTEGER);
				cs.execute();
				assertEquals(k * k, cs.getInt(2));
			}

			// in auto-commit a call is committed when it is done: another connection reads its insert
			statement(c).executeUpdate("create table added (id int)");
			statement(c).executeUpdate("create procedure add_row(in id int) parameter style java language java"
					+ " modifies sql data external name '" + DB2DriverTest.class.getName() + ".addRow'");
			// The argument 5 is written into the escape as a literal, not bound as a parameter.
			call(c, "{call add_row(5)}").execute();
			try (Connection other = connect()) {
				assertEquals(1, count(other, "added"));
			}
		}
	}

	@Test
	void resultSetsAsTheDriverOffersThem() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.executeUpdate("create table wide (id int, text varchar(1000))");
			PreparedStatement insert = prepared(c, "insert into wide values (?, ?)");
			char[] filler = new char[1000];
			java.util.Arrays.fill(filler, 'w');
			// Sixty rows, each holding 1000 'w' characters.
			for (int k = 1; k <= 60; k++) {
				insert.setInt(1, k);
				insert.setString(2, new String(filler));
				insert.executeUpdate();
			}
			// 3600 rows of 2000 characters: more than one query block of 2 MB
			ResultSet rs = st.executeQuery("select a.id, a.text, b.text from wide a, wide b order by a.id, b.id");
			int rows = 0;
			while (rs.next()) {
				rows++;
				// Column 3 is b.text, so every row must carry the full 1000 characters, including
				// rows from later blocks.
				assertEquals(1000, rs.getString(3).length());
			}
			// Sixty rows joined with sixty rows give 3600.
			assertEquals(3600, rows);

			ResultSet scroll = statement(c, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("select id from wide order by id");
			// last lands on id 60, absolute(2) lands on id 2, and previous then steps back to id
			// 1.
			assertTrue(scroll.last());
			assertEquals(60, scroll.getInt(1));
			assertTrue(scroll.absolute(2));
			assertEquals(2, scroll.getInt(1));
			assertTrue(scroll.previous());
			assertEquals(1, scroll.getInt(1));

			ResultSet updatable = statement(c, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
					.executeQuery("select id, text from wide order by id");
			assertEquals(ResultSet.CONCUR_UPDATABLE, updatable.getConcurrency());
			assertTrue(updatable.absolute(3));
			updatable.updateString(2, "changed");
			// the update runs through prepareStatement, which the locked connection refuses
			assertEquals(6050, assertThrows(SQLException.class, updatable::updateRow).getErrorCode());
		}
	}

	/**
	 * DatabaseMetaData's result sets come from createStatement, which the locked connection refuses;
	 * the result set runs here through BaseDatabaseMetaData's own query, on a statement built behind it.
	 */
	private static ResultSet metaData(Connection c, int type, Object... restrictions) throws Exception {
		// Each restriction at index i filters ordinal i + 1, and null entries add none. For
		// example, metaData(c, 13, null, null, "MSCHILD", false) puts the pattern MSCHILD on
		// ordinal 3 and passes false on ordinal 4 with MATCH_NONE.
		BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
		// as BaseDatabaseMetaData: flags, and names past the 8 columns (best row, version columns), are for the driver
		for (int i = 0; i < restrictions.length; i++)
			if (restrictions[i] != null)
				filter.addRestriction(i + 1, restrictions[i], restrictions[i] instanceof String && i < 8
						? BaseResultSetFilterDescriptor.MATCH_PATTERN : BaseResultSetFilterDescriptor.MATCH_NONE);
		// The column list is null here, unlike in the Informix tests, and the sort descriptor is
		// empty.
		return metaDataResultSet(c, type, null, filter, new BaseResultSetSortDescriptor());
	}

	@Test
	void databaseMetaData() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.executeUpdate("create table part (id int primary key, name varchar(20))");
			// part_count reuses squareOf as its body; only its name matters to the procedure
			// lookup below.
			st.executeUpdate("create procedure part_count(in x int, out n int) parameter style java"
					+ " language java no sql external name '" + DB2DriverTest.class.getName() + ".squareOf'");
			DatabaseMetaData md = c.getMetaData();
			// the name is the server class name less its first letter: the Q of DB2's (QDB2/NT gives DB2/NT)
			assertEquals("pache Derby", md.getDatabaseProductName());
			assertEquals(10, md.getDatabaseMajorVersion());
			assertEquals(6050, assertThrows(SQLException.class, () -> md.getTables(null, null, "PART", null)).getErrorCode());

			// Restricting ordinal 3 of type 1 to PART returns the table with its type, TABLE.
			ResultSet rs = metaData(c, 1, null, null, "PART", null);
			assertTrue(rs.next());
			assertEquals("PART", rs.getString(3));
			assertEquals("TABLE", rs.getString(4));
			// Type 2 lists the columns in order: ID as INTEGER, then NAME as VARCHAR with size 20.
			rs = metaData(c, 2, null, null, "PART", null);
			assertTrue(rs.next());
			assertEquals("ID", rs.getString(4));
			assertEquals(Types.INTEGER, rs.getShort(5));
			assertTrue(rs.next());
			assertEquals(Types.VARCHAR, rs.getShort(5));
			assertEquals(20, rs.getInt(7));
			// Type 14 gives the primary key column ID at key sequence 1.
			rs = metaData(c, 14, null, null, "PART");
			assertTrue(rs.next());
			assertEquals("ID", rs.getString(4));
			assertEquals(1, rs.getShort(5));
			// the catalog named is this connection's database, also once another database is open
			DerbyServer.create("OTHERDB");
			// Replacing testdb in the URL opens OTHERDB, and its metadata is fetched before c asks
			// again with the catalog TESTDB.
			try (Connection other = DriverManager.getConnection(url.replace("testdb", "otherdb") + ";user=app;password=secret")) {
				other.getMetaData();
				assertEquals("ID\n", rows(metaData(c, 14, "TESTDB", null, "PART"), 4));
			}
			// The pattern PART% picks up the procedure PART_COUNT.
			rs = metaData(c, 5, null, null, "PART%");
			assertTrue(rs.next());
			assertEquals("PART_COUNT", rs.getString(3));

			// Reaches the driver's metadata object through the connection's field, then checks
			// that the type info lists INTEGER as Types.INTEGER.
			assertTrue(hasType(((DB2Connection) c).databaseMetaData.getTypeInfo(), "INTEGER", Types.INTEGER));
			// the catalog and the register are named in any case; string literals stay as written
			rs = st.executeQuery("select 'see SYSCAT.TABLES', current server from syscat.tables where tabname = 'PART'");
			assertTrue(rs.next());
			assertEquals("see SYSCAT.TABLES", rs.getString(1));
			assertEquals("TESTDB", rs.getString(2).trim());
		}
	}

	@Test
	void keysIndexesPrivilegesAndProcedureColumns() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.executeUpdate("create table MSPARENT (ID int not null primary key, NAME varchar(20))");
			st.executeUpdate("create table MSCHILD (CID int not null primary key, PID int references MSPARENT(ID),"
					+ " NOTE varchar(10))");
			st.executeUpdate("create index MSIDX on MSCHILD(NOTE)");
			st.executeUpdate("create procedure MS_SQUARE(in x int, out y int) parameter style java"
					+ " language java no sql external name '" + DB2DriverTest.class.getName() + ".squareOf'");
			// imported keys (names at 5-7), exported keys (1-3), cross reference (both)
			for (ResultSet rs : new ResultSet[] {metaData(c, 12, null, null, null, null, null, null, "MSCHILD"),
					metaData(c, 11, null, null, "MSPARENT"), metaData(c, 10, null, null, "MSPARENT", null, null, null, "MSCHILD")})
				assertEquals("MSPARENT ID MSCHILD PID 1\n", rows(rs, 3, 4, 7, 8, 9));
			// Without the unique flag, both MSIDX on NOTE and the primary key's index on CID
			// appear; only the CID column of the key index is checked.
			String all = rows(metaData(c, 13, null, null, "MSCHILD", false), 6, 9);
			assertTrue(all.contains("MSIDX NOTE\n") && all.contains(" CID\n"), all);
			// With the unique flag, MSIDX drops out and the primary key index remains.
			String unique = rows(metaData(c, 13, null, null, "MSCHILD", true), 6, 9);
			assertTrue(!unique.contains("MSIDX") && unique.contains(" CID\n"), unique);
			// best row: scope at 1, the table's names at 9-11, nullable at 12
			assertEquals("CID\n", rows(metaData(c, 7, DatabaseMetaData.bestRowSession, null, null, null, null, null, null, null,
					null, null, "MSCHILD", true), 2));
			// version columns: the generated timestamps of the table named at 11
			st.executeUpdate("create table MSV1 (ID int, TS timestamp generated always as (timestamp('2020-01-01', '00:00:00')))");
			st.executeUpdate("create table MSV2 (ID int, TS2 timestamp generated always as (timestamp('2020-01-01', '00:00:00')))");
			// TS and TS2 are the generated columns of their tables; MSCHILD has none and yields an
			// empty string.
			for (String[] table : new String[][] {{"MSV1", "TS\n"}, {"MSV2", "TS2\n"}, {"MSCHILD", ""}})
				assertEquals(table[1], rows(metaData(c, 18, null, null, null, null, null, null, null, null, null, null, table[0]), 2));
			// The schema list must include APP, the schema of the user connect() logs in as.
			assertTrue(rows(metaData(c, 15), 1).contains("APP\n"));
			// The catalog list holds exactly one row, TESTDB.
			assertEquals("TESTDB\n", rows(metaData(c, 8), 1));
			// Column types 1 for X and 4 for Y are DatabaseMetaData.procedureColumnIn and
			// procedureColumnOut.
			assertEquals("X 1\nY 4\n", rows(metaData(c, 6, null, null, "MS_SQUARE"), 4, 5));
			// MSCHILD has no column privileges, so the list is empty.
			assertEquals("", rows(metaData(c, 9, null, null, "MSCHILD"), 4));
			// Columns 5 and 6 are grantee and privilege; APP holds SELECT on its own table.
			assertTrue(rows(metaData(c, 16, null, null, "MSCHILD"), 5, 6).contains("APP SELECT\n"));
		}
	}

	@Test
	void lobsWrittenAndReadBack() throws Exception {
		try (Connection c = connect()) {
			statement(c).executeUpdate("create table doc (id int, body clob, picture blob)");
			// A hundred thousand characters cycling through a to z, and a hundred thousand bytes
			// cycling through all 256 values.
			char[] chars = new char[100000];
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) ('a' + i % 26);
			String text = new String(chars);
			byte[] bytes = new byte[100000];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) i;
			PreparedStatement ps = prepared(c, "insert into doc values (?, ?, ?)");
			ps.setInt(1, 1);
			ps.setCharacterStream(2, new StringReader(text), text.length());
			ps.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
			ps.executeUpdate();
			ps.setInt(1, 2);
			// Row 2 stores short values through setString and setBytes into the same LOB columns.
			ps.setString(2, "short");
			ps.setBytes(3, new byte[] {9, 8});
			ps.executeUpdate();
			// LOB values over 64 KB go whole however they are set
			ps.setInt(1, 3);
			ps.setString(2, text);
			ps.setBytes(3, bytes);
			ps.executeUpdate();

			ResultSet rs = statement(c).executeQuery("select body, picture from doc order by id");
			assertTrue(rs.next());
			Clob clob = rs.getClob(1);
			// getSubString takes an int length, hence the cast of the long from length().
			assertEquals(text, clob.getSubString(1, (int) clob.length()));
			Blob blob = rs.getBlob(2);
			assertArrayEquals(bytes, blob.getBytes(1, (int) blob.length()));
			assertTrue(rs.next());
			// A short CLOB value can also be read with getString.
			assertEquals("short", rs.getString(1));
			assertArrayEquals(new byte[] {9, 8}, rs.getBlob(2).getBytes(1, 2));
			assertTrue(rs.next());
			assertEquals(text, rs.getString(1));
			assertArrayEquals(bytes, rs.getBlob(2).getBytes(1, bytes.length));
			assertFalse(rs.next());
		}
	}

	@Test
	void batchesWithAndWithoutParameters() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.executeUpdate("create table log (id int, note varchar(10))");
			st.addBatch("insert into log values (1, 'a')");
			st.addBatch("insert into log values (2, 'b')");
			st.addBatch("update log set note = 'c'");
			// The two inserts count 1 each, and the update then touches both rows, hence 2.
			assertArrayEquals(new int[] {1, 1, 2}, st.executeBatch());
			PreparedStatement ps = prepared(c, "insert into log values (?, ?)");
			for (int k = 3; k <= 5; k++) {
				ps.setInt(1, k);
				ps.setString(2, "p" + k);
				ps.addBatch();
			}
			assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
			// Two rows from the plain batch and three from the prepared one make five.
			assertEquals(5, count(c, "log"));
		}
	}

	@Test
	void cancelAndQueryTimeout() throws Exception {
		try (Connection c = connect()) {
			statement(c).executeUpdate("create procedure pause(in millis int) parameter style java"
					+ " language java no sql external name '" + DB2DriverTest.class.getName() + ".pause'");
			Statement st = statement(c);
			// A one-second timeout against a two-second sleep ends in HYT00.
			st.setQueryTimeout(1);
			assertEquals("HYT00", assertThrows(SQLException.class, () -> st.execute("call pause(2000)")).getSQLState());
			// Clearing the timeout and counting the one row of sysibm.sysdummy1 shows the
			// connection still works.
			st.setQueryTimeout(0);
			assertEquals(1, count(c, "sysibm.sysdummy1"));

			Statement other = statement(c);
			// cancelAfter gets the statement and 300 ms and returns its thread, which is joined
			// below so it cannot outlive the test.
			Thread canceller = cancelAfter(other, 300);
			long start = System.currentTimeMillis();
			assertEquals("HY008", assertThrows(SQLException.class, () -> other.execute("call pause(2000)")).getSQLState());
			// Finishing in under 1.5 s shows the call was cut short rather than sleeping the full
			// 2 s.
			assertTrue(System.currentTimeMillis() - start < 1500);
			canceller.join();
			assertEquals(1, count(c, "sysibm.sysdummy1"));
		}
	}

	@Test
	void escapesAndNativeSQL() throws Exception {
		try (Connection c = connect()) {
			// trim allows for blanks around the driver's translation of the call escape.
			assertEquals("CALL p(?, ?)", c.nativeSQL("{call p(?, ?)}").trim());
			Statement st = statement(c);
			st.executeUpdate("create table town (id int, name varchar(10), d date, t time, ts timestamp)");
			st.executeUpdate("insert into town values (1, 'york', {d '2024-01-02'}, {t '10:11:12'}, {ts '2024-01-02 10:11:12.5'})");
			// The outer join pairs town 1 with a b whose id would be 0; none exists, so b.id is
			// null and the one row passes.
			ResultSet rs = st.executeQuery("select {fn ucase(a.name)}, a.d, a.t, a.ts from {oj town a left outer join town b"
					+ " on a.id = b.id + 1} where a.d = {d '2024-01-02'} and b.id is null");
			assertTrue(rs.next());
			assertEquals("YORK", rs.getString(1));
			assertEquals(Date.valueOf("2024-01-02"), rs.getDate(2));
			assertEquals(Time.valueOf("10:11:12"), rs.getTime(3));
			assertEquals(Timestamp.valueOf("2024-01-02 10:11:12.5"), rs.getTimestamp(4));
			assertFalse(rs.next());
		}
	}

	@Test
	void strippedNewlinesKeepLiteralsAndEndLineComments() throws Exception {
		try (Connection c = connect()) {
			// plain is created on an ordinary connection before the one with the extra URL
			// property opens.
			statement(c).executeUpdate("create table plain (id int)");
		}
		try (Connection c = DriverManager.getConnection(url + ";user=app;password=secret;addtoCreateTable=with no data")) {
			Statement st = statement(c);
			// The -- comment ends at the newline, so from plain must still reach the server after
			// it.
			ResultSet rs = st.executeQuery("select count(*) -- count them\nfrom plain");
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
			// A CR LF inside a string literal must come back exactly as written.
			rs = st.executeQuery("values 'a\r\nb'");
			assertTrue(rs.next());
			assertEquals("a\r\nb", rs.getString(1));
			// The query ends in an end-line comment, and copied must take plain's columns and,
			// like plain, hold no rows.
			st.executeUpdate("create table copied as select * from plain -- same columns");
			assertEquals(0, count(c, "copied"));
		}
	}

	@Test
	void returnsGeneratedKeys() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
			st.executeUpdate("create table ticket (id int generated always as identity, name varchar(10))");
			for (int k = 1; k <= 2; k++) {
				// The identity column starts at 1, so the first insert's key is 1 and the second's
				// is 2.
				assertEquals(1, st.executeUpdate("insert into ticket (name) values ('t')", Statement.RETURN_GENERATED_KEYS));
				ResultSet keys = st.getGeneratedKeys();
				assertTrue(keys.next());
				assertEquals(k, keys.getInt(1));
			}
		}
	}
}
