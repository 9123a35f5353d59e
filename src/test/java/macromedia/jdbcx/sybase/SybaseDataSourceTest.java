package macromedia.jdbcx.sybase;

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
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseStatement;
import macromedia.jdbcx.base.BaseXid;
import stubs.sybase.SybaseServer;

/** SybaseDataSource against the TDS 5.0 stand-in, as an application server uses it. */
class SybaseDataSourceTest {

	private static SybaseServer server;

	@BeforeAll
	static void start() throws Exception {
		server = SybaseServer.start(0, "sa", "secret");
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
			ResultSet rs = new BaseStatement((BaseConnection) c, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY).executeQuery("select 6 * 7");
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		}
	}

	@Test
	void referenceComesBackAsAnEqualDataSource() throws Exception {
		SybaseDataSource ds = dataSource();
		ds.setSelectMethod("cursor");
		Reference ref = ds.getReference();
		Object back = new SybaseDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals(ref, ((SybaseDataSource) back).getReference());
		((SybaseDataSource) back).getConnection().close();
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
		assertEquals("shop", second.getCatalog());
		pc.close();
		assertTrue(second.isClosed());
	}

	@Test
	void xaTransactionsCommitRollBackAndRecover() throws Exception {
		XAConnection xc = dataSource().getXAConnection();
		XAResource xr = xc.getXAResource();
		BaseConnection c = xc.getConnection().unwrap(BaseConnection.class);
		new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				.executeUpdate("create table booked (id integer)");
		Xid[] xids = new Xid[3];
		for (int i = 0; i < 3; i++) {
			xids[i] = new BaseXid(0x4a44, new byte[] {1, 2, (byte) i}, new byte[] {7});
			xr.start(xids[i], XAResource.TMNOFLAGS);
			assertEquals(1, new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("insert into booked values (" + i + ")"));
			xr.end(xids[i], XAResource.TMSUCCESS);
		}
		assertEquals(XAResource.XA_OK, xr.prepare(xids[0]));
		xr.commit(xids[0], false);
		xr.rollback(xids[1]);
		xr.prepare(xids[2]);
		assertArrayEquals(new Xid[] {xids[2]}, xr.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
		xr.rollback(xids[2]);
		assertEquals(0, xr.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
		ResultSet rs = new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				.executeQuery("select id from booked");
		assertTrue(rs.next());
		assertEquals(0, rs.getInt(1));
		assertFalse(rs.next());
		xc.close();
	}
}
