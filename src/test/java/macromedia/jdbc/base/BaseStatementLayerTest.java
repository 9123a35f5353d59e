/*
 * Tests the statement layer over a recording driver: prepared parameters and batches, the
 * statement pool, the licence check on the ddtc call, savepoint bookkeeping and query timeout.
 * RecordingImplConnection and RecordingStatement append each create, prepare, execute and close to
 * a shared list. The tests can therefore assert both results and the exact order of driver calls.
 */
package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class BaseStatementLayerTest {

	/**
	 * Expects the call to throw and checks the vendor error code, not the message.
	 */
	private static void refused(int code, Executable call) {
		SQLException e = assertThrows(SQLException.class, call);
		assertEquals(code, e.getErrorCode());
	}

	/** A driver statement that records what it is asked to do; an execution updates one row. */
	static class RecordingStatement extends BaseImplStatement {
		final List<String> calls;
		final boolean blockUntilCanceled;
		boolean canceled = false;
		int nextResult = RESULT_NO_MORE_RESULTS;

		RecordingStatement(List<String> calls, boolean blockUntilCanceled) {
			this.calls = calls;
			this.blockUntilCanceled = blockUntilCanceled;
		}

		public void prepare() { calls.add("prepare"); }
		/**
		 * In blocking mode, execute waits on this object until cancel sets the flag and notifies,
		 * then throws with state HY008. It is synchronized because wait and notifyAll need the
		 * monitor.
		 */
		public synchronized void execute() throws SQLException {
			if (blockUntilCanceled) {
				long end = System.currentTimeMillis() + 10000;
				// The 10-second cap keeps a missing cancel from hanging the test. Waking every 100
				// ms re-checks the flag, which also covers a spurious wakeup.
				while (!canceled && System.currentTimeMillis() < end)
					try { wait(100); } catch (InterruptedException e) { }
				if (canceled)
					throw new SQLException("canceled", "HY008");
			}
			// Logs the first input of the first parameter set, so the log shows which bound value
			// each execution saw.
			BaseParameters p = (BaseParameters) parameterSets.elementAt(0);
			calls.add("execute " + (p.count() == 0 ? "" : p.getInput(1).getObject()));
			nextResult = RESULT_ROWS_AFFECTED;
		}
		/**
		 * Sets the flag and wakes the waiting execute.
		 */
		public synchronized void cancel(int level) { canceled = true; notifyAll(); }
		public int getNextResultType() { int r = nextResult; nextResult = RESULT_NO_MORE_RESULTS; return r; }
		public BaseColumns describeColumns(BaseColumns columns) { return null; }
		public BaseImplResultSet getNextResultSet() { return null; }
		public int getNextRowsAffectedCount() { return 1; }
		public void close() { calls.add("close"); }
	}

	static class RecordingImplConnection extends BaseImplConnection {
		final List<String> calls;
		final boolean cancels;

		RecordingImplConnection(List<String> calls, boolean cancels) {
			this.calls = calls;
			this.cancels = cancels;
		}

		/**
		 * cancels also switches created statements to blocking execution, so only a cancelling
		 * connection reaches the timeout path.
		 */
		public boolean supportsCancel() { return cancels; }
		public void open() {}
		public void close() {}
		protected BaseImplStatement createImplStatement(int type, int concurrency) {
			calls.add("create");
			return new RecordingStatement(calls, cancels);
		}
		protected void startManualTransactionMode() {}
		protected void stopManualTransactionMode() {}
		protected void commitTransaction() {}
		protected void rollbackTransaction() {}
		protected int getTransactionIsolation() { return 2; }
		protected void setTransactionIsolation(int level) {}
		protected String getCatalog() { return ""; }
	}

	/** A connection locked as one opens here; the tests build their statements behind the licence check. */
	private static BaseConnection connection(List<String> calls, boolean cancels) throws SQLException {
		BaseConnection connection = new BaseConnection() {
			protected void getImplPropertyInfo(BaseDriverPropertyInfos infos) {}
			protected BaseImplConnection createImplConnection(BaseConnectionProperties p) { return null; }
			public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties p) { return null; }
		};
		connection.exceptions = new BaseExceptions("Base");
		connection.connectProps = new BaseConnectionProperties();
		connection.connectProps.put("queryTimeout", "0");
		connection.implConnection = new RecordingImplConnection(calls, cancels);
		connection.implConnection.setup(connection.connectProps, null, connection.exceptions, null);
		connection.lockedEmbedding = true;
		return connection;
	}

	private static BasePreparedStatement prepared(BaseConnection connection, String sql) throws SQLException {
		// 1003 and 1007 are ResultSet.TYPE_FORWARD_ONLY and CONCUR_READ_ONLY.
		return new BasePreparedStatement(connection, sql, 1003, 1007, false);
	}

	// Parameters are checked against the markers; a batch keeps the values each addBatch saw.
	@Test
	void preparedParametersAndBatch() throws Exception {
		List<String> calls = new ArrayList<>();
		BasePreparedStatement p = prepared(connection(calls, false), "update t set a = ?");
		// The driver statement points back at the BasePreparedStatement wrapping it.
		assertSame(p, p.implStatement.pstmt);
		// 6010 comes from an index beyond the single marker, 6003 from the SQL-taking execute form
		// on a prepared statement.
		refused(6010, () -> p.setInt(2, 1));
		refused(6003, () -> p.executeUpdate("delete from t"));
		p.setInt(1, 1);
		p.addBatch();
		p.setInt(1, 2);
		p.addBatch();
		assertArrayEquals(new int[] { 1, 1 }, p.executeBatch());
		p.setInt(1, 3);
		assertEquals(1, p.executeUpdate());
		// Prepare runs once. Each batched set runs as its own execute, so values 1 and 2 survive
		// although the parameter was overwritten between addBatch calls.
		assertEquals(Arrays.asList("create", "prepare", "execute 1", "execute 2", "execute 3"), calls);
	}

	// Closing a pooled statement returns it to the pool; beyond the maximum the oldest is closed.
	@Test
	void poolReusesClosedStatements() throws Exception {
		List<String> calls = new ArrayList<>();
		BaseConnection c = connection(calls, false);
		// The pool holds at most one statement, so returning a second one forces one out.
		BaseStatementPool pool = new BaseStatementPool(1);
		PreparedStatement p1 = pool.makePreparedStatementPoolable(prepared(c, "update t set a = ?"));
		p1.close();
		assertTrue(p1.isClosed());
		// The closed wrapper refuses further use with 6009, while its driver statement goes back
		// to the pool.
		refused(6009, p1::executeUpdate);
		PreparedStatement p2 = pool.getPreparedStatement("update t set a = ?", 1003, 1007);
		assertNotNull(p2);
		// The lookup matches on SQL, type and concurrency and hands out a new wrapper, not the
		// closed one; the log shows no driver call for it.
		assertNotSame(p1, p2);
		assertNull(pool.getPreparedStatement("update t set b = ?", 1003, 1007));
		PreparedStatement other = pool.makePreparedStatementPoolable(prepared(c, "update t set b = ?"));
		assertEquals(Arrays.asList("create", "create"), calls);
		p2.close();
		other.close();
		// Closing both puts two statements into a pool of one, so one driver statement is closed.
		assertEquals(Arrays.asList("create", "create", "close"), calls);
		pool.empty();
		// empty closes the statement still held.
		assertEquals(Arrays.asList("create", "create", "close", "close"), calls);
	}

	// The ddtc call is refused on a locked connection.
	@Test
	void ddtcCallKeepsLicenceCheck() throws Exception {
		List<String> calls = new ArrayList<>();
		BaseConnection locked = connection(calls, false);
		// The call is refused with 6050 before any driver statement is created, as the empty log
		// shows.
		refused(6050, () -> locked.prepareCall("--!ddtc!\n{call ddtc(?)}"));
		assertTrue(calls.isEmpty());
	}

	@Test
	void savepointNamesAndValidity() throws Exception {
		BaseSavepoints savepoints = new BaseSavepoints(new BaseExceptions("Base"), null);
		Savepoint a = savepoints.createSavepoint(null);
		Savepoint b = savepoints.createSavepoint("b");
		Savepoint c = savepoints.createSavepoint(null);
		// Unnamed savepoints get distinct ids and distinct generated names, while a named one
		// keeps its name.
		assertNotEquals(a.getSavepointId(), c.getSavepointId());
		assertNotEquals(savepoints.getName(a), savepoints.getName(c));
		assertEquals("b", savepoints.getName(b));
		// Following JDBC, an unnamed savepoint has no name and a named one has no id, giving 6081
		// and 6080.
		refused(6081, a::getSavepointName);
		refused(6080, b::getSavepointId);

		// a savepoint of the same name replaces the old one
		Savepoint b2 = savepoints.createSavepoint("b");
		assertFalse(savepoints.isValid(b, true));
		assertSame(b2, savepoints.get("b"));

		// rollback/release ends the savepoint and the later ones; undoing a create ends only that one
		savepoints.remove(c, true);
		assertTrue(savepoints.isValid(a, true));
		assertFalse(savepoints.isValid(c, true));
		assertFalse(savepoints.isValid(b2, true));
		Savepoint d = savepoints.createSavepoint(null);
		// false ends only a, so the later d stays valid.
		savepoints.remove(a, false);
		assertFalse(savepoints.isValid(a, true));
		assertTrue(savepoints.isValid(d, true));
		// The no-argument remove ends every savepoint.
		savepoints.remove();
		assertFalse(savepoints.isValid(d, true));
	}

	// Without a socket to time out, the enforcer thread cancels the execution: HYT00.
	@Test
	void queryTimeoutCancelsExecution() throws Exception {
		PreparedStatement p = prepared(connection(new ArrayList<>(), true), "update t set a = 1");
		// With a one-second timeout the blocking execute waits until the enforcer cancels it. The
		// layer then reports 6085 with HYT00 in place of the driver's HY008.
		p.setQueryTimeout(1);
		SQLException e = assertThrows(SQLException.class, p::executeUpdate);
		assertEquals(6085, e.getErrorCode());
		assertEquals("HYT00", e.getSQLState());
	}
}
