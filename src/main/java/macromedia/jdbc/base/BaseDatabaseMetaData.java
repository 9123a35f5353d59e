/*
 * The DatabaseMetaData of a connection. The answers that are no result set come from the public
 * fields of the driver's BaseImplDatabaseMetaData; a field that is still null is first asked for
 * with initializeNonResultSetMetaData(code), where the code is the method's position among the
 * non-result-set methods of java.sql.DatabaseMetaData in declaration order, not counting getURL,
 * getUserName, the four getDriver methods and supportsConvert(int, int) (8 product name, 9 product
 * version, 101 max statements). A result set method builds the JDBC columns, the restrictions of its
 * arguments (keyed by result column; arguments that are no column get ordinals past the columns)
 * and the required order, and runs them on a statement of the connection as result set type code
 * (see BaseImplDatabaseMetaData): over the driver's own result set (columns only), its type info or
 * table types, else over the SQL the driver gives; no SQL gives an empty result.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;

import macromedia.jdbc.extensions.ExtDatabaseMetaData;

/**
 * Holds the connection and the driver's metadata object. Scalar answers are cached in that
 * object's fields, so each is fetched from the driver until the driver fills it. Every call that
 * fills a field or builds a result set runs under the connection's monitor.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData, ExtDatabaseMetaData {

	/**
	 * Short aliases for the filter match kinds given to addRestriction. NONE marks an argument
	 * that is passed along but, as getIndexInfo notes, is not tested on rows.
	 */
	private static final int NONE = BaseResultSetFilterDescriptor.MATCH_NONE;
	private static final int PATTERN = BaseResultSetFilterDescriptor.MATCH_PATTERN;
	private static final int EXACT = BaseResultSetFilterDescriptor.MATCH_EXACT;
	private static final int LIST = BaseResultSetFilterDescriptor.MATCH_LIST;

	/** The driver version keys of base.properties, loaded once. */
	private static Properties versionProperties;

	/**
	 * Serves as the lock for the lazy fetches and for every query. It also supplies
	 * createStatement and the connect properties that getURL reads.
	 */
	private BaseConnection connection;

	/**
	 * Its public fields are read directly by the getters below. A null field means the driver has
	 * not given that value yet.
	 */
	private BaseImplDatabaseMetaData impl;

	/** impl is null only for a connection never opened, of which only getDriverVersion is asked. */
	public BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData impl) {
		// Nothing is fetched here. Each value is asked for on the first call that needs it.
		this.connection = connection;
		this.impl = impl;
	}

	/** The driver version number stored under key ("driverMajorVersion", "driverMinorVersion") in base.properties; 0 if absent. */
	public static int getVersionInternal(String key, BaseDriver driver) {
		// The lock is on the class, so concurrent first callers load the resource only once. The
		// field is set before loading, so a missing resource or a failed load leaves an empty
		// table that is never reloaded.
		synchronized (BaseDatabaseMetaData.class) {
			if (versionProperties == null) {
				versionProperties = new Properties();
				try {
					// The name is relative, so the resource is looked up in this class's own
					// package.
					InputStream in = BaseDatabaseMetaData.class.getResourceAsStream("base.properties");
					if (in != null) {
						versionProperties.load(in);
						in.close();
					}
				}
				catch (IOException e) {
					// no version known
				}
			}
		}
		try {
			// A missing key falls back to "0", and trim lets padded values parse, so " 4 " gives
			// 4. A value such as "4.1" throws NumberFormatException and yields 0.
			return Integer.parseInt(versionProperties.getProperty(key, "0").trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	// Lazy fields: asks the driver for the value of the method with the code when the field is null.
	private void need(Object field, int code) throws SQLException {
		// Takes the field's current value, not a reference to it, so the caller must read the impl
		// field again after this returns. If the driver still leaves it null, the caller gets
		// false, 0 or null, and the next call asks again. The connection lock keeps this call from
		// running alongside the connection's other driver work.
		if (field == null)
			synchronized (connection) {
				impl.initializeNonResultSetMetaData(code);
			}
	}

	private static boolean is(Boolean value) {
		// A value the driver never set reads as false.
		return value != null && value.booleanValue();
	}

	private static int num(Integer value) {
		// A value the driver never set reads as 0.
		return value == null ? 0 : value.intValue();
	}

	/** The value for a result set type: forward only, scroll insensitive, scroll sensitive. */
	private static Boolean pick(int type, Boolean forwardOnly, Boolean insensitive, Boolean sensitive) {
		// Any type outside the three ResultSet constants yields null. A caller's need then asks
		// the driver, and is(null) gives false for that type.
		return type == ResultSet.TYPE_FORWARD_ONLY ? forwardOnly
				: type == ResultSet.TYPE_SCROLL_INSENSITIVE ? insensitive
				: type == ResultSet.TYPE_SCROLL_SENSITIVE ? sensitive : null;
	}

	private SQLException notSupported(String method) {
		// Chooses between two message numbers depending on whether the connection has an
		// implementation connection. Only the second is given the method name. The exception is
		// returned, and each caller throws it.
		return connection.implConnection == null ? connection.exceptions.getException(6009)
				: connection.exceptions.getException(6003, new String[] {method});
	}

	// Values that are no result set

	public boolean allProceduresAreCallable() throws SQLException { need(impl.allProceduresAreCallable, 1); return is(impl.allProceduresAreCallable); }
	/**
	 * Every getter in this group reads its impl field twice: once to decide whether the driver
	 * must be asked, and once after the driver may have filled it. A code that does not match its
	 * field leaves the field null, so the driver is asked on every call.
	 */
	public boolean allTablesAreSelectable() throws SQLException { need(impl.allTablesAreSelectable, 2); return is(impl.allTablesAreSelectable); }

	public String getURL() throws SQLException {
		// Without connect properties or a serverName there is no URL. The port is optional.
		if (connection.connectProps == null || connection.connectProps.get("serverName") == null)
			return null;
		String port = connection.connectProps.get("portNumber");
		return "jdbc:macromedia_direct:" + BaseClassUtility.getRootName(connection) + "://"
				+ connection.connectProps.get("serverName") + (port == null ? "" : ":" + port);
	}

	/**
	 * Not cached: the driver is asked on every call, under the connection lock.
	 */
	public String getUserName() throws SQLException { synchronized (connection) { return impl.getUserName(); } }
	public boolean isReadOnly() throws SQLException { need(impl.isReadOnly, 3); return is(impl.isReadOnly); }
	public boolean nullsAreSortedHigh() throws SQLException { need(impl.nullsAreSortedHigh, 4); return is(impl.nullsAreSortedHigh); }
	public boolean nullsAreSortedLow() throws SQLException { need(impl.nullsAreSortedLow, 5); return is(impl.nullsAreSortedLow); }
	public boolean nullsAreSortedAtStart() throws SQLException { need(impl.nullsAreSortedAtStart, 6); return is(impl.nullsAreSortedAtStart); }
	public boolean nullsAreSortedAtEnd() throws SQLException { need(impl.nullsAreSortedAtEnd, 7); return is(impl.nullsAreSortedAtEnd); }
	/**
	 * Stays null if the driver gives no product name for code 8.
	 */
	public String getDatabaseProductName() throws SQLException { need(impl.databaseProductName, 8); return impl.databaseProductName; }
	public String getDatabaseProductVersion() throws SQLException { need(impl.databaseProductVersion, 9); return impl.databaseProductVersion; }
	/**
	 * Needs neither the driver's metadata object nor a database call.
	 */
	public String getDriverName() throws SQLException { return BaseClassUtility.getRootName(connection); }
	/**
	 * Joins the two numbers read from base.properties, so 4 and 1 give "4.1". Absent keys give
	 * "0.0".
	 */
	public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
	public int getDriverMajorVersion() { return getVersionInternal("driverMajorVersion", null); }
	public int getDriverMinorVersion() { return getVersionInternal("driverMinorVersion", null); }
	public boolean usesLocalFiles() throws SQLException { need(impl.usesLocalFiles, 10); return is(impl.usesLocalFiles); }
	public boolean usesLocalFilePerTable() throws SQLException { need(impl.usesLocalFilePerTable, 11); return is(impl.usesLocalFilePerTable); }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { need(impl.supportsMixedCaseIdentifiers, 12); return is(impl.supportsMixedCaseIdentifiers); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { need(impl.storesUpperCaseIdentifiers, 13); return is(impl.storesUpperCaseIdentifiers); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { need(impl.storesLowerCaseIdentifiers, 14); return is(impl.storesLowerCaseIdentifiers); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { need(impl.storesMixedCaseIdentifiers, 15); return is(impl.storesMixedCaseIdentifiers); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { need(impl.supportsMixedCaseQuotedIdentifiers, 16); return is(impl.supportsMixedCaseQuotedIdentifiers); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { need(impl.storesUpperCaseQuotedIdentifiers, 17); return is(impl.storesUpperCaseQuotedIdentifiers); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { need(impl.storesLowerCaseQuotedIdentifiers, 18); return is(impl.storesLowerCaseQuotedIdentifiers); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { need(impl.storesMixedCaseQuotedIdentifiers, 19); return is(impl.storesMixedCaseQuotedIdentifiers); }
	/**
	 * Strings are returned as the driver set them, so an unset one comes back null rather than
	 * empty.
	 */
	public String getIdentifierQuoteString() throws SQLException { need(impl.identifierQuoteString, 20); return impl.identifierQuoteString; }
	public String getSQLKeywords() throws SQLException { need(impl.SQLKeywords, 21); return impl.SQLKeywords; }
	public String getNumericFunctions() throws SQLException { need(impl.numericFunctions, 22); return impl.numericFunctions; }
	public String getStringFunctions() throws SQLException { need(impl.stringFunctions, 23); return impl.stringFunctions; }
	public String getSystemFunctions() throws SQLException { need(impl.systemFunctions, 24); return impl.systemFunctions; }
	public String getTimeDateFunctions() throws SQLException { need(impl.timeDateFunctions, 25); return impl.timeDateFunctions; }
	public String getSearchStringEscape() throws SQLException { need(impl.searchStringEscape, 26); return impl.searchStringEscape; }
	public String getExtraNameCharacters() throws SQLException { need(impl.extraNameCharacters, 27); return impl.extraNameCharacters; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { need(impl.supportsAlterTableWithAddColumn, 28); return is(impl.supportsAlterTableWithAddColumn); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { need(impl.supportsAlterTableWithDropColumn, 29); return is(impl.supportsAlterTableWithDropColumn); }
	public boolean supportsColumnAliasing() throws SQLException { need(impl.supportsColumnAliasing, 30); return is(impl.supportsColumnAliasing); }
	public boolean nullPlusNonNullIsNull() throws SQLException { need(impl.nullPlusNonNullIsNull, 31); return is(impl.nullPlusNonNullIsNull); }
	/**
	 * Only the no-argument form is cached, under code 32.
	 */
	public boolean supportsConvert() throws SQLException { need(impl.supportsConvert, 32); return is(impl.supportsConvert); }
	/**
	 * Asked of the driver on every call, with no cache and no connection lock.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return impl.supportsConvert(fromType, toType); }
	public boolean supportsTableCorrelationNames() throws SQLException { need(impl.supportsTableCorrelationNames, 33); return is(impl.supportsTableCorrelationNames); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { need(impl.supportsDifferentTableCorrelationNames, 34); return is(impl.supportsDifferentTableCorrelationNames); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { need(impl.supportsExpressionsInOrderBy, 35); return is(impl.supportsExpressionsInOrderBy); }
	public boolean supportsOrderByUnrelated() throws SQLException { need(impl.supportsOrderByUnrelated, 36); return is(impl.supportsOrderByUnrelated); }
	public boolean supportsGroupBy() throws SQLException { need(impl.supportsGroupBy, 37); return is(impl.supportsGroupBy); }
	public boolean supportsGroupByUnrelated() throws SQLException { need(impl.supportsGroupByUnrelated, 38); return is(impl.supportsGroupByUnrelated); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { need(impl.supportsGroupByBeyondSelect, 39); return is(impl.supportsGroupByBeyondSelect); }
	public boolean supportsLikeEscapeClause() throws SQLException { need(impl.supportsLikeEscapeClause, 40); return is(impl.supportsLikeEscapeClause); }
	public boolean supportsMultipleResultSets() throws SQLException { need(impl.supportsMultipleResultSets, 41); return is(impl.supportsMultipleResultSets); }
	public boolean supportsMultipleTransactions() throws SQLException { need(impl.supportsMultipleTransactions, 42); return is(impl.supportsMultipleTransactions); }
	public boolean supportsNonNullableColumns() throws SQLException { need(impl.supportsNonNullableColumns, 43); return is(impl.supportsNonNullableColumns); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { need(impl.supportsMinimumSQLGrammar, 44); return is(impl.supportsMinimumSQLGrammar); }
	public boolean supportsCoreSQLGrammar() throws SQLException { need(impl.supportsCoreSQLGrammar, 45); return is(impl.supportsCoreSQLGrammar); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { need(impl.supportsExtendedSQLGrammar, 46); return is(impl.supportsExtendedSQLGrammar); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { need(impl.supportsANSI92EntryLevelSQL, 47); return is(impl.supportsANSI92EntryLevelSQL); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { need(impl.supportsANSI92IntermediateSQL, 48); return is(impl.supportsANSI92IntermediateSQL); }
	public boolean supportsANSI92FullSQL() throws SQLException { need(impl.supportsANSI92FullSQL, 49); return is(impl.supportsANSI92FullSQL); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { need(impl.supportsIntegrityEnhancementFacility, 50); return is(impl.supportsIntegrityEnhancementFacility); }
	public boolean supportsOuterJoins() throws SQLException { need(impl.supportsOuterJoins, 51); return is(impl.supportsOuterJoins); }
	public boolean supportsFullOuterJoins() throws SQLException { need(impl.supportsFullOuterJoins, 52); return is(impl.supportsFullOuterJoins); }
	public boolean supportsLimitedOuterJoins() throws SQLException { need(impl.supportsLimitedOuterJoins, 53); return is(impl.supportsLimitedOuterJoins); }
	public String getSchemaTerm() throws SQLException { need(impl.schemaTerm, 54); return impl.schemaTerm; }
	public String getProcedureTerm() throws SQLException { need(impl.procedureTerm, 55); return impl.procedureTerm; }
	public String getCatalogTerm() throws SQLException { need(impl.catalogTerm, 56); return impl.catalogTerm; }
	public boolean isCatalogAtStart() throws SQLException { need(impl.isCatalogAtStart, 57); return is(impl.isCatalogAtStart); }
	public String getCatalogSeparator() throws SQLException { need(impl.catalogSeparator, 58); return impl.catalogSeparator; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { need(impl.supportsSchemasInDataManipulation, 59); return is(impl.supportsSchemasInDataManipulation); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { need(impl.supportsSchemasInProcedureCalls, 60); return is(impl.supportsSchemasInProcedureCalls); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { need(impl.supportsSchemasInTableDefinitions, 61); return is(impl.supportsSchemasInTableDefinitions); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { need(impl.supportsSchemasInIndexDefinitions, 62); return is(impl.supportsSchemasInIndexDefinitions); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { need(impl.supportsSchemasInPrivilegeDefinitions, 63); return is(impl.supportsSchemasInPrivilegeDefinitions); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { need(impl.supportsCatalogsInDataManipulation, 64); return is(impl.supportsCatalogsInDataManipulation); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { need(impl.supportsCatalogsInProcedureCalls, 65); return is(impl.supportsCatalogsInProcedureCalls); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { need(impl.supportsCatalogsInTableDefinitions, 66); return is(impl.supportsCatalogsInTableDefinitions); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { need(impl.supportsCatalogsInIndexDefinitions, 67); return is(impl.supportsCatalogsInIndexDefinitions); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { need(impl.supportsCatalogsInPrivilegeDefinitions, 68); return is(impl.supportsCatalogsInPrivilegeDefinitions); }
	public boolean supportsPositionedDelete() throws SQLException { need(impl.supportsPositionedDelete, 69); return is(impl.supportsPositionedDelete); }
	public boolean supportsPositionedUpdate() throws SQLException { need(impl.supportsPositionedUpdate, 70); return is(impl.supportsPositionedUpdate); }
	public boolean supportsSelectForUpdate() throws SQLException { need(impl.supportsSelectForUpdate, 71); return is(impl.supportsSelectForUpdate); }
	public boolean supportsStoredProcedures() throws SQLException { need(impl.supportsStoredProcedures, 72); return is(impl.supportsStoredProcedures); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { need(impl.supportsSubqueriesInComparisons, 73); return is(impl.supportsSubqueriesInComparisons); }
	public boolean supportsSubqueriesInExists() throws SQLException { need(impl.supportsSubqueriesInExists, 74); return is(impl.supportsSubqueriesInExists); }
	public boolean supportsSubqueriesInIns() throws SQLException { need(impl.supportsSubqueriesInIns, 75); return is(impl.supportsSubqueriesInIns); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { need(impl.supportsSubqueriesInQuantifieds, 76); return is(impl.supportsSubqueriesInQuantifieds); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { need(impl.supportsCorrelatedSubqueries, 77); return is(impl.supportsCorrelatedSubqueries); }
	public boolean supportsUnion() throws SQLException { need(impl.supportsUnion, 78); return is(impl.supportsUnion); }
	public boolean supportsUnionAll() throws SQLException { need(impl.supportsUnionAll, 79); return is(impl.supportsUnionAll); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { need(impl.supportsOpenCursorsAcrossCommit, 80); return is(impl.supportsOpenCursorsAcrossCommit); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { need(impl.supportsOpenCursorsAcrossRollback, 81); return is(impl.supportsOpenCursorsAcrossRollback); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { need(impl.supportsOpenStatementsAcrossCommit, 82); return is(impl.supportsOpenStatementsAcrossCommit); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { need(impl.supportsOpenStatementsAcrossRollback, 83); return is(impl.supportsOpenStatementsAcrossRollback); }
	/**
	 * This maximum and the ones below fall back to 0 when the driver gives nothing. JDBC reads 0
	 * as no limit or unknown.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { need(impl.maxBinaryLiteralLength, 84); return num(impl.maxBinaryLiteralLength); }
	public int getMaxCharLiteralLength() throws SQLException { need(impl.maxCharLiteralLength, 85); return num(impl.maxCharLiteralLength); }
	public int getMaxColumnNameLength() throws SQLException { need(impl.maxColumnNameLength, 86); return num(impl.maxColumnNameLength); }
	public int getMaxColumnsInGroupBy() throws SQLException { need(impl.maxColumnsInGroupBy, 87); return num(impl.maxColumnsInGroupBy); }
	public int getMaxColumnsInIndex() throws SQLException { need(impl.maxColumnsInIndex, 88); return num(impl.maxColumnsInIndex); }
	public int getMaxColumnsInOrderBy() throws SQLException { need(impl.maxColumnsInOrderBy, 89); return num(impl.maxColumnsInOrderBy); }
	public int getMaxColumnsInSelect() throws SQLException { need(impl.maxColumnsInSelect, 90); return num(impl.maxColumnsInSelect); }
	public int getMaxColumnsInTable() throws SQLException { need(impl.maxColumnsInTable, 91); return num(impl.maxColumnsInTable); }
	public int getMaxConnections() throws SQLException { need(impl.maxConnections, 92); return num(impl.maxConnections); }
	public int getMaxCursorNameLength() throws SQLException { need(impl.maxCursorNameLength, 93); return num(impl.maxCursorNameLength); }
	public int getMaxIndexLength() throws SQLException { need(impl.maxIndexLength, 94); return num(impl.maxIndexLength); }
	public int getMaxSchemaNameLength() throws SQLException { need(impl.maxSchemaNameLength, 95); return num(impl.maxSchemaNameLength); }
	public int getMaxProcedureNameLength() throws SQLException { need(impl.maxProcedureNameLength, 96); return num(impl.maxProcedureNameLength); }
	public int getMaxCatalogNameLength() throws SQLException { need(impl.maxCatalogNameLength, 97); return num(impl.maxCatalogNameLength); }
	public int getMaxRowSize() throws SQLException { need(impl.maxRowSize, 98); return num(impl.maxRowSize); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { need(impl.doesMaxRowSizeIncludeBlobs, 99); return is(impl.doesMaxRowSizeIncludeBlobs); }
	public int getMaxStatementLength() throws SQLException { need(impl.maxStatementLength, 100); return num(impl.maxStatementLength); }
	public int getMaxStatements() throws SQLException { need(impl.maxStatements, 101); return num(impl.maxStatements); }
	public int getMaxTableNameLength() throws SQLException { need(impl.maxTableNameLength, 102); return num(impl.maxTableNameLength); }
	public int getMaxTablesInSelect() throws SQLException { need(impl.maxTablesInSelect, 103); return num(impl.maxTablesInSelect); }
	public int getMaxUserNameLength() throws SQLException { need(impl.maxUserNameLength, 104); return num(impl.maxUserNameLength); }
	/**
	 * An unset value reads as 0, which equals Connection.TRANSACTION_NONE.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { need(impl.defaultTransactionIsolation, 105); return num(impl.defaultTransactionIsolation); }
	public boolean supportsTransactions() throws SQLException { need(impl.supportsTransactions, 106); return is(impl.supportsTransactions); }

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// Runs at most two passes. Pass 0 reads the field for the level and fetches with code 107
		// only if it is null. Pass 1 returns whatever is there, with null as false.
		for (int pass = 0; ; pass++) {
			// A level that is none of the five constants maps to FALSE, which is not null, so it
			// returns false on pass 0 without asking the driver. For example, READ_COMMITTED with
			// a null field triggers one fetch, then a re-read.
			Boolean value = level == Connection.TRANSACTION_NONE ? impl.supportsTransactionIsolationLevelNone
					: level == Connection.TRANSACTION_READ_UNCOMMITTED ? impl.supportsTransactionIsolationLevelReadUncommited
					: level == Connection.TRANSACTION_READ_COMMITTED ? impl.supportsTransactionIsolationLevelReadCommited
					: level == Connection.TRANSACTION_REPEATABLE_READ ? impl.supportsTransactionIsolationLevelRepeatableRead
					: level == Connection.TRANSACTION_SERIALIZABLE ? impl.supportsTransactionIsolationLevelSerializable : Boolean.FALSE;
			// Exiting on pass 1 even when the value is null means a driver that never fills the
			// field cannot make this loop forever.
			if (value != null || pass == 1)
				return is(value);
			synchronized (connection) {
				impl.initializeNonResultSetMetaData(107);
			}
		}
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { need(impl.supportsDataDefinitionAndDataManipulationTransactions, 108); return is(impl.supportsDataDefinitionAndDataManipulationTransactions); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { need(impl.supportsDataManipulationTransactionsOnly, 109); return is(impl.supportsDataManipulationTransactionsOnly); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { need(impl.dataDefinitionCausesTransactionCommit, 110); return is(impl.dataDefinitionCausesTransactionCommit); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { need(impl.dataDefinitionIgnoredInTransactions, 111); return is(impl.dataDefinitionIgnoredInTransactions); }

	public boolean supportsResultSetType(int type) throws SQLException {
		// Forward only is always TRUE here, so the driver is asked with code 112 only for the two
		// scrollable types or for an unknown type.
		need(pick(type, Boolean.TRUE, impl.supportsResultSetTypeScrollInsensitive, impl.supportsResultSetTypeScrollSensitive), 112);
		return is(pick(type, Boolean.TRUE, impl.supportsResultSetTypeScrollInsensitive, impl.supportsResultSetTypeScrollSensitive));
	}

	/** Any supported type can be read only or updatable (updatable ones are emulated where needed). */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// The type is checked first and may trigger a fetch. Any concurrency other than the two
		// ResultSet constants gives false.
		return supportsResultSetType(type) && (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
	}

	/**
	 * This method and the eight below each keep one field per result set type, filled together by
	 * a single code. For example, ownUpdatesAreVisible(TYPE_SCROLL_INSENSITIVE) reads only the
	 * ScrollInsensitive field. An unknown type asks the driver each time and answers false.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { need(pick(type, impl.ownUpdatesAreVisibleForwardOnly, impl.ownUpdatesAreVisibleScrollInsensitive, impl.ownUpdatesAreVisibleScrollSensitive), 114); return is(pick(type, impl.ownUpdatesAreVisibleForwardOnly, impl.ownUpdatesAreVisibleScrollInsensitive, impl.ownUpdatesAreVisibleScrollSensitive)); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { need(pick(type, impl.ownDeletesAreVisibleForwardOnly, impl.ownDeletesAreVisibleScrollInsensitive, impl.ownDeletesAreVisibleScrollSensitive), 115); return is(pick(type, impl.ownDeletesAreVisibleForwardOnly, impl.ownDeletesAreVisibleScrollInsensitive, impl.ownDeletesAreVisibleScrollSensitive)); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { need(pick(type, impl.ownInsertsAreVisibleForwardOnly, impl.ownInsertsAreVisibleScrollInsensitive, impl.ownInsertsAreVisibleScrollSensitive), 116); return is(pick(type, impl.ownInsertsAreVisibleForwardOnly, impl.ownInsertsAreVisibleScrollInsensitive, impl.ownInsertsAreVisibleScrollSensitive)); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { need(pick(type, impl.othersUpdatesAreVisibleForwardOnly, impl.othersUpdatesAreVisibleScrollInsensitive, impl.othersUpdatesAreVisibleScrollSensitive), 117); return is(pick(type, impl.othersUpdatesAreVisibleForwardOnly, impl.othersUpdatesAreVisibleScrollInsensitive, impl.othersUpdatesAreVisibleScrollSensitive)); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { need(pick(type, impl.othersDeletesAreVisibleForwardOnly, impl.othersDeletesAreVisibleScrollInsensitive, impl.othersDeletesAreVisibleScrollSensitive), 118); return is(pick(type, impl.othersDeletesAreVisibleForwardOnly, impl.othersDeletesAreVisibleScrollInsensitive, impl.othersDeletesAreVisibleScrollSensitive)); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { need(pick(type, impl.othersInsertsAreVisibleForwardOnly, impl.othersInsertsAreVisibleScrollInsensitive, impl.othersInsertsAreVisibleScrollSensitive), 119); return is(pick(type, impl.othersInsertsAreVisibleForwardOnly, impl.othersInsertsAreVisibleScrollInsensitive, impl.othersInsertsAreVisibleScrollSensitive)); }
	public boolean updatesAreDetected(int type) throws SQLException { need(pick(type, impl.updatesAreDetectedForwardOnly, impl.updatesAreDetectedScrollInsensitive, impl.updatesAreDetectedScrollSensitive), 120); return is(pick(type, impl.updatesAreDetectedForwardOnly, impl.updatesAreDetectedScrollInsensitive, impl.updatesAreDetectedScrollSensitive)); }
	public boolean deletesAreDetected(int type) throws SQLException { need(pick(type, impl.deletesAreDetectedForwardOnly, impl.deletesAreDetectedScrollInsensitive, impl.deletesAreDetectedScrollSensitive), 121); return is(pick(type, impl.deletesAreDetectedForwardOnly, impl.deletesAreDetectedScrollInsensitive, impl.deletesAreDetectedScrollSensitive)); }
	public boolean insertsAreDetected(int type) throws SQLException { need(pick(type, impl.insertsAreDetectedForwardOnly, impl.insertsAreDetectedScrollInsensitive, impl.insertsAreDetectedScrollSensitive), 122); return is(pick(type, impl.insertsAreDetectedForwardOnly, impl.insertsAreDetectedScrollInsensitive, impl.insertsAreDetectedScrollSensitive)); }
	public boolean supportsBatchUpdates() throws SQLException { need(impl.supportsBatchUpdates, 123); return is(impl.supportsBatchUpdates); }
	/**
	 * Returns the connection this object was made for, with no driver call.
	 */
	public Connection getConnection() throws SQLException { return connection; }
	public boolean supportsSavepoints() throws SQLException { need(impl.supportsSavepoints, 125); return is(impl.supportsSavepoints); }
	public boolean supportsNamedParameters() throws SQLException { need(impl.supportsNamedParameters, 126); return is(impl.supportsNamedParameters); }
	public boolean supportsMultipleOpenResults() throws SQLException { need(impl.supportsMultipleOpenResults, 127); return is(impl.supportsMultipleOpenResults); }
	public boolean supportsGetGeneratedKeys() throws SQLException { need(impl.supportsGetGeneratedKeys, 128); return is(impl.supportsGetGeneratedKeys); }

	/** The default holdability is always supported, the other one only if the database can change it. */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		// Fetched even when the holdability argument is invalid, because the fetch comes before
		// the test.
		need(impl.supportsResultSetHoldability, 129);
		// Only the two ResultSet holdability constants can pass. If the driver says holdability
		// cannot change, only the default passes. So with a default of HOLD_CURSORS_OVER_COMMIT,
		// CLOSE_CURSORS_AT_COMMIT gives false. An unset default reads as 0, which matches neither
		// constant.
		return (holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
				&& (is(impl.supportsResultSetHoldability) || holdability == getResultSetHoldability());
	}

	/**
	 * Also called by supportsResultSetHoldability, which may cause a second fetch, with code 130.
	 */
	public int getResultSetHoldability() throws SQLException { need(impl.resultSetHoldability, 130); return num(impl.resultSetHoldability); }
	public int getDatabaseMajorVersion() throws SQLException { need(impl.databaseMajorVersion, 131); return num(impl.databaseMajorVersion); }
	public int getDatabaseMinorVersion() throws SQLException { need(impl.databaseMinorVersion, 132); return num(impl.databaseMinorVersion); }
	/**
	 * Fixed at JDBC 3.0, whatever the driver reports.
	 */
	public int getJDBCMajorVersion() throws SQLException { return 3; }
	public int getJDBCMinorVersion() throws SQLException { return 0; }
	/**
	 * An unset value reads as 0, which is neither DatabaseMetaData.sqlStateXOpen nor sqlStateSQL.
	 */
	public int getSQLStateType() throws SQLException { need(impl.sqlStateType, 135); return num(impl.sqlStateType); }
	public boolean locatorsUpdateCopy() throws SQLException { need(impl.locatorsUpdateCopy, 136); return is(impl.locatorsUpdateCopy); }

	/** Prepared and callable statements are pooled by the connection (maxPooledStatements). */
	public boolean supportsStatementPooling() throws SQLException { return true; }

	// ExtDatabaseMetaData
	public int getClientApplicationNameLength() throws SQLException { need(impl.maxClientAppName, 138); return num(impl.maxClientAppName); }
	/**
	 * Like the other client lengths, this reads 0 until the driver sets it.
	 */
	public int getClientHostNameLength() throws SQLException { need(impl.maxClientHostName, 139); return num(impl.maxClientHostName); }
	public int getClientUserLength() throws SQLException { need(impl.maxClientUser, 140); return num(impl.maxClientUser); }

	/** No driver states a length for the accounting info. */
	public int getClientAccountingInfoLength() throws SQLException { return 0; }

	// Result sets

	/** The columns of a result: names separated by blanks, one type letter per name (V varchar, S smallint, I integer, B bit). */
	private static BaseColumns columns(String names, String types) {
		// Column ordinals follow token order starting at 1, and the sort and restriction ordinals
		// in the methods below rely on that. For example, columns("A B", "VI") gives A as VARCHAR
		// and B as INTEGER.
		BaseColumns columns = new BaseColumns();
		StringTokenizer tokens = new StringTokenizer(names);
		for (int i = 0; tokens.hasMoreTokens(); i++) {
			// The i-th letter types the i-th name, so types must have at least as many letters as
			// there are names, or charAt throws.
			char type = types.charAt(i);
			// Any letter other than V, S or I, not only B, gives BIT.
			BaseColumn column = new BaseColumn(type == 'V' ? Types.VARCHAR : type == 'S' ? Types.SMALLINT : type == 'I' ? Types.INTEGER : Types.BIT);
			// Name and label are the same.
			column.name = column.label = tokens.nextToken();
			columns.add(column);
		}
		return columns;
	}

	private static BaseResultSetSortDescriptor sort(int[] columnOrdinals) {
		// Ordinals are added in priority order, so {4, 1, 2, 3} sorts first on column 4. An empty
		// array, like a bare descriptor, keeps the order the driver delivers.
		BaseResultSetSortDescriptor sort = new BaseResultSetSortDescriptor();
		for (int i = 0; i < columnOrdinals.length; i++)
			sort.addSortColumn(columnOrdinals[i]);
		return sort;
	}

	/** Adds a restriction, without the double quotes around a name where the driver wants them removed. */
	private void restrict(BaseResultSetFilterDescriptor filter, int column, Object value, int match) {
		// Only String values are checked, so null, Integer, Boolean and the String[] of getTables
		// pass through unchanged. The driver is asked on each string restriction.
		if (value instanceof String && impl.stripDoubleQuotesFromValues()) {
			String s = (String) value;
			// Needs at least two characters, so a lone double quote stays as is. "\"My Table\""
			// becomes My Table, and an inner quote is left alone.
			if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
				value = s.substring(1, s.length() - 1);
		}
		filter.addRestriction(column, value, match);
	}

	/** The catalog, schema and name restrictions at column ordinals first, first + 1, first + 2. */
	private BaseResultSetFilterDescriptor names(int first, String catalog, String schema, String name, int match) {
		BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
		// The catalog is never matched as a pattern. names(1, "c", "s%", "t%", PATTERN) puts "c"
		// EXACT on column 1 and both patterns on columns 2 and 3. With NONE all three are NONE.
		restrict(filter, first, catalog, match == NONE ? NONE : EXACT);
		restrict(filter, first + 1, schema, match);
		restrict(filter, first + 2, name, match);
		return filter;
	}

	/**
	 * Runs a result set of the given type. The statement is made as createStatement makes it, so a
	 * locked connection refuses here too.
	 */
	private ResultSet query(int type, BaseColumns columns, BaseResultSetFilterDescriptor filter,
			BaseResultSetSortDescriptor sort) throws SQLException {
		// The new statement is handed to the overload below, which closes it if building the
		// result fails.
		return query((BaseStatement) connection.createStatement(), type, columns, filter, sort);
	}

	/** Runs a result set of the given type on the statement, holding the connection's lock as the statements do. */
	private ResultSet query(BaseStatement statement, int type, BaseColumns columns, BaseResultSetFilterDescriptor filter,
			BaseResultSetSortDescriptor sort) throws SQLException {
		// Driver calls and statement execution happen in one locked block, so no other statement
		// work on the connection interleaves with building the result.
		synchronized (connection) {
			try {
				Object info = null;
				String sql = null;
				// Only types 2, 3 and 4 can use a ready-made driver object. A null from the driver
				// falls through to SQL just as any other type does.
				if (type == 2)
					info = impl.getImplResultSet(type, filter, sort);
				else if (type == 3)
					info = impl.getTypeInfo();
				else if (type == 4)
					info = impl.getTableTypes();
				// Types 17, 19, 20 and 21 skip both info and SQL, so the statement gets null for
				// both. Type 18 is the only code above 17 that asks for SQL.
				if (info == null && (type < 17 || type == 18)) {
					sql = impl.getResultSetSQL(type, filter, sort);
					if (sql == null) {
						// The driver has nothing to run: the result is empty.
						BaseResultSet resultSet = new BaseResultSet(statement, columns, new BaseImplResultSetClientSideEmpty());
						// The flag is set just as the statement presumably sets it on the results
						// it builds, so the empty result behaves like any other metadata result.
						resultSet.databaseMetaDataResultSet = true;
						return resultSet;
					}
				}
				// With driver info present, sql stays null. Otherwise sql is the driver's text,
				// filtered and sorted by the descriptors.
				return statement.executeDatabaseMetaDataQuery(sql, columns, type, filter, sort, info);
			}
			catch (SQLException e) {
				// On failure the statement is closed before the exception is rethrown, because no
				// result set will own it.
				statement.close();
				throw e;
			}
		}
	}

	/**
	 * Fourteen columns shared by the three key methods. Ordinals 1 to 4 are the primary side, 5 to
	 * 8 the foreign side, and 9 is KEY_SEQ.
	 */
	private static final String KEYS = "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM"
			+ " FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ UPDATE_RULE DELETE_RULE FK_NAME PK_NAME DEFERRABILITY";
	/**
	 * One letter per KEYS name: KEY_SEQ, UPDATE_RULE, DELETE_RULE and DEFERRABILITY are smallint,
	 * and the rest are varchar.
	 */
	private static final String KEY_TYPES = "VVVVVVVVSSSVVS";
	/**
	 * Eight columns shared by getBestRowIdentifier and getVersionColumns, always paired with the
	 * types "SVIVIISS".
	 */
	private static final String SPECIAL = "SCOPE COLUMN_NAME DATA_TYPE TYPE_NAME COLUMN_SIZE BUFFER_LENGTH DECIMAL_DIGITS PSEUDO_COLUMN";

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		// Sorted by catalog, schema and name.
		return query(5, columns("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE", "VVVIIIVS"),
				names(1, catalog, schemaPattern, procedureNamePattern, PATTERN), sort(new int[] {1, 2, 3}));
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		BaseResultSetFilterDescriptor filter = names(1, catalog, schemaPattern, procedureNamePattern, PATTERN);
		// The column pattern applies to ordinal 4, COLUMN_NAME.
		restrict(filter, 4, columnNamePattern, PATTERN);
		// The sort stops at the procedure name, so the columns of one procedure keep the order the
		// driver gives.
		return query(6, columns("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE DATA_TYPE TYPE_NAME PRECISION LENGTH SCALE RADIX NULLABLE REMARKS",
				"VVVVSIVIISSSV"), filter, sort(new int[] {1, 2, 3}));
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		BaseResultSetFilterDescriptor filter = names(1, catalog, schemaPattern, tableNamePattern, PATTERN);
		// Added directly, not through restrict, so the array goes in as given, null included, and
		// is matched as a list against TABLE_TYPE.
		filter.addRestriction(4, types, LIST);
		// TABLE_TYPE is the first sort key, followed by catalog, schema and name.
		return query(1, columns("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION",
				"VVVVVVVVVV"), filter, sort(new int[] {4, 1, 2, 3}));
	}

	public ResultSet getSchemas() throws SQLException {
		// No restriction at all: every schema, sorted by TABLE_SCHEM.
		return query(15, columns("TABLE_SCHEM TABLE_CATALOG", "VV"), new BaseResultSetFilterDescriptor(), sort(new int[] {1}));
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
		// The catalog goes on ordinal 2 because TABLE_CATALOG is the second column here.
		restrict(filter, 2, catalog, EXACT);
		restrict(filter, 1, schemaPattern, PATTERN);
		// Sorted by catalog, then schema.
		return query(15, columns("TABLE_SCHEM TABLE_CATALOG", "VV"), filter, sort(new int[] {2, 1}));
	}

	public ResultSet getCatalogs() throws SQLException {
		// Every catalog, sorted by name.
		return query(8, columns("TABLE_CAT", "V"), new BaseResultSetFilterDescriptor(), sort(new int[] {1}));
	}

	/** In the driver's order, as is getTypeInfo. */
	public ResultSet getTableTypes() throws SQLException {
		// A bare sort descriptor keeps the rows in the driver's order.
		return query(4, columns("TABLE_TYPE", "V"), new BaseResultSetFilterDescriptor(), new BaseResultSetSortDescriptor());
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		BaseResultSetFilterDescriptor filter = names(1, catalog, schemaPattern, tableNamePattern, PATTERN);
		restrict(filter, 4, columnNamePattern, PATTERN);
		// Code 2 lets the driver answer from its own result set. The rows are sorted by
		// ORDINAL_POSITION (ordinal 17) within each table.
		return query(2, columns("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE TYPE_NAME COLUMN_SIZE BUFFER_LENGTH DECIMAL_DIGITS NUM_PREC_RADIX"
				+ " NULLABLE REMARKS COLUMN_DEF SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE SCOPE_CATLOG SCOPE_SCHEMA"
				+ " SCOPE_TABLE SOURCE_DATA_TYPE", "VVVVIVIIIIIVVIIIIVVVVS"), filter, sort(new int[] {1, 2, 3, 17}));
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		// Catalog, schema and table are all exact. Only the column name may be a pattern.
		BaseResultSetFilterDescriptor filter = names(1, catalog, schema, table, EXACT);
		restrict(filter, 4, columnNamePattern, PATTERN);
		// Sorted by COLUMN_NAME, then PRIVILEGE.
		return query(9, columns("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE", "VVVVVVVV"),
				filter, sort(new int[] {4, 7}));
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		// Sorted by catalog, schema, table and then PRIVILEGE, which is ordinal 6.
		return query(16, columns("TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE", "VVVVVVV"),
				names(1, catalog, schemaPattern, tableNamePattern, PATTERN), sort(new int[] {1, 2, 3, 6}));
	}

	/** The arguments follow the 8 columns: catalog, schema, table 9 to 11, scope on SCOPE, nullable 12. */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		// With NONE on all five restrictions, including scope and nullable, the arguments are
		// handed on without testing rows against them.
		BaseResultSetFilterDescriptor filter = names(9, catalog, schema, table, NONE);
		filter.addRestriction(1, new Integer(scope), NONE);
		filter.addRestriction(12, Boolean.valueOf(nullable), NONE);
		// Sorted by SCOPE only.
		return query(7, columns(SPECIAL, "SVIVIISS"), filter, sort(new int[] {1}));
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		// Code 18 always goes through the driver's SQL. There is no sort.
		return query(18, columns(SPECIAL, "SVIVIISS"), names(9, catalog, schema, table, NONE), new BaseResultSetSortDescriptor());
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// Sorted by COLUMN_NAME.
		return query(14, columns("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ PK_NAME", "VVVVSV"),
				names(1, catalog, schema, table, EXACT), sort(new int[] {4}));
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		// The table arguments name the foreign side (ordinals 5 to 7). Rows are sorted by the
		// primary side and KEY_SEQ.
		return query(12, columns(KEYS, KEY_TYPES), names(5, catalog, schema, table, EXACT), sort(new int[] {1, 2, 3, 9}));
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		// The table arguments name the primary side (ordinals 1 to 3). Rows are sorted by the
		// foreign side and KEY_SEQ.
		return query(11, columns(KEYS, KEY_TYPES), names(1, catalog, schema, table, EXACT), sort(new int[] {5, 6, 7, 9}));
	}

	public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		// Both tables are exact: primary on 1 to 3, foreign on 5 to 7.
		BaseResultSetFilterDescriptor filter = names(1, primaryCatalog, primarySchema, primaryTable, EXACT);
		restrict(filter, 5, foreignCatalog, EXACT);
		restrict(filter, 6, foreignSchema, EXACT);
		restrict(filter, 7, foreignTable, EXACT);
		// Sorted like getExportedKeys.
		return query(10, columns(KEYS, KEY_TYPES), filter, sort(new int[] {5, 6, 7, 9}));
	}

	public ResultSet getTypeInfo() throws SQLException {
		// Code 3 takes the driver's type info when it gives some, and SQL otherwise. No filter and
		// no sort.
		return query(3, columns("TYPE_NAME DATA_TYPE PRECISION LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE CASE_SENSITIVE SEARCHABLE"
				+ " UNSIGNED_ATTRIBUTE FIXED_PREC_SCALE AUTO_INCREMENT LOCAL_TYPE_NAME MINIMUM_SCALE MAXIMUM_SCALE SQL_DATA_TYPE SQL_DATETIME_SUB"
				+ " NUM_PREC_RADIX", "VIIVVVSBSBBBVSSIII"), new BaseResultSetFilterDescriptor(), new BaseResultSetSortDescriptor());
	}

	/** unique goes on NON_UNIQUE, approximate past the 13 columns (14); neither is tested on rows. */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		BaseResultSetFilterDescriptor filter = names(1, catalog, schema, table, EXACT);
		filter.addRestriction(4, Boolean.valueOf(unique), NONE);
		filter.addRestriction(14, Boolean.valueOf(approximate), NONE);
		// Sorted by NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION (ordinals 4, 7, 6 and 8).
		return query(13, columns("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE INDEX_QUALIFIER INDEX_NAME TYPE ORDINAL_POSITION COLUMN_NAME"
				+ " ASC_OR_DESC CARDINALITY PAGES FILTER_CONDITION", "VVVBVVSSVVIIV"), filter, sort(new int[] {4, 7, 6, 8}));
	}

	// Always empty (the statement answers these types itself).

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		// The arguments are ignored. Code 17 gets neither driver info nor SQL.
		return query(17, columns("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE REMARKS BASE_TYPE", "VVVVIVS"),
				new BaseResultSetFilterDescriptor(), new BaseResultSetSortDescriptor());
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		// The arguments are ignored. Only the 21 columns are passed, with code 19.
		return query(19, columns("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE ATTR_TYPE_NAME ATTR_SIZE DECIMAL_DIGITS NUM_PREC_RADIX NULLABLE"
				+ " REMARKS ATTR_DEF SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA"
				+ " SCOPE_TABLE SOURCE_DATA_TYPE", "VVVVIVIIIIVVIIIIVVVVS"), new BaseResultSetFilterDescriptor(), new BaseResultSetSortDescriptor());
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		// The arguments are ignored. Code 20 gets neither info nor SQL.
		return query(20, columns("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME", "VVVV"),
				new BaseResultSetFilterDescriptor(), new BaseResultSetSortDescriptor());
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		// Same as above, with code 21.
		return query(21, columns("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME", "VVVVVV"),
				new BaseResultSetFilterDescriptor(), new BaseResultSetSortDescriptor());
	}

	// JDBC 4.0 and 4.1

	/** No ROWID type is supported. */
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	/**
	 * This method and every one below it throw the exception from notSupported, carrying its own
	 * name.
	 */
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw notSupported("DatabaseMetaData.supportsStoredFunctionsUsingCallSyntax"); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw notSupported("DatabaseMetaData.autoCommitFailureClosesAllResultSets"); }
	public ResultSet getClientInfoProperties() throws SQLException { throw notSupported("DatabaseMetaData.getClientInfoProperties"); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw notSupported("DatabaseMetaData.getFunctions"); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw notSupported("DatabaseMetaData.getFunctionColumns"); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw notSupported("DatabaseMetaData.getPseudoColumns"); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw notSupported("DatabaseMetaData.generatedKeyAlwaysReturned"); }
	/**
	 * Also refused, through the same notSupported path.
	 */
	public Object unwrap(Class iface) throws SQLException { throw notSupported("DatabaseMetaData.unwrap"); }
	public boolean isWrapperFor(Class iface) throws SQLException { throw notSupported("DatabaseMetaData.isWrapperFor"); }
}
