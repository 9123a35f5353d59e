package macromedia.jdbcx;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BasePreparedStatement;
import macromedia.jdbc.base.BaseStatement;
import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;
import macromedia.jdbcx.base.BaseXid;

/** The jobs an application server gives every family's data source; the family tests supply server and SQL. */
public final class DataSourceJobs {

	/** What a family's XA resource does with the branches left after the first two. */
	public interface Recovery {
		void check(XAResource xr, Xid[] xids) throws Exception;
	}

	private DataSourceJobs() {
	}

	/** The first row of a query run behind the licence check. */
	public static ResultSet firstRow(BaseConnection c, String sql) throws SQLException {
		ResultSet rs = new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
		assertTrue(rs.next());
		return rs;
	}

	/** The data source's Reference turned back by its factory into an equal data source, which connects. */
	public static <T extends BaseDataSource> T referenceComesBackAsAnEqualDataSource(T ds,
			BaseDataSourceFactory factory) throws Exception {
		Reference ref = ds.getReference();
		assertEquals(factory.getClass().getName(), ref.getFactoryClassName());
		Object back = factory.getObjectInstance(ref, null, null, null);
		assertEquals(ds.getClass(), back.getClass());
		@SuppressWarnings("unchecked")
		T same = (T) back;
		assertEquals(ref, same.getReference());
		same.getConnection().close();
		return same;
	}

	public static void pooledConnectionHandsOutLogicalConnections(PooledConnection pc, String catalog)
			throws SQLException {
		List<ConnectionEvent> closed = new ArrayList<>();
		pc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) { closed.add(e); }
			public void connectionErrorOccurred(ConnectionEvent e) { fail(e.getSQLException()); }
		});
		Connection first = pc.getConnection();
		assertFalse(first instanceof BaseConnection);
		first.setAutoCommit(false);
		first.close();
		assertTrue(first.isClosed());
		assertEquals(6009, assertThrows(SQLException.class, first::getCatalog).getErrorCode());
		assertEquals(1, closed.size());
		assertSame(pc, closed.get(0).getSource());

		Connection second = pc.getConnection();
		assertTrue(second.getAutoCommit());
		assertFalse(second.isClosed());
		assertEquals(catalog, second.getCatalog());
		pc.close();
		assertTrue(second.isClosed());
		assertEquals(1, closed.size());
	}

	/** Three branches: one commits, one rolls back, one is prepared and found by recover, then rolled back. */
	public static void xaTransactionsCommitRollBackAndRecover(XAConnection xc, String createBooked) throws Exception {
		xaTransactions(xc, createBooked, 3, (xr, xids) -> {
			xr.prepare(xids[2]);
			assertArrayEquals(new Xid[] {xids[2]}, xr.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
			xr.rollback(xids[2]);
			assertEquals(0, xr.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
		});
	}

	/**
	 * Books ids 0 .. branches - 1 into table booked, one branch each; the first commits after prepare, the second
	 * rolls back, the rest go to recovery; only id 0 is left booked.
	 */
	public static void xaTransactions(XAConnection xc, String createBooked, int branches, Recovery recovery)
			throws Exception {
		XAResource xr = xc.getXAResource();
		BaseConnection c = xc.getConnection().unwrap(BaseConnection.class);
		new BaseStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate(createBooked);
		Xid[] xids = new Xid[branches];
		BasePreparedStatement insert = new BasePreparedStatement(c, "insert into booked values (?)",
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, false);
		for (int i = 0; i < branches; i++) {
			xids[i] = new BaseXid(0x4a44, new byte[] {1, 2, (byte) i}, new byte[] {7});
			xr.start(xids[i], XAResource.TMNOFLAGS);
			insert.setInt(1, i);
			assertEquals(1, insert.executeUpdate());
			xr.end(xids[i], XAResource.TMSUCCESS);
		}
		assertEquals(XAResource.XA_OK, xr.prepare(xids[0]));
		xr.commit(xids[0], false);
		xr.rollback(xids[1]);
		recovery.check(xr, xids);
		ResultSet rs = firstRow(c, "select id from booked");
		assertEquals(0, rs.getInt(1));
		assertFalse(rs.next());
		xc.close();
	}
}
