/*
 * Runs the shared data source jobs against DB2DataSource, connected to an Apache Derby network
 * server that is started once for the class in a temporary directory. Each test builds a fresh
 * data source with the same settings. The XA test adds a branch ended with TMFAIL: it is reported
 * as rolled back, and it leaves no row behind.
 */
package macromedia.jdbcx.db2;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseStatement;
import macromedia.jdbcx.base.BaseXid;
import macromedia.jdbcx.DataSourceJobs;
import stubs.db2.DerbyServer;

/** DB2DataSource against Apache Derby's network server behind the DRDA proxy, as an application server uses it. */
class DB2DataSourceTest {

	@TempDir
	static java.nio.file.Path home;
	private static DerbyServer derby;

	@BeforeAll
	static void start() throws Exception {
		derby = new DerbyServer(home, "XADB");
	}

	@AfterAll
	static void stop() throws Exception {
		derby.close();
	}

	private static DB2DataSource dataSource() {
		DB2DataSource ds = new DB2DataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(derby.getPort());
		ds.setDatabaseName("xadb");
		ds.setUser("app");
		ds.setPassword("secret");
		return ds;
	}

	@Test
	void dataSourceGivesAConnection() throws Exception {
		try (Connection c = dataSource().getConnection()) {
			// The catalog comes back as XADB, although the data source names the database xadb.
			assertEquals("XADB", c.getCatalog());
			// In Derby, VALUES evaluates the expression 6 * 7 without a table.
			assertEquals(42, DataSourceJobs.firstRow((BaseConnection) c, "values 6 * 7").getInt(1));
		}
	}

	@Test
	void referenceComesBackAsAnEqualDataSource() throws Exception {
		DB2DataSource ds = dataSource();
		// Setting this property checks that it too survives the trip through the Reference.
		ds.setWithHoldCursors(false);
		DataSourceJobs.referenceComesBackAsAnEqualDataSource(ds, new DB2DataSourceFactory());
	}

	@Test
	void pooledConnectionHandsOutLogicalConnections() throws Exception {
		DataSourceJobs.pooledConnectionHandsOutLogicalConnections(dataSource().getPooledConnection(), "XADB");
	}

	@Test
	void xaTransactionsCommitRollBackAndRecover() throws Exception {
		// This run creates table booked and leaves only id 0 in it; the failed branch below
		// inserts into the same table.
		DataSourceJobs.xaTransactionsCommitRollBackAndRecover(dataSource().getXAConnection(),
				"create table booked (id integer)");
		// a branch ended as failed reaches the server as failed: it can only roll back
		XAConnection xc = dataSource().getXAConnection();
		XAResource xr = xc.getXAResource();
		BaseConnection c = xc.getConnection().unwrap(BaseConnection.class);
		Xid failed = new BaseXid(0x4a44, new byte[] {9}, new byte[] {7});
		xr.start(failed, XAResource.TMNOFLAGS);
		new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate("insert into booked values (9)");
		// end with TMFAIL throws XAException with code XA_RBROLLBACK instead of returning, and the
		// branch must still be rolled back afterwards.
		assertEquals(XAException.XA_RBROLLBACK, assertThrows(XAException.class, () -> xr.end(failed, XAResource.TMFAIL)).errorCode);
		xr.rollback(failed);
		// Counting only id 9 ignores the row 0 that the shared job left.
		assertEquals(0, DataSourceJobs.firstRow(c, "select count(*) from booked where id = 9").getInt(1));
		xc.close();
	}
}
