/*
 * Runs the shared data source jobs against SybaseDataSource, connected to the TDS 5.0 server
 * started once for the class. An extra test suspends an XA branch with TMSUSPEND and resumes it
 * with TMRESUME. It checks that the inserts made before and after the pause both commit in a
 * single one-phase commit.
 */
package macromedia.jdbcx.sybase;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseStatement;
import macromedia.jdbcx.DataSourceJobs;
import macromedia.jdbcx.base.BaseXid;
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
		// A select method is set so that the Reference round trip has a value to carry.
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

	@Test
	void xaBranchSuspendedAndResumed() throws Exception {
		XAConnection xc = dataSource().getXAConnection();
		XAResource xr = xc.getXAResource();
		BaseConnection c = xc.getConnection().unwrap(BaseConnection.class);
		BaseStatement st = new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		// The table is created before start, outside any branch.
		st.executeUpdate("create table paused (id integer)");
		Xid xid = new BaseXid(0x4a44, new byte[] {9}, new byte[] {7});
		xr.start(xid, XAResource.TMNOFLAGS);
		st.executeUpdate("insert into paused values (1)");
		// TMSUSPEND leaves the branch open, so the same Xid can be started again below with
		// TMRESUME.
		xr.end(xid, XAResource.TMSUSPEND);
		xr.start(xid, XAResource.TMRESUME);
		st.executeUpdate("insert into paused values (2)");
		xr.end(xid, XAResource.TMSUCCESS);
		// The argument true asks for a one-phase commit, so no prepare is needed after end.
		xr.commit(xid, true);
		// The sum 1 + 2 = 3 shows that both inserts, the one before the suspend and the one after
		// the resume, were committed.
		assertEquals(3, DataSourceJobs.firstRow(c, "select sum(id) from paused").getInt(1));
		xc.close();
	}
}
