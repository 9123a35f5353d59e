/*
 * What the driver tells about an Informix database. InformixImplConnection.open fills the
 * database and user names and the version numbers; setup takes the product name and version
 * learned at login and whether the database logs transactions. The result sets are queries of
 * the system catalog (systables, syscolumns, sysconstraints, sysreferences, sysindexes, sysprocedures,
 * sysproccolumns, systabauth, syscolauth) that carry no values: the base filters and sorts their rows
 * by the restrictions of the call.
 */
package macromedia.jdbc.informix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.util.UtilException;

/**
 * Answers come from two places. setup copies constants and login facts into inherited fields.
 * getResultSetSQL returns, for each numbered result set type, a catalog select whose columns
 * follow the JDBC result set layout. Case 7 adds the catalog, owner and table name after its eight
 * columns.
 */
public class InformixImplDatabaseMetaData extends macromedia.jdbc.base.BaseImplDatabaseMetaData
{
    /**
     * Set from outside this class; none of its methods read them.
     */
    String databaseName;
    String userName;

    /** JDBC type of a syscolumns coltype (without the NOT NULL bit) and extended_id. */
    private static final String DATA_TYPE = "case mod(c.coltype, 256) when 0 then 1 when 1 then 5 when 2 then 4"
        + " when 3 then 8 when 4 then 7 when 5 then 3 when 6 then 4 when 7 then 91 when 8 then 3 when 10 then 93"
        + " when 11 then -4 when 12 then -1 when 13 then 12 when 15 then 1 when 16 then 12 when 17 then -5"
        + " when 18 then -5 when 43 then 12 when 45 then -7"
        + " when 41 then case c.extended_id when 10 then 2004 when 11 then 2005 else 1111 end else 1111 end";

    /**
     * Uses the same code-to-case mapping as DATA_TYPE but gives the Informix type name. For
     * example, coltype 258 reduces to 2 and gives 'integer', while DATA_TYPE gives 4, which is
     * Types.INTEGER. Code 41 is split by extended_id: 10 gives 'blob', 11 gives 'clob' and
     * anything else gives 'udt'.
     */
    private static final String TYPE_NAME = "case mod(c.coltype, 256) when 0 then 'char' when 1 then 'smallint'"
        + " when 2 then 'integer' when 3 then 'float' when 4 then 'smallfloat' when 5 then 'decimal' when 6 then 'serial'"
        + " when 7 then 'date' when 8 then 'money' when 10 then 'datetime' when 11 then 'byte' when 12 then 'text'"
        + " when 13 then 'varchar' when 15 then 'nchar' when 16 then 'nvarchar' when 17 then 'int8' when 18 then 'serial8'"
        + " when 43 then 'lvarchar' when 45 then 'boolean'"
        + " when 41 then case c.extended_id when 10 then 'blob' when 11 then 'clob' else 'udt' end else 'udt' end";

    /**
     * Numeric and date codes get fixed sizes. Decimal and money take their precision from the high
     * byte of collength, so collength 4098 (16 × 256 + 2) gives 16. Varchar and nvarchar take the
     * low byte, so collength 10 gives 10. Codes 11, 12 and 41 report 2147483647, and any unlisted
     * code falls back to collength itself.
     */
    private static final String COLUMN_SIZE = "case mod(c.coltype, 256) when 1 then 5 when 2 then 10 when 6 then 10"
        + " when 3 then 15 when 4 then 7 when 5 then trunc(c.collength / 256) when 8 then trunc(c.collength / 256)"
        + " when 7 then 10 when 10 then 25 when 17 then 19 when 18 then 19 when 11 then 2147483647 when 12 then 2147483647"
        + " when 41 then 2147483647 when 45 then 1 when 13 then mod(c.collength, 256) when 16 then mod(c.collength, 256)"
        + " else c.collength end";

    /**
     * For decimal and money the scale is the low byte of collength, so 4098 gives 2, but a low
     * byte of 255 gives null. The integer-like codes 1, 2, 6, 17 and 18 give 0, and every other
     * code gives null.
     */
    private static final String DECIMAL_DIGITS = "case when mod(c.coltype, 256) in (5, 8) and mod(c.collength, 256) <> 255"
        + " then mod(c.collength, 256) when mod(c.coltype, 256) in (1, 2, 6, 17, 18) then 0 else cast(null as integer) end";

    /**
     * super.setup runs first, and getImplConnection is read only after it. The product name,
     * version, transaction support and delimited-identifier choice come from the impl connection;
     * every other field set here is a constant.
     */
    public void setup(BaseConnection connection) throws SQLException {
        super.setup(connection);
        InformixImplConnection impl = (InformixImplConnection) getImplConnection();
        databaseProductName = impl.databaseProductName;
        databaseProductVersion = impl.databaseProductVersion;
        supportsTransactions = Boolean.valueOf(impl.transSupported);
        supportsGetGeneratedKeys = Boolean.TRUE;
        supportsStoredProcedures = Boolean.TRUE;
        sqlStateType = new Integer(DatabaseMetaData.sqlStateXOpen);
        isReadOnly = Boolean.FALSE;
        allProceduresAreCallable = Boolean.FALSE;
        allTablesAreSelectable = Boolean.FALSE;
        nullsAreSortedHigh = Boolean.FALSE;
        nullsAreSortedLow = Boolean.TRUE;
        nullsAreSortedAtStart = Boolean.FALSE;
        nullsAreSortedAtEnd = Boolean.FALSE;
        nullPlusNonNullIsNull = Boolean.TRUE;
        usesLocalFiles = Boolean.FALSE;
        usesLocalFilePerTable = Boolean.FALSE;
        supportsMixedCaseIdentifiers = Boolean.FALSE;
        storesUpperCaseIdentifiers = Boolean.FALSE;
        storesLowerCaseIdentifiers = Boolean.TRUE;
        storesMixedCaseIdentifiers = Boolean.FALSE;
        // Quoted identifiers keep their case only when the impl's useDelimitedIdentifier flag is
        // on.
        supportsMixedCaseQuotedIdentifiers = Boolean.valueOf(impl.useDelimitedIdentifier);
        storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
        storesMixedCaseQuotedIdentifiers = Boolean.FALSE;
        // With delimited identifiers off, the quote string is a single space, which JDBC defines
        // as meaning quoting is not supported.
        identifierQuoteString = impl.useDelimitedIdentifier ? "\"" : " ";
        SQLKeywords = "byte,database,datetime,dbinfo,extend,first,fraction,int8,interval,lvarchar,matches,money,nchar,"
            + "nvarchar,outer,serial,serial8,smallfloat,text,today,units";
        numericFunctions = "abs,acos,asin,atan,atan2,cos,cot,exp,floor,log,log10,mod,pi,power,round,sin,sqrt,tan,truncate";
        stringFunctions = "concat,left,length,ltrim,rtrim,substring";
        systemFunctions = "database,user";
        timeDateFunctions = "curdate,curtime,dayofmonth,dayofweek,month,now,timestampadd,timestampdiff,year";
        searchStringEscape = "\\";
        extraNameCharacters = "$";
        supportsAlterTableWithAddColumn = Boolean.TRUE;
        supportsAlterTableWithDropColumn = Boolean.TRUE;
        supportsColumnAliasing = Boolean.TRUE;
        supportsConvert = Boolean.FALSE;
        supportsTableCorrelationNames = Boolean.TRUE;
        supportsDifferentTableCorrelationNames = Boolean.FALSE;
        supportsExpressionsInOrderBy = Boolean.TRUE;
        supportsOrderByUnrelated = Boolean.TRUE;
        supportsGroupBy = Boolean.TRUE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsGroupByBeyondSelect = Boolean.TRUE;
        supportsLikeEscapeClause = Boolean.TRUE;
        supportsMultipleResultSets = Boolean.FALSE;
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
        supportsFullOuterJoins = Boolean.FALSE;
        supportsLimitedOuterJoins = Boolean.TRUE;
        schemaTerm = "owner";
        procedureTerm = "procedure";
        catalogTerm = "database";
        isCatalogAtStart = Boolean.TRUE;
        catalogSeparator = ":";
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
        supportsOpenCursorsAcrossCommit = Boolean.FALSE;
        supportsOpenCursorsAcrossRollback = Boolean.FALSE;
        supportsOpenStatementsAcrossCommit = Boolean.TRUE;
        supportsOpenStatementsAcrossRollback = Boolean.TRUE;
        // Under JDBC a maximum of 0 means no limit or unknown, and this holds for every 0 in this
        // block.
        maxBinaryLiteralLength = new Integer(0);
        maxCharLiteralLength = new Integer(32767);
        maxColumnNameLength = new Integer(128);
        maxColumnsInGroupBy = new Integer(0);
        maxColumnsInIndex = new Integer(16);
        maxColumnsInOrderBy = new Integer(0);
        maxColumnsInSelect = new Integer(0);
        maxColumnsInTable = new Integer(32767);
        maxConnections = new Integer(0);
        maxCursorNameLength = new Integer(128);
        maxIndexLength = new Integer(390);
        maxSchemaNameLength = new Integer(32);
        maxProcedureNameLength = new Integer(128);
        maxCatalogNameLength = new Integer(128);
        maxRowSize = new Integer(32767);
        doesMaxRowSizeIncludeBlobs = Boolean.FALSE;
        maxStatementLength = new Integer(65535);
        maxStatements = new Integer(0);
        maxTableNameLength = new Integer(128);
        maxTablesInSelect = new Integer(0);
        maxUserNameLength = new Integer(32);
        defaultTransactionIsolation = new Integer(Connection.TRANSACTION_READ_COMMITTED);
        supportsTransactionIsolationLevelNone = Boolean.FALSE;
        supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;
        supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
        supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
        supportsTransactionIsolationLevelSerializable = Boolean.TRUE;
        supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
        supportsDataManipulationTransactionsOnly = Boolean.FALSE;
        dataDefinitionCausesTransactionCommit = Boolean.FALSE;
        dataDefinitionIgnoredInTransactions = Boolean.FALSE;
        supportsResultSetTypeScrollInsensitive = Boolean.TRUE;
        supportsResultSetTypeScrollSensitive = Boolean.FALSE;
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
        ownUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
        ownDeletesAreVisibleScrollSensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
        othersDeletesAreVisibleScrollSensitive = Boolean.FALSE;
        othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        updatesAreDetectedScrollSensitive = Boolean.FALSE;
        deletesAreDetectedScrollSensitive = Boolean.FALSE;
        insertsAreDetectedScrollSensitive = Boolean.FALSE;
        supportsBatchUpdates = Boolean.TRUE;
        supportsSavepoints = Boolean.FALSE;
        supportsNamedParameters = Boolean.FALSE;
        supportsMultipleOpenResults = Boolean.FALSE;
        supportsResultSetHoldability = Boolean.FALSE;
        resultSetHoldability = new Integer(ResultSet.CLOSE_CURSORS_AT_COMMIT);
        locatorsUpdateCopy = Boolean.FALSE;
        // The three client-info limits share one Integer object, whose value is 0.
        maxClientAppName = new Integer(0);
        maxClientHostName = maxClientAppName;
        maxClientUser = maxClientAppName;
    }

    /**
     * The returned select has no bind values, and the filter's restrictions stay out of the SQL
     * with two exceptions. Case 7 rewrites restrictions in the filter, and case 13 reads
     * restriction 4.
     */
    protected String getResultSetSQL(int resultSetType, BaseResultSetFilterDescriptor filter,
            BaseResultSetSortDescriptor sort) throws SQLException {
        switch (resultSetType) {
            case 1: // tables
                // TABLE_TYPE is decided in order. A tabid below 100 is 'SYSTEM TABLE' whatever its
                // tabtype; otherwise 'V' is 'VIEW', 'S' is 'SYNONYM' and anything else is 'TABLE'.
                // Rows whose name starts with a space are left out.
                return "select dbinfo('dbname'), t.owner, t.tabname, case when t.tabid < 100 then 'SYSTEM TABLE'"
                    + " when t.tabtype = 'V' then 'VIEW' when t.tabtype = 'S' then 'SYNONYM' else 'TABLE' end,"
                    + " cast(null as varchar(1)), cast(null as varchar(1)), cast(null as varchar(1)), cast(null as varchar(1)),"
                    + " cast(null as varchar(1)), cast(null as varchar(1))"
                    + " from informix.systables t where t.tabname not like ' %'";
            case 2: // columns
                // Column order follows JDBC getColumns. NUM_PREC_RADIX is 10, and NULLABLE is 0
                // when coltype carries the NOT NULL bit (256 or more), else 1. CHAR_OCTET_LENGTH
                // repeats COLUMN_SIZE only for codes 0, 13, 15, 16 and 43. For example, coltype
                // 269 (256 + 13) with collength 20 gives varchar, size 20, NULLABLE 0 and
                // IS_NULLABLE 'NO'.
                return "select dbinfo('dbname'), t.owner, t.tabname, c.colname, " + DATA_TYPE + ", " + TYPE_NAME + ", "
                    + COLUMN_SIZE + ", cast(null as integer), " + DECIMAL_DIGITS + ", 10,"
                    + " case when c.coltype >= 256 then 0 else 1 end, cast(null as varchar(1)), cast(null as varchar(1)),"
                    + " cast(null as integer), cast(null as integer),"
                    + " case when mod(c.coltype, 256) in (0, 13, 15, 16, 43) then " + COLUMN_SIZE + " else cast(null as integer) end,"
                    + " c.colno, case when c.coltype >= 256 then 'NO' else 'YES' end, cast(null as varchar(1)),"
                    + " cast(null as varchar(1)), cast(null as varchar(1)), cast(null as smallint)"
                    + " from informix.systables t, informix.syscolumns c where c.tabid = t.tabid";
            case 5: // procedures
                // PROCEDURE_TYPE is 1 (no result) when isproc is 't' and 2 (returns a result)
                // otherwise. The three reserved columns and REMARKS are typed nulls.
                return "select dbinfo('dbname'), p.owner, p.procname, cast(null as integer), cast(null as integer),"
                    + " cast(null as integer), cast(null as varchar(1)), case when p.isproc = 't' then 1 else 2 end"
                    + " from informix.sysprocedures p";
            case 6: // procedure columns: the parameters and return values in sysproccolumns, whose paramattr is the COLUMN_TYPE
                // The shared expressions are written against syscolumns. Once the whole string is
                // built, every c.coltype, c.collength and c.extended_id is renamed to its
                // sysproccolumns column, including inside the inline scale expression. paramattr
                // fills COLUMN_TYPE, and the SQL orders rows by paramid.
                return ("select dbinfo('dbname'), p.owner, p.procname, c.paramname, c.paramattr, " + DATA_TYPE + ", " + TYPE_NAME
                    + ", " + COLUMN_SIZE + ", cast(null as integer),"
                    + " case when mod(c.coltype, 256) in (5, 8) and mod(c.collength, 256) <> 255 then mod(c.collength, 256)"
                    + " when mod(c.coltype, 256) in (1, 2, 6, 17, 18) then 0 else cast(null as integer) end, 10,"
                    + " case when c.coltype >= 256 then 0 else 1 end, cast(null as varchar(1))"
                    + " from informix.sysprocedures p, informix.sysproccolumns c where c.procid = p.procid order by c.paramid")
                    .replace("c.coltype", "c.paramtype").replace("c.collength", "c.paramlen").replace("c.extended_id", "c.paramxid");
            case 7: // best row identifier: the primary key's columns, for the session; the rows are tested on the names at 9 to 11
                // Each restriction at 9 to 11 is re-added with its own value but with MATCH_EXACT.
                // This makes the names passed to the call compare as exact names rather than as
                // patterns.
                for (int n = 9; n <= 11; n++)
                    filter.addRestriction(n, filter.getRestriction(n), BaseResultSetFilterDescriptor.MATCH_EXACT);
                // SCOPE is 2 (session) and PSEUDO_COLUMN is 1 (not a pseudo column). The trailing
                // catalog, owner and table name columns exist only for the filtering set up above.
                return "select 2, c.colname, " + DATA_TYPE + ", " + TYPE_NAME + ", " + COLUMN_SIZE + ", cast(null as integer), "
                    + DECIMAL_DIGITS + ", 1, dbinfo('dbname'), t.owner, t.tabname" + PRIMARY_KEY;
            case 8: // catalogs
                // dbinfo('dbname') is the same on every row, so distinct leaves a single row
                // whenever systables has any rows at all.
                return "select distinct dbinfo('dbname') from informix.systables";
            case 9: // column privileges
                // The third argument picks the authority column, and the fourth names that
                // column's privileges by place. The from text ends inside a where clause because
                // privileges appends " and ..." to it.
                return privileges("select dbinfo('dbname'), t.owner, t.tabname, c.colname, a.grantor, a.grantee",
                    "informix.systables t, informix.syscolumns c, informix.syscolauth a"
                    + " where a.tabid = t.tabid and c.tabid = t.tabid and c.colno = a.colno", "a.colauth", "SELECT UPDATE REFERENCES");
            case 10: // cross reference
            case 11: // exported keys
            case 12: // imported keys: the columns at the same place in the foreign key's index and the referenced key's
                // Gives one row per pair of columns that hold the same place in the foreign key's
                // index and in the referenced key's index. For example, a key on (a, b)
                // referencing (x, y) pairs a with x at KEY_SEQ 1 and b with y at 2. UPDATE_RULE is
                // always 1, and DELETE_RULE is 0 for delrule 'C' and 1 otherwise. Cases 10 to 12
                // return the same SQL.
                return "select dbinfo('dbname'), pt.owner, pt.tabname, pc.colname, dbinfo('dbname'), ft.owner, ft.tabname,"
                    + " fc.colname, " + seq("fc", "fi") + ", 1, case r.delrule when 'C' then 0 else 1 end, f.constrname,"
                    + " p.constrname, 6 from informix.sysreferences r, informix.sysconstraints f, informix.sysconstraints p,"
                    + " informix.systables ft, informix.systables pt, informix.sysindexes fi, informix.sysindexes pi,"
                    + " informix.syscolumns fc, informix.syscolumns pc where f.constrid = r.constrid and p.constrid = r.primary"
                    + " and ft.tabid = f.tabid and pt.tabid = p.tabid and fi.idxname = f.idxname and fi.tabid = ft.tabid"
                    + " and pi.idxname = p.idxname and pi.tabid = pt.tabid and fc.tabid = ft.tabid and pc.tabid = pt.tabid"
                    + " and " + seq("fc", "fi") + " = " + seq("pc", "pi");
            case 13: // index info; unique (at 4) leaves out the indexes that allow duplicates
                // NON_UNIQUE is 0 for idxtype 'U', TYPE is 3 (other) and ASC_OR_DESC is always
                // 'A'. Each column of an index gives its own row, with its part number as
                // ORDINAL_POSITION. Only a restriction 4 equal to Boolean.TRUE narrows the select
                // to 'U' indexes; null or FALSE keeps all of them.
                return "select dbinfo('dbname'), t.owner, t.tabname, case when i.idxtype = 'U' then 0 else 1 end,"
                    + " cast(null as varchar(1)), i.idxname, 3, " + seq("c", "i") + ", c.colname, 'A', cast(null as integer),"
                    + " cast(null as integer), cast(null as varchar(1))"
                    + " from informix.systables t, informix.sysindexes i, informix.syscolumns c"
                    + " where i.tabid = t.tabid and c.tabid = t.tabid and " + seq("c", "i") + " > 0"
                    + (Boolean.TRUE.equals(filter.getRestriction(4)) ? " and i.idxtype = 'U'" : "");
            case 14: // primary keys
                // KEY_SEQ is the column's part number in the index that the 'P' constraint names.
                return "select dbinfo('dbname'), t.owner, t.tabname, c.colname, " + seq("c", "i") + ", s.constrname" + PRIMARY_KEY;
            case 15: // schemas
                return "select distinct t.owner, dbinfo('dbname') from informix.systables t";
            case 16: // table privileges
                return privileges("select dbinfo('dbname'), t.owner, t.tabname, a.grantor, a.grantee",
                    "informix.systables t, informix.systabauth a where a.tabid = t.tabid", "a.tabauth",
                    "SELECT UPDATE - INSERT DELETE INDEX ALTER REFERENCES");
        }
        // Type numbers with no case, such as 3 and 4, reach this line and get null.
        return null;
    }

    /** The columns (c) of the primary key of each table (t), in its index (i). */
    private static final String PRIMARY_KEY = " from informix.systables t, informix.sysconstraints s, informix.sysindexes i,"
        + " informix.syscolumns c where s.tabid = t.tabid and s.constrtype = 'P' and i.idxname = s.idxname and i.tabid = t.tabid"
        + " and c.tabid = t.tabid and " + seq("c", "i") + " > 0";

    /** The place of column c among the parts of index i (1 to 16), null where it is none of them. */
    private static String seq(String c, String i) {
        // For c and i this builds "case c.colno when i.part1 then 1 ... when i.part16 then 16
        // end". With colno 3 and part2 = 3, the result is 2. A column in no part gives null, so
        // the callers' "> 0" or equality test is not true and that row drops out.
        StringBuffer seq = new StringBuffer("case ").append(c).append(".colno");
        // The first matching part wins; 16 parts are checked, the same 16 as maxColumnsInIndex.
        for (int n = 1; n <= 16; n++)
            seq.append(" when ").append(i).append(".part").append(n).append(" then ").append(n);
        return seq.append(" end").toString();
    }

    /**
     * One select per privilege of an authority string (tabauth, colauth): its letter at the privilege's place,
     * in upper case if grantable, '-' if not granted. names: the privileges in place order, '-' for a place skipped.
     */
    private static String privileges(String select, String from, String auth, String names) {
        // Each named privilege becomes its own select, and these are joined by union all. A row
        // appears for each privilege whose letter at place i + 1 is not '-'. With names "SELECT
        // UPDATE - INSERT", places 1, 2 and 4 give selects and place 3 gives none. A letter 's'
        // yields IS_GRANTABLE 'NO', and 'S' yields 'YES'.
        StringBuffer sql = new StringBuffer();
        String[] privilege = names.split(" ");
        // from must end inside a where clause, since each select appends " and " to it. If every
        // name were '-', the result would be an empty string.
        for (int i = 0; i < privilege.length; i++) {
            String letter = "substr(" + auth + ", " + (i + 1) + ", 1)";
            if (!privilege[i].equals("-"))
                sql.append(sql.length() == 0 ? "" : " union all ").append(select).append(", '").append(privilege[i])
                    .append("', case when ").append(letter).append(" = upper(").append(letter).append(") then 'YES' else 'NO' end")
                    .append(" from ").append(from).append(" and ").append(letter).append(" <> '-'");
        }
        return sql.toString();
    }

    /** The table types the tables result set gives. */
    protected BaseTableTypes getTableTypes() throws SQLException {
        // Lists the same four names the tables query produces, added in sorted order.
        BaseTableTypes types = new BaseTableTypes();
        types.add("SYNONYM");
        types.add("SYSTEM TABLE");
        types.add("TABLE");
        types.add("VIEW");
        return types;
    }

    /**
     * Each entry goes through type, which derives the remaining columns from the data type,
     * precision and flags. serial and serial8 differ from integer and int8 only in being
     * auto-increment and therefore not nullable.
     */
    protected BaseTypeInfos getTypeInfo() throws SQLException {
        BaseTypeInfos infos = new BaseTypeInfos();
        type(infos, "boolean", Types.BIT, 1, null, false, false);
        type(infos, "int8", Types.BIGINT, 19, null, false, false);
        type(infos, "serial8", Types.BIGINT, 19, null, false, true);
        type(infos, "byte", Types.LONGVARBINARY, 2147483647, null, false, false);
        type(infos, "text", Types.LONGVARCHAR, 2147483647, null, true, false);
        type(infos, "char", Types.CHAR, 32767, "length", true, false);
        type(infos, "nchar", Types.CHAR, 32767, "length", true, false);
        type(infos, "decimal", Types.DECIMAL, 32, "precision,scale", false, false);
        type(infos, "money", Types.DECIMAL, 32, "precision,scale", false, false);
        type(infos, "integer", Types.INTEGER, 10, null, false, false);
        type(infos, "serial", Types.INTEGER, 10, null, false, true);
        type(infos, "smallint", Types.SMALLINT, 5, null, false, false);
        type(infos, "smallfloat", Types.REAL, 7, null, false, false);
        type(infos, "float", Types.DOUBLE, 15, null, false, false);
        type(infos, "varchar", Types.VARCHAR, 255, "max length", true, false);
        type(infos, "nvarchar", Types.VARCHAR, 255, "max length", true, false);
        type(infos, "lvarchar", Types.VARCHAR, 32739, "max length", true, false);
        type(infos, "date", Types.DATE, 10, null, false, false);
        type(infos, "datetime hour to second", Types.TIME, 8, null, false, false);
        type(infos, "datetime year to fraction(5)", Types.TIMESTAMP, 25, null, false, false);
        type(infos, "blob", Types.BLOB, 2147483647, null, false, false);
        type(infos, "clob", Types.CLOB, 2147483647, null, true, false);
        return infos;
    }

    private static void type(BaseTypeInfos infos, String name, int dataType, int precision, String createParams,
            boolean isText, boolean autoIncrement) {
        BaseTypeInfo info = new BaseTypeInfo();
        // numeric is false for text types, for a precision of 100 or more, and for date, time,
        // timestamp and bit. For example, decimal (precision 32, not text) is numeric, while
        // boolean (BIT) and byte (2147483647) are not. Only numeric types get unsignedAttribute,
        // autoIncrement and radix 10; all others get null there.
        boolean numeric = !isText && precision < 100 && dataType != Types.DATE && dataType != Types.TIME
            && dataType != Types.TIMESTAMP && dataType != Types.BIT;
        info.typeName = name;
        info.dataType = new Short((short) dataType);
        info.maxPrecision = new Integer(precision);
        // Only text types and DATE get a quote as literal prefix and suffix; TIME and TIMESTAMP
        // get null.
        info.literalPrefix = isText || dataType == Types.DATE ? "'" : null;
        info.literalSuffix = info.literalPrefix;
        info.createParams = createParams;
        // Auto-increment types report 0 (no nulls), and all others report 1 (nullable).
        info.nullable = new Short((short) (autoIncrement ? 0 : 1));
        info.caseSensitive = Boolean.valueOf(isText);
        // Types with precision 2147483647 (byte, text, blob, clob) get 0, meaning not searchable;
        // the rest get 3, meaning fully searchable.
        info.searchable = new Short((short) (precision == 2147483647 ? 0 : 3));
        info.unsignedAttribute = numeric ? Boolean.FALSE : null;
        info.fixedPrecScale = Boolean.valueOf(name.equals("money"));
        info.autoIncrement = numeric ? Boolean.valueOf(autoIncrement) : null;
        info.localTypeName = name;
        info.minimumScale = new Short((short) 0);
        // DECIMAL types (decimal, money) allow a scale up to 32 and the TIMESTAMP type up to 5;
        // all others allow 0. The minimum scale is 0 for every type.
        info.maximumScale = new Short((short) (dataType == Types.DECIMAL ? 32 : dataType == Types.TIMESTAMP ? 5 : 0));
        info.numPrecRadix = numeric ? new Integer(10) : null;
        infos.add(info);
    }

    /** Fetches the next row of a metadata result set. */
    static boolean fetch(InformixImplResultSet rs) throws SQLException, UtilException {
        // Delegates to the request held by rs; its result and any exception pass through
        // unchanged.
        return rs.request.fetch();
    }
}
