/*
 * Checks how BaseDatabaseMetaData depends on its impl. The driver version is built without any
 * impl, unset fields are fetched lazily by numeric code, and result-set methods stop at the
 * licence check before any impl call. RecordingImpl logs every request, so the tests can assert
 * which codes were asked for and in what order.
 */
package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BaseDatabaseMetaDataTest {

	/** Records what the base asks; answers product name lazily. */
	static class RecordingImpl extends BaseImplDatabaseMetaData {
		final List<String> calls = new ArrayList<String>();

		/**
		 * Only code 8 fills databaseProductName; any other code is just logged, leaving its field
		 * unset.
		 */
		public void initializeNonResultSetMetaData(int code) {
			calls.add("init " + code);
			if (code == 8)
				databaseProductName = "db";
		}

		protected String getResultSetSQL(int type, BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort) {
			calls.add("sql " + type);
			// Null suffices because the licence test expects no call to reach here.
			return null;
		}
	}

	/** Locked, as a connection opens here. */
	private static BaseConnection connection() throws SQLException {
		BaseConnection connection = new BaseConnection() {
			protected void getImplPropertyInfo(BaseDriverPropertyInfos infos) {}
			protected BaseImplConnection createImplConnection(BaseConnectionProperties p) { return null; }
			public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties p) { return null; }
		};
		connection.exceptions = new BaseExceptions("Base");
		connection.connectProps = new BaseConnectionProperties();
		connection.connectProps.put("queryTimeout", "0");
		// The impl connection is wired by hand because createImplConnection returns null;
		// NoServerImplConnection answers every request without a server.
		connection.implConnection = new BaseScrollInsensitiveTest.NoServerImplConnection();
		connection.implConnection.setup(connection.connectProps, null, connection.exceptions, null);
		connection.lockedEmbedding = true;
		return connection;
	}

	// BaseDriver.dumpDriverInfo: the version comes from base.properties without any impl.
	@Test
	void driverVersionNeedsNoImpl() throws Exception {
		DatabaseMetaData md = new BaseDatabaseMetaData(connection(), null);
		int major = BaseDatabaseMetaData.getVersionInternal("driverMajorVersion", null);
		assertTrue(major > 0);
		// The expected string joins major and minor with a dot, both read through
		// getVersionInternal.
		assertEquals(major + "." + BaseDatabaseMetaData.getVersionInternal("driverMinorVersion", null), md.getDriverVersion());
	}

	@Test
	void nullFieldsAreAskedForByCode() throws Exception {
		RecordingImpl impl = new RecordingImpl();
		DatabaseMetaData md = new BaseDatabaseMetaData(connection(), impl);
		assertEquals("db", md.getDatabaseProductName());
		// The second call must not ask again: the expected log holds "init 8" once, so the fetched
		// name is kept in the field.
		assertEquals("db", md.getDatabaseProductName());
		assertEquals(0, md.getMaxStatements());
		// getMaxStatements asks with code 101, which the impl leaves unset, and the result is 0.
		assertEquals(List.of("init 8", "init 101"), impl.calls);
	}

	@Test
	void resultSetsStayBehindTheLicenceCheck() throws Exception {
		RecordingImpl impl = new RecordingImpl();
		BaseConnection locked = connection();
		SQLException e = assertThrows(SQLException.class,
				() -> new BaseDatabaseMetaData(locked, impl).getTables(null, null, "%", null));
		assertEquals(locked.exceptions.getException(6050).getMessage(), e.getMessage());
		// The empty log shows that the check fails before getResultSetSQL is ever reached.
		assertTrue(impl.calls.isEmpty());
	}
}
