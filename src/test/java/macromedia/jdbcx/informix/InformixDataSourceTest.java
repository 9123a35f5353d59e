/*
 * Runs the shared data source jobs against InformixDataSource, connected to an SQLI server started
 * once for the class on port 0, with the port read back by getPort. A further test checks that
 * prepare, commit and rollback on an unknown Xid each fail with XAER_NOTA. It also checks that a
 * statement prepared and run outside any branch can run again inside a later branch, whose
 * rollback undoes only the row inserted there.
 */
package macromedia.jdbcx.informix;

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

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BasePreparedStatement;
import macromedia.jdbc.base.BaseStatement;
import macromedia.jdbcx.DataSourceJobs;
import macromedia.jdbcx.base.BaseXid;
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
		// An Informix connection names the server instance as well as the host and port.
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
		// Setting a property that the other tests leave alone checks that it is carried through
		// the Reference.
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

	@Test
	void unknownXidsAnswerNotaAndABranchRunsAStatementPreparedBeforeItsStart() throws Exception {
		XAConnection xc = dataSource().getXAConnection();
		XAResource xr = xc.getXAResource();
		Xid unknown = new BaseXid(0x4a44, new byte[] {9}, new byte[] {9});
		// No branch with this Xid was ever started, so each of the three calls must answer
		// XAER_NOTA.
		assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xr.prepare(unknown)).errorCode);
		assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xr.commit(unknown, false)).errorCode);
		assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xr.rollback(unknown)).errorCode);
		BaseConnection c = xc.getConnection().unwrap(BaseConnection.class);
		new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate("create table held (id integer)");
		BasePreparedStatement insert = new BasePreparedStatement(c, "insert into held values (?)",
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, false);
		insert.setInt(1, 1);
		// This row is inserted before any branch starts, so it lies outside the transaction rolled
		// back below.
		assertEquals(1, insert.executeUpdate());
		Xid xid = new BaseXid(0x4a44, new byte[] {8}, new byte[] {8});
		xr.start(xid, XAResource.TMNOFLAGS);
		insert.setInt(1, 2);
		assertEquals(1, insert.executeUpdate());
		xr.end(xid, XAResource.TMSUCCESS);
		// The rollback removes row 2 only; a count of 1 shows that row 1 survived and that the
		// statement worked inside the branch.
		xr.rollback(xid);
		assertEquals(1, DataSourceJobs.firstRow(c, "select count(*) from held").getInt(1));
		xc.close();
	}
}
