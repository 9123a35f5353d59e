/*
 * Runs the shared data source jobs against SQLServerDataSource, connected to the TDS server
 * started once for the class with the single login sa/secret. Besides a working connection, it
 * checks that a wrong password gives a SQLException with error code 18456.
 */
package macromedia.jdbcx.sqlserver;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.DataSourceJobs;
import stubs.sqlserver.SQLServerStandIn;

/** SQLServerDataSource against the TDS stand-in, as an application server uses it. */
class SQLServerDataSourceTest {

	private static SQLServerStandIn server;

	@BeforeAll
	static void start() throws Exception {
		server = SQLServerStandIn.start(0, "sa", "secret");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static SQLServerDataSource dataSource() {
		SQLServerDataSource ds = new SQLServerDataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(server.getPort());
		ds.setDatabaseName("shop");
		ds.setUser("sa");
		ds.setPassword("secret");
		return ds;
	}

	@Test
	void dataSourceGivesAConnection() throws Exception {
		try (Connection c = dataSource().getConnection()) {
			assertEquals("shop", c.getCatalog());
			// firstRow runs its query through a BaseStatement, so the connection from the data
			// source must be a BaseConnection for this cast.
			assertEquals(42, DataSourceJobs.firstRow((BaseConnection) c, "select 6 * 7").getInt(1));
		}
		// getConnection with a user and password uses those in place of the data source's own;
		// here the password is wrong.
		assertEquals(18456, assertThrows(SQLException.class,
				() -> dataSource().getConnection("sa", "wrong")).getErrorCode());
	}

	@Test
	void referenceComesBackAsAnEqualDataSource() throws Exception {
		SQLServerDataSource ds = dataSource();
		// Setting the description checks that it too survives the Reference.
		ds.setDescription("orders");
		DataSourceJobs.referenceComesBackAsAnEqualDataSource(ds, new SQLServerDataSourceFactory());
	}

	@Test
	void pooledConnectionHandsOutLogicalConnections() throws Exception {
		DataSourceJobs.pooledConnectionHandsOutLogicalConnections(dataSource().getPooledConnection(), "shop");
	}

	@Test
	void xaTransactionsCommitRollBackAndRecover() throws Exception {
		DataSourceJobs.xaTransactionsCommitRollBackAndRecover(dataSource().getXAConnection(),
				"create table booked (id int)");
	}
}
