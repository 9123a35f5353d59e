package macromedia.jdbcx.sybase;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.DataSourceJobs;
import stubs.sybase.SybaseStandIn;

/** SybaseDataSource against the TDS 5.0 stand-in, as an application server uses it. */
class SybaseDataSourceTest {

	private static SybaseStandIn server;

	@BeforeAll
	static void start() throws Exception {
		server = SybaseStandIn.start(0, "sa", "secret");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static SybaseDataSource dataSource() {
		SybaseDataSource ds = new SybaseDataSource();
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
			assertEquals(42, DataSourceJobs.firstRow((BaseConnection) c, "select 6 * 7").getInt(1));
		}
	}

	@Test
	void referenceComesBackAsAnEqualDataSource() throws Exception {
		SybaseDataSource ds = dataSource();
		ds.setSelectMethod("cursor");
		DataSourceJobs.referenceComesBackAsAnEqualDataSource(ds, new SybaseDataSourceFactory());
	}

	@Test
	void pooledConnectionHandsOutLogicalConnections() throws Exception {
		DataSourceJobs.pooledConnectionHandsOutLogicalConnections(dataSource().getPooledConnection(), "shop");
	}

	@Test
	void xaTransactionsCommitRollBackAndRecover() throws Exception {
		DataSourceJobs.xaTransactionsCommitRollBackAndRecover(dataSource().getXAConnection(),
				"create table booked (id integer)");
	}
}
