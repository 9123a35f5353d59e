package macromedia.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;

import macromedia.jdbc.base.BaseCallableStatement;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseDatabaseMetaData;
import macromedia.jdbc.base.BasePreparedStatement;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseStatement;
import macromedia.jdbc.base.BaseTypeInfos;

/** What the driver tests do alike. Connections open locked (no licence), so statements are built behind the check. */
public final class DriverJobs {

	private DriverJobs() {
	}

	public static Statement statement(Connection c) throws SQLException {
		return statement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public static Statement statement(Connection c, int type, int concurrency) throws SQLException {
		return new BaseStatement((BaseConnection) c, type, concurrency);
	}

	public static PreparedStatement prepared(Connection c, String sql) throws SQLException {
		return prepared(c, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public static PreparedStatement prepared(Connection c, String sql, int type, int concurrency) throws SQLException {
		return new BasePreparedStatement((BaseConnection) c, sql, type, concurrency, false);
	}

	public static CallableStatement call(Connection c, String sql) throws SQLException {
		return new BaseCallableStatement((BaseConnection) c, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/** The first column of the single row the query answers. */
	public static int queryInt(Connection c, String sql) throws SQLException {
		ResultSet rs = statement(c).executeQuery(sql);
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	public static int count(Connection c, String table) throws SQLException {
		return queryInt(c, "select count(*) from " + table);
	}

	/** Rows (1, prefix + 1) to (rows, prefix + rows), bound into a table of an id and a name. */
	public static void insertNumbered(Connection c, String table, int rows, String prefix) throws SQLException {
		PreparedStatement insert = prepared(c, "insert into " + table + " values (?, ?)");
		for (int i = 1; i <= rows; i++) {
			insert.setInt(1, i);
			insert.setString(2, prefix + i);
			assertEquals(1, insert.executeUpdate());
		}
	}

	/** Cancels the statement after the given time from a thread of its own, started here; join it when done. */
	public static Thread cancelAfter(Statement st, long millis) {
		Thread canceller = new Thread(() -> {
			try {
				Thread.sleep(millis);
				st.cancel();
			} catch (Exception e) {
				// the assertion on the cancelled statement fails instead
			}
		});
		canceller.start();
		return canceller;
	}

	/** What a driver's main prints (its version) when run without arguments. */
	public static String printedByMain(Consumer<String[]> main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.accept(new String[0]);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * A DatabaseMetaData result set run by BaseDatabaseMetaData, but on a statement built behind the licence
	 * check (createStatement refuses): its query on a given statement, by reflection.
	 */
	public static ResultSet metaDataResultSet(Connection c, int type, BaseColumns columns,
			BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort) throws Exception {
		Method query = BaseDatabaseMetaData.class.getDeclaredMethod("query", BaseStatement.class, int.class,
				BaseColumns.class, BaseResultSetFilterDescriptor.class, BaseResultSetSortDescriptor.class);
		query.setAccessible(true);
		return (ResultSet) query.invoke(c.getMetaData(), statement(c), type, columns, filter, sort);
	}

	/** The values of the given columns, blanks trimmed, a row a line. */
	public static String rows(ResultSet rs, int... columns) throws SQLException {
		StringBuilder rows = new StringBuilder();
		while (rs.next())
			for (int i = 0; i < columns.length; i++)
				rows.append(String.valueOf(rs.getString(columns[i])).trim()).append(i < columns.length - 1 ? " " : "\n");
		return rows.toString();
	}

	public static boolean hasType(BaseTypeInfos types, String name, int dataType) {
		boolean found = false;
		for (int i = 0; i < types.count(); i++)
			found |= types.get(i).typeName.equals(name) && types.get(i).dataType.intValue() == dataType;
		return found;
	}
}
