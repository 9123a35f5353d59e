/*
 * What a driver tells about its database. The public fields hold the answers of the
 * DatabaseMetaData methods that do not return a result set; the driver fills them when it is set
 * up, and a field still null is asked for through initializeNonResultSetMetaData(code) when first
 * needed. The methods are the hooks through which a driver builds the metadata result sets: the
 * SQL for a result set type (getResultSetSQL), or a ready result set (getImplResultSet), the type
 * info and the table types. Result set types: 1 tables, 2 columns, 3 type info, 4 table types,
 * 5 procedures, 6 procedure columns, 7 best row identifier, 8 catalogs, 9 column privileges,
 * 10 cross reference, 11 exported keys, 12 imported keys, 13 index info, 14 primary keys,
 * 15 schemas, 16 table privileges, 17 UDTs, 18 version columns.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * All hooks have defaults here, so a subclass overrides only what its database needs; a driver
 * that overrides none answers false or null to every hook and leaves every public field null until
 * setup code or initializeNonResultSetMetaData fills it.
 */
public abstract class BaseImplDatabaseMetaData {

    /**
     * Only setup assigns this, so it stays null until setup has run; getImplConnection and
     * getUserName depend on that order.
     */
    private BaseImplConnection implConnection;

    /**
     * The flags are Boolean objects rather than boolean so that null, meaning "not asked yet", can
     * be told apart from a real false answer.
     */
    public Boolean allProceduresAreCallable;
    public Boolean allTablesAreSelectable;
    public Boolean dataDefinitionCausesTransactionCommit;
    public Boolean dataDefinitionIgnoredInTransactions;
    public Boolean deletesAreDetectedForwardOnly;
    public Boolean deletesAreDetectedScrollInsensitive;
    public Boolean deletesAreDetectedScrollSensitive;
    public Boolean doesMaxRowSizeIncludeBlobs;
    public Boolean insertsAreDetectedForwardOnly;
    public Boolean insertsAreDetectedScrollInsensitive;
    public Boolean insertsAreDetectedScrollSensitive;
    public Boolean isCatalogAtStart;
    public Boolean isReadOnly;
    public Boolean locatorsUpdateCopy;
    public Boolean nullPlusNonNullIsNull;
    public Boolean nullsAreSortedAtEnd;
    public Boolean nullsAreSortedAtStart;
    public Boolean nullsAreSortedHigh;
    public Boolean nullsAreSortedLow;
    public Boolean othersDeletesAreVisibleForwardOnly;
    public Boolean othersDeletesAreVisibleScrollInsensitive;
    public Boolean othersDeletesAreVisibleScrollSensitive;
    public Boolean othersInsertsAreVisibleForwardOnly;
    public Boolean othersInsertsAreVisibleScrollInsensitive;
    public Boolean othersInsertsAreVisibleScrollSensitive;
    public Boolean othersUpdatesAreVisibleForwardOnly;
    public Boolean othersUpdatesAreVisibleScrollInsensitive;
    public Boolean othersUpdatesAreVisibleScrollSensitive;
    public Boolean ownDeletesAreVisibleForwardOnly;
    public Boolean ownDeletesAreVisibleScrollInsensitive;
    public Boolean ownDeletesAreVisibleScrollSensitive;
    public Boolean ownInsertsAreVisibleForwardOnly;
    public Boolean ownInsertsAreVisibleScrollInsensitive;
    public Boolean ownInsertsAreVisibleScrollSensitive;
    public Boolean ownUpdatesAreVisibleForwardOnly;
    public Boolean ownUpdatesAreVisibleScrollInsensitive;
    public Boolean ownUpdatesAreVisibleScrollSensitive;
    public Boolean storesLowerCaseIdentifiers;
    public Boolean storesLowerCaseQuotedIdentifiers;
    public Boolean storesMixedCaseIdentifiers;
    public Boolean storesMixedCaseQuotedIdentifiers;
    public Boolean storesUpperCaseIdentifiers;
    public Boolean storesUpperCaseQuotedIdentifiers;
    public Boolean supportsAlterTableWithAddColumn;
    public Boolean supportsAlterTableWithDropColumn;
    public Boolean supportsANSI92EntryLevelSQL;
    public Boolean supportsANSI92FullSQL;
    public Boolean supportsANSI92IntermediateSQL;
    public Boolean supportsBatchUpdates;
    public Boolean supportsCatalogsInDataManipulation;
    public Boolean supportsCatalogsInIndexDefinitions;
    public Boolean supportsCatalogsInPrivilegeDefinitions;
    public Boolean supportsCatalogsInProcedureCalls;
    public Boolean supportsCatalogsInTableDefinitions;
    public Boolean supportsColumnAliasing;
    public Boolean supportsConvert;
    public Boolean supportsCoreSQLGrammar;
    public Boolean supportsCorrelatedSubqueries;
    public Boolean supportsDataDefinitionAndDataManipulationTransactions;
    public Boolean supportsDataManipulationTransactionsOnly;
    public Boolean supportsDifferentTableCorrelationNames;
    public Boolean supportsExpressionsInOrderBy;
    public Boolean supportsExtendedSQLGrammar;
    public Boolean supportsFullOuterJoins;
    public Boolean supportsGetGeneratedKeys;
    public Boolean supportsGroupBy;
    public Boolean supportsGroupByBeyondSelect;
    public Boolean supportsGroupByUnrelated;
    public Boolean supportsIntegrityEnhancementFacility;
    public Boolean supportsLikeEscapeClause;
    public Boolean supportsLimitedOuterJoins;
    public Boolean supportsMinimumSQLGrammar;
    public Boolean supportsMixedCaseIdentifiers;
    public Boolean supportsMixedCaseQuotedIdentifiers;
    public Boolean supportsMultipleOpenResults;
    public Boolean supportsMultipleResultSets;
    public Boolean supportsMultipleTransactions;
    public Boolean supportsNamedParameters;
    public Boolean supportsNonNullableColumns;
    public Boolean supportsOpenCursorsAcrossCommit;
    public Boolean supportsOpenCursorsAcrossRollback;
    public Boolean supportsOpenStatementsAcrossCommit;
    public Boolean supportsOpenStatementsAcrossRollback;
    public Boolean supportsOrderByUnrelated;
    public Boolean supportsOuterJoins;
    public Boolean supportsPositionedDelete;
    public Boolean supportsPositionedUpdate;
    public Boolean supportsResultSetHoldability;
    public Boolean supportsResultSetTypeScrollInsensitive;
    public Boolean supportsResultSetTypeScrollSensitive;
    public Boolean supportsSavepoints;
    public Boolean supportsSchemasInDataManipulation;
    public Boolean supportsSchemasInIndexDefinitions;
    public Boolean supportsSchemasInPrivilegeDefinitions;
    public Boolean supportsSchemasInProcedureCalls;
    public Boolean supportsSchemasInTableDefinitions;
    public Boolean supportsSelectForUpdate;
    public Boolean supportsStoredProcedures;
    public Boolean supportsSubqueriesInComparisons;
    public Boolean supportsSubqueriesInExists;
    public Boolean supportsSubqueriesInIns;
    public Boolean supportsSubqueriesInQuantifieds;
    public Boolean supportsTableCorrelationNames;
    public Boolean supportsTransactionIsolationLevel;
    public Boolean supportsTransactionIsolationLevelNone;
    public Boolean supportsTransactionIsolationLevelReadCommited;
    public Boolean supportsTransactionIsolationLevelReadUncommited;
    public Boolean supportsTransactionIsolationLevelRepeatableRead;
    public Boolean supportsTransactionIsolationLevelSerializable;
    public Boolean supportsTransactions;
    public Boolean supportsUnion;
    public Boolean supportsUnionAll;
    public Boolean updatesAreDetectedForwardOnly;
    public Boolean updatesAreDetectedScrollInsensitive;
    public Boolean updatesAreDetectedScrollSensitive;
    public Boolean usesLocalFilePerTable;
    public Boolean usesLocalFiles;

    /**
     * Integer objects for the same reason as the flags: null marks an unanswered field, so 0 can
     * stand as a real answer such as "no limit known".
     */
    public Integer databaseMajorVersion;
    public Integer databaseMinorVersion;
    public Integer defaultTransactionIsolation;
    public Integer maxBinaryLiteralLength;
    public Integer maxCatalogNameLength;
    public Integer maxCharLiteralLength;
    public Integer maxClientAppName;
    public Integer maxClientHostName;
    public Integer maxClientUser;
    public Integer maxColumnNameLength;
    public Integer maxColumnsInGroupBy;
    public Integer maxColumnsInIndex;
    public Integer maxColumnsInOrderBy;
    public Integer maxColumnsInSelect;
    public Integer maxColumnsInTable;
    public Integer maxConnections;
    public Integer maxCursorNameLength;
    public Integer maxIndexLength;
    public Integer maxProcedureNameLength;
    public Integer maxRowSize;
    public Integer maxSchemaNameLength;
    public Integer maxStatementLength;
    public Integer maxStatements;
    public Integer maxTableNameLength;
    public Integer maxTablesInSelect;
    public Integer maxUserNameLength;
    public Integer resultSetHoldability;
    public Integer sqlStateType;

    /**
     * A null String means the answer has not been filled yet, apart from any value the database
     * gives, an empty one included.
     */
    public String catalogSeparator;
    public String catalogTerm;
    public String databaseProductName;
    public String databaseProductVersion;
    public String extraNameCharacters;
    public String identifierQuoteString;
    public String numericFunctions;
    public String procedureTerm;
    public String schemaTerm;
    public String searchStringEscape;
    public String SQLKeywords;
    public String stringFunctions;
    public String systemFunctions;
    public String timeDateFunctions;

    public BaseImplDatabaseMetaData() {
    }

    /**
     * Only the impl connection is taken from the given connection; the metadata keeps no reference
     * to the BaseConnection itself.
     */
    public void setup(BaseConnection connection) throws SQLException {
        this.implConnection = connection.implConnection;
    }

    public BaseImplConnection getImplConnection() {
        return implConnection;
    }

    /** Fills the field that answers the method with the given code; the default has nothing to add. */
    public void initializeNonResultSetMetaData(int code) throws SQLException {
    }

    /**
     * The default answers false for every pair of types, so a driver that supports any conversion
     * must override this to say so.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    /** True if double quotes around identifiers in restrictions are to be removed. */
    protected boolean stripDoubleQuotesFromValues() {
        // With the default false, restriction values are used as given, double quotes included.
        return false;
    }

    /** The SQL that returns the result set of the given type, or null. */
    protected String getResultSetSQL(int resultSetType, BaseResultSetFilterDescriptor filter,
            BaseResultSetSortDescriptor sort) throws SQLException {
        // The default returns null for every result set type, so a driver without an override
        // supplies no SQL for any of the types.
        return null;
    }

    /** A result set the driver builds itself for the given type, or null to use getResultSetSQL. */
    protected BaseImplResultSet getImplResultSet(int resultSetType, BaseResultSetFilterDescriptor filter,
            BaseResultSetSortDescriptor sort) throws SQLException {
        // The default null for every type leaves each result set to getResultSetSQL.
        return null;
    }

    protected BaseTypeInfos getTypeInfo() throws SQLException {
        // Null means this driver supplies no type info of its own.
        return null;
    }

    protected BaseTableTypes getTableTypes() throws SQLException {
        // Null means this driver supplies no table types of its own.
        return null;
    }

    protected String getUserName() throws SQLException {
        // The user name is read from the connection properties under the key "user", so it needs
        // setup to have set implConnection first.
        return implConnection.connectProps.get("user");
    }
}
