/*
 * Tests the client-side emulation of scroll-insensitive cursors over a forward-only driver result.
 * ForwardOnlyRows yields 10, 20, 30 and so on in read order. NoServerStatement and
 * NoServerImplConnection let BaseStatement run without a server. open wires a scrolling service to
 * a statement, columns and rows before handing it to BaseResultSet. Both services must navigate
 * identically, and the buffered one must stay off disk at its default size.
 */
package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import macromedia.util.UtilPagedTempBuffer;

class BaseScrollInsensitiveTest {

	/** A forward-only driver result set: fetchAtPosition ignores the index and reads the next row. */
	static class ForwardOnlyRows extends BaseImplResultSet {
		/**
		 * Counts rows handed out; getData reports read * 10, so the n-th row holds n * 10.
		 */
		int read = 0;
		final int rows;

		ForwardOnlyRows(int rows) {
			this.rows = rows;
		}

		public boolean fetchAtPosition(int ignored) {
			// The index is ignored, so the emulation must cache rows itself to scroll back; once
			// rows rows are read it returns false.
			return ++read <= rows;
		}

		public BaseData getData(int column, int type) {
			return new BaseData(4, Integer.valueOf(read * 10), null);
		}
	}

	/** An execution gives one result of 2500 rows of an int column, some 44 KB in the insensitive cache. */
	static class NoServerStatement extends BaseImplStatement {
		/**
		 * One execution reports one result set and then no more, since getNextResultType resets
		 * next after answering.
		 */
		int next = RESULT_NO_MORE_RESULTS;
		public void execute() { next = RESULT_RESULTSET; }
		public int getNextResultType() { int r = next; next = RESULT_NO_MORE_RESULTS; return r; }
		public BaseColumns describeColumns(BaseColumns columns) { return intColumn(); }
		public BaseImplResultSet getNextResultSet() { return new ForwardOnlyRows(2500); }
		public int getNextRowsAffectedCount() { return -1; }
		public void close() {}
	}

	static class NoServerImplConnection extends BaseImplConnection {
		public void open() {}
		public void close() {}
		protected BaseImplStatement createImplStatement(int type, int concurrency) { return new NoServerStatement(); }
		protected void startManualTransactionMode() {}
		protected void stopManualTransactionMode() {}
		protected void commitTransaction() {}
		protected void rollbackTransaction() {}
		protected int getTransactionIsolation() { return 2; }
		protected void setTransactionIsolation(int level) {}
		protected String getCatalog() { return ""; }
	}

	static BaseColumns intColumn() {
		BaseColumns columns = new BaseColumns();
		BaseColumn column = new BaseColumn(4);
		// The same code 4 is used for the column, its base data type and the data ForwardOnlyRows
		// returns.
		column.baseDataType = 4;
		columns.add(column);
		return columns;
	}

	private static BaseConnection connection() throws SQLException {
		BaseConnection connection = new BaseConnection() {
			protected void getImplPropertyInfo(BaseDriverPropertyInfos infos) {}
			protected BaseImplConnection createImplConnection(BaseConnectionProperties p) { return null; }
			public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties p) { return null; }
		};
		connection.exceptions = new BaseExceptions("Base");
		connection.connectProps = new BaseConnectionProperties();
		connection.connectProps.put("queryTimeout", "0");
		connection.implConnection = new NoServerImplConnection();
		connection.implConnection.setup(connection.connectProps, null, connection.exceptions, null);
		connection.lockedEmbedding = true; // as a connection opens here; the statement is built behind the check
		return connection;
	}

	private static ResultSet open(BaseImplResultSetService scrolling, int maxRows) throws SQLException {
		// 1004 and 1007 are ResultSet.TYPE_SCROLL_INSENSITIVE and CONCUR_READ_ONLY.
		BaseStatement statement = new BaseStatement(connection(), 1004, 1007);
		statement.setMaxRows(maxRows);

		BaseColumns columns = intColumn();
		// The service is wired by hand rather than through an execution, so its rows come from a
		// 5-row source.
		scrolling.setImplStatement(statement.implStatement);
		scrolling.setSubResultSet(new ForwardOnlyRows(5));
		scrolling.setColumns(columns);
		return new BaseResultSet(statement, columns, scrolling);
	}

	// Both emulations of a scroll-insensitive cursor over a forward-only result set of 5 rows.
	@Test
	void scrollsOverForwardOnlyRows() throws Exception {
		for (BaseImplResultSetService scrolling : new BaseImplResultSetService[] {
				new BaseImplResultSetClientSideInsensitiveMemory(),
				new BaseImplResultSetClientSideInsensitive(0, null) }) {
			ResultSet rs = open(scrolling, 0);
			assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
			assertTrue(rs.isBeforeFirst());
			assertTrue(rs.next());
			assertTrue(rs.next());
			assertEquals(20, rs.getInt(1));
			assertTrue(rs.previous());
			assertEquals(10, rs.getInt(1));
			assertTrue(rs.isFirst());
			// From the first row, previous moves before the first and returns false.
			assertFalse(rs.previous());
			assertTrue(rs.absolute(4));
			assertEquals(40, rs.getInt(1));
			// isLast must not move the cursor: the value read afterwards is still 40.
			assertFalse(rs.isLast());
			assertEquals(40, rs.getInt(1));
			assertTrue(rs.relative(-2));
			// relative(-2) from row 4 lands on row 2, value 20.
			assertEquals(2, rs.getRow());
			assertEquals(20, rs.getInt(1));
			assertTrue(rs.last());
			assertEquals(50, rs.getInt(1));
			assertTrue(rs.isLast());
			assertFalse(rs.next());
			assertTrue(rs.isAfterLast());
			// After the last row, getRow reports 0 and a getter throws because there is no current
			// row.
			assertEquals(0, rs.getRow());
			assertThrows(SQLException.class, () -> rs.getInt(1));
			assertTrue(rs.previous());
			assertEquals(50, rs.getInt(1));
			assertTrue(rs.first());
			assertEquals(10, rs.getInt(1));
			// absolute(-2) counts from the end: row 4 of 5, value 40.
			assertTrue(rs.absolute(-2));
			assertEquals(40, rs.getInt(1));
			assertFalse(rs.absolute(9));
			assertTrue(rs.isAfterLast());
			// With the cursor after the last row, relative is refused rather than moving.
			assertThrows(SQLException.class, () -> rs.relative(-1));
			assertTrue(rs.absolute(3));
			// relative(-7) from row 3 passes the start, leaving the cursor before the first and
			// returning false.
			assertFalse(rs.relative(-7));
			assertTrue(rs.isBeforeFirst());
			assertThrows(SQLException.class, () -> rs.absolute(0));
			rs.afterLast();
			assertTrue(rs.previous());
			assertEquals(5, rs.getRow());
			rs.close();
		}
		// the statement's maximum row count ends the result early
		ResultSet rs = open(new BaseImplResultSetClientSideInsensitiveMemory(), 3);
		assertTrue(rs.last());
		assertEquals(3, rs.getRow());
		assertEquals(30, rs.getInt(1));
		assertFalse(rs.next());
	}

	// insensitiveResultSetBufferSize is in KB: with its default of 2048, a result of some 44 KB stays in memory.
	@Test
	void bufferSizeIsInKilobytes() throws Exception {
		BaseConnection connection = connection();
		connection.connectProps.put("insensitiveResultSetBufferSize", "2048");
		// executeQuery runs NoServerStatement, so 2500 rows pass through the buffered service.
		BaseResultSet rs = (BaseResultSet) new BaseStatement(connection, 1004, 1007).executeQuery("select n from t");
		assertTrue(rs.last());
		assertEquals(2500, rs.getRow());
		// The buffer's private file field is read by reflection; null means no temp file was
		// opened. 2048 KB far exceeds some 44 KB of rows, which 2048 bytes could not hold.
		UtilPagedTempBuffer rows = ((BaseImplResultSetClientSideInsensitive) rs.implResultSet).rowDataBuff;
		Field file = UtilPagedTempBuffer.class.getDeclaredField("file");
		file.setAccessible(true);
		assertNull(file.get(rows));
	}
}
