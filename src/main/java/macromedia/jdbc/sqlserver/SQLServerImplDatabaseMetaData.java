/*
 * Database metadata of a SQL Server connection. Catalog result sets come from the server's ODBC
 * catalog procedures, whose DATA_TYPE columns hold ODBC type codes; mapODBCTypeToJDBCType turns
 * those into JDBC codes. The procedures are called for all names, but sp_pkeys and sp_column_privileges
 * for the table named, sp_fkeys, sp_statistics and sp_special_columns for the table, owner and database
 * named, and sp_sproc_columns for the procedure pattern (its rows name the procedure with ';1', so the
 * server applies that pattern); the other restrictions and the order of a result are applied by the
 * filter and sorter of the base. Product name and version are the DBMS_NAME and DBMS_VER rows of
 * sp_server_info; the type info and the table types are built here.
 */
package macromedia.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.sqlserver.tds.TDSExecuteRequest;

/**
 * Overrides the base's protected hooks for SQL Server. setup fills the capability fields once a
 * connection exists and reads the product name from the server. getResultSetSQL picks the catalog
 * procedure text for a result set kind. getTableTypes and getTypeInfo build fixed lists, and the
 * static mapODBCTypeToJDBCType converts the type codes those procedures return.
 */
public class SQLServerImplDatabaseMetaData extends BaseImplDatabaseMetaData
{
    /** name, JDBC type, precision, literal prefix, suffix, create params, case sensitive, searchable, unsigned, money, auto increment, max scale */
    private static final Object[][] TYPES = {
        {"bit", Types.BIT, 1, null, null, null, false, 2, false, false, false, 0},
        {"tinyint", Types.TINYINT, 3, null, null, null, false, 2, true, false, false, 0},
        {"tinyint identity", Types.TINYINT, 3, null, null, null, false, 2, true, false, true, 0},
        {"smallint", Types.SMALLINT, 5, null, null, null, false, 2, false, false, false, 0},
        {"int", Types.INTEGER, 10, null, null, null, false, 2, false, false, false, 0},
        {"int identity", Types.INTEGER, 10, null, null, null, false, 2, false, false, true, 0},
        {"real", Types.REAL, 7, null, null, null, false, 2, false, false, false, 0},
        {"float", Types.DOUBLE, 15, null, null, null, false, 2, false, false, false, 0},
        {"decimal", Types.DECIMAL, 38, null, null, "precision,scale", false, 2, false, false, false, 38},
        {"numeric", Types.NUMERIC, 38, null, null, "precision,scale", false, 2, false, false, false, 38},
        {"money", Types.DECIMAL, 19, "$", null, null, false, 2, false, true, false, 4},
        {"datetime", Types.TIMESTAMP, 23, "'", "'", null, false, 3, false, false, false, 3},
        {"char", Types.CHAR, 8000, "'", "'", "length", false, 3, false, false, false, 0},
        {"varchar", Types.VARCHAR, 8000, "'", "'", "max length", false, 3, false, false, false, 0},
        {"text", Types.LONGVARCHAR, 0x7FFFFFFF, "'", "'", null, false, 1, false, false, false, 0},
        {"nchar", Types.CHAR, 4000, "N'", "'", "length", false, 3, false, false, false, 0},
        {"nvarchar", Types.VARCHAR, 4000, "N'", "'", "max length", false, 3, false, false, false, 0},
        {"ntext", Types.LONGVARCHAR, 0x3FFFFFFF, "N'", "'", null, false, 1, false, false, false, 0},
        {"binary", Types.BINARY, 8000, "0x", null, "length", false, 2, false, false, false, 0},
        {"varbinary", Types.VARBINARY, 8000, "0x", null, "max length", false, 2, false, false, false, 0},
        {"image", Types.LONGVARBINARY, 0x7FFFFFFF, "0x", null, null, false, 0, false, false, false, 0},
    };

    /**
     * Nothing is stored at construction; every metadata field is filled in setup, because several
     * of them need the live connection.
     */
    public SQLServerImplDatabaseMetaData(BaseConnectionProperties connectProps) throws SQLException
    {
    }

    /**
     * Must run on a connection that is open and has no reply pending, since it sends
     * sp_server_info through the connection's own reader and writer before returning. The
     * connection must also be a SQLServerConnection, or the cast further down throws
     * ClassCastException.
     */
    public void setup(BaseConnection connection) throws SQLException
    {
        // Runs the base setup first, so where the base also assigns one of the fields below, the
        // value set here is the one that remains.
        super.setup(connection);
        supportsTransactions = Boolean.TRUE;
        supportsSavepoints = Boolean.TRUE;
        supportsGetGeneratedKeys = Boolean.TRUE;
        supportsStoredProcedures = Boolean.TRUE;
        supportsBatchUpdates = Boolean.TRUE;
        supportsResultSetTypeScrollInsensitive = Boolean.TRUE;
        supportsResultSetTypeScrollSensitive = Boolean.TRUE;
        identifierQuoteString = "\"";
        catalogSeparator = ".";
        // Reports SQLSTATEs as X/Open codes rather than SQL:2003 codes.
        sqlStateType = new Integer(DatabaseMetaData.sqlStateXOpen);
        defaultTransactionIsolation = new Integer(Connection.TRANSACTION_READ_COMMITTED);
        allProceduresAreCallable = Boolean.TRUE;
        allTablesAreSelectable = Boolean.TRUE;
        isReadOnly = Boolean.FALSE;
        nullsAreSortedHigh = Boolean.FALSE;
        // Only the low flag is true: nulls compare as smaller than any value, so they come first
        // in ascending order and last in descending order, rather than at a fixed end.
        nullsAreSortedLow = Boolean.TRUE;
        nullsAreSortedAtStart = Boolean.FALSE;
        nullsAreSortedAtEnd = Boolean.FALSE;
        usesLocalFiles = Boolean.FALSE;
        usesLocalFilePerTable = Boolean.FALSE;
        supportsMixedCaseIdentifiers = Boolean.FALSE;
        storesUpperCaseIdentifiers = Boolean.FALSE;
        storesLowerCaseIdentifiers = Boolean.FALSE;
        // Unquoted and quoted identifiers both keep their case as written while comparing without
        // regard to case, so only the mixed-case store flags are true.
        storesMixedCaseIdentifiers = Boolean.TRUE;
        supportsMixedCaseQuotedIdentifiers = Boolean.FALSE;
        storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
        storesMixedCaseQuotedIdentifiers = Boolean.TRUE;
        // Comma-separated with no spaces, the form JDBC's getSQLKeywords and the function lists
        // below return. The function lists name the {fn ...} escape functions rather than native
        // Transact-SQL names.
        SQLKeywords = "backup,break,browse,bulk,checkpoint,clustered,compute,contains,containstable,database,dbcc,deny,"
            + "disk,distributed,dummy,dump,errlvl,exit,file,fillfactor,freetext,freetexttable,function,holdlock,"
            + "identity_insert,identitycol,if,kill,lineno,load,nocheck,nonclustered,off,offsets,opendatasource,openquery,"
            + "openrowset,openxml,over,percent,plan,print,proc,raiserror,readtext,reconfigure,replication,restore,return,"
            + "rowcount,rowguidcol,rule,save,setuser,shutdown,statistics,textsize,top,tran,trigger,truncate,tsequal,"
            + "updatetext,use,waitfor,while,writetext";
        numericFunctions = "abs,acos,asin,atan,atan2,ceiling,cos,cot,degrees,exp,floor,log,log10,mod,pi,power,radians,"
            + "rand,round,sign,sin,sqrt,tan,truncate";
        stringFunctions = "ascii,char,concat,difference,insert,lcase,left,length,locate,ltrim,repeat,replace,right,rtrim,"
            + "soundex,space,substring,ucase";
        systemFunctions = "database,ifnull,user";
        timeDateFunctions = "curdate,curtime,dayname,dayofmonth,dayofweek,dayofyear,hour,minute,month,monthname,now,"
            + "quarter,second,timestampadd,timestampdiff,week,year";
        // Backslash is the escape for '_' and '%' in the LIKE patterns that callers pass to the
        // catalog methods.
        searchStringEscape = "\\";
        extraNameCharacters = "$#@";
        supportsAlterTableWithAddColumn = Boolean.TRUE;
        supportsAlterTableWithDropColumn = Boolean.TRUE;
        supportsColumnAliasing = Boolean.TRUE;
        nullPlusNonNullIsNull = Boolean.TRUE;
        supportsConvert = Boolean.TRUE;
        supportsTableCorrelationNames = Boolean.TRUE;
        supportsDifferentTableCorrelationNames = Boolean.FALSE;
        supportsExpressionsInOrderBy = Boolean.TRUE;
        supportsOrderByUnrelated = Boolean.TRUE;
        supportsGroupBy = Boolean.TRUE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsGroupByBeyondSelect = Boolean.TRUE;
        supportsLikeEscapeClause = Boolean.TRUE;
        supportsMultipleResultSets = Boolean.TRUE;
        supportsMultipleTransactions = Boolean.TRUE;
        supportsNonNullableColumns = Boolean.TRUE;
        supportsMinimumSQLGrammar = Boolean.TRUE;
        supportsCoreSQLGrammar = Boolean.TRUE;
        supportsExtendedSQLGrammar = Boolean.FALSE;
        supportsANSI92EntryLevelSQL = Boolean.TRUE;
        supportsANSI92IntermediateSQL = Boolean.FALSE;
        supportsANSI92FullSQL = Boolean.FALSE;
        supportsIntegrityEnhancementFacility = Boolean.TRUE;
        supportsOuterJoins = Boolean.TRUE;
        supportsFullOuterJoins = Boolean.TRUE;
        supportsLimitedOuterJoins = Boolean.TRUE;
        schemaTerm = "owner";
        procedureTerm = "stored procedure";
        catalogTerm = "database";
        isCatalogAtStart = Boolean.TRUE;
        supportsSchemasInDataManipulation = Boolean.TRUE;
        supportsSchemasInProcedureCalls = Boolean.TRUE;
        supportsSchemasInTableDefinitions = Boolean.TRUE;
        supportsSchemasInIndexDefinitions = Boolean.TRUE;
        supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
        supportsCatalogsInDataManipulation = Boolean.TRUE;
        supportsCatalogsInProcedureCalls = Boolean.TRUE;
        supportsCatalogsInTableDefinitions = Boolean.TRUE;
        supportsCatalogsInIndexDefinitions = Boolean.TRUE;
        supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;
        supportsPositionedDelete = Boolean.FALSE;
        supportsPositionedUpdate = Boolean.FALSE;
        supportsSelectForUpdate = Boolean.TRUE;
        supportsSubqueriesInComparisons = Boolean.TRUE;
        supportsSubqueriesInExists = Boolean.TRUE;
        supportsSubqueriesInIns = Boolean.TRUE;
        supportsSubqueriesInQuantifieds = Boolean.TRUE;
        supportsCorrelatedSubqueries = Boolean.TRUE;
        supportsUnion = Boolean.TRUE;
        supportsUnionAll = Boolean.TRUE;
        supportsOpenCursorsAcrossCommit = Boolean.TRUE;
        supportsOpenCursorsAcrossRollback = Boolean.FALSE;
        supportsOpenStatementsAcrossCommit = Boolean.TRUE;
        supportsOpenStatementsAcrossRollback = Boolean.TRUE;
        // A zero here and in the other max fields means the limit is unknown or none.
        maxBinaryLiteralLength = new Integer(0);
        maxCharLiteralLength = new Integer(0);
        maxColumnNameLength = new Integer(128);
        maxColumnsInGroupBy = new Integer(0);
        maxColumnsInIndex = new Integer(16);
        maxColumnsInOrderBy = new Integer(0);
        maxColumnsInSelect = new Integer(4096);
        maxColumnsInTable = new Integer(1024);
        maxConnections = new Integer(32767);
        maxCursorNameLength = new Integer(128);
        maxIndexLength = new Integer(900);
        maxSchemaNameLength = new Integer(128);
        maxProcedureNameLength = new Integer(128);
        maxCatalogNameLength = new Integer(128);
        // 8060 bytes is the in-row limit. doesMaxRowSizeIncludeBlobs is false because text, ntext
        // and image values are not counted in it.
        maxRowSize = new Integer(8060);
        doesMaxRowSizeIncludeBlobs = Boolean.FALSE;
        maxStatementLength = new Integer(0);
        maxStatements = new Integer(0);
        maxTableNameLength = new Integer(128);
        maxTablesInSelect = new Integer(256);
        maxUserNameLength = new Integer(128);
        supportsTransactionIsolationLevelNone = Boolean.FALSE;
        supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;
        supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
        supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
        supportsTransactionIsolationLevelSerializable = Boolean.TRUE;
        supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
        supportsDataManipulationTransactionsOnly = Boolean.FALSE;
        dataDefinitionCausesTransactionCommit = Boolean.FALSE;
        dataDefinitionIgnoredInTransactions = Boolean.FALSE;
        ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
        ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
        othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
        othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
        updatesAreDetectedForwardOnly = Boolean.FALSE;
        deletesAreDetectedForwardOnly = Boolean.FALSE;
        insertsAreDetectedForwardOnly = Boolean.FALSE;
        ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        updatesAreDetectedScrollInsensitive = Boolean.FALSE;
        deletesAreDetectedScrollInsensitive = Boolean.FALSE;
        insertsAreDetectedScrollInsensitive = Boolean.FALSE;
        // For scroll-sensitive result sets, only updates (own and others') are reported visible;
        // deletes and inserts are not, and no change is reported as detected.
        ownUpdatesAreVisibleScrollSensitive = Boolean.TRUE;
        ownDeletesAreVisibleScrollSensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollSensitive = Boolean.TRUE;
        othersDeletesAreVisibleScrollSensitive = Boolean.FALSE;
        othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        updatesAreDetectedScrollSensitive = Boolean.FALSE;
        deletesAreDetectedScrollSensitive = Boolean.FALSE;
        insertsAreDetectedScrollSensitive = Boolean.FALSE;
        supportsNamedParameters = Boolean.FALSE;
        supportsMultipleOpenResults = Boolean.TRUE;
        supportsResultSetHoldability = Boolean.FALSE;
        resultSetHoldability = new Integer(ResultSet.HOLD_CURSORS_OVER_COMMIT);
        locatorsUpdateCopy = Boolean.TRUE;
        maxClientAppName = new Integer(128);
        maxClientHostName = new Integer(128);
        maxClientUser = new Integer(128);
        // The version numbers come from the TDS connection's login state, so they need no round
        // trip, unlike the name and version read below.
        SQLServerImplConnection impl = ((SQLServerConnection) connection).implConnection;
        databaseMajorVersion = new Integer(impl.conn.getDatabaseMajorVersion());
        databaseMinorVersion = new Integer(impl.conn.getDatabaseMinorVersion());

        // DBMS_NAME (1) and DBMS_VER (2) of sp_server_info
        TDSExecuteRequest serverInfo = new TDSExecuteRequest(impl.conn, impl.reader, impl.writer);
        // With no argument, sp_server_info returns one row per attribute: column 1 holds the
        // attribute id and column 3 its value as text.
        serverInfo.setSQL("sp_server_info");
        serverInfo.submitRequest(null);
        try {
            serverInfo.processReply(1, null);
            // Reads rows while the current result is a row result and a row remains. Ids other
            // than 1 and 2 are skipped. If either row is absent, that field keeps whatever value
            // it had before this call.
            while (serverInfo.getResultType() == 2 && serverInfo.getRow(null)) {
                int id = serverInfo.getColumn(1).data.getInteger(impl.exceptions);
                if (id == 1)
                    databaseProductName = serverInfo.getColumn(3).data.getString(0, impl.exceptions);
                else if (id == 2)
                    databaseProductVersion = serverInfo.getColumn(3).data.getString(0, impl.exceptions);
            }
        } finally {
            // Discards the rest of the reply even when reading a row throws, so the connection's
            // stream is left at the start of the next reply for whichever request follows.
            serverInfo.discardReplyBytes();
        }
    }

    /**
     * Returns the procedure call for a result set kind, or null for any kind not listed. Names
     * passed as arguments here narrow the rows on the server; restrictions left in the filter are
     * applied afterwards. For example, kind 14 with the name O'Brien at ordinal 3 gives sp_pkeys
     * 'O''Brien'.
     */
    protected String getResultSetSQL(int resultSetType, BaseResultSetFilterDescriptor filter,
                                     BaseResultSetSortDescriptor sort) throws SQLException
    {
        switch (resultSetType) {
        case 1: return "sp_tables";
        case 2: return "sp_columns '%'";
        case 5:
        case 6:
            // The procedure pattern becomes the only argument; a missing one becomes '%', so kind
            // 5 with no pattern runs sp_stored_procedures '%'.
            String procedure = argument(filter, 3);
            // Removing restriction 3 leaves the filter nothing to compare for that column, so the
            // server's match of the pattern is the only one applied.
            filter.removeRestriction(3);
            return (resultSetType == 5 ? "sp_stored_procedures " : "sp_sproc_columns ") + procedure;
        // 'R' asks sp_special_columns for the best row identifier columns, and 'V' at kind 18 for
        // the columns the server updates on every row change. Table name t with no owner and
        // catalog db gives sp_special_columns 't', null, 'db', 'R'.
        case 7: return "sp_special_columns" + arguments(filter, 11, 10, 9) + ", 'R'";
        case 8: return "sp_databases";
        case 9: return "sp_column_privileges " + argument(filter, 3);
        case 10:
        case 11:
        // Kinds 10, 11 and 12 send the same call and differ only in the filter and sort applied
        // afterwards. The first three ordinals name the primary-key table, owner and database, and
        // the last three the foreign-key side; an unrestricted name is passed as null.
        case 12: return "sp_fkeys" + arguments(filter, 3, 2, 1, 7, 6, 5);
        // The fourth argument '%' asks for all indexes. The fifth is 'Y' only when restriction 4
        // is exactly Boolean.TRUE, which requests unique indexes alone; null or any other value
        // gives 'N'.
        case 13: return "sp_statistics" + arguments(filter, 3, 2, 1) + ", '%', " + (Boolean.TRUE.equals(filter.getRestriction(4)) ? "'Y'" : "'N'");
        case 14: return "sp_pkeys " + argument(filter, 3);
        // Empty table and database names with owner '%' make sp_tables return the list of owners
        // instead of tables.
        case 15: return "sp_tables '', '%', '', null";
        case 16: return "sp_table_privileges '%'";
        case 18: return "sp_special_columns" + arguments(filter, 11, 10, 9) + ", 'V'";
        default: return null;
        }
    }

    /** The names restricted at the ordinals as a catalog procedure's arguments: quoted, or null where none is given. */
    private static String arguments(BaseResultSetFilterDescriptor filter, int... ordinals)
    {
        // Builds the leading-space, comma-separated tail of a call. For ordinals 3, 2, 1 holding
        // a'b, null and db, the result is  'a''b', null, 'db'. An absent name is the SQL keyword
        // null, not '%'. A restriction that is not a String throws ClassCastException at the cast.
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < ordinals.length; i++) {
            String name = (String) filter.getRestriction(ordinals[i]);
            // Each single quote inside a name is doubled so the name stays one string literal in
            // the procedure call.
            s.append(i == 0 ? " " : ", ").append(name == null ? "null" : "'" + name.replace("'", "''") + "'");
        }
        return s.toString();
    }

    /** The name restriction at the column as a quoted argument, '%' when there is none. */
    private static String argument(BaseResultSetFilterDescriptor filter, int column)
    {
        String name = (String) filter.getRestriction(column);
        // Unlike arguments, a missing name becomes the pattern '%' rather than null, for the
        // procedures called here that take one name.
        return "'" + (name == null ? "%" : name.replace("'", "''")) + "'";
    }

    protected BaseTableTypes getTableTypes()
    {
        // A new list is built on each call, in this fixed order.
        BaseTableTypes tableTypes = new BaseTableTypes();
        tableTypes.add("SYSTEM TABLE");
        tableTypes.add("TABLE");
        tableTypes.add("VIEW");
        return tableTypes;
    }

    /**
     * Builds one BaseTypeInfo per TYPES row, in array order, by position within the row. Each row
     * needs all twelve entries, and entries 1, 2, 7 and 11 must be Integers, or the indexing or
     * the casts throw.
     */
    protected BaseTypeInfos getTypeInfo() throws SQLException
    {
        BaseTypeInfos infos = new BaseTypeInfos();
        for (int i = 0; i < TYPES.length; i++) {
            Object[] t = TYPES[i];
            BaseTypeInfo info = new BaseTypeInfo();
            // No local name differs from the type name, so both fields share the one string.
            info.typeName = info.localTypeName = (String) t[0];
            info.dataType = new Short(((Integer) t[1]).shortValue());
            info.maxPrecision = (Integer) t[2];
            info.literalPrefix = (String) t[3];
            info.literalSuffix = (String) t[4];
            info.createParams = (String) t[5];
            // Every type is reported as nullable, with a minimum scale of 0 further down.
            info.nullable = new Short((short) 1);
            info.caseSensitive = (Boolean) t[6];
            info.searchable = new Short(((Integer) t[7]).shortValue());
            info.unsignedAttribute = (Boolean) t[8];
            info.fixedPrecScale = (Boolean) t[9];
            info.autoIncrement = (Boolean) t[10];
            info.minimumScale = new Short((short) 0);
            info.maximumScale = new Short(((Integer) t[11]).shortValue());
            // Radix 10 is given to rows that are fully searchable (2), except bit and the
            // 0x-prefixed binary types; all others get null. For example, int and money get 10,
            // while varbinary, bit and datetime (searchable 3) get null. The equals works because
            // the table's int literals are boxed as Integer.
            info.numPrecRadix = t[7].equals(2) && !t[0].equals("bit") && !"0x".equals(t[3]) ? new Integer(10) : null;
            infos.add(info);
        }
        return infos;
    }

    /** ODBC 3 codes of the Unicode and date/time types to their JDBC codes; others are the same. */
    public static short mapODBCTypeToJDBCType(short odbcType)
    {
        // Codes not listed are returned unchanged, which is correct wherever the ODBC code equals
        // JDBC's: SQL_INTEGER 4 is Types.INTEGER 4, and SQL_TYPE_TIMESTAMP 93 is Types.TIMESTAMP
        // 93. For example, -9 becomes Types.VARCHAR, 12.
        switch (odbcType) {
        case -8: return (short) Types.CHAR;          // SQL_WCHAR
        case -9: return (short) Types.VARCHAR;       // SQL_WVARCHAR
        case -10: return (short) Types.LONGVARCHAR;  // SQL_WLONGVARCHAR
        // There is no JDBC GUID type, so GUID columns are reported as CHAR.
        case -11: return (short) Types.CHAR;         // SQL_GUID
        case 9: return (short) Types.DATE;           // SQL_DATE, SQL_TIME, SQL_TIMESTAMP of ODBC 2
        case 10: return (short) Types.TIME;
        case 11: return (short) Types.TIMESTAMP;
        default: return odbcType;
        }
    }
}
