package macromedia.jdbc.sqlserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseStatement;
import stubs.sqlserver.SQLServerStandIn;

/** The SQL Server driver against the TDS 7.1 stand-in, through DriverManager and the driver's own URL. */
class SQLServerDriverTest {

	private static SQLServerStandIn server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		server = SQLServerStandIn.start(0, "sa", "secret");
		url = "jdbc:macromedia_direct:sqlserver://127.0.0.1:" + server.getPort();
		Class.forName("macromedia.jdbc.sqlserver.SQLServerDriver");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(url + ";user=sa;password=secret;databaseName=shop");
	}

	/** Connections open locked (no licence), so statements are built behind the check. */
	private static Statement statement(Connection c) throws SQLException {
		return new BaseStatement((BaseConnection) c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	private static int count(Connection c, String table) throws SQLException {
		ResultSet rs = statement(c).executeQuery("select count(*) from " + table);
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	@Test
	void connectsAndPrintsVersion() throws Exception {
		try (Connection c = connect()) {
			assertEquals("shop", c.getCatalog());
			assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
		}
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url + ";user=sa;password=wrong"));
		assertEquals(18456, e.getErrorCode());
		assertEquals("28000", e.getSQLState());
		assertTrue(e.getMessage().contains("Login failed for user 'sa'"), e.getMessage());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SQLServerDriver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("Driver version 3.5"), printed.toString());
	}

	@Test
	void runsSql() throws Exception {
		try (Connection c = connect()) {
			Statement st = statement(c);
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
			assertEquals("ink", rs.getString("NAME"));
			assertNull(rs.getTimestamp(4));
			assertTrue(rs.wasNull());
			assertTrue(rs.next());
			assertFalse(rs.next());

			assertEquals(2, st.executeUpdate("update item set price = 2 where id > 1"));
			assertEquals(1, st.executeUpdate("delete from item where id = 3"));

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
			assertEquals(0, count(other, "account"));
			c.rollback();
			assertEquals(0, count(c, "account"));

			statement(c).executeUpdate("insert into account values (1)");
			Savepoint savepoint = c.setSavepoint("before2");
			statement(c).executeUpdate("insert into account values (2)");
			c.rollback(savepoint);
			c.commit();
			assertEquals(1, count(other, "account"));

			c.setAutoCommit(true);
			statement(c).executeUpdate("insert into account values (3)");
			assertEquals(2, count(other, "account"));

			String[] names = {"READ UNCOMMITTED", "READ COMMITTED", "REPEATABLE READ", "SERIALIZABLE"};
			int[] levels = {Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
					Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE};
			for (int i = 0; i < levels.length; i++) {
				c.setTransactionIsolation(levels[i]);
				ResultSet rs = statement(c).executeQuery(
						"select isolation_level from information_schema.sessions where session_id = session_id()");
				assertTrue(rs.next());
				assertEquals(names[i], rs.getString(1));
			}
		}
	}
}
