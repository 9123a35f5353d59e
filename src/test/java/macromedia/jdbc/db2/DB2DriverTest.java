package macromedia.jdbc.db2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BasePreparedStatement;
import macromedia.jdbc.base.BaseStatement;
import stubs.db2.DB2Proxy;

/** The DB2 driver against Apache Derby's network server, behind the DRDA proxy of stubs.db2. */
class DB2DriverTest {

	@TempDir
	static java.nio.file.Path home;
	private static NetworkServerControl derby;
	private static DB2Proxy proxy;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("derby.system.home", home.toString());
		System.setProperty("derby.connection.requireAuthentication", "true");
		System.setProperty("derby.authentication.provider", "BUILTIN");
		System.setProperty("derby.user.app", "secret");
		System.setProperty("derby.locks.waitTimeout", "1");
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
		DriverManager.getConnection("jdbc:derby:TESTDB;create=true", "app", "secret").close();
		proxy = new DB2Proxy(0, derbyPort);
		new Thread(proxy).start();
		url = "jdbc:macromedia_direct:db2://127.0.0.1:" + proxy.getPort() + ";DatabaseName=testdb";
		Class.forName("macromedia.jdbc.db2.DB2Driver");
	}

	@AfterAll
	static void stop() throws Exception {
		proxy.close();
		derby.shutdown();
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(url + ";user=app;password=secret");
	}

	/** Connections open locked (no licence), so statements are built behind the check. */
	private static Statement statement(Connection c) throws SQLException {
		return new BaseStatement((BaseConnection) c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	private static PreparedStatement prepare(Connection c, String sql) throws SQLException {
		return new BasePreparedStatement((BaseConnection) c, sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, false);
	}

	private static int count(Connection c, String table) throws SQLException {
		ResultSet rs = statement(c).executeQuery("select count(*) from " + table);
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	@Test
	void connectsAndPrintsVersion() throws Exception {
		try (Connection c = connect()) {
			assertEquals("TESTDB", c.getCatalog());
			assertEquals(6050, assertThrows(SQLException.class, c::createStatement).getErrorCode());
		}
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url + ";user=app;password=wrong"));
		assertEquals("08004", e.getSQLState());
		assertTrue(e.getMessage().contains("TESTDB"), e.getMessage());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DB2Driver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("Driver version"), printed.toString());
	}

	@Test
	void runsSql() throws Exception {
		try (Connection c = connect()) {
			Statement s = statement(c);
			s.executeUpdate("create table items (id int primary key, name varchar(20), price decimal(7,2))");
			PreparedStatement insert = prepare(c, "insert into items values (?, ?, ?)");
			for (int i = 1; i <= 3; i++) {
				insert.setInt(1, i);
				insert.setString(2, "item " + i);
				insert.setBigDecimal(3, new java.math.BigDecimal(i + ".50"));
				assertEquals(1, insert.executeUpdate());
			}
			ResultSet rs = s.executeQuery("select id, name, price from items order by id");
			assertEquals("NAME", rs.getMetaData().getColumnName(2));
			for (int i = 1; i <= 3; i++) {
				assertTrue(rs.next());
				assertEquals(i, rs.getInt(1));
				assertEquals("item " + i, rs.getString(2));
				assertEquals(new java.math.BigDecimal(i + ".50"), rs.getBigDecimal(3));
			}
			assertFalse(rs.next());
			rs.close();
			assertEquals(2, s.executeUpdate("update items set price = price * 2 where id > 1"));
			assertEquals(1, s.executeUpdate("delete from items where id = 3"));
			assertEquals(2, count(c, "items"));
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("insert into nosuch values (1)"));
			assertEquals("42X05", e.getSQLState());
		}
	}

	@Test
	void runsTransactions() throws Exception {
		try (Connection c = connect()) {
			Statement s = statement(c);
			s.executeUpdate("create table accounts (id int, balance int)");
			c.setAutoCommit(false);
			s.executeUpdate("insert into accounts values (1, 100)");
			c.commit();
			s.executeUpdate("insert into accounts values (2, 200)");
			c.rollback();
			assertEquals(1, count(c, "accounts"));

			s.executeUpdate("insert into accounts values (3, 300)");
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
				assertEquals(2, count(c, "accounts"));
				SQLException e = assertThrows(SQLException.class,
						() -> statement(other).executeUpdate("update accounts set balance = 2"));
				assertEquals("40XL1", e.getSQLState());
				c.commit();
				assertEquals(2, statement(other).executeUpdate("update accounts set balance = 2"));
			}
			c.commit();
		}
	}
}
