package macromedia.jdbcx.oracle;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseStatement;
import macromedia.jdbcx.base.BaseXid;
import stubs.oracle.OracleStandIn;

/** OracleDataSource against the Net8/TTI stand-in, as an application server uses it. */
class OracleDataSourceTest {

	private static OracleStandIn server;

	@BeforeAll
	static void start() throws Exception {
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
			ResultSet rs = new BaseStatement((BaseConnection) c, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY).executeQuery("select USER from DUAL");
			assertTrue(rs.next());
			assertEquals("SCOTT", rs.getString(1));
		}
	}

	@Test
	void referenceComesBackAsAnEqualDataSource() throws Exception {
		OracleDataSource ds = dataSource();
		ds.setCatalogOptions(1);
		ds.setrefCursorSupport("true");
		Reference ref = ds.getReference();
		OracleDataSource back = (OracleDataSource) new OracleDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals(1, back.getCatalogOptions());
		assertEquals("true", back.getrefCursorSupport());
		assertEquals(ref, back.getReference());
		back.getConnection().close();
	}

	@Test
	void pooledConnectionHandsOutLogicalConnections() throws Exception {
		PooledConnection pc = dataSource().getPooledConnection();
		List<ConnectionEvent> closed = new ArrayList<>();
		pc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) { closed.add(e); }
			public void connectionErrorOccurred(ConnectionEvent e) { fail(e.getSQLException()); }
		});
		Connection first = pc.getConnection();
		first.setAutoCommit(false);
		first.close();
		assertTrue(first.isClosed());
		assertEquals(1, closed.size());
		assertSame(pc, closed.get(0).getSource());
		Connection second = pc.getConnection();
		assertTrue(second.getAutoCommit());
		assertFalse(second.isClosed());
		pc.close();
		assertTrue(second.isClosed());
	}

	/** recover reads SYS.DBA_PENDING_TRANSACTIONS through createStatement, which the licence lock refuses. */
	@Test
	void xaTransactionsCommitAndRollBack() throws Exception {
		XAConnection xc = dataSource().getXAConnection();
		XAResource xr = xc.getXAResource();
		BaseConnection c = xc.getConnection().unwrap(BaseConnection.class);
		new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				.executeUpdate("create table booked (id number(4))");
		Xid[] xids = new Xid[2];
		for (int i = 0; i < 2; i++) {
			xids[i] = new BaseXid(0x4a44, new byte[] {1, 2, (byte) i}, new byte[] {7});
			xr.start(xids[i], XAResource.TMNOFLAGS);
			assertEquals(1, new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("insert into booked values (" + i + ")"));
			xr.end(xids[i], XAResource.TMSUCCESS);
		}
		assertEquals(XAResource.XA_OK, xr.prepare(xids[0]));
		xr.commit(xids[0], false);
		xr.rollback(xids[1]);
		assertEquals(XAException.XAER_RMERR,
				assertThrows(XAException.class, () -> xr.recover(XAResource.TMSTARTRSCAN)).errorCode);
		ResultSet rs = new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				.executeQuery("select id from booked");
		assertTrue(rs.next());
		assertEquals(0, rs.getInt(1));
		assertFalse(rs.next());
		xc.close();
	}
}
