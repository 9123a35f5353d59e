/*
 * Supplies Oracle-specific database metadata to the driver's generic metadata layer. The
 * constructor fills the inherited capability fields from fixed values and from the connected
 * server's numeric version. getResultSetSQL turns a numeric catalog source and its positional
 * restrictions into one data-dictionary query. getImplResultSet can instead answer a columns
 * request by describing a single named table, and getTypeInfo and getTableTypes return fixed
 * lists. The catalog queries read the CatalogIncludesSynonyms and CatalogOptions connect
 * properties once, on the first getResultSetSQL call, into the shared catalogOptions bit mask that
 * decides whether remarks and synonym rows are produced; restriction strings get their single
 * quotes doubled and are pasted into SQL literals.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplResultSetClientSideEmpty;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.util.UtilStringFunctions;

/**
 * OracleImplDatabaseMetaData is the Impl for the DatabaseMetaData interface.
 */
public class OracleImplDatabaseMetaData extends macromedia.jdbc.base.BaseImplDatabaseMetaData
{

    private static String footprint = "$Revision:   3.37.1.6  $";

    //This member is used to store the reference of OracleImplConnection Object.
    OracleImplConnection oic;

    // Bit 1 = include remarks, bit 2 = include synonyms.
    // By default:
    // * Include synonyms
    // * Don't include remarks
    int catalogOptions = 2;

    /**
     * Set on the first getResultSetSQL call so the connect properties are parsed at most once per
     * instance; every later call uses whatever value catalogOptions was left with by that parse.
     */
    boolean catalogOptionsPropertyRead = false;

    //
    // Constructor
    //
    public OracleImplDatabaseMetaData(OracleImplConnection oic) throws SQLException
    {
	// First key off of the Oracle version -- what is it?
	this.oic = oic;
	// The version string is reported as is, while the major and minor numbers below are cut out of
	// the numeric version by integer division.
	databaseProductVersion = oic.oracleServerVersionString;
	// The major version is the numeric version divided by 100000000; for example 902000000 gives
	// 9.
	int major = (int) (oic.oracleServerVersion / 100000000);  
	databaseMajorVersion = new Integer(major);
	// The minor version is the remainder after the major part is removed, divided by 1000000: with
	// 902000000 that is (902000000 - 900000000) / 1000000 = 2. getTypeInfo compares both numbers
	// to decide which version-dependent types to list.
	int minor = (int) ((oic.oracleServerVersion - major * 100000000) / 1000000);
	databaseMinorVersion = new Integer(minor);

	// Full outer joins are reported for Oracle 9.0 and later
	if (oic.oracleServerVersion >= 900000000)
	    supportsFullOuterJoins = Boolean.TRUE;
	else			
	    supportsFullOuterJoins = Boolean.FALSE;
		
	// Fixed answers for the inherited metadata fields: unquoted identifiers are stored in upper
	// case, quoted ones keep their case, and NULL sorts high.
	schemaTerm = "user";
	procedureTerm = "function";
	catalogTerm = "Database";
	databaseProductName = "Oracle";
	isReadOnly = Boolean.FALSE;
	nullsAreSortedHigh = Boolean.TRUE;
	nullsAreSortedLow = Boolean.FALSE;
	nullsAreSortedAtStart = Boolean.FALSE;
	nullsAreSortedAtEnd = Boolean.FALSE;
	nullPlusNonNullIsNull = Boolean.TRUE;
	storesUpperCaseIdentifiers = Boolean.TRUE;
	storesLowerCaseIdentifiers = Boolean.FALSE;
	storesMixedCaseIdentifiers = Boolean.FALSE;
	storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
	storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
	storesMixedCaseQuotedIdentifiers = Boolean.FALSE;

	// Comma-separated keyword list with no trailing comma; the numeric, string, system and
	// time/date function lists that follow use the same format.
	SQLKeywords = "ACCESS," +
		    "AUDIT," +
		    "BLOB," +
		    "BFILE," +
		    "CLOB," +
		    "CLUSTER," +
		    "COMMENT," +
		    "COMPRESS," +
		    "EXCLUSIVE," +
		    "FILE," +
		    "IDENTIFIED," +
		    "INCREMENT," +
		    "INITIAL," +
		    "LOCK," +
		    "LONG," +
		    "MAXEXTENTS," +
		    "MINUS," +
		    "MODE," +
		    "MODIFY," +
		    "NOAUDIT," +
		    "NOCOMPRESS," +
		    "NOWAIT," +
		    "NUMBER," +
		    "OFFLINE," +
		    "ONLINE," +
		    "PCTFREE," +
		    "RAW," +
		    "RENAME," +
		    "RESOURCE," +
		    "ROW," +
		    "ROWID," +
		    "ROWLABEL," + 
		    "ROWNUM," +
		    "SHARE," +
		    "START," +
		    "SUCCESSFUL," +
		    "SYNONYM," +
		    "SYSDATE," +
		    "TRIGGER," +
		    "UID," +
		    "VALIDATE," +
		    "VARCHAR2";

	numericFunctions =
		    "ABS,"
		+ "ACOS,"
		+ "ASIN,"
		+ "ATAN,"
		+ "ATAN2,"
		+ "CEILING,"
		+ "COS,"
		+ "COT,"
		+ "EXP,"
		+ "FLOOR,"
		+ "LOG,"
		+ "LOG10,"
		+ "MOD,"
		+ "PI,"
		+ "POWER,"
		+ "ROUND,"
		+ "SIGN,"
		+ "SIN,"
		+ "SQRT,"                               
		+ "TAN,"
		+ "TRUNCATE"; 

	stringFunctions =
		    "ASCII,"
		+ "BIT_LENGTH,"
		+ "CHAR,"
		+ "CONCAT,"
		+ "INSERT,"
		+ "LEFT,"
		+ "LOCATE,"
		+ "LOCATE2,"
		+ "LTRIM,"
		+ "LCASE,"
		+ "LENGTH,"
		+ "OCTET_LENGTH,"
		+ "REPEAT,"
		+ "REPLACE,"
		+ "RIGHT,"
		+ "RTRIM,"
		+ "SOUNDEX,"
		+ "SPACE,"
		+ "SUBSTRING,"
		+ "UCASE";

	systemFunctions =
		"IFNULL,"
		+ "USER";

	timeDateFunctions =
		    "NOW,"
		+ "CURDATE,"
		+ "CURRENT_DATE,"
		+ "CURRENT_TIMESTAMP,"
		+ "DAYOFMONTH,"
		+ "DAYOFWEEK,"
		+ "DAYOFYEAR,"
		+ "MONTH,"
		+ "QUARTER,"
		+ "WEEK,"
		+ "YEAR,"
		+ "HOUR,"
		+ "MINUTE,"
		+ "SECOND,"
		+ "DAYNAME,"
		+ "MONTHNAME";

	// Feature flags that do not depend on the server version; of the flags set in this
	// constructor, only supportsFullOuterJoins is derived from it.
	supportsAlterTableWithAddColumn = Boolean.TRUE;
	supportsAlterTableWithDropColumn = Boolean.TRUE;
	supportsColumnAliasing = Boolean.TRUE;
	supportsTableCorrelationNames = Boolean.TRUE;
	supportsDifferentTableCorrelationNames = Boolean.TRUE;
	supportsExpressionsInOrderBy = Boolean.TRUE;
	supportsOrderByUnrelated = Boolean.TRUE;
	supportsGroupBy = Boolean.TRUE;
	supportsGroupByUnrelated = Boolean.TRUE;
	supportsGroupByBeyondSelect = Boolean.TRUE;
	supportsLikeEscapeClause = Boolean.TRUE;
	supportsNonNullableColumns = Boolean.TRUE;
	supportsMinimumSQLGrammar = Boolean.TRUE;
	supportsCoreSQLGrammar = Boolean.TRUE;
	supportsExtendedSQLGrammar = Boolean.TRUE;
	supportsANSI92EntryLevelSQL = Boolean.TRUE;
	supportsANSI92IntermediateSQL = Boolean.FALSE;
	supportsANSI92FullSQL = Boolean.FALSE;
	supportsOuterJoins = Boolean.TRUE;
	supportsLimitedOuterJoins = Boolean.TRUE;
	supportsSchemasInDataManipulation = Boolean.TRUE;
	supportsSchemasInProcedureCalls = Boolean.TRUE;
	supportsSchemasInTableDefinitions = Boolean.TRUE;
	supportsSchemasInIndexDefinitions = Boolean.TRUE;
	supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
	isCatalogAtStart = Boolean.FALSE;
	supportsCatalogsInDataManipulation = Boolean.TRUE;
	supportsCatalogsInProcedureCalls = Boolean.TRUE;
	supportsCatalogsInTableDefinitions = Boolean.FALSE;
	supportsCatalogsInIndexDefinitions = Boolean.FALSE;
	supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;
	supportsPositionedDelete = Boolean.FALSE;
	supportsPositionedUpdate = Boolean.FALSE;
	supportsSelectForUpdate = Boolean.FALSE;
	supportsStoredProcedures = Boolean.TRUE;
	supportsSubqueriesInComparisons = Boolean.TRUE;
	supportsSubqueriesInExists = Boolean.TRUE;
	supportsSubqueriesInIns = Boolean.TRUE;
	supportsSubqueriesInQuantifieds = Boolean.TRUE;
	supportsCorrelatedSubqueries = Boolean.TRUE;
	supportsUnion = Boolean.TRUE;
	supportsUnionAll = Boolean.TRUE;
	
	supportsOpenCursorsAcrossCommit = Boolean.TRUE;
	supportsOpenCursorsAcrossRollback = Boolean.TRUE;
	supportsOpenStatementsAcrossCommit = Boolean.TRUE;
	supportsOpenStatementsAcrossRollback = Boolean.TRUE;
	dataDefinitionCausesTransactionCommit = Boolean.TRUE;
	dataDefinitionIgnoredInTransactions = Boolean.FALSE;
	// In the JDBC convention a maximum of 0 means no limit or an unknown limit, so connections,
	// statements, columns in a select, tables in a select, literal lengths and index length are
	// left unbounded here.
	maxConnections = new Integer( 0 );
	maxStatements = new Integer( 0 );
	maxColumnsInGroupBy = new Integer( 255 );
	maxColumnsInOrderBy = new Integer( 255 );
	maxColumnsInSelect = new Integer( 0 );
	maxColumnsInTable = new Integer( 1000 );
	maxTablesInSelect = new Integer(0);
	maxColumnsInIndex = new Integer( 32 );
	maxRowSize = new Integer( 2000 );
	maxBinaryLiteralLength = new Integer( 0 );
	maxCharLiteralLength = new Integer( 0 );
	maxProcedureNameLength = new Integer( 61 );
	maxCursorNameLength = new Integer( 30 );
	maxColumnNameLength = new Integer( 30 );
	maxSchemaNameLength = new Integer( 30 );
	maxCatalogNameLength = new Integer( 128 );
	maxTableNameLength = new Integer( 30 );
	maxUserNameLength = new Integer( 30 );
	maxStatementLength = new Integer( 65535);
	maxIndexLength = new Integer( 0 );
	// A double quote is the identifier quote, the same character that getImplResultSet and the
	// best-row-identifier query wrap schema and table names in.
	identifierQuoteString = "\"";
	// procedureTerm was already set earlier in this constructor; this later assignment is the
	// value the field keeps.
	procedureTerm = "procedure";
	// With isCatalogAtStart false, a catalog name is written after the object name, separated by
	// @.
	catalogSeparator = "@";
	// Backslash is the search escape; every LIKE built in getResultSetSQL declares a single
	// backslash as its ESCAPE character, so a caller who escapes _ or % with it gets a literal
	// match.
	searchStringEscape = "\\";
	// $ and # are accepted in unquoted names in addition to letters, digits and underscore.
	extraNameCharacters = "$#";
	supportsTransactions = Boolean.TRUE;
	supportsMultipleTransactions = Boolean.TRUE;
	// No scrollable result set type is reported, so every visibility and detection flag, for both
	// scrollable types and for forward-only, is false.
	supportsResultSetTypeScrollInsensitive = Boolean.FALSE;
	ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
	ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
	ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
	othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
	othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
	othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
	updatesAreDetectedScrollInsensitive = Boolean.FALSE;
	deletesAreDetectedScrollInsensitive = Boolean.FALSE;
	insertsAreDetectedScrollInsensitive = Boolean.FALSE;
	supportsResultSetTypeScrollSensitive = Boolean.FALSE;
	ownUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
	ownDeletesAreVisibleScrollSensitive = Boolean.FALSE;
	ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
	othersUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
	othersDeletesAreVisibleScrollSensitive = Boolean.FALSE;
	othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;
	updatesAreDetectedScrollSensitive = Boolean.FALSE;
	deletesAreDetectedScrollSensitive = Boolean.FALSE;
	insertsAreDetectedScrollSensitive = Boolean.FALSE;
	ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
	ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
	ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
	othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
	othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
	othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
	updatesAreDetectedForwardOnly = Boolean.FALSE;
	deletesAreDetectedForwardOnly = Boolean.FALSE;
	insertsAreDetectedForwardOnly = Boolean.FALSE;
	supportsBatchUpdates = Boolean.FALSE;

	usesLocalFiles = Boolean.FALSE;
	usesLocalFilePerTable = Boolean.FALSE;
	supportsIntegrityEnhancementFacility = Boolean.TRUE;
	doesMaxRowSizeIncludeBlobs = Boolean.FALSE;
	supportsConvert = Boolean.TRUE;
	supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
	supportsTransactionIsolationLevelReadUncommited = Boolean.FALSE;
	supportsTransactionIsolationLevelRepeatableRead = Boolean.FALSE;
	supportsTransactionIsolationLevelSerializable = Boolean.TRUE;
	// 2 is the JDBC constant TRANSACTION_READ_COMMITTED, in line with the read-committed support
	// flag set just above.
	defaultTransactionIsolation = new Integer( 2 );
	allProceduresAreCallable = Boolean.TRUE;
	allTablesAreSelectable = Boolean.TRUE;
	supportsMixedCaseIdentifiers = Boolean.FALSE;
	supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
	supportsMultipleResultSets = Boolean.TRUE;
	supportsDataDefinitionAndDataManipulationTransactions = Boolean.FALSE;
	supportsDataManipulationTransactionsOnly = Boolean.FALSE;
	supportsSavepoints = Boolean.TRUE;
	locatorsUpdateCopy = Boolean.FALSE;
	supportsNamedParameters = Boolean.FALSE;
	supportsMultipleOpenResults = Boolean.TRUE;
	supportsGetGeneratedKeys = Boolean.TRUE;
	supportsResultSetHoldability = Boolean.FALSE;
	// 1 is the JDBC constant HOLD_CURSORS_OVER_COMMIT.
	resultSetHoldability = new Integer( 1 );
	maxClientAppName = new Integer( 64 );

    }
    //////////////////////////////////////////////////////////
    //	Private methods and variables
    //////////////////////////////////////////////////////////

	private int find(StringBuffer s, char b, int start)
	{
	    // Linear scan for the character b from index start that returns its index or -1. A start
	    // at or past the end, which also covers an empty buffer, returns -1 at once, so charAt is
	    // never called out of range.
	    if(start >= s.length())
		return -1;
	    // The loop ends either by returning a match or by setting this flag once start has moved
	    // past the last character; for "ab%" with start 0 it returns 2.
	    boolean foundNot_b = false;
	    while(!foundNot_b)
	    {
		if(s.charAt(start) == b)
		    return start;
		else start++;
		if(start >= s.length())
		    foundNot_b = true;
	    }
	    return -1;
	}

	private static String doubleQuotesInIdentifier(String name)
	{
	    // Doubles every double quote so that the name can sit inside a double-quoted identifier:
	    // my"tab becomes my""tab. Null and names without a quote are returned unchanged, and the
	    // extra 8 characters of capacity only presize the buffer.
	    if(name == null || name.indexOf('"') == -1)
		return name;
	    StringBuffer sb = new StringBuffer(name.length() + 8);
	    for(int i = 0; i < name.length(); i++)
	    {
		char c = name.charAt(i);
		if(c == '"')
		    sb.append('"');
		sb.append(c);
	    }
	    return sb.toString();
	}

	private String processRestrictionForColumnsEmulation(String s)
	{
	    // Removes the escape character before escaped wildcards; returns null if the
	    // pattern contains an unescaped wildcard.
	    StringBuffer str = new StringBuffer(s);
	    // Escaped % signs are handled first: each % found must be preceded by a backslash, which
	    // is deleted, and the search resumes at pos because the % has moved down to pos - 1. For
	    // MY\%T the backslash goes and MY%T remains; for MY%T, or a % in the first position, null
	    // is returned.
	    int pos = find(str, '%', 0);
	    while(pos != -1)
	    {
		if(pos != 0)
		{
		    if(str.charAt(pos - 1) == '\\')
		    {
			str.deleteCharAt(pos - 1);
			// After the deletion the buffer is one character shorter, so pos is either past the
			// kept % or equal to the length, and in the second case the scan ends without another
			// find.
			if(pos < str.length())
			    pos = find(str, '%', pos);
			else pos = -1;
		    }
		    else
			return null;
		}
		else
		    return null;
	    }
	    // The same pass is repeated for _ on the buffer already cleaned of escaped %, so A\_B\%C
	    // yields A_B%C while A_B yields null.
	    pos = find(str, '_', 0);
	    while(pos != -1)
	    {
		if(pos != 0)
		{
		    if(str.charAt(pos - 1) == '\\')
		    {
			str.deleteCharAt(pos - 1);
			if(pos < str.length())
			    pos = find(str, '_', pos);
			else pos = -1;
		    }
		    else
			return null;
		}
		else
		    return null;
	    }
	    // The result is the literal name with escapes removed; a backslash that is not followed by
	    // a wildcard is kept as it is, so A\B stays A\B.
	    return str.toString();

	}
    
    /**
     * Tries to answer a columns request (source 2) by describing one table directly instead of
     * running the dictionary query. It returns null when it cannot, an empty client-side result
     * set when the restrictions can match nothing, and otherwise an OracleColumnsImplResultSet
     * built from the described columns. catalogOptions is loaded from the connect properties only
     * in getResultSetSQL, so before that has run the remarks check here sees the default 2,
     * meaning no remarks.
     */
    protected BaseImplResultSet getImplResultSet(int source, BaseResultSetFilterDescriptor filterDescriptor, 
                                                     BaseResultSetSortDescriptor sortDescriptor) throws SQLException
    {
	//This is used to do column emulation on Oracle DB (source 2 = columns)
	if(source != 2)
	    return null;
	
	//The emulation cannot return remarks
	if((catalogOptions & 1) != 0)
	    return null;
	
	//catalog restriction processing.
	String restrictCatalog = (String)filterDescriptor.getRestriction(1);
	// Any non-empty catalog yields no rows, matching the false condition that the columns query
	// adds for a catalog; a null or empty catalog does not restrict.
	if(restrictCatalog != null && restrictCatalog.length() != 0)
	    return new BaseImplResultSetClientSideEmpty();
	
	//schema restriction processing.
	String restrictSchema = (String)filterDescriptor.getRestriction(2);
	if(restrictSchema == null) //any Schema might be applied, which cannot be replaced by a single restriction, return failure of getting result set.
	    return null;
	if(restrictSchema.length() == 0)//the meaningless restriction
	    return new BaseImplResultSetClientSideEmpty();
	
	// Only a literal schema passes: MY\_SCHEMA becomes MY_SCHEMA, while SCOTT% makes the helper
	// return null.
	restrictSchema = processRestrictionForColumnsEmulation(restrictSchema);	
	if(restrictSchema == null) //restrictSchema must be a restriction without any wildcard character, otherwise return failure of getting result set.
	    return null;
	
	//table restriction processing.
	String restrictTable = (String)filterDescriptor.getRestriction(3);
	if(restrictTable == null) //any Table might be applied, which cannot be replaced by a single restriction, return failure of getting result set.
	    return null;
	if(restrictTable.length() == 0)//the meaningless restriction
	    return new BaseImplResultSetClientSideEmpty();
	
	// The table name gets the same treatment; once both names are exact, the columns can be
	// obtained from a single SELECT on that one table.
	restrictTable = processRestrictionForColumnsEmulation(restrictTable);	
	if(restrictTable == null) //restrictTable must be a restriction without any wildcard character, otherwise return failure of getting result set.
	    return null;
	
	//column restriction processing: only an unrestricted column pattern can be emulated.
	String restrictColumn = (String)filterDescriptor.getRestriction(4);
	// A null pattern passes as well, and the trim lets spaces around a lone % through.
	if(restrictColumn != null && !restrictColumn.trim().equalsIgnoreCase("%"))
	    return null;
	
	//names with a double quote cannot be quoted safely; leave them to the catalog query
	if(restrictSchema.indexOf('"') != -1 || restrictTable.indexOf('"') != -1)
	    return null;
	
	// Builds SELECT * FROM "SCHEMA"."TABLE"; for example SCOTT and EMP give SELECT * FROM
	// "SCOTT"."EMP". Quoting keeps the names exactly as given, so they are not folded to upper
	// case by the server.
	StringBuffer qry = new StringBuffer("SELECT * FROM ");
	if(restrictSchema.length() > 0)
	    qry.append("\"" + restrictSchema + "\".");
	qry.append("\"" + restrictTable + "\"");
	
	// The connection supplies the column descriptions of that SELECT; this method only interprets
	// a null return, as handled just below.
	BaseColumn[] cols = oic.getColumnDescriptionsFromDatabase(qry.toString());
	
	if(cols == null) //table missing, return an empty column description in getColumns.
	    return new BaseImplResultSetClientSideEmpty();
	// From here the rows are complete: the restrictions are cleared and the sort is flagged
	// satisfied on the caller's descriptors, and the result set receives the unescaped schema and
	// table names to report.
	filterDescriptor.removeAllRestrictions();
	sortDescriptor.setSatisfied();
	return new OracleColumnsImplResultSet(cols, restrictSchema, restrictTable);
    }

    /**
     * Returns the dictionary SQL for one catalog source, or null for a source that has no case
     * below. Each case reads its restrictions by position from filterDescriptor, doubles single
     * quotes in them, and substitutes % for a missing pattern where it uses LIKE. A non-empty
     * catalog never matches, so the case adds an always-false condition rather than filtering on
     * it.
     */
    protected String getResultSetSQL(int sourceID, 
                                     BaseResultSetFilterDescriptor filterDescriptor, 
                                     BaseResultSetSortDescriptor sortDescriptor)
    {
    	// The properties are read only once. CatalogIncludesSynonyms=false, in any case, clears
    	// both bits; CatalogOptions is read second, so when both are present its number wins, e.g.
    	// CatalogOptions=3 turns on remarks and synonyms. A failure in either step, such as a
    	// non-numeric CatalogOptions, keeps the value from before that step.
    	if ( !catalogOptionsPropertyRead ) {
    	    catalogOptionsPropertyRead = true;
    	    //Try and get the options from the connect properties; keep the current value on any errors
    	    try {
    	       	Object prop = oic.connection.getConnectProperties().get("CatalogIncludesSynonyms");
    	       	if ( prop != null ) {
    	       	    if ( ((String)prop).compareToIgnoreCase("false") == 0 )
    	       	    	catalogOptions = 0;
    	       	}
    	    } catch (Exception e) {
    	    	// Ignore and fall through; option not specified
    	    }
    	    try {
    	       	Object prop = oic.connection.getConnectProperties().get("CatalogOptions");
    	       	if ( prop != null ) {
    	       	    catalogOptions = Integer.parseInt((String)prop);
    	       	}
    	    } catch (Exception e) {
    	    	// Ignore and fall through; keep the current value
    	    }
    	}

    	// Bit 1 adds remarks by joining the comment tables, and bit 2 adds synonym rows; with the
    	// default 2 only synonyms are added.
    	boolean returnRemarks = (catalogOptions & 1) != 0;
    	boolean returnSynonyms = (catalogOptions & 2) != 0;
    	// The synonym choice is also stored on the connection, on every call and not only when the
    	// properties are first read.
    	oic.returnSynonyms = returnSynonyms;
    	
	String columnAttrs = ",";
	String qry = null;
	// Source numbers are as labelled on the cases; qry stays null for any other number, and cases
	// 8, 15 and 17 return fixed queries without touching the descriptors.
	switch( sourceID ) {
	    case 1: // tables
	    {
		// Restrictions 1 to 4 are the catalog, the schema pattern, the table-name pattern and a
		// String[] of requested types; a null schema or table becomes %, which matches everything.
		String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1));
		String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2)); 
		if ( schema == null )
		    schema = "%";
		String table = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		if ( table == null )
		    table = "%";
		String[] filterTypes = (String[])filterDescriptor.getRestriction(4);
		String colQuery;
		String fromClause;
		// With remarks, TABLE_REMARKS comes from all_tab_comments through the Oracle (+) outer
		// join added below, so tables without a comment still appear, with a null remark.
		if(returnRemarks) {
		    colQuery =
			    "SELECT null AS TABLE_CAT, ao.owner AS TABLE_SCHEM, ao.object_name AS TABLE_NAME, "
			    + "decode(ao.owner, 'SYSTEM', 'SYSTEM TABLE', 'SYS', 'SYSTEM TABLE', ao.object_type) as TABLE_TYPE, "
			    + "atc.comments AS TABLE_REMARKS, "
			    + "null as TYPE_CAT, null as TYPE_SCHEM, null as TYPE_NAME, null as SELF_REF_COLNAM, null as REF_GENERATION "; 
		    fromClause = "FROM all_objects ao, all_tab_comments atc ";
		} else {
		    colQuery =
			    "SELECT null AS TABLE_CAT, ao.owner AS TABLE_SCHEM, ao.object_name AS TABLE_NAME, "
			    + "decode(ao.owner, 'SYSTEM', 'SYSTEM TABLE', 'SYS', 'SYSTEM TABLE', ao.object_type) as TABLE_TYPE, "
			    + "NULL AS TABLE_REMARKS, "
			    + "null as TYPE_CAT, null as TYPE_SCHEM, null as TYPE_NAME, null as REF_GENERATION, null as TABLE_CATALOG ";
		    fromClause = "FROM all_objects ao ";
		}

		StringBuffer q = new StringBuffer();
		q.append("WHERE ao.owner LIKE '");
		q.append(schema);
		q.append("' ESCAPE '\\' AND ");
		q.append("ao.object_name LIKE '");
		q.append(table);
		q.append("' ESCAPE '\\' AND ");
		// returnSynonymRows ends up true only when SYNONYM is requested, or no type list is given,
		// and synonyms are also enabled by catalogOptions.
		boolean returnSynonymRows = false;
		if ( filterTypes != null )
		{
		    boolean returnTables = false;
		    boolean returnSystem = false;
		    // every requested type is appended with a leading comma
		    StringBuffer objSubClause = new StringBuffer("ao.object_type IN ('bosgalm'");
		    // Type names are matched exactly and case-sensitively, and names other than the ones
		    // tested here add nothing to the IN list.
		    for( int i = 0; i < filterTypes.length; i++ ) {
			if(filterTypes[i].equals("SYNONYM")) {
			    returnSynonymRows = true & returnSynonyms;
			    continue;
			}
			// A system-table request adds TABLE to the object types; the owner filter after the
			// loop is what separates system tables from user tables.
			if(filterTypes[i].equals("SYSTEM") || filterTypes[i].equals("SYSTEM TABLE")) {
			    objSubClause.append(", 'TABLE'");
			    returnSystem = true;
			    continue;
			}
			if(filterTypes[i].equals("TABLE") || filterTypes[i].equals("VIEW")) {
			    objSubClause.append(", '").append(filterTypes[i]).append("'");
			    returnTables = true;
			}
		    }
		    objSubClause.append(") ");
		    // Owner filter: when only system tables are requested, SYS and SYSTEM owners are kept;
		    // when only TABLE or VIEW is requested, they are excluded; when both or neither are
		    // requested, owners stay open. For a request of {"TABLE"} the list gains 'TABLE' and
		    // ao.owner not in ('SYS', 'SYSTEM') is appended.
		    if ( returnSystem && ! returnTables )
			objSubClause.append("and ao.owner in ('SYS', 'SYSTEM') ");
		    else if ( ! returnSystem && returnTables )
			objSubClause.append("and ao.owner not in ('SYS', 'SYSTEM') ");
		    q.append(objSubClause);
		}
		else {
		    // No type list means tables and views of every owner, plus synonym rows when synonyms
		    // are enabled; rows owned by SYS or SYSTEM are still labelled SYSTEM TABLE by the
		    // DECODE in the select list.
		    q.append("ao.object_type IN ('TABLE', 'VIEW') ");
		    returnSynonymRows = true & returnSynonyms;
		}
		// These outer-join conditions tie the all_tab_comments alias to each object and are only
		// added when that table is in the FROM clause.
		if(returnRemarks)
		    q.append(" AND ao.owner = atc.owner (+) ").
			append("AND ao.object_name = atc.table_name (+) ");	
		String tableAndViewQuery = colQuery + fromClause + q;
		// a catalog restriction never matches
		if(catalog != null && catalog.length() > 0)
		    tableAndViewQuery = tableAndViewQuery + " AND 1=0 ";
		String synonymQuery = "";
		// Add synonym information
		if ( returnSynonymRows ) {
		    // Synonym rows list only synonyms whose target is a table or view, matched on the
		    // synonym's own owner and name; UNION also drops rows duplicated between the two
		    // parts. The remarks variant shows the comment of the target table.
		    if(returnRemarks)
			synonymQuery =
			    "UNION SELECT null, asy.owner, asy.synonym_name, 'SYNONYM', atc.comments, null, null, null, null, null FROM all_synonyms asy, all_objects ao, all_tab_comments atc WHERE asy.owner LIKE '"
			    + schema + "' ESCAPE '\\' AND "
			    + "asy.synonym_name LIKE '"
			    + table + "' ESCAPE '\\' AND "
			    + "asy.table_owner = ao.owner AND asy.table_name = ao.object_name AND "
			    + "ao.object_type IN ('TABLE', 'VIEW') AND ao.owner = atc.owner (+) "
			    + "AND ao.object_name = atc.table_name (+) "; 
		    else
			synonymQuery =
				"UNION SELECT null, asy.owner, asy.synonym_name, 'SYNONYM', NULL, null, null, null, null, null FROM all_synonyms asy, all_objects ao WHERE asy.owner LIKE '"
				+ schema + "' ESCAPE '\\' AND "
				+ "asy.synonym_name LIKE '"
				+ table + "' ESCAPE '\\' AND "
				+ "asy.table_owner = ao.owner AND asy.table_name = ao.object_name AND "
				+ "ao.object_type IN ('TABLE', 'VIEW') "; 
		}
		// The false condition is appended here as well so that, when synonym rows are built, the
		// catalog rule applies to them too; with no synonym part it simply extends the WHERE
		// clause of the table query.
		if(catalog != null && catalog.length() > 0)
		    synonymQuery = synonymQuery + " AND 1=0 ";
		// Rows sort by type, then schema, then name, and the ORDER BY applies to the whole UNION.
		qry = tableAndViewQuery + synonymQuery + "ORDER BY TABLE_TYPE, TABLE_SCHEM, TABLE_NAME";
		// The descriptors are cleared and marked satisfied only after every restriction has been
		// read; most of the other cases end the same way.
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();
		break;
	    }
	    // Restrictions 1 to 4 are the catalog, schema, table and column patterns, each defaulting
	    // to % when null. The DATA_TYPE codes from the DECODE are java.sql.Types values, e.g.
	    // VARCHAR2 12, NUMBER 3 (DECIMAL), DATE 93 (TIMESTAMP), and 1111 (OTHER) for any type not
	    // listed.
	    case 2: // columns
	    {
		String catalog = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String schema = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2)); 
		if ( schema == null )
		    schema = "%";
		String table = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		if ( table == null )
		    table = "%";
		String colName = 
			UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(4));
		if ( colName == null )
		    colName = "%";
		
		// For a catalog restriction the WHERE clause gets 1=0, so the query still runs but returns
		// no rows.
		String notCatalogSubClause = (catalog != null && catalog.length() != 0) ? " 1=0 AND " : "";
		// noRaValue comes from the connection's getAllowMaxFloat and numberPrecLength from
		// getNumberPrecisionScaleOption; an exception from either call keeps the defaults true and
		// 0.
		boolean noRaValue = true;
		try {
		    noRaValue = ((OracleImplConnection)super.getImplConnection()).getAllowMaxFloat();
		} catch ( Exception e ) {
		}

		int numberPrecLength = 0;
		try {
		    numberPrecLength = ((OracleImplConnection)super.getImplConnection()).getNumberPrecisionScaleOption();
		} catch ( Exception e ) {
		}

		String colQuery;
		// Both variants share the same type mapping. The remarks variant adds all_col_comments
		// through outer joins for REMARKS and reports data_default as COLUMN_DEF, while the other
		// returns NULL for both.
		if ( returnRemarks ) {
		    // FLOAT depends on noRaValue: true reports DECIMAL (3) with size
		    // trunc(precision*0.30103) and scale -127, so FLOAT(126) gives trunc(37.93)=37; false
		    // reports DOUBLE (8) with size 15 and a null scale. NUMBER size is its precision when
		    // set; otherwise scale 0 gives 38, a scale s gives s, and no scale gives 0 or 38
		    // depending on numberPrecLength. NUMBER(10,2) is size 10 with 2 digits, and a bare
		    // NUMBER is 0/0 with option 0 and 38/127 otherwise.
		    colQuery =
			    "SELECT NULL AS table_cat, "
			    + "t.owner AS table_schem,"
			    + "t.table_name AS table_name,"
			    + "t.column_name AS column_name, "
			    + "DECODE (t.data_type, " 
			    + "'CHAR', 1, " 
			    + "'CLOB', 2005, "
			    + "'BLOB', 2004, "
			    + "'VARCHAR2', 12, " 
			    + "'NUMBER', 3, "
			    + "'LONG', -1, " 
			    + "'DATE', 93,"
			    + "'RAW', -3, " 
			    + "'LONG RAW', -4, "
			    + "'BINARY_FLOAT', 7, "
			    + "'BINARY_DOUBLE', 8, "
			    + "'XMLTYPE',2005, "
			    + "'BFILE',2004,"	
			    + "'NCHAR',1, "
			    + "'NVARCHAR2',12, "
			    + "'NCLOB', 2005, "
			    + "'ROWID', 12, " 
			    + "'UROWID', 12,"
			    + (noRaValue ? "'FLOAT', 3" : "'FLOAT', 8") 
			    + ", 1111) AS data_type, "
			    + "t.data_type AS type_name, "
			    // column size; NUMBER without precision and/or scale is handled explicitly
			    + "decode(t.data_type, 'NUMBER', "
			    + "decode(t.data_precision, null, "
			    + "decode(t.data_scale, null, "
			    + (numberPrecLength == 0 ? "0" : "38")
			    + ", 0, 38, t.data_scale), "
			    + "t.data_precision), "
			    + (noRaValue ? "'FLOAT', trunc(t.data_precision*0.30103, 0)" : "'FLOAT', 15")
			    + ", 'CLOB',2147483647, "
			    + "'NCLOB', 2147483647, "
			    + "'LONG', 2147483647, "
			    + "'BLOB', 2147483647, "
			    + "'LONG RAW', 2147483647, "
			    + "'BFILE', 2147483647, " 
			    + "'DATE', 19, " 
			    + "'ROWID', 18, "
			    + "'BINARY_FLOAT', 7, "
			    + "'BINARY_DOUBLE', 15, "
			    + "'UROWID', t.data_length, "
			    + "decode(t.data_length, 0, 1, t.data_length)) as column_size, "
			    + "0 AS buffer_length, "
			    + "decode(t.data_type, 'NUMBER', " 
			    + "decode(t.data_scale, null, decode(t.data_precision, null, "
			    + (numberPrecLength == 0 ? "0" : "127")
			    + ",null), t.data_scale), "
			    + (noRaValue ? "'FLOAT', -127" : "'FLOAT', NULL")
			    + ",'DATE', 0, NULL) AS decimal_digits, "
			    + "decode(t.data_type, 'BINARY_FLOAT', 10, 'BINARY_DOUBLE', 10, 'FLOAT', 10, 'NUMBER', 10, NULL) AS num_prec_radix, "
			    + "DECODE (t.nullable, 'N', 0, 1) AS nullable, " 
			    + "acc.comments AS remarks,"
			    + "data_default AS column_def, "
			    + "null AS sql_data_type, "
			    + "null AS sql_datetime_sub, " 			
			    + "decode(t.data_type, 'VARCHAR2', "
			    + "decode(t.data_length, 0, 1, t.data_length), "
			    + "'CHAR', t.data_length, "
			    + "'NCHAR', t.data_length, "
			    + "'CLOB', 2147483647, "
			    + "'NCLOB', 2147483647, "
			    + "'LONG', 2147483647, "
			    + "'BFILE', 2147483647, " 
			    + " 'UROWID', t.data_length, "
			    + "NULL) AS char_octet_length, "
			    + "t.column_id AS ordinal_position, "			
			    + "DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable, "
			    + "null as SCOPE_CATLOG, null as SCOPE_SCHEMA, null as SCOPE_TABLE, null as SOURCE_DATA_TYPE "
			    + "FROM all_tab_columns t, all_col_comments acc "
			    + "WHERE t.owner LIKE '"
			    + schema
			    + "' ESCAPE '\\' AND "
			    + notCatalogSubClause
			    + "t.table_name LIKE '"
			    + table
			    + "' ESCAPE '\\' AND "
			    + "t.column_name LIKE '"
			    + colName
			    + "' ESCAPE '\\'  AND "
			    + "t.owner = acc.owner(+) AND t.table_name = acc.table_name(+) AND t.column_name = acc.column_name(+)"; 
		} else {
		    // The same result columns with NULL remarks and defaults and no join to
		    // all_col_comments. Types not named in the column_size DECODE report data_length, with
		    // 0 raised to 1; LOB, LONG and BFILE types report 2147483647, the largest int.
		    // CHAR_OCTET_LENGTH is set only for VARCHAR2, CHAR, NCHAR, CLOB, NCLOB, LONG, BFILE
		    // and UROWID, and is NULL otherwise.
		    colQuery =
			"SELECT NULL AS table_cat, "
			+ "t.owner AS table_schem,"
			+ "t.table_name AS table_name,"
			+ "t.column_name AS column_name, "
			+ "DECODE (t.data_type, " 
			+ "'CHAR', 1, " 
			+ "'CLOB', 2005, "
			+ "'BLOB', 2004, "
			+ "'VARCHAR2', 12, " 
			+ "'NUMBER', 3, "
			+ "'LONG', -1, " 
			+ "'DATE', 93,"
			+ "'RAW', -3, " 
			+ "'LONG RAW', -4, "
			+ "'BINARY_FLOAT', 7, "
			+ "'BINARY_DOUBLE', 8, "
			+ "'XMLTYPE',2005, "
			+ "'BFILE',2004,"	
			+ "'NCHAR',1, "
			+ "'NVARCHAR2',12, "
			+ "'NCLOB', 2005, "
			+ "'ROWID', 12, " 
			+ "'UROWID', 12,"
			+ (noRaValue ? "'FLOAT', 3" : "'FLOAT', 8") 
			+ ", 1111) " //user defined
			+ " AS data_type, "
			+ "t.data_type AS type_name, "
			+ "decode(t.data_type, 'NUMBER', "
			+ "decode(t.data_precision, null, "
			+ "decode(t.data_scale, null, "
			+ (numberPrecLength == 0 ? "0" : "38")
			+ ", 0, 38, t.data_scale), "
			+ "t.data_precision), "
			+ (noRaValue ? "'FLOAT', trunc(t.data_precision*0.30103, 0)" : "'FLOAT', 15")
			+ ", 'CLOB',2147483647, "
			+ "'NCLOB', 2147483647, "
			+ "'LONG', 2147483647, "
			+ "'BLOB', 2147483647, "
			+ "'LONG RAW', 2147483647, "
			+ "'BFILE', 2147483647, " 
			+ "'DATE', 19, " 
			+ "'ROWID', 18, "
			+ "'BINARY_FLOAT', 7, "
			+ "'BINARY_DOUBLE', 15, "
			+ "'UROWID', t.data_length,"
			+ "decode(t.data_length, 0, 1, t.data_length)"
			+ ") as column_size, "
			+ "0 AS buffer_length, "
			+ "decode(t.data_type, 'NUMBER', " 
			+ "decode(t.data_scale, null, decode(t.data_precision, null, "
			+ (numberPrecLength == 0 ? "0" : "127")
			+ ",null), t.data_scale), "
			+ (noRaValue ? "'FLOAT', -127" : "'FLOAT', NULL")
			+ ",'DATE', 0, NULL) AS decimal_digits, "
			+ "decode(t.data_type, 'BINARY_FLOAT', 10, 'BINARY_DOUBLE', 10, 'FLOAT', 10, 'NUMBER', 10, NULL) AS num_prec_radix, "
			+ "DECODE (t.nullable, 'N', 0, 1) AS nullable, " 
			+ "NULL AS remarks,"
			+ "NULL AS column_def, "
			+ "null AS sql_data_type, "
			+ "null AS sql_datetime_sub, "
			+ "decode(t.data_type, 'VARCHAR2', "
			+ "decode(t.data_length, 0, 1, t.data_length), "
			+ "'CHAR', t.data_length, "
			+ "'NCHAR', t.data_length, "
			+ "'CLOB', 2147483647, "
			+ "'NCLOB', 2147483647, "
			+ "'LONG', 2147483647, "
			+ "'BFILE', 2147483647, " 
			+ "'UROWID', t.data_length, "
			+ "NULL) AS char_octet_length, "
			+ "t.column_id AS ordinal_position, "			
			+ "DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable, "
			+ "null as SCOPE_CATLOG, null as SCOPE_SCHEMA, null as SCOPE_TABLE, null as SOURCE_DATA_TYPE "
			+ "FROM all_tab_columns t "
			+ "WHERE t.owner LIKE '"
			+ schema
			+ "' ESCAPE '\\' AND "
			+ notCatalogSubClause
			+ "t.table_name LIKE '"
			+ table
			+ "' ESCAPE '\\' AND "
			+ "t.column_name LIKE '"
			+ colName
			+ "' ESCAPE '\\' "; 
		}

		// Add synonyms to the result-set
		if(returnSynonyms) {
		    // Synonym rows repeat each column of the table a synonym points to, under the
		    // synonym's owner and name, joined on the table owner and name; UNION ALL keeps them
		    // next to the base rows without removing duplicates.
		    String synonymColQuery =
			" UNION ALL " +
			"SELECT NULL, asy.owner, asy.synonym_name , t.column_name, " +
			 "DECODE (t.data_type, " +
			 "'CHAR', 1, " +
			 "'CLOB', 2005, "
			 + "'BLOB', 2004, "
			 + "'VARCHAR2', 12, " +
			 "'NUMBER', 3, " +
			 "'LONG', -1, " +
			 "'DATE', 93," +
			 "'RAW', -3, " +
			 "'LONG RAW', -4, " +
			 "'BINARY_FLOAT', 7, "
			 + "'BINARY_DOUBLE', 8, "
			 + "'XMLTYPE',2005, "			
			 + "'BFILE',2004,"
			 + "'NCHAR',1, "
			 + "'NVARCHAR2',12, "
			 + "'NCLOB', 2005, "
			 + "'ROWID', 12, " +
			 "'UROWID', 12,"			
			 + (noRaValue ? "'FLOAT', 3" : "'FLOAT', 8") + 
			 ", 1111), " +
			 "t.data_type, " +
			"decode(t.data_type, 'NUMBER', decode(t.data_precision, null, decode(t.data_scale, null, 0, 0, 38, t.data_scale), t.data_precision), "
			+ (noRaValue ? "'FLOAT', trunc(t.data_precision*0.30103, 0)" : "'FLOAT', 15")
			+ ", 'CLOB',2147483647, "
			+ "'NCLOB', 2147483647, "
			+ "'LONG', 2147483647, "
			+ "'BLOB', 2147483647, "
			+ "'LONG RAW',"
			+ "2147483647, "
			+ "'BFILE', 2147483647, " 
			+ "'DATE', 19, "
			+ "'ROWID', 18, "
			+ "'BINARY_FLOAT', 7, "
			+ "'BINARY_DOUBLE', 15, "
			+ "'UROWID', t.data_length, "
			+ "decode(t.data_length, 0, 1, t.data_length)), "
			+ "0, "
			+ "decode(t.data_type, 'NUMBER', nvl(t.data_scale, 0), 'DATE', 0, "
			+ (noRaValue ? "'FLOAT', -127" : "'FLOAT', NULL")
			+ ", NULL) AS decimal_digits, "
			+ "decode(t.data_type, 'FLOAT', 10, 'NUMBER', 10, NULL), "
			+ "DECODE (t.nullable, 'N', 0, 1), ";
		    // Remarks and defaults come from the target table's columns. The ORDER BY on
		    // table_schem, table_name and ordinal_position closes the whole UNION ALL, using the
		    // column aliases of the first SELECT.
		    if(returnRemarks) {
		    	synonymColQuery = 
			    synonymColQuery +
			       "acc.comments, data_default, null, null, decode(t.data_type, 'VARCHAR2', decode(t.data_length, 0, 1, t.data_length), 'CHAR', "
			       + "t.data_length, 'NCHAR', t.data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
			       + "2147483647, 'BFILE', 2147483647, NULL), t.column_id, DECODE (t.nullable, 'N', 'NO', 'YES'), "
			       + "null, null, null, null "
			       + "FROM all_synonyms asy, all_tab_columns t, all_col_comments acc "
			       + "WHERE t.table_name = asy.table_name AND t.owner = asy.table_owner AND "
			       + "t.column_name LIKE '"
			       + colName
			       + "' ESCAPE '\\' AND "
			       + "asy.owner LIKE '" + schema
			       + "' ESCAPE '\\' AND "
			       + notCatalogSubClause
			       + "asy.synonym_name LIKE '"
			       + table
			       + "' ESCAPE '\\' "
			       + "AND t.owner = acc.owner(+) AND t.table_name = acc.table_name(+) AND t.column_name = acc.column_name(+)"
			       + "ORDER BY table_schem, table_name, ordinal_position ";
		    } else {
			synonymColQuery = 
			    synonymColQuery +
			       "NULL, NULL, null, null, decode(t.data_type, 'VARCHAR2', decode(t.data_length, 0, 1, t.data_length), 'CHAR', "
			       + "t.data_length, 'NCHAR', t.data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
			       + "2147483647, 'BFILE', 2147483647, NULL), t.column_id, DECODE (t.nullable, 'N', 'NO', 'YES'), "
			       + "null, null, null, null "
			       + "FROM all_synonyms asy, all_tab_columns t "
			       + "WHERE t.table_name = asy.table_name AND t.owner = asy.table_owner AND "
			       + "t.column_name LIKE '"
			       + colName
			       + "' ESCAPE '\\' AND "
			       + "asy.owner LIKE '" + schema
			       + "' ESCAPE '\\' AND "
			       + notCatalogSubClause
			       + "asy.synonym_name LIKE '"
			       + table
			       + "' ESCAPE '\\' "
			       + "ORDER BY table_schem, table_name, ordinal_position ";
		    }
		    qry = colQuery + synonymColQuery;
		}
		else qry = colQuery + " ORDER BY table_schem, table_name, ordinal_position ";

		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();
		break;
	    }
	    // Restrictions 1 to 3 are the catalog, schema and procedure-name patterns. PROCEDURE_TYPE
	    // uses the JDBC values 1 (procedureNoResult) and 2 (procedureReturnsResult), with 0
	    // (procedureResultUnknown) for anything else, and the three unnamed NULL columns fill the
	    // reserved positions.
	    case 5: // procedures
	    {
		String catalog = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String schema = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2)); 
		if ( schema == null )
		    schema = "%";

		String proc = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		if ( proc == null )
		    proc = "%";
		
		// standalone procedures and functions
		String standaloneQry =
			    "SELECT NULL AS procedure_cat, "
			    + "owner AS procedure_schem, "
			    + "object_name AS procedure_name, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL AS remarks, "
			    + "DECODE(object_type, "
			    + "'PROCEDURE', 1, "
			    + "'FUNCTION', 2, "
			    + "0)"
			    + " AS procedure_type "
			    + "FROM all_objects "
			    + "WHERE (object_type = 'PROCEDURE' OR "
			    + "object_type = 'FUNCTION') AND "
			    + "owner LIKE '"
			    + schema
			    + "' ESCAPE '\\' AND "
			    + "object_name LIKE '"
			    + proc
			    + "' ESCAPE '\\' "; 
		// A catalog restriction keeps only the standalone query, with 1=0 appended, so no rows
		// come back; otherwise the packaged and synonym parts are added.
		if(catalog != null && catalog.length() > 0)
		    qry = standaloneQry + "AND 1=0";
		else {
		    // packaged procedures and functions
		    String packagedNoArgsQry =
			    "SELECT NULL AS procedure_cat, "
			    + "owner AS procedure_schem, "
			    + "package_name || '.' || object_name AS procedure_name, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL AS remarks, "
			    + "1 AS procedure_type "
			    + "FROM all_arguments "
			    + "WHERE argument_name IS NULL  AND "
			    + "data_type IS NULL AND "; 
		    // Packaged subprograms are found in all_arguments: a procedure with parameters through
		    // its argument row at position 1 where position equals sequence, and one without
		    // parameters through its row that has neither a name nor a data type.
		    String packagedWithArgsQry =
			    "SELECT NULL AS procedure_cat, "
			    + "owner AS procedure_schem, "
			    + "package_name || '.' || object_name AS procedure_name, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL AS remarks, "
			    + "1 AS procedure_type "
			    + "FROM all_arguments "
			    + "WHERE argument_name IS NOT NULL AND "
			    + "position = 1 AND position = sequence AND ";
		    // A packaged function is recognised by its unnamed OUT row, which holds the return
		    // value, and is reported with type 2. Packaged names take the form PACKAGE.OBJECT,
		    // e.g. PKG.GET_RATE, so the procedure pattern must match that dotted form.
		    String packagedFunctionQry =
			    "SELECT NULL AS procedure_cat, "
			    + "owner AS procedure_schem, "
			    + "package_name || '.' || object_name AS procedure_name, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL, "
			    + "NULL AS remarks, "
			    + "2 AS procedure_type "
			    + "FROM all_arguments "
			    + "WHERE argument_name IS NULL AND "
			    + "in_out = 'OUT' AND ";
		    // procedures and functions reached through synonyms
		    String synonymQry =
			"SELECT NULL AS procedure_cat, "
			+ "c.owner AS procedure_schem, "
			+ "c.synonym_name AS procedure_name, "
			+ "NULL, NULL, NULL, NULL AS remarks, "
			+ "DECODE(a.object_type, 'PROCEDURE', 1, 'FUNCTION', 2, 0) AS procedure_type "
			+ "from sys.all_objects a, sys.all_synonyms c "
			+ "WHERE c.table_owner = a.owner and c.table_name = a.object_name and a.object_type IN ('FUNCTION','PROCEDURE') and a.status = 'VALID' "
			+ "AND c.synonym_name LIKE '"
			+ proc
			+ "' ESCAPE '\\' AND  "
			+ "c.owner LIKE '" + schema
			+ "' ESCAPE '\\' ";
		    // Each packaged query ends with a dangling AND that this condition completes; the same
		    // condition is appended to all three so that they filter alike.
		    String packageCondition =
			"package_name IS NOT NULL AND package_name || '.' || object_name LIKE '"
			+ proc + "' ESCAPE '\\' AND owner LIKE '" + schema + "' ESCAPE '\\'";
		    // UNION drops rows that are identical across the parts. Synonyms of valid standalone
		    // procedures and functions are added only when synonyms are enabled.
		    qry = standaloneQry
			+ " UNION " + packagedNoArgsQry + packageCondition
			+ " UNION " + packagedWithArgsQry + packageCondition
			+ " UNION " + packagedFunctionQry + packageCondition
			+ (returnSynonyms ? " UNION " + synonymQry : "");
		}
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();
		break;
	    }
	    // Restrictions 1 to 4 are the catalog, schema, procedure-name and argument-name patterns,
	    // and a catalog makes the condition 1=2 so no rows match. Only all_arguments rows with
	    // data_level 0 are read, and REF CURSOR arguments are excluded.
	    case 6: // procedure columns
	    {
		String catalog = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String condition = (catalog != null && catalog.length() != 0) ? " 1=2 AND " : "";
		String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2)); 
		if ( schema == null )
		    schema = "%";
		String table = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		if ( table == null )
		    table = "%";
		// In the argument column list built below, NUMBER precision is data_precision, or 38 when
		// missing, and length adds 1 for scale 0 and 2 otherwise, so NUMBER(10,2) gives precision
		// 10 and length 12, and a bare NUMBER gives 38 and 39. Large objects report 2147483647,
		// DATE and the timestamps 19 and 16, and the PL/SQL types 4000; NULLABLE is always 1 and
		// REMARKS NULL.
		String colName = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(4));
		// The same column list maps an unnamed argument to RETURN_VALUE and maps in_out to JDBC
		// column types: IN is 1 (procedureColumnIn), IN/OUT 2 (InOut), a named OUT 4 (Out) and the
		// unnamed OUT 5 (Return). PL/SQL-only types such as BINARY_INTEGER or PL/SQL BOOLEAN are
		// named VARCHAR2, and a FLOAT is typed 6 without a precision and 3 with one.
		if ( colName == null )
		    colName = "%";

		// column list shared by all parts of the query, up to the position column
		String argColumns =
			       "nvl(arg.argument_name, 'RETURN_VALUE'), decode(arg.in_out, 'IN', 1, " +
			       "'OUT', decode(arg.argument_name, NULL, 5, 4), 'IN/OUT', 2, 2), " +
			       "decode(arg.data_type, 'BLOB', -4, 'LONG RAW', -4, 'BFILE', -4, 'RAW', -3, 'CLOB', -1, 'LONG', -1, " +
			       "'NCLOB', -1, 'CHAR', 1, 'NCHAR', 1, 'NUMBER', 3, 'FLOAT', decode(arg.data_precision, NULL, 6, 3), 'DATE', 93, " +
			       "'TIMESTAMP', 93, 'TIMESTAMP WITH TIME ZONE', 93, 'TIMESTAMP WITH LOCAL TIME ZONE', 93, 'VARCHAR2', 12, 'NVARCHAR2', 12, 12), " +
			       "decode(arg.data_type, 'FLOAT', 'NUMBER', 'BINARY_INTEGER', 'VARCHAR2', 'PL/SQL RECORD', 'VARCHAR2', 'PL/SQL BOOLEAN', 'VARCHAR2', " +
			       "'PL/SQL TABLE', 'VARCHAR2', 'MLSLABEL', 'VARCHAR2', 'TABLE', 'VARCHAR2', 'VARRAY', 'VARCHAR2', 'REF', 'VARCHAR2', " +
			       "'OBJECT', 'VARCHAR2', arg.data_type), " +
			       "decode(arg.data_type, 'NUMBER', nvl(arg.data_precision, 38), 'FLOAT', decode(arg.data_precision, NULL, 15, " +
			       "38), 'CLOB', " +
			       "2147483647, 'NCLOB', 2147483647, 'LONG', 2147483647, 'BLOB', 2147483647, 'LONG RAW', 2147483647, 'BFILE', " +
			       "2147483647, 'DATE', 19, 'TIMESTAMP', 19, 'TIMESTAMP WITH TIME ZONE', " +
			       "19, 'TIMESTAMP WITH LOCAL TIME ZONE', 19," +
			       "'VARCHAR2', 4000, " +
			       "'CHAR', 2000, " +
			       "'NCHAR', 2000, " +	
			       "'NVARCHAR2', 2000, " +
			       "'RAW', 2000, " +
			       "'BINARY_INTEGER', 4000, " +
			       "'PL/SQL RECORD', 4000, " +
			       "'PL/SQL BOOLEAN', 4000, " +
			       "'PL/SQL TABLE', 4000, " +
			       "'MLSLABEL', 4000, " +
			       "'TABLE', 4000, " +
			       "'VARRAY', 4000, " +
			       "'REF', 4000, " +
			       "'OBJECT', 4000, " +
			       "arg.data_length), " +
			       "decode(arg.data_type, 'NUMBER', nvl(arg.data_precision, 38) + decode(nvl(arg.data_scale, 0), 0, 1, 2), 'FLOAT', decode(arg.data_precision, NULL, 8, 39), 'CLOB', 2147483647, " +
			       "'NCLOB', " +
			       "2147483647, 'LONG', 2147483647, 'BLOB', 2147483647, 'LONG RAW', 2147483647, 'BFILE', 2147483647, 'DATE', 16, 'TIMESTAMP', 16, 'TIMESTAMP WITH TIME ZONE', 16, " +
			       "'TIMESTAMP WITH LOCAL TIME ZONE', 16, " +
			       "'VARCHAR2', 4000, " +
			       "'CHAR', 2000, " +
			       "'NCHAR', 2000, " +
			       "'NVARCHAR2', 2000, " +
			       "'RAW', 2000, " +
			       "'BINARY_INTEGER', 4000, " +
			       "'PL/SQL RECORD', 4000, " +
			       "'PL/SQL BOOLEAN', 4000, " +
			       "'PL/SQL TABLE', 4000, " +
			       "'MLSLABEL', 4000, " +
			       "'TABLE', 4000, " +
			       "'VARRAY', 4000, " +
			       "'REF', 4000, " +
			       "'OBJECT', 4000, " +
			       "arg.data_length), " +
			       "decode(arg.data_type, 'CLOB', NULL, 'NCLOB', NULL, 'LONG', NULL, 'BLOB', NULL, 'LONG RAW', NULL, 'BFILE', NULL, 'DATE', 0, 'NUMBER', nvl(arg.data_scale, 0), 'FLOAT', 0, arg.data_scale), " +
			       "decode(arg.data_type, 'FLOAT', 10, 'NUMBER', 10, NULL), " +
			       "1, NULL, ";

		// standalone procedures and functions
		String standaloneQuery = "select null, obj.owner, obj.object_name, " + argColumns +
			       "arg.position from all_objects obj, all_arguments arg " +
			       "where obj.object_type in ('FUNCTION','PROCEDURE') and obj.status = 'VALID' and " +
			       condition + "obj.owner like '" + schema + 
			       "' escape '\\' and " +
			       "obj.object_name like '" + table + "' escape '\\' and " +
			       "obj.object_id = arg.object_id and " +
			       " (arg.argument_name like '" + colName + "' escape '\\' OR arg.argument_name is null) and " +
			       "arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";
		// procedures and functions in packages; only the first overload is returned
		String packageQuery = "select null, obj.owner, arg.package_name || '.' || arg.object_name, " + argColumns +
			       "arg.position " +
			       "from all_objects obj, all_arguments arg " +
			       "where obj.object_type = 'PACKAGE' and obj.status = 'VALID' and " +
			       "obj.owner like '" + schema + "' escape '\\' and " +
			       condition +
			       "arg.package_name || '.' || arg.object_name like '" + table + "' escape '\\' and " +
			       "obj.object_id = arg.object_id and " +
				   "((exists(select object_id from all_arguments arg3 where arg3.argument_name is null and " +
				   "  arg3.data_level = 0 and arg3.object_id = arg.object_id and arg3.object_name = arg.object_name) and " +
				   "  arg.argument_name is not null and (arg.overload is null or arg.overload = 1) ) or " +
				   " (exists(select object_id from all_arguments arg3 where arg3.argument_name is null and " +
				   "  arg3.data_level = 0 and arg3.object_id = arg.object_id and arg3.object_name = arg.object_name) and " +
				   "  arg.argument_name is null and (arg.overload is null or " +
				   "  arg.overload = 1) ) or " +
				   " (not exists(select object_id from all_arguments arg3 where arg3.argument_name is null and " +
				   "  arg3.data_level = 0 and arg3.object_id = arg.object_id and arg3.object_name = arg.object_name) and " +
				   "  (arg.overload is null or arg.overload = 1)  and " +	
				   "(arg.argument_name like '" + colName + "' escape '\\' OR arg.argument_name is null) ) " +
			       ") and arg.data_type <> 'REF CURSOR' and " +
			       "arg.data_level = 0 ";
		
		// Package members are matched as PACKAGE.NAME against the procedure pattern, and only
		// overload null or 1 is kept, so an overloaded packaged procedure shows one signature.
		// When synonyms are enabled, synonyms of valid standalone functions and procedures are
		// added under the synonym's owner and name, leaving out synonyms that carry a database
		// link.
		if(returnSynonyms)
		{
		    // procedures and functions reached through synonyms
		    String synonymQuery = "select null, syn.owner, syn.synonym_name, " + argColumns +
			"arg.position " +
			"from all_objects obj, all_synonyms syn, all_arguments arg " +
			"where syn.table_owner = obj.owner and syn.table_name = obj.object_name and " +
			condition +
			"syn.db_link is null and obj.status = 'VALID' and obj.object_type in ('FUNCTION','PROCEDURE') and " +
			"syn.owner like '" + schema + "' escape '\\' and " +
			"syn.synonym_name like '" + table + "' escape '\\' and " +
			"obj.object_id = arg.object_id and " +
			"(arg.argument_name like '" + colName + "' escape '\\' OR arg.argument_name is null) and " +
			"arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";
		    // Ordinal 14 is arg.position, so rows sort by schema, then name, then argument
		    // position.
		    qry = standaloneQuery + " union all " + packageQuery + " union all " + synonymQuery + " order by 2, 3, 14";
		}
		else
		    qry = standaloneQuery + " union all " + packageQuery + " order by 2, 3, 14";

		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();
		break;
	    }
	    // Best row identifier: restrictions 9, 10 and 11 hold the catalog, schema and table, 1
	    // holds the scope and 12 the nullable flag. An empty catalog counts as none, while a
	    // non-empty one adds an always-false condition; a missing schema falls back to the
	    // connection's user.
	    case 7: // best row identifier
	    {
		String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(9));
		if ( catalog != null && catalog.length() == 0 ) 
		    catalog = null;
		String owner = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(10));
		if ( owner == null ) 
		    owner = oic.getUser();   	// default to user
		// The table name is compared with = rather than LIKE, so it must be exact and in its
		// stored case, e.g. EMP and not emp.
		String table = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(11)); 
		Integer scope = (Integer)filterDescriptor.getRestriction(1); 
		Boolean nOnly = (Boolean)filterDescriptor.getRestriction(12); 
		// Scopes 0 and 1 get the ROWID pseudo column; any other scope value lists the columns of
		// one unique index.
		if ( scope.intValue() != 0 && scope.intValue() != 1 )
		{
		    // columns of the unique index with the fewest columns
		    String selTable = "select count (*) cnt, a.index_name from all_indexes a, all_ind_columns b " +
				  "where a.uniqueness = 'UNIQUE' and a.table_name = '" + table + "' AND a.table_owner = '" + owner + 
				  "' AND a.index_name = b.index_name " +
				  " group by a.index_name";
		    // selTable counts the columns of each unique index. The outer query picks the smallest
		    // count and, among the indexes with that count, the alphabetically smallest name, so
		    // indexes A with 2 columns and B with 1 column give B. Unless the nullable flag is
		    // true, only the NOT NULL columns of that index are returned, and SCOPE is reported as
		    // 2.
		    qry = "SELECT 2 AS scope, t.column_name, DECODE " +
			      "(t.data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4," +
			      " 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 1111) AS data_type, t.data_type AS type_name, DECODE (t.data_precision, null, t.data_length, t.data_precision) AS column_size,  0 AS buffer_length, t.data_scale AS decimal_digits, 1 AS pseudo_column FROM " +
			      " all_tab_columns t, all_ind_columns i  WHERE i.table_name = '" + table + "' AND i.table_owner = '" + owner + "' AND" + 
			      (nOnly.booleanValue() ? "" : " t.nullable = 'N' AND ") + 
			      " t.owner = i.table_owner " +
			      " AND t.table_name = i.table_name AND t.column_name = i.column_name " +
			      (catalog == null ? "" : " AND 1=2 ") + 
			      " AND i.index_name = " +
			      "(select min(index_name) from (" + 
			      selTable +
			      ")where cnt = (select min (cnt) from ( " + 
			      selTable +
			      ")))";
		}
		else
		{
		    // ROWID pseudo column; the count query fails if the table does not exist
		    qry = "SELECT 1 AS scope, RTRIM('ROWID') AS column_name, " +
			     "12 AS data_type, RTRIM('ROWID') AS type_name, " +
			     "18 AS column_size, " +
			     "18 AS buffer_length, to_number(null) AS decimal_digits, " +
			     "2 AS pseudo_column " +
			     "FROM (SELECT count(ROWID) FROM " +
			     "\"" + doubleQuotesInIdentifier(owner) + "\".\"" + doubleQuotesInIdentifier(table) + "\")" +
			     (catalog == null ? "" : " WHERE 1=2");
		}
		// Restrictions are cleared only here, after both branches. The ROWID row reports VARCHAR
		// (12), size 18 and pseudo column 2, and its owner and table are double-quoted through
		// doubleQuotesInIdentifier, e.g. "SCOTT"."EMP".
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();		
		break;
	    }
	    // Catalogs are not listed as separate entries: a single row from dual is returned and the
	    // descriptors are left untouched.
	    case 8: // catalogs
		qry = "select '' as TABLE_CAT from dual";
		break;
	    // Column privileges: schema and table are matched with =, not LIKE, and the column pattern
	    // defaults to %.
	    case 9: // column privileges
	    {
		String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String condition = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";
		String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2));
		String schemaCond = (schema == null ? "" : "table_schema = '" + schema + "' AND ");
		String ownerCond = (schema == null ? "" : "owner = '" + schema + "' AND ");
		String table = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		String tableCond = (table == null ? "" : "table_name = '" + table + "'");
		String colName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(4));
		if ( colName == null )
		    colName = "%";
		// The owner part crosses every column in all_tab_columns with four privilege names, giving
		// 4 rows per column, each with grantor SYS, the owner as grantee and YES as grantable;
		// owners SYS and SYSTEM are excluded. UNION removes rows that repeat an explicit grant
		// exactly.
		qry = "SELECT NULL AS table_cat, table_schema, table_name, column_name, grantor, grantee, privilege, grantable AS is_grantable FROM all_col_privs WHERE " +
			schemaCond + tableCond +
			" AND column_name LIKE '" + colName + "' ESCAPE '\\' " +
			condition +
			// owners implicitly hold all privileges on their own columns
			" union select NULL AS table_cat, owner as table_schema,table_name, column_name,'SYS',owner," +
			" privs.privilege as privilege," +
			" 'YES' from sys.all_tab_columns, " +
			"(SELECT 'INSERT' as privilege from dual union" +
			" SELECT 'REFERENCES' as privilege from dual union" +
			" SELECT 'SELECT'  as privilege from dual union" +
			" SELECT 'UPDATE'  as privilege from dual) privs" +
			" WHERE  owner not in('SYS','SYSTEM') and " +
			ownerCond + tableCond +
			" AND column_name LIKE '" + colName + "' ESCAPE '\\' " +
			condition +
			" ORDER BY table_schema, table_name, column_name, privilege";
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();
		break;
	    }
	    // Cross reference: restrictions 1 to 3 name the parent (primary key) table and 5 to 7 the
	    // foreign key table, each compared with =. Foreign keys (constraint type R) are joined to
	    // the referenced primary key (type P) by owner and constraint name, and their columns are
	    // paired by position.
	    case 10: // cross reference
	    {
		String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String condition = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";
		String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2));
		String schemaCond = (schema == null ? "" : "p.owner = '" + schema + "' AND ");
		String table = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		String tableCond = (table == null ? "" : "p.table_name = '" + table + "' AND ");
		String fkCatalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(5));
		String fkCondition = (fkCatalog != null && fkCatalog.length() != 0) ? " AND 1=2 " : "";
		String fkSchema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(6));
		String fkSchemaCond = (fkSchema == null ? "" : "f.owner = '" + fkSchema + "' AND ");
		String fkTable = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(7));
		String fkTableCond = (fkTable == null ? "" : "f.table_name = '" + fkTable + "' AND ");
		// DELETE_RULE is 0 (importedKeyCascade) for CASCADE and 3 (importedKeyNoAction) otherwise;
		// DEFERRABILITY is 5 (importedKeyInitiallyDeferred) for DEFERRED and 6
		// (importedKeyInitiallyImmediate) in every other case; UPDATE_RULE is left NULL. A
		// composite key gives one row per column, numbered by KEY_SEQ.
		qry = 
		    "SELECT NULL AS pktable_cat," +
		    " p.owner as pktable_schem," +
		    " p.table_name as pktable_name," +
		    " pc.column_name as pkcolumn_name," +
		    " NULL as fktable_cat," +
		    " f.owner as fktable_schem," + 
		    " f.table_name as fktable_name," + 
		    " fc.column_name as fkcolumn_name," + 
		    " fc.position as key_seq," +
		    " NULL as update_rule," + 
		    " decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule," +
		    " f.constraint_name as fk_name," +
		    " p.constraint_name as pk_name," +
		    " decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) as deferrability" +
		    " FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f WHERE " +
		    tableCond + schemaCond + fkTableCond + fkSchemaCond +
		    "f.constraint_type = 'R' AND p.owner = f.r_owner " +
		    condition + fkCondition +
		    "AND p.constraint_name = f.r_constraint_name AND p.constraint_type = 'P' AND " +
		    "pc.owner = p.owner AND pc.constraint_name = p.constraint_name " +
		    "AND pc.table_name = p.table_name AND fc.owner = f.owner " +
		    "AND fc.constraint_name = f.constraint_name AND fc.table_name = f.table_name " +
		    "AND fc.position = pc.position ORDER BY pktable_schem, pktable_name, key_seq";
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();		
		break;
	    }
	    // Exported keys use the same join as the cross reference, filtered on the primary key
	    // table from restrictions 1 to 3 and sorted by the foreign key side.
	    case 11: // exported keys
	    {
		String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String condition = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";
		String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2)); 
		String schemaCond = (schema == null ? "" : "p.owner = '" + schema + "' AND ");
		String table = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3)); 
		String tableCond = (table == null ? "" : "p.table_name = '" + table + "' AND ");

		// Only schema and table restrict the primary key side; no foreign key filter is applied,
		// and a catalog adds the false condition.
		String keyQuery = 
		    "SELECT NULL AS pktable_cat," +
		    " p.owner as pktable_schem," +
		    " p.table_name as pktable_name," +
		    " pc.column_name as pkcolumn_name," +
		    " NULL as fktable_cat," +
		    " f.owner as fktable_schem," + 
		    " f.table_name as fktable_name," + 
		    " fc.column_name as fkcolumn_name," + 
		    " fc.position as key_seq," +
		    " NULL as update_rule," + 
		    " decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule," +
		    " f.constraint_name as fk_name," +
		    " p.constraint_name as pk_name," +
		    " decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6)" +
		    " FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f WHERE " +
		    tableCond + schemaCond +
		    "f.constraint_type = 'R' AND p.owner = f.r_owner " +
		    "AND p.constraint_name = f.r_constraint_name AND p.constraint_type = 'P' AND " +
		    "pc.owner = p.owner AND pc.constraint_name = p.constraint_name " +
		    "AND pc.table_name = p.table_name AND fc.owner = f.owner " +
		    condition +
		    "AND fc.constraint_name = f.constraint_name AND fc.table_name = f.table_name " +
		    "AND fc.position = pc.position ";
		if(returnSynonyms) {
		    // Synonym rows take a synonym named exactly like the table, owned by the schema or by
		    // PUBLIC, and report it as the primary key table. They are added through UNION, and
		    // the final ORDER BY covers both parts.
		    String synonymQuery =
			"UNION SELECT NULL AS pktable_cat, s.owner as pktable_schem, s.synonym_name as pktable_name,pc.column_name as pkcolumn_name, NULL as fktable_cat, f.owner as fktable_schem, f.table_name as fktable_name,fc.column_name as fkcolumn_name, fc.position as key_seq, NULL as update_rule, decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, f.constraint_name as fk_name, p.constraint_name as pk_name, decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f, all_synonyms s WHERE s.synonym_name = '" +
			table + "' AND (s.owner = '" + schema +
			"' OR s.owner = 'PUBLIC')AND f.constraint_type = 'R' AND p.owner = " +
			"f.r_owner AND p.constraint_name = f.r_constraint_name AND p.constraint_type = 'P' AND pc.owner = p.owner AND " +
			"pc.constraint_name = p.constraint_name AND pc.table_name = p.table_name AND fc.owner = f.owner " +
			condition +
			"AND fc.constraint_name = f.constraint_name AND fc.table_name = f.table_name AND fc.position = pc.position " +
			"AND p.table_name=s.table_name AND p.owner=s.table_owner " +
			"ORDER BY fktable_schem, fktable_name, key_seq";
		    qry = keyQuery + synonymQuery;
		}
		else
		    qry = keyQuery + "ORDER BY fktable_schem, fktable_name, key_seq";
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();
		break;
	    }
	    // Imported keys: restrictions 5 to 7 hold the catalog, schema and table of the foreign key
	    // side. Schema and table appear in the SQL only as the markers :V1 and :V2, and :V3 and
	    // :V4 in the synonym part, rather than as literals.
	    case 12: // imported keys
	    {
		String catalog = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(5)); 
		String condition = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";
		String schema = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(6)); 
		// When schema or table is null, its marker condition is left out entirely.
		String schemaCond = (schema == null ? "" : "f.owner = :V1 AND ");
		String table = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(7));
		String tableCond = (table == null ? "" : "f.table_name = :V2 AND ");
		String keyQuery = "SELECT NULL AS pktable_cat," + 							 
		  " p.owner as pktable_schem," +
		  " p.table_name as pktable_name," + 
	    	  " pc.column_name as pkcolumn_name," + 
	    	  " NULL as fktable_cat," + 
	    	  " f.owner as fktable_schem," +  
		  " f.table_name as fktable_name," +  
		  " fc.column_name as fkcolumn_name," + 
		  " fc.position as key_seq," +
		  " NULL as update_rule," +  
		  " decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule," +
		  " f.constraint_name as fk_name," +
		  " p.constraint_name as pk_name," +
		  " decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6)" + 					
		  " FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f WHERE " +
		  tableCond + schemaCond +
		  "f.constraint_type = 'R' AND p.owner = f.r_owner " +
		  "AND p.constraint_name = f.r_constraint_name AND p.constraint_type = 'P' AND " +
		  "pc.owner = p.owner AND pc.constraint_name = p.constraint_name " +
		  "AND pc.table_name = p.table_name AND fc.owner = f.owner " +
		  "AND fc.constraint_name = f.constraint_name AND fc.table_name = f.table_name " +
		  condition +
		  "AND fc.position = pc.position ";
		// The synonym part lists the keys of the table behind a synonym, reporting the synonym
		// owner and name as the foreign key table; the synonym may be owned by the schema or by
		// PUBLIC.
		if(returnSynonyms) {
		    String synonymQuery =
			"UNION SELECT NULL AS pktable_cat, p.owner as pktable_schem, p.table_name as pktable_name,pc.column_name as pkcolumn_name, NULL as fktable_cat, s.owner as fktable_schem, s.synonym_name as fktable_name,fc.column_name as fkcolumn_name, fc.position as key_seq, NULL as update_rule, decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, f.constraint_name as fk_name, p.constraint_name as pk_name, decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f , all_synonyms s WHERE s.synonym_name = :V3 AND (s.owner = :V4 OR s.owner = 'PUBLIC') AND f.constraint_type = 'R' AND p.owner = f.r_owner AND p.constraint_name = f.r_constraint_name AND p.constraint_type = 'P' AND pc.owner = p.owner AND pc.constraint_name = p.constraint_name AND pc.table_name = p.table_name AND fc.owner = f.owner AND fc.constraint_name = f.constraint_name AND fc.table_name = f.table_name " +
			condition +
			"AND fc.position = pc.position  " +
			"AND f.table_name=s.table_name AND f.owner=s.table_owner ORDER BY pktable_schem, pktable_name, key_seq";
		    qry = keyQuery + synonymQuery;
		}
		else
		    qry = keyQuery + "ORDER BY pktable_schem, pktable_name, key_seq";
		// the restrictions are bound to the :V parameters, so they stay in place
		sortDescriptor.setSatisfied();
		break;
	    }
	    // Index info: restrictions 1 to 3 are the catalog, schema and table, and 4 asks for unique
	    // indexes only. The result combines one statistics row per table (TYPE 0, cardinality
	    // num_rows, pages blocks) with one row per index column (TYPE 1, cardinality
	    // distinct_keys, pages leaf_blocks), and NON_UNIQUE is 0 for UNIQUE indexes.
	    case 13: // index info
	    {
		String catalog = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String schema = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2));
		String table = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		Boolean uniqueOnly = (Boolean) filterDescriptor.getRestriction(4); 
		Boolean perfRecords = (Boolean) filterDescriptor.getRestriction(14); 
		// table statistics
		String tableStatsQry = 
		    "select null as table_cat, " +
		    "i.owner as table_schem, " +
		    "i.table_name, " +
		    "0 as non_unique, " +
		    "null as index_qualifier, " +
		    "null as index_name, " +
		    "0 as type, " +
		    "0 as ordinal_position, " +
		    "null as column_name, " +
		    "null as asc_or_desc, " +
		    "i.num_rows as cardinality, " +
		    "i.blocks as pages, " +
		    "null as filter_condition " +
		    "from all_tables i where i.table_name = '" + table + "' ";
		
		// table statistics through synonyms
		String synonymTableStatsQry = 
			    "select null as table_cat, " +
			    "i.owner as table_schem, " +
			    "s.synonym_name, " +
			    "0 as non_unique, " +
			    "null as index_qualifier, " +
			    "null as index_name, " +
			    "0 as type, " +
			    "0 as ordinal_position, " +
			    "null as column_name, " +
			    "null as asc_or_desc, " +
			    "i.num_rows as cardinality, " +
			    "i.blocks as pages, " +
			    "null as filter_condition " +
			    "from all_tables i, all_synonyms s where s.synonym_name = '" + table + "' " +
			    "and i.table_name = s.table_name and i.owner = s.table_owner ";
		
		// index columns
		String indexColumnsQry = 
			    "select null as table_cat, " +
			    "i.owner as table_schem, " +
			    "i.table_name, " +
			    "decode (i.uniqueness, 'UNIQUE', 0, 1) as non_unique, " +		
			    "null as index_qualifier, " +
			    "i.index_name, " +
			    "1 as type, " +
			    "c.column_position as ordinal_position, " +
			    "c.column_name, " +
			    "null as asc_or_desc, " +
			    "i.distinct_keys as cardinality, " +
			    "i.leaf_blocks as pages, " +
			    "null as filter_condition " +
			    "from all_indexes i, all_ind_columns c " +
			    "where i.table_name = '" + table + "' " +
			    "and i.index_name = c.index_name " +
			    "and i.table_owner = c.table_owner " +
			    "and i.table_name = c.table_name " +
			    "and i.owner = c.index_owner ";
		// Essentially the same thing, but tables are replaced with synonyms
		String synonymIndexColumnsQry = 
			    "select null , i.owner , s.synonym_name, " +
			    "decode (i.uniqueness, 'UNIQUE', 0, 1) as non_unique, " +		
			    "null , i.index_name, 1 , c.column_position , c.column_name, null , i.distinct_keys , i.leaf_blocks , null " +
			    "from all_indexes i, all_ind_columns c, all_synonyms s " +
			    "where s.synonym_name = '" + table + "' " +
			    "and i.table_name = s.table_name and i.table_owner = s.table_owner " +
			    "and i.index_name = c.index_name " +
			    "and i.table_owner = c.table_owner " +
			    "and i.table_name = c.table_name " +
			    "and i.owner = c.index_owner ";
		    
		// A schema restricts the owner through i.owner in the statistics parts and through
		// i.table_owner in the index parts; for the synonym parts this is the owner of the target
		// table, not of the synonym.
		String ownerCond = "";
		String tableOwnerCond = "";
		if(schema != null)
		{
		    ownerCond = "and i.owner = '" + schema + "' ";
		    tableOwnerCond = "and i.table_owner = '" + schema + "' ";
		}
		String catalogCond = "";
		if ( catalog != null && catalog.length() != 0 )
		    catalogCond = "and 1 = 2 ";
		// The unique-only filter goes on the index parts only, so the statistics row is kept
		// either way.
		String uniqueCond = "";
		if ( uniqueOnly.booleanValue() )
		    uniqueCond = "and i.uniqueness = 'UNIQUE' ";
		
		// Ordering by non_unique and then type puts the statistics row (0, 0) ahead of unique
		// index columns (0, 1), with non-unique index columns (1, 1) last; within an index,
		// columns follow their position.
		if ( returnSynonyms )
		    qry = tableStatsQry + ownerCond + catalogCond + " UNION " + synonymTableStatsQry + ownerCond + catalogCond
			+ " UNION " + indexColumnsQry + tableOwnerCond + catalogCond + uniqueCond
			+ " UNION " + synonymIndexColumnsQry + tableOwnerCond + catalogCond + uniqueCond
			+ " order by non_unique, type, index_name, ordinal_position";
		else
		    qry = tableStatsQry + ownerCond + catalogCond + "UNION " + indexColumnsQry + tableOwnerCond + catalogCond + uniqueCond
			+ "order by non_unique, type, index_name, ordinal_position";
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();		
		break;
	    }
	    // Primary keys: restrictions 1 to 3 are the catalog, schema and table, compared with =;
	    // rows list each column of a type P constraint, with its position as KEY_SEQ.
	    case 14: // primary keys
	    {
		String catalog = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String condition = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";
		String schema = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2));
		String schemaCond = (schema == null ? "" : "k.owner = '" + schema + "' AND ");
		String table = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		String tableCond = (table == null ? "" : "k.table_name = '" + table + "' AND ");

		String keyQuery = "SELECT NULL AS table_cat, " +
			"c.owner AS table_schem, " +
			"c.table_name, " +
			"c.column_name, " +
			"c.position AS key_seq, " +
			"c.constraint_name AS pk_name " +
			"FROM all_cons_columns c, " +
			"all_constraints k " +
			"WHERE k.constraint_type = 'P' AND " +
			tableCond + schemaCond +
			"k.constraint_name = c.constraint_name AND k.table_name = c.table_name " +
			condition +
			"AND k.owner = c.owner ";
		if ( returnSynonyms ) {
		    // The synonym part reports the key columns of the table behind a synonym that is named
		    // exactly like the table and owned by the schema or by PUBLIC. ORDER BY column_name
		    // orders the whole union by column name rather than by key position.
		    String synonymQuery =
			"UNION SELECT NULL AS table_cat, s.owner AS table_schem, s.synonym_name, c.column_name, c.position AS key_seq,  c.constraint_name AS pk_name FROM all_cons_columns c, all_constraints k,all_synonyms s WHERE k.constraint_type = 'P' AND s.synonym_name ='" +
			table + "'" + " AND (s.owner = " + "'" + schema + "'" +
			" OR s.owner='PUBLIC') " +
			"AND k.constraint_name = c.constraint_name AND k.table_name = c.table_name " +
			condition + "AND k.owner = c.owner " +
			"AND c.table_name=s.table_name AND c.owner=s.table_owner ORDER BY column_name";
		    qry = keyQuery + synonymQuery;
		}
		else
		    qry = keyQuery + "ORDER BY column_name";
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();	
		break;
	    }
	    // Schemas are all users in all_users; no restriction is read, and the descriptors are left
	    // as they are.
	    case 15: // schemas
		qry = "SELECT username AS TABLE_SCHEM, null AS TABLE_CATALOG FROM all_users ";
		break;
	    // Table privileges: restrictions 1 to 3 are the catalog, schema and table, and schema and
	    // table are LIKE patterns that default to %.
	    case 16: // table privileges
	    {
		String catalog = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(1)); 
		String condition = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";
		String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(2)); 
		if ( schema == null )
		    schema = "%";
		String table = 
		    UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(3));
		if ( table == null )
		    table = "%";
		// The owner part joins all_tab_columns, one row per column, with five privilege names, and
		// UNION collapses the repeats to one row per table and privilege: a three-column table
		// gives 15 joined rows but 5 result rows.
		qry = "SELECT " +
		    "NULL AS table_cat, " +
			       "table_schema AS table_schem, " +
			       "table_name,  " +
					"grantor, " +
					"grantee, " +
				       "privilege, " +
			       "grantable AS is_grantable " +
			       "FROM all_tab_privs " +
			       "WHERE table_schema LIKE '" + schema + 
			       "' ESCAPE '\\' AND " +
			       "table_name LIKE '" + table + 
			       "' ESCAPE '\\' " +
			       condition +   
		    // owners implicitly hold all privileges on their own tables
		    " union select " +
		    "NULL AS table_cat, " +
			       "owner as table_schema," +
				   "table_name, " +
				       "'SYS'," +
				       "owner," +
				" privs.privilege as privilege," + 
				" 'YES' " +	
			"from sys.all_tab_columns, " +
			"(SELECT 'DELETE' as privilege from dual union" +
			" SELECT 'INSERT' as privilege from dual union" +
			" SELECT 'REFERENCES' as privilege from dual union" +
			" SELECT 'SELECT'  as privilege from dual union" +
			" SELECT 'UPDATE'  as privilege from dual) privs" +
		    	" WHERE  owner not in('SYS','SYSTEM') and " +
			       " owner LIKE '" + schema + 
			       "' ESCAPE '\\' AND " +
			       " table_name LIKE '" + table + 
			       "' ESCAPE '\\'" +
			       condition +   									
			"ORDER BY table_schem, table_name, privilege";
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();		
		break;
	    }
	    // No user-defined types are listed: the six-column query has a false WHERE clause and
	    // returns no rows.
	    case 17: // user defined types
		qry = "select '', '', '', '', 0, '' from dual where 1=0";
		break;
	    // Version columns: restrictions 9, 10 and 11 are the catalog, schema and table, matched
	    // with =. Columns named in all_trigger_cols are reported with SCOPE 0 and PSEUDO_COLUMN 0;
	    // COLUMN_SIZE is data_precision when set and data_length otherwise, and FLOAT maps to 6.
	    case 18: // version columns
	    {
		String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(9));
		String condition = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";
		String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(10));
		String schemaCond = (schema == null ? "" : " c.owner = '" + schema + "' AND ");
		String table = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String)filterDescriptor.getRestriction(11));
		String tableCond = (table == null ? "" : " t.table_name = '" + table + "' AND ");
		qry = 
		    "SELECT 0 AS scope, " +
		    "t.column_name, " +
		    "DECODE (c.data_type, " +
		    "'CHAR', 1, " +
		    "'VARCHAR2', 12, " +
		    "'NUMBER', 3, " +
		    "'LONG', -1, " +
		    "'DATE', 93, " +
		    "'RAW', -3, " +
		    "'LONG RAW', -4, " +
		    "'FLOAT', 6, " +
		    "'BINARY_FLOAT', 7, " +
		    "'BINARY_DOUBLE', 8, " +
		    "1111) AS data_type, " +
		    "c.data_type AS type_name, " +
		    "DECODE (c.data_precision, null, c.data_length, " +
		    "c.data_precision) AS column_size, " +
		    "0 as buffer_length, " +
		    "c.data_scale as decimal_digits, " +
		    "0 as pseudo_column " +
		    "FROM all_trigger_cols t, " +
		    "all_tab_columns c " +
		    "WHERE " + tableCond + 
		    schemaCond + 
		    " t.table_owner = c.owner AND " +
		    "t.table_name = c.table_name\n" +
		    "  AND t.column_name = c.column_name" +
		    condition;
		filterDescriptor.removeAllRestrictions();
		sortDescriptor.setSatisfied();		
		break;
	    }
	    // Any other source number leaves qry null.
	    default:
		break;
	}
	return qry;
    }

	/**
	 * Builds the type list in a fixed order and adds version-dependent entries based on the major
	 * and minor numbers set in the constructor: BINARY_FLOAT and BINARY_DOUBLE from major 10, the
	 * TIMESTAMP types from major 9, and XMLTYPE from 9.2. Searchability uses the JDBC values 0
	 * (typePredNone), 2 (typePredBasic) and 3 (typeSearchable), and the nullable value 1 is
	 * typeNullable.
	 */
	protected BaseTypeInfos getTypeInfo() throws SQLException
	{
	
		Short predNone = new Short((short)0);
		Short nullable = new Short((short)1);
		Short predBasic = new Short((short)2);
		Short searchable = new Short((short)3);
		
		Integer radix10 = new Integer(10);
		
		BaseTypeInfos rows = new BaseTypeInfos();
		BaseTypeInfo info = new BaseTypeInfo();

		// LONG RAW is LONGVARBINARY (-4), unbounded at Integer.MAX_VALUE and not searchable.
		info.typeName = 			"LONG RAW";
		info.dataType = 			new Short((short)-4);
		info.maxPrecision = 		new Integer(Integer.MAX_VALUE);
		info.literalPrefix = 		"'";
		info.literalSuffix = 		"'";
		info.createParams = 		null;
		info.nullable = 			nullable;
		info.caseSensitive = 		Boolean.FALSE;
		info.searchable = 			predNone;
		info.unsignedAttribute = 	null;
		info.fixedPrecScale = 		Boolean.FALSE;
		info.autoIncrement = 		null;
		info.localTypeName = 		info.typeName;
		info.minimumScale = 		null;
		info.maximumScale = 		null;
		info.numPrecRadix =                null;
		rows.add(info);

		BaseTypeInfo info1 = new BaseTypeInfo();
		info1.typeName = "RAW";
		info1.dataType = 		new Short((short)-3);
		info1.maxPrecision = 		new Integer(2000);
		info1.literalPrefix = 		"'";
		info1.literalSuffix = 		"'";
		info1.createParams = 		"max length";
		info1.nullable = 			nullable;
		info1.caseSensitive = 		Boolean.FALSE;
		info1.searchable = 			searchable;
		info1.unsignedAttribute = 	null;
		info1.fixedPrecScale = 		Boolean.FALSE;
		info1.autoIncrement = 		null;
		info1.localTypeName = 		info1.typeName;
		info1.minimumScale = 		null;
		info1.maximumScale = 		null;
		info1.numPrecRadix =                null;
		rows.add(info1);

		BaseTypeInfo info2 = new BaseTypeInfo();
		info2.typeName = 			"LONG";
		info2.dataType = 			new Short((short)-1);
		info2.maxPrecision = 		new Integer(Integer.MAX_VALUE);
		info2.literalPrefix = 		"'";
		info2.literalSuffix = 		"'";
		info2.createParams = 		null;
		info2.nullable = 			nullable;
		info2.caseSensitive = 		Boolean.TRUE;
		info2.searchable = 			predNone;
		info2.unsignedAttribute = 	null;
		info2.fixedPrecScale = 		Boolean.FALSE;
		info2.autoIncrement = 		null;
		info2.localTypeName = 		info2.typeName;
		info2.minimumScale = 		null;
		info2.maximumScale = 		null;
		info2.numPrecRadix =                null;
		rows.add(info2);

		BaseTypeInfo info3 = new BaseTypeInfo();
		info3.typeName = 			"CHAR";
		info3.dataType = 			new Short((short)1);
		info3.maxPrecision = 		new Integer(2000);
		info3.literalPrefix = 		"'";
		info3.literalSuffix = 		"'";
		info3.createParams = 		"length";
		info3.nullable = 			nullable;
		info3.caseSensitive = 		Boolean.TRUE;
		info3.searchable = 			searchable;
		info3.unsignedAttribute = 	null;
		info3.fixedPrecScale = 		Boolean.FALSE;
		info3.autoIncrement = 		null;
		info3.localTypeName = 		info3.typeName;
		info3.minimumScale = 		null;
		info3.maximumScale = 		null;
		info3.numPrecRadix =                null;
		rows.add(info3);

		BaseTypeInfo info4 = new BaseTypeInfo();
		info4.typeName = 			"NCHAR";
		info4.dataType = 			new Short((short)1);
		info4.maxPrecision = 		new Integer(2000);
		info4.literalPrefix = 		"N'";
		info4.literalSuffix = 		"'";
		info4.createParams = 		"length";
		info4.nullable = 			nullable;
		info4.caseSensitive = 		Boolean.TRUE;
		info4.searchable = 			searchable;
		info4.unsignedAttribute = 	null;
		info4.fixedPrecScale = 		Boolean.FALSE;
		info4.autoIncrement = 		null;
		info4.localTypeName = 		info4.typeName;
		info4.minimumScale = 		null;
		info4.maximumScale = 		null;
		info4.numPrecRadix =                null;
		rows.add(info4);

		// NUMBER is listed twice with the same DECIMAL (3) code and limits: this entry has
		// precision,scale as its create parameters and the next one has none. The scale ranges
		// from -84 to 127.
		BaseTypeInfo info5 = new BaseTypeInfo();
		info5.typeName = 			"NUMBER";
		info5.dataType = 			new Short((short)3);
		info5.maxPrecision = 		new Integer(38);
		info5.literalPrefix = 		null;
		info5.literalSuffix = 		null;
		info5.createParams = 		"precision,scale";
		info5.nullable = 			nullable;
		info5.caseSensitive = 		Boolean.FALSE;
		info5.searchable = 			predBasic;
		info5.unsignedAttribute = 	Boolean.FALSE;
		info5.fixedPrecScale = 		Boolean.FALSE;
		info5.autoIncrement = 		Boolean.FALSE;
		info5.localTypeName = 		info5.typeName;
		info5.minimumScale = 		new Short((short)-84);
		info5.maximumScale = 		new Short((short)127);
		info5.numPrecRadix =           radix10;
		rows.add(info5);

		BaseTypeInfo info6 = new BaseTypeInfo();
		info6.typeName = 			"NUMBER";
		info6.dataType = 			new Short((short)3);
		info6.maxPrecision = 		new Integer(38);
		info6.literalPrefix = 		null;
		info6.literalSuffix = 		null;
		info6.createParams = 		null;
		info6.nullable = 			nullable;
		info6.caseSensitive = 		Boolean.FALSE;
		info6.searchable = 			predBasic;
		info6.unsignedAttribute = 	Boolean.FALSE;
		info6.fixedPrecScale = 		Boolean.FALSE;
		info6.autoIncrement = 		Boolean.FALSE;
		info6.localTypeName = 		info6.typeName;
		info6.minimumScale = 		new Short((short)-84);
		info6.maximumScale = 		new Short((short)127);
		info6.numPrecRadix =           radix10;
		rows.add(info6);
	   
	   // Version 10 and later also list the binary floating types, as REAL (7) with precision 7
	   // and DOUBLE (8) with precision 15.
	   if (databaseMajorVersion.intValue() >= 10) {
	   		BaseTypeInfo info_bfloat = new BaseTypeInfo();
			info_bfloat.typeName = "BINARY_FLOAT";
			info_bfloat.dataType = new Short( (short)7 );
			info_bfloat.maxPrecision = new Integer(7);
			info_bfloat.literalPrefix = null;
			info_bfloat.literalSuffix = null;
			info_bfloat.createParams = null;
			info_bfloat.nullable = nullable;
			info_bfloat.caseSensitive = Boolean.FALSE;
			info_bfloat.searchable = predBasic;
			info_bfloat.unsignedAttribute = Boolean.FALSE;
			info_bfloat.fixedPrecScale = Boolean.FALSE;
			info_bfloat.autoIncrement = Boolean.FALSE;
			info_bfloat.localTypeName = info_bfloat.typeName;
			info_bfloat.minimumScale = null;
			info_bfloat.maximumScale = null;
			info_bfloat.numPrecRadix = radix10;

			rows.add(info_bfloat);

	   		BaseTypeInfo info_bdouble = new BaseTypeInfo();
			info_bdouble.typeName = "BINARY_DOUBLE";
			info_bdouble.dataType = new Short( (short)8 );
			info_bdouble.maxPrecision = new Integer(15);
			info_bdouble.literalPrefix = null;
			info_bdouble.literalSuffix = null;
			info_bdouble.createParams = null;
			info_bdouble.nullable = nullable;
			info_bdouble.caseSensitive = Boolean.FALSE;
			info_bdouble.searchable = predBasic;
			info_bdouble.unsignedAttribute = Boolean.FALSE;
			info_bdouble.fixedPrecScale = Boolean.FALSE;
			info_bdouble.autoIncrement = Boolean.FALSE;
			info_bdouble.localTypeName = info_bdouble.typeName;
			info_bdouble.minimumScale = null;
			info_bdouble.maximumScale = null;
			info_bdouble.numPrecRadix = radix10;

			rows.add(info_bdouble);
	   }

		// Several Oracle types share a JDBC code: VARCHAR2, NVARCHAR2 and UROWID all report 12,
		// NCHAR shares 1 with CHAR, and the national types take an N' literal prefix.
		BaseTypeInfo info7 = new BaseTypeInfo();
		info7.typeName = 			"VARCHAR2";
		info7.dataType = 			new Short((short)12); // VARCHAR
		info7.maxPrecision = 		new Integer(4000);
		info7.literalPrefix = 		"'";
		info7.literalSuffix = 		"'";
		info7.createParams = 		"max length";
		info7.nullable = 			nullable;
		info7.caseSensitive = 		Boolean.TRUE;
		info7.searchable = 			searchable;
		info7.unsignedAttribute = 	null;
		info7.fixedPrecScale = 		Boolean.FALSE;
		info7.autoIncrement = 		null;
		info7.localTypeName = 		info7.typeName;
		info7.minimumScale = 		null;
		info7.maximumScale = 		null;
		info7.numPrecRadix =               null;
		rows.add(info7);

		BaseTypeInfo info8 = new BaseTypeInfo();
		info8.typeName = 			"NVARCHAR2";
		info8.dataType = 			new Short((short)12); // VARCHAR
		info8.maxPrecision = 		new Integer(4000);
		info8.literalPrefix = 		"N'";
		info8.literalSuffix = 		"'";
		info8.createParams = 		"max length";
		info8.nullable = 			nullable;
		info8.caseSensitive = 		Boolean.TRUE;
		info8.searchable = 			searchable;
		info8.unsignedAttribute = 	null;
		info8.fixedPrecScale = 		Boolean.FALSE;
		info8.autoIncrement = 		null;
		info8.localTypeName = 		info8.typeName;
		info8.minimumScale = 		null;
		info8.maximumScale = 		null;
		info8.numPrecRadix =               null;
		rows.add(info8);

		BaseTypeInfo info9 = new BaseTypeInfo();
		info9.typeName = 			"UROWID"; 		
		info9.dataType = 			new Short((short)12); // reported as VARCHAR
		info9.maxPrecision = 		new Integer(4000);
		info9.literalPrefix = 		"'";
		info9.literalSuffix = 		"'";
		info9.createParams = 		"max length";
		info9.nullable = 			nullable;
		info9.caseSensitive = 		Boolean.TRUE;
		info9.searchable = 			predNone;
		info9.unsignedAttribute = 	null;
		info9.fixedPrecScale = 		Boolean.FALSE;
		info9.autoIncrement = 		null;
		info9.localTypeName = 		info9.typeName;
		info9.minimumScale = 		null;
		info9.maximumScale = 		null;
		info9.numPrecRadix =               null;
		rows.add(info9);

		// DATE is reported as TIMESTAMP (93) with precision 19 and scale 0, and its literals use
		// the JDBC {ts ...} escape.
		BaseTypeInfo info10 = new BaseTypeInfo();
		info10.typeName = 			"DATE";
		info10.dataType = 			new Short((short)93); // TIMESTAMP
		info10.maxPrecision = 		new Integer(19);
		info10.literalPrefix = 		"{ts '";
		info10.literalSuffix = 		"'}";
		info10.createParams = 		null;
		info10.nullable = 			nullable;
		info10.caseSensitive = 		Boolean.FALSE;
		info10.searchable = 			predBasic;
		info10.unsignedAttribute = 	null;
		info10.fixedPrecScale = 		Boolean.FALSE;
		info10.autoIncrement = 		null;
		info10.localTypeName = 		info10.typeName;
		info10.minimumScale = 		new Short((short)0);
		info10.maximumScale = 		new Short((short)0);
		info10.numPrecRadix =               null;
		rows.add(info10);
		
		// From version 9 the three TIMESTAMP variants are added, each with the fractional seconds
		// precision as its create parameter and a scale of 0 to 9.
		if (databaseMajorVersion.intValue() >= 9) {
			BaseTypeInfo infoTimestamp = new BaseTypeInfo();
			infoTimestamp.typeName = 			"TIMESTAMP";
			infoTimestamp.dataType = 			new Short((short)93);
			infoTimestamp.maxPrecision = 		new Integer(19);
			infoTimestamp.literalPrefix = 		"{ts '";
			infoTimestamp.literalSuffix = 		"'}";
			infoTimestamp.createParams = 		"fractional_seconds_precision";
			infoTimestamp.nullable = 			nullable;
			infoTimestamp.caseSensitive = 		Boolean.FALSE;
			infoTimestamp.searchable = 			predBasic;
			infoTimestamp.unsignedAttribute = 	null;
			infoTimestamp.fixedPrecScale = 		Boolean.FALSE;
			infoTimestamp.autoIncrement = 		null;
			infoTimestamp.localTypeName = 		infoTimestamp.typeName;
			infoTimestamp.minimumScale = 		new Short((short)0);
			infoTimestamp.maximumScale = 		new Short((short)9);
			infoTimestamp.numPrecRadix =               null;
			rows.add(infoTimestamp);
			
			BaseTypeInfo infoTimestamp_tz = new BaseTypeInfo();
			infoTimestamp_tz.typeName = 			"TIMESTAMP WITH TIME ZONE";
			infoTimestamp_tz.dataType = 			new Short((short)93);
			infoTimestamp_tz.maxPrecision = 		new Integer(19);
			infoTimestamp_tz.literalPrefix = 		"{ts '";
			infoTimestamp_tz.literalSuffix = 		"'}";
			infoTimestamp_tz.createParams = 		"fractional_seconds_precision";
			infoTimestamp_tz.nullable = 			nullable;
			infoTimestamp_tz.caseSensitive = 		Boolean.FALSE;
			infoTimestamp_tz.searchable = 			predBasic;
			infoTimestamp_tz.unsignedAttribute = 	null;
			infoTimestamp_tz.fixedPrecScale = 		Boolean.FALSE;
			infoTimestamp_tz.autoIncrement = 		null;
			infoTimestamp_tz.localTypeName = 		infoTimestamp_tz.typeName;
			infoTimestamp_tz.minimumScale = 		new Short((short)0);
			infoTimestamp_tz.maximumScale = 		new Short((short)9);
			infoTimestamp_tz.numPrecRadix =               null;
			rows.add(infoTimestamp_tz);
			
			BaseTypeInfo infoTimestamp_ltz = new BaseTypeInfo();
			infoTimestamp_ltz.typeName = 			"TIMESTAMP WITH LOCAL TIME ZONE";
			infoTimestamp_ltz.dataType = 			new Short((short)93);
			infoTimestamp_ltz.maxPrecision = 		new Integer(19);
			infoTimestamp_ltz.literalPrefix = 		"{ts '";
			infoTimestamp_ltz.literalSuffix = 		"'}";
			infoTimestamp_ltz.createParams = 		"fractional_seconds_precision";
			infoTimestamp_ltz.nullable = 			nullable;
			infoTimestamp_ltz.caseSensitive = 		Boolean.FALSE;
			infoTimestamp_ltz.searchable = 			predBasic;
			infoTimestamp_ltz.unsignedAttribute = 	null;
			infoTimestamp_ltz.fixedPrecScale = 		Boolean.FALSE;
			infoTimestamp_ltz.autoIncrement = 		null;
			infoTimestamp_ltz.localTypeName = 		infoTimestamp_ltz.typeName;
			infoTimestamp_ltz.minimumScale = 		new Short((short)0);
			infoTimestamp_ltz.maximumScale = 		new Short((short)9);
			infoTimestamp_ltz.numPrecRadix =               null;
			rows.add(infoTimestamp_ltz);
		}

		// BLOB and BFILE both report 2004 (BLOB); CLOB, NCLOB and, from 9.2, XMLTYPE report 2005
		// (CLOB). None of the large-object types is searchable.
		BaseTypeInfo info11 = new BaseTypeInfo();
		info11.typeName = 			"BLOB";
		info11.dataType = 			new Short((short)2004); // BLOB
		info11.maxPrecision = 		new Integer(Integer.MAX_VALUE);
		info11.literalPrefix = 		"'";
		info11.literalSuffix = 		"'";
		info11.createParams = 		null;
		info11.nullable = 			nullable;
		info11.caseSensitive = 		Boolean.FALSE;
		info11.searchable = 			predNone;
		info11.unsignedAttribute = 	null;
		info11.fixedPrecScale = 		Boolean.FALSE;
		info11.autoIncrement = 		null;
		info11.localTypeName = 		info11.typeName;
		info11.minimumScale = 		null;
		info11.maximumScale = 		null;
		info11.numPrecRadix =               null;
		rows.add(info11);

		BaseTypeInfo info12 = new BaseTypeInfo();
		info12.typeName = 			"BFILE";
		info12.dataType = 			new Short((short)2004); // reported as BLOB
		info12.maxPrecision = 		new Integer(Integer.MAX_VALUE);
		info12.literalPrefix = 		"'";
		info12.literalSuffix = 		"'";
		info12.createParams = 		null;
		info12.nullable = 			nullable;
		info12.caseSensitive = 		Boolean.FALSE;
		info12.searchable = 			predNone;
		info12.unsignedAttribute = 	null;
		info12.fixedPrecScale = 		Boolean.FALSE;
		info12.autoIncrement = 		null;
		info12.localTypeName = 		info12.typeName;
		info12.minimumScale = 		null;
		info12.maximumScale = 		null;
		info12.numPrecRadix =               null;
		rows.add(info12);

		BaseTypeInfo info13 = new BaseTypeInfo();
		info13.typeName = 			"CLOB";
		info13.dataType = 			new Short((short)2005); // CLOB
		info13.maxPrecision = 		new Integer(Integer.MAX_VALUE);
		info13.literalPrefix = 		"'";
		info13.literalSuffix = 		"'";
		info13.createParams = 		null;
		info13.nullable = 			nullable;
		info13.caseSensitive = 		Boolean.TRUE;
		info13.searchable = 			predNone;
		info13.unsignedAttribute = 	null;
		info13.fixedPrecScale = 		Boolean.FALSE;
		info13.autoIncrement = 		null;
		info13.localTypeName = 		info13.typeName;
		info13.minimumScale = 		null;
		info13.maximumScale = 		null;
		info13.numPrecRadix =               null;
		rows.add(info13);
	
		// XMLTYPE is available from Oracle 9.2 on
		if (databaseMajorVersion.intValue() > 9 || (databaseMajorVersion.intValue() == 9 && databaseMinorVersion.intValue() >= 2) ) {
			// XMLTYPE literals are wrapped as xmltype('...'). This info14 is scoped to the if
			// block, which is why the NCLOB entry can declare the same name afterwards.
			BaseTypeInfo info14 = new BaseTypeInfo();
			info14.typeName = 			"XMLTYPE";
			info14.dataType = 			new Short((short)2005); // reported as CLOB
			info14.maxPrecision = 		new Integer(Integer.MAX_VALUE);
			info14.literalPrefix = 		"xmltype('";
			info14.literalSuffix = 		"')";
			info14.createParams = 		null;
			info14.nullable = 			nullable;
			info14.caseSensitive = 		Boolean.TRUE;
			info14.searchable = 			predNone;
			info14.unsignedAttribute = 	null;
			info14.fixedPrecScale = 		Boolean.FALSE;
			info14.autoIncrement = 		null;
			info14.localTypeName = 		info14.typeName;
			info14.minimumScale = 		null;
			info14.maximumScale = 		null;
			info14.numPrecRadix =               null;
			rows.add(info14);
		}
		
		BaseTypeInfo info14 = new BaseTypeInfo();
		info14.typeName = 			"NCLOB";
		info14.dataType = 			new Short((short)2005); // reported as CLOB
		info14.maxPrecision = 		new Integer(Integer.MAX_VALUE);
		info14.literalPrefix = 		"N'";
		info14.literalSuffix = 		"'";
		info14.createParams = 		null;
		info14.nullable = 			nullable;
		info14.caseSensitive = 		Boolean.TRUE;
		info14.searchable = 			predNone;
		info14.unsignedAttribute = 	null;
		info14.fixedPrecScale = 		Boolean.FALSE;
		info14.autoIncrement = 		null;
		info14.localTypeName = 		info14.typeName;
		info14.minimumScale = 		null;
		info14.maximumScale = 		null;
		info14.numPrecRadix =               null;
		rows.add(info14);
			 
		return rows;
	}
	
	//////////////////////////////////////////////////////////////
	//	Implemented Public Methods :
	//////////////////////////////////////////////////////////////

	/**
	 * Returns the list of table type names that are supported.
	 *
	 * @return A <code>BaseTableTypes</code> representing the types
	 *	   of tables supported by the driver.
	 */
	protected BaseTableTypes getTableTypes()
	{
		// The four names match the values that the tables case (source 1) tests for in its type
		// filter, which also accepts SYSTEM as another spelling of SYSTEM TABLE.
		BaseTableTypes tableTypes = new BaseTableTypes();
		tableTypes.add("SYNONYM");
		tableTypes.add("SYSTEM TABLE");
		tableTypes.add("TABLE");
		tableTypes.add("VIEW");
		return tableTypes;
	}

	/**
	 * Returns the data base user name
	 *
	 * @return A <code>String</code> containing the data base user name
	 * @exception SQLException if the user name cannot be obtained
	 */
	protected String getUserName() throws SQLException
	{
		// Delegates to the connection's getUser, which the best-row-identifier case also calls,
		// through oic, for its default schema.
		return ((OracleImplConnection)super.getImplConnection()).getUser();
	}

};
