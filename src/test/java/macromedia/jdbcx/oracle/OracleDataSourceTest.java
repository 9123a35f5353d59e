/*
 * Runs the shared data source jobs against OracleDataSource, connected to the Net8/TTI server with
 * SID ORCL. recover cannot run here, so the XA test drives only two branches. It then checks the
 * errors from recover and from later calls on the branch that was rolled back.
 */
package macromedia.jdbcx.oracle;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.DataSourceJobs;
import stubs.oracle.OracleStandIn;

/** OracleDataSource against the Net8/TTI stand-in, as an application server uses it. */
class OracleDataSourceTest {

	private static OracleStandIn server;

	@BeforeAll
	static void start() throws Exception {
		// The data source below logs in as scott/tiger in lower case against these upper-case
		// credentials, and USER comes back as SCOTT.
		server = new OracleStandIn(0, "ORCL", "SCOTT/TIGER");
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static OracleDataSource dataSource() {
		OracleDataSource ds = new OracleDataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(server.getPort());
		ds.setSID("ORCL");
		ds.setUser("scott");
		ds.setPassword("tiger");
		return ds;
	}

	@Test
	void dataSourceGivesAConnection() throws Exception {
		try (Connection c = dataSource().getConnection()) {
			assertEquals("SCOTT", DataSourceJobs.firstRow((BaseConnection) c, "select USER from DUAL").getString(1));
		}
	}

	@Test
	void referenceComesBackAsAnEqualDataSource() throws Exception {
		OracleDataSource ds = dataSource();
		ds.setCatalogOptions(1);
		ds.setrefCursorSupport("true");
		// Both properties set above are read back from the copy the factory builds; this goes
		// beyond the Reference equality that the shared job checks.
		OracleDataSource back = DataSourceJobs.referenceComesBackAsAnEqualDataSource(ds, new OracleDataSourceFactory());
		assertEquals(1, back.getCatalogOptions());
		assertEquals("true", back.getrefCursorSupport());
	}

	@Test
	void pooledConnectionHandsOutLogicalConnections() throws Exception {
		// These Oracle connections report an empty catalog.
		DataSourceJobs.pooledConnectionHandsOutLogicalConnections(dataSource().getPooledConnection(), "");
	}

	/**
	 * recover reads SYS.DBA_PENDING_TRANSACTIONS through createStatement, which the licence lock refuses. The
	 * branch rolled back is unknown after, to forget too, and the session goes on.
	 */
	@Test
	void xaTransactionsCommitAndRollBack() throws Exception {
		// With two branches the shared job settles every branch, committing one and rolling back
		// the other, so no prepared branch is left for recover to find.
		DataSourceJobs.xaTransactions(dataSource().getXAConnection(), "create table booked (id number(4))", 2,
				(xr, xids) -> {
					// TMSTARTRSCAN alone opens a scan, and the call fails with XAER_RMERR instead
					// of returning a list.
					assertEquals(XAException.XAER_RMERR,
							assertThrows(XAException.class, () -> xr.recover(XAResource.TMSTARTRSCAN)).errorCode);
					assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xr.commit(xids[1], false)).errorCode);
					assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xr.prepare(xids[1])).errorCode);
					assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xr.forget(xids[1])).errorCode);
				});
	}
}
