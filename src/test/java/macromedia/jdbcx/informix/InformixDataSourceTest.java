package macromedia.jdbcx.informix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.DataSourceJobs;
import stubs.informix.InformixStandIn;

/** InformixDataSource against the SQLI stand-in, as an application server uses it. */
class InformixDataSourceTest {

	private static InformixStandIn server;

	@BeforeAll
	static void start() throws Exception {
		server = InformixStandIn.start(0, "informix", "secret");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static InformixDataSource dataSource() {
		InformixDataSource ds = new InformixDataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(server.getPort());
		ds.setInformixServer("ol_test");
		ds.setDatabaseName("shop");
		ds.setUser("informix");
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
		InformixDataSource ds = dataSource();
		ds.setFetchBufferSize(8192);
		DataSourceJobs.referenceComesBackAsAnEqualDataSource(ds, new InformixDataSourceFactory());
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
