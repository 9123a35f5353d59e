/*
 * Supplies the server-specific answers behind JDBC DatabaseMetaData: fixed capability flags and
 * limits, values read from the server, type descriptions, and the SQL text for catalog queries.
 * The constructor runs the system procedure sp_server_info over the connection's TDS channel and
 * copies selected attributes into inherited fields. setup then assigns the remaining flags, some
 * of them chosen by the server version. getResultSetSQL turns a metadata method id and its filter
 * restrictions into a procedure call or select, quoting each argument through
 * valueOfDatabaseMetaDataParam and prefixing the catalog through formatCatalogQualifier, then
 * removes the restrictions it used. getTypeInfo builds the type list on every call, and several
 * methods send their own small requests through SybaseTDSExecuteRequest using the connection's
 * comm, reader and writer.
 */
package macromedia.jdbc.sybase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.sybase.tds.SybaseTDSExecuteRequest;
import macromedia.util.UtilDebug;

/**
 * Capability answers are held in inherited fields assigned in processServerInfo and setup, while
 * catalog queries, type info, the user name and the alternate product info need a server round
 * trip.
 */
public class SybaseImplDatabaseMetaData extends BaseImplDatabaseMetaData
{
	private static String footprint =
		"$Revision:   3.44.1.5  $";

	// Attribute ids of the rows returned by sp_server_info
	public static final int DBMS_NAME = 1;
	/**
	 * Each id is compared with the first column of an sp_server_info row in processServerInfo. The
	 * switch there acts on DBMS_NAME, DBMS_VER, OWNER_TERM, MULTI_RESULT_SETS, ACCESSIBLE_TABLES,
	 * QUALIFIER_TERM, ACCESSIBLE_SPROC, MAX_INDEX_COLS, DROP_COLUMN and DDL_IN_TRANSACTION; rows
	 * carrying any other id are read and skipped.
	 */
	public static final int DBMS_VER = 2;
	public static final int DB_NAME = 6;
	public static final int OWNER_TERM = 10;
	public static final int TABLE_TERM = 11;
	public static final int MAX_OWNER_NAME_LENGTH = 12;
	public static final int TABLE_LENGTH = 13;
	public static final int MAX_QUAL_LENGTH = 14;
	public static final int COLUMN_LENGTH = 15;
	public static final int IDENTIFIER_CASE = 16;
	public static final int TX_ISOLATION = 17;
	public static final int COLLATION_SEQ = 18;
	public static final int SAVEPOINT_SUPPORT = 19;
	public static final int MULTI_RESULT_SETS = 20;
	public static final int ACCESSIBLE_TABLES = 22;
	public static final int USERID_LENGTH = 100;
	public static final int QUALIFIER_TERM = 101;
	public static final int NAMED_TRANSACTIONS = 102;
	public static final int SPROC_AS_LANGUAGE = 103;
	public static final int REMOTE_SPROC = 103;
	public static final int ACCESSIBLE_SPROC = 104;
	public static final int MAX_INDEX_COLS = 105;
	public static final int RENAME_TABLE = 106;
	public static final int RENAME_COLUMN = 107;
	public static final int DROP_COLUMN = 108;
	public static final int INCREASE_COLUMN_LENGTH = 109;	
	public static final int DDL_IN_TRANSACTION = 110;
	public static final int DESCENDING_INDEXES = 111;
	public static final int SP_RENAME = 112;

	public static final int SYS_SPROC_VERSION = 500;

	/**
	 * Used in many "set" methods.
	 */
	static final Integer IntegerZero = new Integer(0);

	/**
	 * Static, so one value is shared by every instance in the JVM; setup sets it back to null, and
	 * getTypeInfo builds its list in a local variable.
	 */
	static BaseTypeInfos typeInfos;

	/**
	 * Built once, under a lock on the class, the first time getTypeInfo runs for a connection that
	 * supports date and time types; the same objects are then added to every later list, so
	 * changing a field on one changes it for all connections.
	 */
	static BaseTypeInfo dateTypeInfo = null;
	static BaseTypeInfo timeTypeInfo = null;

	/**
	 * The server attributes are read here, before setup runs, so the values processServerInfo
	 * stores are already in place when setup assigns its own fields, none of which are the ones
	 * filled from sp_server_info. A failed request surfaces as the SQLException of construction.
	 */
	public SybaseImplDatabaseMetaData(SybaseImplConnection implConnection)
		throws SQLException
	{
		processServerInfo(implConnection);
	}

	/**
	 * Calls the base setup first and then overwrites the inherited capability fields with fixed
	 * values. The connection passed in has to be a SybaseConnection, because the repeatable read
	 * and version checks cast it.
	 */
	public void setup(BaseConnection conn) throws SQLException
	{
		super.setup(conn);
		sqlStateType = new Integer(DatabaseMetaData.sqlStateXOpen);
		isReadOnly = Boolean.FALSE;
		nullsAreSortedHigh = Boolean.FALSE;
		// Of the four null-ordering flags only nullsAreSortedLow is TRUE, so the JDBC
		// nullsAreSorted queries agree with one another.
		nullsAreSortedLow = Boolean.TRUE;
		nullsAreSortedAtStart = Boolean.FALSE;
		nullsAreSortedAtEnd = Boolean.FALSE;
		nullPlusNonNullIsNull = Boolean.TRUE;
		storesUpperCaseIdentifiers = Boolean.FALSE;
		storesLowerCaseIdentifiers = Boolean.FALSE;
		storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
		storesLowerCaseQuotedIdentifiers = Boolean.FALSE;

		// Each list is one comma-separated string without spaces, the form the JDBC getSQLKeywords
		// and get...Functions methods return.
		SQLKeywords =
			new String(
				"arith_overflow,break,browse,bulk,char_convert,checkpoint,clustered,commit,compute,confirm,controlrow,data_pgs,database,dbcc,disk,dummy,dump,endtran,errlvl,errorexit,exit,fillfactor,holdlock,identity_insert,if,kill,lineno,load,mirror,mirrorexit,noholdlock,nonclustered,numeric_truncation,offsets,once,over,perm,permanent,plan,print,proc,processexit,raiserror,read,readtext,reconfigure,replace,reserved_pgs,return,role,rowcnt,rowcount,rule,save,setuser,shared,shutdown,some,statistics,stripe,syb_identity,syb_restree,syb_terminate,temp,textsize,tran,trigger,truncate,tsequal,used_pgs,user_option,waitfor,while,writetext");
		numericFunctions =
			new String(
				"abs,acos,asin,atan,atan2,ceiling,cos,cot,degrees,exp,floor,log,log10,mod,pi,power,radians,rand,round,sign,sin,sqrt,tan");
		stringFunctions =
			new String(
				"ascii,char,concat,difference,insert,left,length,lcase,locate,ltrim,repeat,right,rtrim,soundex,space,substring,ucase");
		systemFunctions = new String("database,ifnull,user");
		timeDateFunctions =
			new String(
				"curdate,curtime,dayname,dayofmonth,dayofweek,dayofyear,hour,minute,month,monthname,now,quarter,timestampadd,timestampdiff,second,week,year");
		// The flags from here on are fixed for every server version; only the name length limits
		// and repeatable read below depend on the version.
		supportsAlterTableWithAddColumn = Boolean.TRUE;
		supportsColumnAliasing = Boolean.TRUE;
		supportsTableCorrelationNames = Boolean.TRUE;
		supportsDifferentTableCorrelationNames = Boolean.FALSE;
		supportsExpressionsInOrderBy = Boolean.TRUE;
		supportsOrderByUnrelated = Boolean.FALSE;
		supportsGroupBy = Boolean.TRUE;
		supportsGroupByUnrelated = Boolean.TRUE;
		supportsGroupByBeyondSelect = Boolean.TRUE;
		supportsLikeEscapeClause = Boolean.FALSE;
		supportsMultipleOpenResults = Boolean.TRUE;
		supportsNonNullableColumns = Boolean.TRUE;
		supportsMinimumSQLGrammar = Boolean.TRUE;
		supportsCoreSQLGrammar = Boolean.TRUE;
		supportsExtendedSQLGrammar = Boolean.FALSE;
		supportsANSI92EntryLevelSQL = Boolean.TRUE;
		supportsANSI92IntermediateSQL = Boolean.FALSE;
		supportsANSI92FullSQL = Boolean.FALSE;
		supportsOuterJoins = Boolean.TRUE;
		supportsFullOuterJoins = Boolean.FALSE;
		supportsLimitedOuterJoins = Boolean.TRUE;
		supportsSavepoints = Boolean.TRUE;
		locatorsUpdateCopy = Boolean.TRUE;
		supportsSchemasInDataManipulation = Boolean.TRUE;
		supportsSchemasInProcedureCalls = Boolean.TRUE;
		supportsSchemasInTableDefinitions = Boolean.TRUE;
		supportsSchemasInIndexDefinitions = Boolean.TRUE;
		supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
		isCatalogAtStart = Boolean.TRUE;
		supportsCatalogsInDataManipulation = Boolean.TRUE;
		supportsCatalogsInProcedureCalls = Boolean.TRUE;
		supportsCatalogsInTableDefinitions = Boolean.TRUE;
		supportsCatalogsInIndexDefinitions = Boolean.TRUE;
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
		supportsOpenCursorsAcrossCommit = Boolean.FALSE;
		supportsOpenCursorsAcrossRollback = Boolean.FALSE;
		supportsGetGeneratedKeys = Boolean.TRUE;
		supportsNamedParameters = Boolean.FALSE;
		// Under JDBC, zero for these limits means no limit or an unknown limit; the same
		// IntegerZero object is shared by each such field.
		maxConnections = IntegerZero;
		maxStatements = IntegerZero;
		// Cursors are reported as held over commit, matching the TRUE cursor flags assigned
		// further down.
		resultSetHoldability = new Integer(ResultSet.HOLD_CURSORS_OVER_COMMIT);
		// GROUP BY and ORDER BY are limited to 16 columns each, and tables to 250 columns.
		maxColumnsInGroupBy = new Integer(16);
		maxColumnsInOrderBy = new Integer(16);
		maxColumnsInSelect = IntegerZero;
		maxColumnsInTable = new Integer(250);
		maxTablesInSelect = new Integer(256);
		maxRowSize = IntegerZero;
		// Binary and character literals are capped at 255 each.
		maxBinaryLiteralLength = new Integer(255);
		maxCharLiteralLength = new Integer(255);
		maxCursorNameLength = new Integer(30);
		maxStatementLength = IntegerZero;
		maxIndexLength = new Integer(255);
		maxSchemaNameLength = new Integer(30);
		maxCatalogNameLength = new Integer(30);
		maxUserNameLength = new Integer(30);
        // Name length limits depend on the server version read from the implementation connection:
        // 15.0 or later gets 255 for table, column and procedure names, anything lower gets 30. A
        // 12.5 server, for example, falls into the 30 branch.
        if (((SybaseImplConnection)getImplConnection()).connection.getServerVersion() >= 15.0F)
        {
			maxTableNameLength = new Integer(255);
			maxColumnNameLength = new Integer(255);
			maxProcedureNameLength = new Integer(255);
        }   
		else
		{
			maxProcedureNameLength = new Integer(30);
			maxTableNameLength = new Integer(30);
			maxColumnNameLength = new Integer(30);
		}
		// Identifiers are quoted with a double quote, and catalog and table are joined with a
		// single dot in the reported separator.
		identifierQuoteString = "\"";
		procedureTerm = "stored procedure";
		catalogSeparator = ".";
		// The backslash is the escape reported for search patterns; valueOfDatabaseMetaDataParam
		// treats a backslash the same way when it brackets pattern arguments.
		searchStringEscape = "\\";
		// These three symbols are the extra characters allowed in unquoted names;
		// isPlainCatalogName accepts exactly the same three.
		extraNameCharacters = "$#@";

		supportsTransactions = Boolean.TRUE;
		supportsMultipleTransactions = Boolean.TRUE;
		// Identifiers are reported as stored and compared in mixed case, both quoted and unquoted,
		// while the upper and lower case flags set earlier stay FALSE.
		storesMixedCaseIdentifiers = Boolean.TRUE;
        supportsMixedCaseIdentifiers = Boolean.TRUE;
        storesMixedCaseQuotedIdentifiers = Boolean.TRUE;
        supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
		// Neither scroll-insensitive nor scroll-sensitive result sets are offered, so every
		// visibility and detection flag for all three cursor types is FALSE.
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
		
		// Batch updates are reported as unsupported, and no local files are used.
		supportsBatchUpdates = Boolean.FALSE;
		usesLocalFiles = Boolean.FALSE;
		usesLocalFilePerTable = Boolean.FALSE;
		supportsIntegrityEnhancementFacility = Boolean.TRUE;
		// These TRUE values are the ones that remain, since they come after the FALSE assignments
		// to the same two cursor fields earlier in this method.
		supportsOpenCursorsAcrossCommit = Boolean.TRUE;
		supportsOpenCursorsAcrossRollback = Boolean.TRUE;
		supportsOpenStatementsAcrossCommit = Boolean.TRUE;
		supportsOpenStatementsAcrossRollback = Boolean.TRUE;
		// DDL inside a transaction neither commits nor is ignored; whether it is allowed at all
		// comes from the DDL_IN_TRANSACTION row read in processServerInfo.
		dataDefinitionCausesTransactionCommit = Boolean.FALSE;
		dataDefinitionIgnoredInTransactions = Boolean.FALSE;
		doesMaxRowSizeIncludeBlobs = Boolean.FALSE;
		supportsConvert = Boolean.TRUE;
		supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
		supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;		
		supportsTransactionIsolationLevelSerializable = Boolean.TRUE;
		// Repeatable read is offered only above 11.5: a 12.5 server gets TRUE, while exactly 11.5
		// gets FALSE because the comparison is strict.
		if (((SybaseConnection)conn).getServerVersion() > 11.5)
			supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
		else
			supportsTransactionIsolationLevelRepeatableRead = Boolean.FALSE;

		// Get the server version
		String version = Float.toString(((SybaseConnection)conn).getServerVersion());
		// Splits the float's decimal text at the point: 12.5F prints as "12.5", giving major 12
		// and minor 5, and 15.0F gives major 15 and minor 0.
		int pos = version.indexOf(".");
		// new Integer parses leading zeros away, so a minor part printed as "03" becomes 3.
		databaseMajorVersion = new Integer(version.substring(0, pos));
		databaseMinorVersion = new Integer(version.substring(pos + 1));

		// Resets the shared static list for every instance, since the field is static.
		typeInfos = null;

		// The three client info length limits share one Integer of 30.
		maxClientAppName = new Integer(30);
		maxClientHostName = maxClientAppName;
		maxClientUser = maxClientAppName;

		// Read committed is the reported default isolation, and it is among the levels marked as
		// supported above.
		defaultTransactionIsolation = new Integer(Connection.TRANSACTION_READ_COMMITTED);
	}

	/**
	 * Sends sp_server_info and copies the chosen attribute rows into inherited fields. It reads
	 * rows until getRow returns false and then calls discardReplyBytes, so the whole reply is
	 * consumed before the next request on the connection.
	 */
	void processServerInfo(SybaseImplConnection connection)
		throws SQLException
	{
		// The request is built per call and bound to the connection's comm, reader and writer; the
		// procedure name itself is the statement text.
		SybaseTDSExecuteRequest serverInfo = 
			new SybaseTDSExecuteRequest(connection.comm, connection.reader, connection.writer, "sp_server_info");

		// Get a response from the Sybase server for the string "sp_server_info".
		serverInfo.submitRequest();

		serverInfo.setProcessMode(1);

		// The reply has to be processed before getRow can deliver the attribute rows.
		serverInfo.processReply(null);
		
		// Read one attribute row at a time.
		while (serverInfo.getRow(null))
		{
			// Column 1 holds the attribute id as an Integer, and column 3 the value as a String;
			// the name in column 2 is read but the switch relies on the id alone.
			Integer attributeID = (Integer)serverInfo.getColumnData(1, 4);
			String attributeName = (String)serverInfo.getColumnData(2, 10);
			String attributeVal = (String)serverInfo.getColumnData(3, 10);

			// Based on attribute ID, assign correct values.
			switch (attributeID.intValue())
			{
				// When the connection uses alternate product info, name and version are left for
				// initializeNonResultSetMetaData to fill from @@version.
				case DBMS_NAME :
					// don't override user-specified server info if set
					if (connection.useAlternateProductInfo == false)
						databaseProductName = attributeVal;
					break;
				case DBMS_VER :
					// don't override user-specified server info if set
					if (connection.useAlternateProductInfo == false)
						databaseProductVersion = attributeVal;
					break;
				// Owner and qualifier terms are stored as the server spells them, for the JDBC
				// schema and catalog term queries.
				case OWNER_TERM :
					schemaTerm = attributeVal;
					break;
				case MULTI_RESULT_SETS :
					// A yes/no attribute counts as TRUE only for exactly "Y"; compareTo is case
					// sensitive, so "y", "N" or any other text gives FALSE.
					if (attributeVal.compareTo("Y") == 0)
						supportsMultipleResultSets = Boolean.TRUE;
					else
						supportsMultipleResultSets = Boolean.FALSE;
					break;
				case ACCESSIBLE_TABLES :
					if (attributeVal.compareTo("Y") == 0)
						allTablesAreSelectable = Boolean.TRUE;
					else
						allTablesAreSelectable = Boolean.FALSE;
					break;
				case QUALIFIER_TERM :
					catalogTerm = attributeVal;
					break;
				case ACCESSIBLE_SPROC :
					if (attributeVal.compareTo("Y") == 0)
						allProceduresAreCallable = Boolean.TRUE;
					else
						allProceduresAreCallable = Boolean.FALSE;
					break;
				case MAX_INDEX_COLS :
					// The value text is parsed as a decimal integer; text that is not a number
					// throws NumberFormatException out of the constructor.
					maxColumnsInIndex = new Integer(attributeVal);
					break;
				case DROP_COLUMN :
					if (attributeVal.compareTo("Y") == 0)
						supportsAlterTableWithDropColumn = Boolean.TRUE;
					else
						supportsAlterTableWithDropColumn = Boolean.FALSE;
					break;
				// The two transaction flags are always set as opposites: "Y" means DDL and DML can
				// share a transaction, anything else means DML only.
				case DDL_IN_TRANSACTION :
					if (attributeVal.compareTo("Y") == 0)
					{
						supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
						supportsDataManipulationTransactionsOnly = Boolean.FALSE;
					}
					else
					{
						supportsDataDefinitionAndDataManipulationTransactions = Boolean.FALSE;
						supportsDataManipulationTransactionsOnly = Boolean.TRUE;
					}
					break;
			}
		}

		// Drops what is left of the reply after the last row.
		serverInfo.discardReplyBytes();
	}

        /**
         * Loads values that are not result sets but may need a server query. Ids 101 and 158
         * return at once; ids 8 and 9 query only with alternate product info; any other id falls
         * through and does nothing.
         */
        public void initializeNonResultSetMetaData(int methodType)
            throws SQLException
        {
            switch (methodType)
            {
            case 101 :
            case 158 :
            {
                return; // no result from the server for these metadata types.
            }
            // database product name and version
            case 8 :
            case 9 :
            {
                  // Without alternate product info nothing is sent, because processServerInfo
                  // already stored the sp_server_info name and version.
                  SybaseImplConnection implConn =(SybaseImplConnection)getImplConnection();
                  // with alternate product info, name and version are taken from @@version
                  if (implConn.useAlternateProductInfo)
                  {

                      // Same request sequence as processServerInfo, but with a select of the
                      // global @@version instead of a procedure.
                      SybaseTDSExecuteRequest serverInfo = new SybaseTDSExecuteRequest(implConn.comm, implConn.reader, implConn.writer,
                              "select @@version");

                        serverInfo.submitRequest();
                        serverInfo.setProcessMode(1);
                        serverInfo.processReply(null);
                        // Only the first row is read; the result of getRow is not checked.
                        serverInfo.getRow(null);

                        // The version keeps the whole @@version text, and the name is cut from the
                        // same column, so text of the form A/B/C gives name A.
                        databaseProductVersion = (String)serverInfo.getColumnData(1, 10);

                        String tempVer = (String)serverInfo.getColumnData(1, 10);

                        // the product name is the text before the first '/'
                        databaseProductName = tempVer.substring(0, tempVer.indexOf('/'));

                        // Clears the rest of the reply so the connection is ready for the next
                        // request.
                        serverInfo.discardReplyBytes();
                  }
            	break;
            }

            }

        }

        /**
         * Answers from a fixed table rather than the server. Examples: INTEGER to VARCHAR passes
         * the second test; VARCHAR to DATE reaches the CHAR/VARCHAR case and is true; DATE to
         * INTEGER reaches the date case, where INTEGER hits default and gives false; INTEGER to
         * DATE matches no case and ends at the final false.
         */
        public boolean supportsConvert(int fromType, int toType)
            throws SQLException
        {
            // Every type converts to itself; types other than date/time and long
            // types convert freely among each other.
            if (fromType == toType)
                return true;
            // Reached only when the types differ; the test passes when neither side is DATE, TIME,
            // TIMESTAMP, LONGVARCHAR or LONGVARBINARY, so SMALLINT to DOUBLE is true here.
            if (fromType != Types.DATE
                    && fromType != Types.TIME
                    && fromType != Types.TIMESTAMP
                    && fromType != Types.LONGVARCHAR
                    && fromType != Types.LONGVARBINARY
                    && toType != Types.DATE
                    && toType != Types.TIME
                    && toType != Types.TIMESTAMP
                    && toType != Types.LONGVARCHAR
                    && toType != Types.LONGVARBINARY)
                return true;
            // From here at least one side is one of those five types, and only the source types
            // listed below can still give true.
            switch (fromType)
            {
                // Long binary converts only to the shorter binary types.
                case Types.LONGVARBINARY :
                    {
                        switch (toType)
                        {
                            case Types.VARBINARY :
                            case Types.BINARY :
                                return true;
                            default :
                                return false;
                        }
                    }
                // Short binaries convert to the long binary type and to the three date/time types,
                // but not to CHAR or VARCHAR.
                case Types.VARBINARY :
                case Types.BINARY :
                    {
                        switch (toType)
                        {
                            case Types.LONGVARBINARY :
                            case Types.DATE :
                            case Types.TIME :
                            case Types.TIMESTAMP :
                                return true;
                            default :
                                return false;
                        }
                    }
                // Long character data converts only to CHAR and VARCHAR.
                case Types.LONGVARCHAR :
                    {
                        switch (toType)
                        {
                            case Types.CHAR :
                            case Types.VARCHAR :
                                return true;
                            default :
                                return false;
                        }
                    }
                // Character sources convert to every target, including the date/time and long
                // types excluded above.
                case Types.CHAR :
                case Types.VARCHAR :
                    return true;
                // Date and time values convert to binary and character types only, so DATE to
                // TIMESTAMP is false.
                case Types.DATE :
                case Types.TIME :
                case Types.TIMESTAMP :
                    {
                        switch (toType)
                        {
                            case Types.VARBINARY :
                            case Types.BINARY :
                            case Types.CHAR :
                            case Types.VARCHAR :
                                return true;
                            default :
                                return false;
                        }
                    }
            }
            // Any other source paired with one of the five types ends here, so INTEGER to
            // TIMESTAMP is false.
            return false;
        }

    /**
     * Builds, without executing it, the SQL text for a result-set metadata method chosen by
     * methodID, taking arguments from the restrictions in filters. Each procedure name is prefixed
     * by formatCatalogQualifier so a plain catalog name runs the procedure in that database, and
     * each string argument is quoted by valueOfDatabaseMetaDataParam. An id with no case returns
     * null.
     */
    protected String getResultSetSQL(
    	int methodID,
    	BaseResultSetFilterDescriptor filters,
    	BaseResultSetSortDescriptor sorts)
		throws SQLException
    {
        // Arguments are joined with a bare comma, so a call reads like sp_tables 'a','b','c',null.
        String valSeparator = ",";

        // Sent as the index-name argument of sp_statistics so every index is matched.
        String all = "%"; //all use %
        String getSpCall = null;
        String colIndxTypeVal = null; //Sybase specific
        // Used in place of a procedure call when a required name is empty, so the statement fails
        // on the server instead of querying with an empty name.
        String spNotFoundSQL = "This is a bogus statement designed to generate a server error.";
        String finalSQL = null;
        // set when the table types were left out of the query
        boolean isPart = false;

         // Restriction numbers differ per method: the version column and best row cases read 9, 10
         // and 11, the foreign key case 12 reads 5, 6 and 7, and most of the others read 1, 2 and
         // 3.
         switch (methodID)
         {
        // version columns
        case 18 :
        {
          String catalog = (String)filters.getRestriction(9);
          String schemaName = (String)filters.getRestriction(10);
          String tbName = (String)filters.getRestriction(11);

              String owner = schemaName;
              // The two procedures take their arguments in different orders: the alternate one
              // wants catalog, owner, table, the standard one table, owner, catalog plus a column
              // type. With catalog sales, owner dbo and table orders, the standard branch yields
              // sales..sp_special_columns 'orders','dbo','sales','V'.
              if(((SybaseImplConnection)getImplConnection()).useAlternateMetaData)
              {
                 	getSpCall = formatCatalogQualifier(catalog) + "sp_jdbc_getversioncolumns ";
                 finalSQL = getSpCall + valueOfDatabaseMetaDataParam(catalog, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(owner, false) + valSeparator
                    + valueOfDatabaseMetaDataParam(tbName, false);
              }
              else
              {
              	 	getSpCall = formatCatalogQualifier(catalog) + "sp_special_columns ";
              	 	// V here and R in the best-row case select which kind of special column
              	 	// sp_special_columns returns.
              	 	colIndxTypeVal = "V";
                 finalSQL = getSpCall + valueOfDatabaseMetaDataParam(tbName, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(owner, false) + valSeparator
                    + valueOfDatabaseMetaDataParam(catalog, false) + valSeparator
                    + valueOfDatabaseMetaDataParam(colIndxTypeVal, false) ;
              }
             break;
         }

        // best row identifier
        case 7 :
            {
                String catalog = (String)filters.getRestriction(9);
                String schemaName = (String)filters.getRestriction(10);
                String tbName = (String)filters.getRestriction(11);
                Integer scope = (Integer)filters.getRestriction(1); // not used
                Boolean nullable = (Boolean)filters.getRestriction(12); // not used

                // Check to make sure that the table name is not null.
     			if (tbName == null || tbName.length() == 0)
     			  {
     			      // A null or empty table makes the result the failing statement; break leaves
     			      // the switch, so the restrictions are still removed below.
     			      finalSQL = spNotFoundSQL;
     			      break;
     			  } 

                String owner = schemaName;
                // Same procedure as the standard version-column branch, with the same table,
                // owner, catalog order.
                getSpCall = formatCatalogQualifier(catalog) + "sp_special_columns ";
                colIndxTypeVal = "R";
                // Names are sent quoted but not escaped, so spaces or brackets in them are not
                // wrapped.
                finalSQL = getSpCall + valueOfDatabaseMetaDataParam(tbName, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(owner, false) + valSeparator
                    + valueOfDatabaseMetaDataParam(catalog, false) + valSeparator
                    + valueOfDatabaseMetaDataParam(colIndxTypeVal, false);
                break;
            }
        // index info
        case 13 :
            {
                // uniqueOnly is unboxed below, so this case needs restriction 4 to be present.
                String catalog = (String)filters.getRestriction(1);
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);
                Boolean uniqueOnly = (Boolean)filters.getRestriction(4);
                Boolean appr = (Boolean)filters.getRestriction(5);

                // Check to make sure that the table name is not null.
     			if (tbName == null || tbName.length() == 0)
     			  {
     			      finalSQL = spNotFoundSQL;
     			      break;
     			  } 
                // Get information about all the parameters.
                String unique = uniqueOnly.booleanValue() ? "Y" : "N";
                // sp_statistics gets table, owner, catalog, '%' for every index name, and Y or N
                // for unique-only.
                getSpCall = formatCatalogQualifier(catalog) + "sp_statistics ";
                finalSQL = getSpCall + valueOfDatabaseMetaDataParam(tbName, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(schemaName, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(catalog, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(all, false) + valSeparator
                    + valueOfDatabaseMetaDataParam(unique, false);
                // The call is placed between a statement that turns ANSINULL off and one that
                // turns it back on, all in one batch.
                finalSQL = "set ANSINULL off execute " + finalSQL + "set ANSINULL on";
                break;
            }

        // primary keys
        case 14 :
            {
                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                // Both branches pass the same three names, but in opposite orders.
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);

   			// Only the alternate path blanks a pattern-like schema: one containing % or _, or
   			// ending in a space, becomes empty and is sent as two quotes, so "db%" and "dbo " are
   			// both dropped, while sp_pkeys receives the schema unchanged.
   			if(((SybaseImplConnection)getImplConnection()).useAlternateMetaData)
  			{
  				// A schema pattern is not accepted here; use the default owner instead.
            		if ((schemaName != null) &&
 			  ((schemaName.indexOf("%") != -1)
 			   || (schemaName.indexOf("_") != -1)
 			   || (schemaName.endsWith(" "))))
            		{
              			schemaName = "";
            		}

  				// sp_jdbc_primarykey takes catalog, schema, table.
  				getSpCall = formatCatalogQualifier(catalog) + "sp_jdbc_primarykey ";
  				finalSQL = getSpCall + valueOfDatabaseMetaDataParam(catalog, false)
  					+ valSeparator
  					+ valueOfDatabaseMetaDataParam(schemaName, false)
 					+ valSeparator
  					+ valueOfDatabaseMetaDataParam(tbName, false)
 			;
  			}
  			else
  			{
   				// sp_pkeys takes table, owner, catalog.
   				getSpCall = formatCatalogQualifier(catalog) + "sp_pkeys ";

  				finalSQL = getSpCall
 				+ valueOfDatabaseMetaDataParam(tbName, false) + valSeparator
  					+ valueOfDatabaseMetaDataParam(schemaName, false) + valSeparator
  					+ valueOfDatabaseMetaDataParam(catalog, false) ;
  			}	
                break;
            }

        // cross reference between a primary key table and a foreign key table
        case 10 :
            {
                // Restrictions 1 to 3 name the primary key table and 5 to 7 the foreign key table;
                // both sets go to either procedure in table, owner, catalog order.
                String catalog = (String)filters.getRestriction(1);
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);
                String fkCatalog = (String)filters.getRestriction(5);
                String fkSchemaName = (String)filters.getRestriction(6);
                String fkTbName = (String)filters.getRestriction(7);

          		// Both schemas are blanked by the same pattern test as in the primary key case,
          		// but only for the alternate procedure.
          		if(((SybaseImplConnection)getImplConnection()).useAlternateMetaData)
          		{
            		if ((schemaName != null) &&
 			  ((schemaName.indexOf("%") != -1)
 			   || (schemaName.indexOf("_") != -1)
 			   || (schemaName.endsWith(" "))))
            		{
              			schemaName = "";
            		}
            		if ((fkSchemaName != null) &&
 			  ((fkSchemaName.indexOf("%") != -1)
 			   || (fkSchemaName.indexOf("_") != -1)
 			   || (fkSchemaName.endsWith(" "))))
            		{
              			fkSchemaName = "";
            		}
            		getSpCall = formatCatalogQualifier(catalog) + "sp_jdbc_fkeys ";
          		}
          		else
          		{
            		getSpCall = formatCatalogQualifier(catalog) + "sp_fkeys ";
          		}
            		// Six arguments in all: primary key table, owner and catalog, then foreign key
            		// table, owner and catalog. The procedure is prefixed with the primary key
            		// catalog, not the foreign key one.
            		finalSQL = getSpCall
				+ valueOfDatabaseMetaDataParam(tbName, false)
				+ valSeparator
		 		+ valueOfDatabaseMetaDataParam(schemaName, false)
				+ valSeparator
				+ valueOfDatabaseMetaDataParam(catalog, false)
				+ valSeparator
				+ valueOfDatabaseMetaDataParam(fkTbName, false)
				+ valSeparator
				+ valueOfDatabaseMetaDataParam(fkSchemaName, false)
				+ valSeparator
				+ valueOfDatabaseMetaDataParam(fkCatalog, false)
				;
                break;
            }

        // foreign keys of the given table
        case 12 :
            {
                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(5);
                // Restrictions 5 to 7 describe the foreign key table, so the procedure's first
                // three arguments, the primary key side, are sent as the literal null and the
                // table fills the foreign key positions.
                String schemaName = (String)filters.getRestriction(6);
                String tbName = (String)filters.getRestriction(7);

          		if(((SybaseImplConnection)getImplConnection()).useAlternateMetaData)
          		{
            		if ((schemaName != null) &&
 			  ((schemaName.indexOf("%") != -1)
 			   || (schemaName.indexOf("_") != -1)
 			   || (schemaName.endsWith(" "))))
            		{
              			schemaName = "";
            		}
            		getSpCall = formatCatalogQualifier(catalog) + "sp_jdbc_fkeys null, null, null, ";
          		}
          		else
          		{
            		getSpCall = formatCatalogQualifier(catalog) + "sp_fkeys null, null, null, ";
          		}
				// The catalog prefix and the quoted catalog both come from the foreign key side
				// read above.
				finalSQL = getSpCall + valueOfDatabaseMetaDataParam(tbName, false)
					+ valSeparator
					+ valueOfDatabaseMetaDataParam(schemaName, false)
					+ valSeparator
					+ valueOfDatabaseMetaDataParam(catalog, false);                    
                break;
            }

        // foreign keys referencing the given table
        case 11 :
            {
                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                // Only the primary key table is passed; the foreign key arguments are left off the
                // call.
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);

          		if(((SybaseImplConnection)getImplConnection()).useAlternateMetaData)
          		{
            		if ((schemaName != null) &&
 			  ((schemaName.indexOf("%") != -1)
 			   || (schemaName.indexOf("_") != -1)
 			   || (schemaName.endsWith(" "))))
            		{
              			schemaName = "";
            		}
            		getSpCall = formatCatalogQualifier(catalog) + "sp_jdbc_fkeys ";
          		}
          		else
          		{
            		getSpCall = formatCatalogQualifier(catalog) + "sp_fkeys ";
          		}
            		finalSQL = getSpCall
				+ valueOfDatabaseMetaDataParam(tbName, false)
				+ valSeparator
		 		+ valueOfDatabaseMetaDataParam(schemaName, false)
				+ valSeparator
				+ valueOfDatabaseMetaDataParam(catalog, false)
				;
                break;
            }
        // column privileges for the given table
        case 9 :
            {
                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                // The table is checked for null or empty before the call is built, as in the best
                // row case.
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);
                String colName = (String)filters.getRestriction(4);

                // Check to make sure that the table name is not null.
     			if (tbName == null || tbName.length() == 0)
     			  {
     			      finalSQL = spNotFoundSQL;
     			      break;
     			  } 
                getSpCall = formatCatalogQualifier(catalog) + "sp_column_privileges ";
                // Only the column name is escaped, because it may be a pattern; table, owner and
                // catalog are sent quoted as given.
                finalSQL = getSpCall + valueOfDatabaseMetaDataParam(tbName, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(schemaName, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(catalog, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(colName, true);
                break;
            }
        // tables and their privileges
        case 16 :
            {
                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);
                getSpCall = formatCatalogQualifier(catalog) + "sp_table_privileges ";

                // Table and schema are pattern arguments and go through escaping, which brackets
                // spaces and backslash-escaped characters while % and _ stay as wildcards.
                finalSQL = getSpCall + valueOfDatabaseMetaDataParam(tbName, true)
                    + valSeparator + valueOfDatabaseMetaDataParam(schemaName, true)
                    + valSeparator + valueOfDatabaseMetaDataParam(catalog, false);

                break;
            }
        // user defined types
        case 17 :
            {

                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);
                int[] typess = (int[])filters.getRestriction(4);

                  // Lists systypes rows whose usertype is above 100, with db_name(), suser_name()
                  // and a trailing null as fixed columns around name, domain and type.
                  finalSQL="select db_name(), suser_name(), name, domain, type, null from systypes where usertype>100";

                break;
            }
        // schemas
        case 15 :
            {
                // A fixed call: sp_tables with an empty table name, '%' as owner, an empty
                // qualifier and no type list.
                finalSQL = "sp_tables '', '%', '', null";
                break;
            }
        // tables
        case 1 :
            {

                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                String schemaName = (String)filters.getRestriction(2);
                String tbName = (String)filters.getRestriction(3);
                String[] tbTypes = (String[])filters.getRestriction(4);

                // An empty catalog or table name is rejected by the server.
      			if (((catalog != null) && (catalog.length() == 0))
      				|| ((tbName != null) && (tbName.length() == 0)))
            	{
          		// An empty catalog or table, as opposed to null, yields the failing statement;
          		// null is sent as the SQL keyword null.
          		finalSQL = spNotFoundSQL;
          		break;
        		}

                // Both procedures take table, owner, catalog and a type list in the same order.
                if (((SybaseImplConnection)getImplConnection()).useAlternateMetaData)
                {
                    finalSQL = formatCatalogQualifier(catalog) + "sp_jdbc_tables ";
                }
            	else
                {
                	finalSQL = formatCatalogQualifier(catalog) + "sp_tables ";
                }
                finalSQL += valueOfDatabaseMetaDataParam(tbName, true) + valSeparator
                	+ valueOfDatabaseMetaDataParam(schemaName, true)
                	+ valSeparator
                	+ valueOfDatabaseMetaDataParam(catalog, false)
                	+ valSeparator;

                // A null type array sends null, so no type restriction is passed to the procedure.
                if (tbTypes == null)
                {
                	finalSQL += "null";
                }
                else
                {
                    // Build the quoted, comma separated list of table types.
                    String subStrFinalSQL = "";
                    for (int i = 0; i < tbTypes.length; i++)
                    {
                        // Types are quoted without escaping; the list {SYSTEM TABLE, TABLE, VIEW}
                        // builds 'SYSTEM TABLE','TABLE','VIEW', which is 29 characters.
                        subStrFinalSQL += valueOfDatabaseMetaDataParam(tbTypes[i], false);
                        if (i != (tbTypes.length - 1))
                            subStrFinalSQL += valSeparator;
                    }
                    // A long type list is not passed; the types restriction is kept instead.
                    if (subStrFinalSQL.length() > 28)
                    {
                        // Over 28 characters, as in that 29-character example, null is sent and
                        // isPart is set so restriction 4 stays on the filters; {TABLE, VIEW}
                        // builds 14 characters and is sent inside double quotes.
                        finalSQL += "null";
                        isPart = true;
                    }
                    else
                    {
                        finalSQL += "\"" + subStrFinalSQL + "\"";
                    }
				}
                break;
            }

        // columns
        case 2 :
            {
                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                // Restriction 2 is the owner, passed in the schema position of the call.
                String dbOwner = (String)filters.getRestriction(2);                
                String tbName = (String)filters.getRestriction(3);                
                String colName = (String)filters.getRestriction(4);
                if (((SybaseImplConnection)getImplConnection()).useAlternateMetaData)
                {
                    getSpCall = formatCatalogQualifier(catalog) + "sp_jdbc_columns ";
                }
                else
                {
                    getSpCall = formatCatalogQualifier(catalog) + "sp_columns ";
                }

                // Table, owner and column are escaped while the catalog is not, so a table named
                // "my table" is sent as 'my[ ]table'.
                finalSQL = getSpCall + valueOfDatabaseMetaDataParam(tbName, true)
                    + valSeparator + valueOfDatabaseMetaDataParam(dbOwner, true)
                    + valSeparator + valueOfDatabaseMetaDataParam(catalog, false)
                    + valSeparator + valueOfDatabaseMetaDataParam(colName, true);

                break;
            }
            
        // procedures
        case 5 :
            {
                // Get information about all the parameters.
                String catalog = (String)filters.getRestriction(1);
                String schemaName = (String)filters.getRestriction(2);
                String procedureName = (String)filters.getRestriction(3);

                getSpCall = formatCatalogQualifier(catalog) + "sp_stored_procedures ";

                // Procedure name and schema are escaped as patterns; the catalog is quoted as
                // given.
                finalSQL = getSpCall + valueOfDatabaseMetaDataParam(procedureName, true)
                    + valSeparator + valueOfDatabaseMetaDataParam(schemaName, true)
                    + valSeparator + valueOfDatabaseMetaDataParam(catalog, false);

                break;
            }
          
        // procedure columns
        case 6 :
            {
                String catalog = (String)filters.getRestriction(1);
                String schemaName = (String)filters.getRestriction(2);
                String procedureName = (String)filters.getRestriction(3);
                String colName = (String)filters.getRestriction(4);
                // The procedure text is kept on the connection object, so it is shared by every
                // call on that connection and replaced by the next procedure columns call.
                SybaseImplConnection implConn =(SybaseImplConnection)getImplConnection();                

                // Create the buffer for the procedure text on first use, otherwise clear it.
                if (implConn.procedureCreationStatement == null)
                    implConn.procedureCreationStatement = new StringBuffer(255);
                else
                    implConn.procedureCreationStatement.setLength(0);

                // A null procedure name skips the text lookup and leaves the buffer empty.
                if (procedureName != null)
                {
                    try
                    {
                        // Only procedures owned by the current user match (uid equal to
                        // user_id()), and the name in the where clause has each single quote
                        // doubled.
                        String sysComments = "select a.text from syscomments a, sysobjects b where b.id = a.id and b.uid=user_id() and b.name='";
                        String name = procedureName;
                        String getText;
                        // A ";n" suffix selects the procedure number.
                        int semiColon = procedureName.indexOf(";");

                        // "proc;2" reads number 2 for name proc, "proc;" drops the semicolon and
                        // uses number 1, and "proc" uses number 1. A suffix that is not a number
                        // throws NumberFormatException before anything is sent, and the catch
                        // below leaves the buffer empty.
                        if (semiColon != -1 && semiColon != procedureName.length() - 1)
                        {
                            String num = procedureName.substring(semiColon + 1);
                            name = procedureName.substring(0, semiColon);
                            // The number is trimmed before parsing, so "proc; 2" also gives number
                            // 2.
                            getText = sysComments + name.replace("'", "''") + "' and a.number=" + Integer.parseInt(num.trim());
                        }
                        else
                        {
                            if (semiColon == (procedureName.length() - 1))
                                name = procedureName.substring(0, semiColon);
                            getText = sysComments + name.replace("'", "''") + "' and a.number=1";
                        }

                        // This request is sent and read while the metadata call is being built, so
                        // the text is in the buffer before the returned SQL runs.
                        SybaseTDSExecuteRequest serverInfo = 
                        	new SybaseTDSExecuteRequest(implConn.comm, implConn.reader, implConn.writer, getText);

                        // get the client request and send it to go for execution
                        serverInfo.submitRequest();
                        serverInfo.processReply((short)1, null);

                        // Each row carries one piece of the text; pieces are appended in the order
                        // the server returns them, with nothing added between them.
                        while (serverInfo.getRow(null))
                        {
                            String statementPart = (String)serverInfo.getColumnData(1, 10);
                            implConn.procedureCreationStatement.append(statementPart);
                        }
                    }
                    catch (Exception x)
                    {
                        // The procedure text is optional; errors are ignored.
                    }
                }

                // The name sent to sp_sproc_columns is the original, including any ;n suffix, and
                // it goes through escaping.
                getSpCall = formatCatalogQualifier(catalog) + "sp_sproc_columns ";
                finalSQL = getSpCall + valueOfDatabaseMetaDataParam(procedureName, true) + valSeparator
                    + valueOfDatabaseMetaDataParam(schemaName, true) + valSeparator
                    + valueOfDatabaseMetaDataParam(catalog, false) + valSeparator
                    + valueOfDatabaseMetaDataParam(colName, true);
                break;
            }

        // catalogs
          case 8 :
        {
            // Lists every database name from the master database, with no filter applied.
            finalSQL = "select name from master.dbo.sysdatabases";
            break;
        }
    
            default :
                // Unknown ids leave finalSQL null; the restrictions are still cleared below.
                break;
        }
        // Remove the restrictions now that they are part of the query. When the table
        // types were left out, only the catalog, schema and table restrictions are removed.
        if (filters != null)
        {
            // Restriction 4 thus stays on the descriptor only for the tables case with a long type
            // list, holding the type array that was not sent.
            if (isPart)
            {
                filters.removeRestriction(1);
                filters.removeRestriction(2);
                filters.removeRestriction(3);
            }
            else{
				filters.removeAllRestrictions();
            }
        }

        // The failing statement, a procedure call, a select or null, depending on the case taken
        // above.
        return finalSQL;
    }
    
         /**
          * Builds a new BaseTypeInfos on every call, adding entries in a fixed order. bigint,
          * unsigned int, unitext, unsigned bigint and unsigned smallint appear only for servers at
          * 15.0 or later, unichar and univarchar only with unichar support, and date and time only
          * with date and time support. Lengths of the char, binary and var types follow the
          * connection's page size.
          */
         public BaseTypeInfos getTypeInfo()
          throws SQLException
        
    {
    	SybaseConnection conn = (( SybaseImplConnection) getImplConnection()).connection; 	

        // Boxed values reused across entries: 0 to 4 for nullability, searchability and scale, and
        // 10 for the int precision and the float and real radix.
        Short sInd0 = new Short((short)0);
        Short sInd1 = new Short((short)1);
        Short sInd2 = new Short((short)2);
        Short sInd3 = new Short((short)3);
        Short sInd4 = new Short((short)4);
        Integer ind10 = new Integer(10);
        // Entries are added in the order they should be listed.
        BaseTypeInfos tInfos = new BaseTypeInfos();

        BaseTypeInfo info = new BaseTypeInfo();
        info.typeName = "bit";
        info.dataType = new Short((short)	Types.BIT);
        info.maxPrecision = new Integer(1);
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = null;
        // bit is the one entry marked non-nullable (0); every other entry uses 1.
        info.nullable = sInd0;
        info.caseSensitive = Boolean.FALSE;
        // JDBC searchability codes: 1 allows only LIKE, 2 everything but LIKE, 3 everything. image
        // and text use 1, character and date types 3, and the rest 2.
        info.searchable = sInd2;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd0;
        info.maximumScale = sInd0;
        info.numPrecRadix = null;
        tInfos.add(info);

        info = new BaseTypeInfo();
        info.typeName = "tinyint";
        info.dataType = new Short((short)	Types.TINYINT);
        info.maxPrecision = new Integer(3);
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        // tinyint is marked unsigned, with 3 digits of precision.
        info.unsignedAttribute = Boolean.TRUE;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd0;
        info.maximumScale = sInd0;
        info.numPrecRadix = null;
        tInfos.add(info);

        // The entries in this block are added only for servers at version 15.0 or later.
        if (conn.getServerVersion() >= 15.0F)
        {
	        info = new BaseTypeInfo();
	        info.typeName = "bigint";
	        info.dataType = new Short((short)	Types.BIGINT);
	        info.maxPrecision = new Integer(19);
	        info.literalPrefix = null;
	        info.literalSuffix = null;
	        info.createParams = null;
	        info.nullable = sInd1;
	        info.caseSensitive = Boolean.FALSE;
	        info.searchable = sInd2;
	        info.unsignedAttribute = Boolean.FALSE;
	        info.fixedPrecScale = Boolean.FALSE;
	        info.autoIncrement = Boolean.FALSE;
	        info.localTypeName = info.typeName;
			info.minimumScale = sInd0;
			info.maximumScale = sInd0;
			info.numPrecRadix = null;
	        tInfos.add(info);
	  
	        info = new BaseTypeInfo();
	        info.typeName = "unsigned int";
	        // unsigned int is reported as BIGINT with 10 digits, since its largest value,
	        // 4294967295, does not fit a signed INTEGER.
	        info.dataType = new Short((short)	Types.BIGINT);
	        info.maxPrecision = new Integer(10);
	        info.literalPrefix = null;
	        info.literalSuffix = null;
	        info.createParams = null;
	        info.nullable = sInd1;
	        info.caseSensitive = Boolean.FALSE;
	        info.searchable = sInd2;
	        info.unsignedAttribute = Boolean.TRUE;
	        info.fixedPrecScale = Boolean.FALSE;
	        info.autoIncrement = Boolean.FALSE;
	        info.localTypeName = info.typeName;
			info.minimumScale = sInd0;
			info.maximumScale = sInd0;
			info.numPrecRadix = null;
	        tInfos.add(info);
        }
  
  
        info = new BaseTypeInfo();
        info.typeName = "image";
        info.dataType = new Short((short)	Types.LONGVARBINARY);
        // Largest int value, 2147483647, used as the length of the long types.
        info.maxPrecision = new Integer(0x7fffffff);
        // Binary literals are written as hexadecimal after a 0x prefix, with no suffix.
        info.literalPrefix = "0x";
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd1;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        // timestamp is listed as an 8-byte VARBINARY, not a date type; datetime below carries
        // TIMESTAMP.
        info.typeName = "timestamp";
        info.dataType = new Short((short)	Types.VARBINARY);
        info.maxPrecision = new Integer(8);
        info.literalPrefix = "0x";
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "varbinary";
        info.dataType = new Short((short)	Types.VARBINARY);
        // Maximum length follows the page size read from the connection, so it differs between
        // servers.
        info.maxPrecision = new Integer(conn.getPageSize());
        info.literalPrefix = "0x";
        info.literalSuffix = null;
        info.createParams = "max length";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info); 
  
        info = new BaseTypeInfo();
        info.typeName = "binary";
        info.dataType = new Short((short)	Types.BINARY);
        info.maxPrecision = new Integer(conn.getPageSize());
        info.literalPrefix = "0x";
        info.literalSuffix = null;
        // binary takes a length parameter, while varbinary above takes a max length.
        info.createParams = "length";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "text";
        info.dataType = new Short((short)	Types.LONGVARCHAR);
        info.maxPrecision = new Integer(0x7fffffff);
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = null;
        info.nullable = sInd1;
        // Character types are marked case sensitive; numeric, binary and date types are not.
        info.caseSensitive = Boolean.TRUE;
        info.searchable = sInd1;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        if (conn.getServerVersion() >= 15.0F)
        {
	        info = new BaseTypeInfo();
	        info.typeName = "unitext";
	        info.dataType = new Short((short)	Types.LONGVARCHAR);
	        info.maxPrecision = new Integer(0x7fffffff);
	        info.literalPrefix = "'";
	        info.literalSuffix = "'";
	        info.createParams = null;
	        info.nullable = sInd1;
	        info.caseSensitive = Boolean.TRUE;
	        info.searchable = sInd1;
	        info.unsignedAttribute = null;
	        info.fixedPrecScale = Boolean.FALSE;
	        info.autoIncrement = null;
	        info.localTypeName = info.typeName;
	        info.minimumScale = null;
	        info.maximumScale = null;
	        info.numPrecRadix = null;
	        tInfos.add(info);
        }
  
        info = new BaseTypeInfo();
        info.typeName = "char";
        info.dataType = new Short((short)	Types.CHAR);
        info.maxPrecision = new Integer(conn.getPageSize());
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = "length";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.TRUE;
        info.searchable = sInd3;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
        // unichar and univarchar are listed only when the connection reports unichar support.
        if (conn.supportsUniCharTypes)
        {
	        info = new BaseTypeInfo();
	        info.typeName = "unichar";
	        info.dataType = new Short((short)	Types.CHAR);
	        info.maxPrecision = new Integer(conn.getPageSize());
	        info.literalPrefix = "'";
	        info.literalSuffix = "'";
	        info.createParams = "length";
	        info.nullable = sInd1;
	        info.caseSensitive = Boolean.TRUE;
	        info.searchable = sInd3;
	        info.unsignedAttribute = null;
	        info.fixedPrecScale = Boolean.FALSE;
	        info.autoIncrement = null;
	        info.localTypeName = info.typeName;
	        info.minimumScale = null;
	        info.maximumScale = null;
	        info.numPrecRadix = null;
	        tInfos.add(info);
        }
  
        info = new BaseTypeInfo();
        // nchar shares char's length and searchability but declares no create parameter.
        info.typeName = "nchar";
        info.dataType = new Short((short)	Types.CHAR);
        info.maxPrecision = new Integer(conn.getPageSize());
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.TRUE;
        info.searchable = sInd3;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
		
        info = new BaseTypeInfo();
        info.typeName = "numeric";
        info.dataType = new Short((short)	Types.NUMERIC);
        // numeric and decimal allow 38 digits with a scale from 0 to 38.
        info.maxPrecision = new Integer(38);
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = "precision,scale";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd0;
        info.maximumScale = new Short((short)38);
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "decimal";
        info.dataType = new Short((short)	Types.DECIMAL);
        info.maxPrecision = new Integer(38);
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = "precision,scale";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd0;
        info.maximumScale = new Short((short)38);
        info.numPrecRadix = null;
        tInfos.add(info);
  
        if (conn.getServerVersion() >= 15.0F)
        {
	        info = new BaseTypeInfo();
	        info.typeName = "unsigned bigint";
	        info.dataType = new Short((short)	Types.DECIMAL);
	        // unsigned bigint is reported as DECIMAL with 20 digits, since its largest value,
	        // 18446744073709551615, is beyond a signed long.
	        info.maxPrecision = new Integer(20);
	        info.literalPrefix = null;
	        info.literalSuffix = null;
	        info.createParams = null;
	        info.nullable = sInd1;
	        info.caseSensitive = Boolean.FALSE;
	        info.searchable = sInd2;
	        info.unsignedAttribute = Boolean.TRUE;
	        info.fixedPrecScale = Boolean.FALSE;
	        info.autoIncrement = Boolean.FALSE;
	        info.localTypeName = info.typeName;
			info.minimumScale = sInd0;
			info.maximumScale = sInd0;
			info.numPrecRadix = null;
	        tInfos.add(info);
        }
		
        info = new BaseTypeInfo();
        info.typeName = "money";
        info.dataType = new Short((short)	Types.DECIMAL);
        info.maxPrecision =	new Integer(19);
        // money and smallmoney use a $ literal prefix and a fixed scale of 4, with 19 and 10
        // digits of precision.
        info.literalPrefix = "$";
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        // fixedPrecScale is TRUE only for the two money types.
        info.fixedPrecScale = Boolean.TRUE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd4;
        info.maximumScale = sInd4;
        info.numPrecRadix = null;
        tInfos.add(info);
  
  
        info = new BaseTypeInfo();
        info.typeName = "smallmoney";
        info.dataType = new Short((short)	Types.DECIMAL);
        info.maxPrecision = new Integer(10);
        info.literalPrefix = "$";
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        info.fixedPrecScale = Boolean.TRUE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd4;
        info.maximumScale = sInd4; 
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "int";
        info.dataType = new Short((short)	Types.INTEGER);
        info.maxPrecision = ind10;
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd0;
        info.maximumScale = sInd0;
        info.numPrecRadix = null;
        tInfos.add(info);
  
  
        if (conn.getServerVersion() >= 15.0F)
        {
	        info = new BaseTypeInfo();
	        info.typeName = "unsigned smallint";
	        info.dataType = new Short((short)	Types.INTEGER);
	        info.maxPrecision = new Integer(5);
	        info.literalPrefix = null;
	        info.literalSuffix = null;
	        info.createParams = null;
	        info.nullable = sInd1;
	        info.caseSensitive = Boolean.FALSE;
	        info.searchable = sInd2;
	        info.unsignedAttribute = Boolean.TRUE;
	        info.fixedPrecScale = Boolean.FALSE;
	        info.autoIncrement = Boolean.FALSE;
	        info.localTypeName = info.typeName;
			info.minimumScale = sInd0;
			info.maximumScale = sInd0;
			info.numPrecRadix = null;
	        tInfos.add(info);
        }
        
        info = new BaseTypeInfo();
        info.typeName = "smallint";
        info.dataType = new Short((short)	Types.SMALLINT);
        info.maxPrecision = new Integer(5);
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd0;
        info.maximumScale = sInd0;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "float";
        info.dataType = new Short((short)	Types.FLOAT);
        // float carries 15 decimal digits and real 7, each with radix 10.
        info.maxPrecision = new Integer(15);
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = ind10;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "real";
        info.dataType = new Short((short)	Types.REAL);
        info.maxPrecision = new Integer(7);
        info.literalPrefix = null;
        info.literalSuffix = null;
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd2;
        info.unsignedAttribute = Boolean.FALSE;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = Boolean.FALSE;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = ind10;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "nvarchar";
        info.dataType = new Short((short)	Types.VARCHAR);
        info.maxPrecision = new Integer(conn.getPageSize());
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = "max length";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.TRUE;
        info.searchable = sInd3;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "sysname";
        info.dataType = new Short((short)	Types.VARCHAR);
        // sysname has a fixed length of 30 rather than the page size.
        info.maxPrecision = new Integer(30);
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = "max length";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.TRUE;
        info.searchable = sInd3;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        info = new BaseTypeInfo();
        info.typeName = "varchar";
        info.dataType = new Short((short)	Types.VARCHAR);
        info.maxPrecision = new Integer(conn.getPageSize());
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = "max length";
        info.nullable = sInd1;
        info.caseSensitive = Boolean.TRUE;
        info.searchable = sInd3;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = null;
        info.maximumScale = null;
        info.numPrecRadix = null;
        tInfos.add(info);
  
        if (conn.supportsUniCharTypes)
        {
	        info = new BaseTypeInfo();
	        info.typeName = "univarchar";
	        info.dataType = new Short((short)	Types.VARCHAR);
	        info.maxPrecision = new Integer(conn.getPageSize());
	        info.literalPrefix = "'";
	        info.literalSuffix = "'";
	        info.createParams = "max length";
	        info.nullable = sInd1;
	        info.caseSensitive = Boolean.TRUE;
	        info.searchable = sInd3;
	        info.unsignedAttribute = null;
	        info.fixedPrecScale = Boolean.FALSE;
	        info.autoIncrement = null;
	        info.localTypeName = info.typeName;
	        info.minimumScale = null;
	        info.maximumScale = null;
	        info.numPrecRadix = null;
	        tInfos.add(info);
        }
        
        // date and time are listed only when the connection reports date and time type support.
        if (conn.supportsDateAndTimeTypes)
        {
	       // The date and time type infos are built once and shared.
	       synchronized (SybaseImplDatabaseMetaData.class) {
	        // The null checks run inside the lock so two threads cannot both build the entry; once
	        // built, the same object is added to every later list.
	        if( null == dateTypeInfo ) 
	        {
				dateTypeInfo = new BaseTypeInfo();
	           dateTypeInfo.typeName = "date";
	           dateTypeInfo.dataType = new Short(
				   (short)	Types.DATE);
	           dateTypeInfo.maxPrecision = new Integer(10);
	           dateTypeInfo.literalPrefix = "'";
	           dateTypeInfo.literalSuffix = "'";
	           dateTypeInfo.createParams = null;
	           // typeNullable is 1 and typeSearchable 3, the same values as sInd1 and sInd3 used
	           // by the other entries.
	           dateTypeInfo.nullable = new Short((short)DatabaseMetaData.typeNullable);
	           dateTypeInfo.caseSensitive = Boolean.FALSE;
	           dateTypeInfo.searchable = new Short((short)DatabaseMetaData.typeSearchable);
	           dateTypeInfo.unsignedAttribute = null;
	           dateTypeInfo.fixedPrecScale = Boolean.FALSE;
			   dateTypeInfo.autoIncrement = null;
	           dateTypeInfo.localTypeName = "date";
	           dateTypeInfo.minimumScale = null;
	           dateTypeInfo.maximumScale = null;
	           dateTypeInfo.numPrecRadix = null;
	        }
	        // The shared object is added, not a copy, so all lists that include it hold the same
	        // instance.
	        tInfos.add(dateTypeInfo);
	        if( null == timeTypeInfo ) 
	        {
	        	timeTypeInfo = new BaseTypeInfo();
	            timeTypeInfo.typeName = "time";
	            timeTypeInfo.dataType = new Short(
				    (short)	Types.TIME);
	            timeTypeInfo.maxPrecision = new Integer(12);
				timeTypeInfo.literalPrefix = "'";
				timeTypeInfo.literalSuffix = "'";
				timeTypeInfo.createParams = null;
				timeTypeInfo.nullable = new Short((short)DatabaseMetaData.typeNullable);
				timeTypeInfo.caseSensitive = Boolean.FALSE;
	            timeTypeInfo.searchable = new Short((short)DatabaseMetaData.typeSearchable);
				timeTypeInfo.unsignedAttribute = null;
	            timeTypeInfo.fixedPrecScale = Boolean.FALSE;
	            timeTypeInfo.autoIncrement = null;
	            timeTypeInfo.localTypeName = "time";
				// time keeps a scale of 3 on both minimum and maximum.
				timeTypeInfo.minimumScale = sInd3;
				timeTypeInfo.maximumScale = sInd3;
	            timeTypeInfo.numPrecRadix = null;
	        }
	        tInfos.add(timeTypeInfo);
	       }
        }

        // datetime and smalldatetime are added in every case, after the optional date and time
        // entries.
        info = new BaseTypeInfo();
        info.typeName = "datetime";
        info.dataType = new Short((short)	Types.TIMESTAMP);
        // datetime is 23 characters long with a scale of 3, and smalldatetime below is 16.
        info.maxPrecision = new Integer(23);
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd3;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
        info.minimumScale = sInd3;
        info.maximumScale = sInd3;
        info.numPrecRadix = null;
        tInfos.add(info);

        info = new BaseTypeInfo();
        info.typeName = "smalldatetime";
        info.dataType = new Short((short)	Types.TIMESTAMP);
        info.maxPrecision = new Integer(16);
        info.literalPrefix = "'";
        info.literalSuffix = "'";
        info.createParams = null;
        info.nullable = sInd1;
        info.caseSensitive = Boolean.FALSE;
        info.searchable = sInd3;
        info.unsignedAttribute = null;
        info.fixedPrecScale = Boolean.FALSE;
        info.autoIncrement = null;
        info.localTypeName = info.typeName;
		info.minimumScale = sInd3;
		info.maximumScale = sInd3;
        info.numPrecRadix = null;
        tInfos.add(info);

        // The list is new for this call and is not kept in the static typeInfos field.
        return tInfos;
    }

	/**
	 * Returns a new list of three fixed names on each call, in this order, without asking the
	 * server.
	 */
	public BaseTableTypes getTableTypes()
	{
		BaseTableTypes tableTypes = new BaseTableTypes();
		tableTypes.add("SYSTEM TABLE");
		tableTypes.add("TABLE");
		tableTypes.add("VIEW");

		return tableTypes;
	}    
   
    /**
     * Turns one argument into SQL text for a procedure call. With canEscape set, spaces, brackets
     * and backslash-escaped characters are wrapped in brackets; in both modes single quotes are
     * doubled and the result is put in single quotes.
     */
    private String valueOfDatabaseMetaDataParam(String param, boolean canEscape)
    
		{
			// A null argument becomes the bare keyword null, so the procedure receives SQL null
			// instead of a string.
			if (null == param) {
				return "null"; //not required even if canEscape is true
			}
			String tempStr = "";
			
			// The bracket pass runs only for pattern arguments; the else branch copies the text
			// unchanged.
			if (canEscape)
			{
				// Spaces, brackets and characters after a backslash are wrapped
				// in brackets so the LIKE pattern takes them literally.
				int paramLen = param.length();
				boolean isEscape = false;
				
				for (int pos = 0; pos < paramLen; ++pos)
				{
					char ch = param.charAt(pos);
					// A character is copied only when no backslash is pending and it is not a
					// space or bracket; otherwise it is wrapped. "a\_b" gives a[_]b, "a\\b" gives
					// a[\]b, and "[x]" gives [[]x[]].
					if (!isEscape && ch != ' ' && ch != '[' && ch != ']')
					{
						//Escape char
						if (ch == '\\')
							isEscape = true;
						else
							tempStr = tempStr + ch;
					}
					else
					{
						tempStr = tempStr + "[" + ch + "]";
						isEscape = false;
					}
				}
				// a trailing backslash is kept as is
				if (isEscape)
				{
					// A trailing backslash leaves isEscape set when the loop ends and is put back,
					// so "abc\" stays abc\.
					tempStr += '\\';
				}
			}
			else
				 tempStr = param;
			//now deal with single quote as it can be an issue.
			String tempStr2 ="";
			// Runs on the escaped or copied text, so bracketed characters are also checked for
			// quotes.
			int tmpLen = tempStr.length();
			// Each single quote is doubled for SQL literal syntax, so it's becomes it''s.
			for (int tmpPos = 0; tmpPos < tmpLen ; ++tmpPos)
			{
				if (tempStr.charAt(tmpPos) == '\'')
					tempStr2 = tempStr2 + "''";
				else
					tempStr2 = tempStr2 + tempStr.charAt(tmpPos);
			}
			tempStr = tempStr2;
			// Every non-null argument comes back inside single quotes; only the null case above is
			// unquoted.
			return ( '\'' + tempStr + '\'');
		}

    // Reorders the type infos to follow the order of the given names.
    private void sortTypeInfo(String[] names, BaseTypeInfos typeInfos)
    {
    	// Sorts typeInfos in place to match the names array, swapping each later match forward.
    	// With names a,b,c and list c,a,b: at index 0 the runner finds a at 1 and swaps, giving
    	// a,c,b; at index 1 it finds b at 2 and swaps, giving a,b,c.
    	int len = typeInfos.count();

 		// The list and the names array have to be the same length, or the assertion reports the
 		// server type info as unexpected.
 		UtilDebug.assert_("Unexpected type info obtained from the server.", len == names.length);

    	// Positions before index are already in order; the inner loop scans only from index
    	// onward.
    	for (int index = 0; index < len; ++index)
    	{
    		for (int runner = index; runner < len; ++runner)
    		{
    			BaseTypeInfo info = typeInfos.get(runner);

    			// Swap a later match of names[index] into position index.
    			if (names[index].equals(info.typeName) && index !=runner)
    			{
    				// After a swap the runner keeps scanning, so a second entry with the same name
    				// is also swapped into position index.
    				typeInfos.set(runner, typeInfos.set(index, info));	// set returns the element previously at index
    			} 
    		}
    	}
    }

    /**
     * Maps a nullable short flag: null stays null, 0 gives FALSE, and any other value, including a
     * negative one, gives TRUE.
     */
    private Boolean createBoolean(Short bi)
    {
    	return (bi == null) ? null : (bi.shortValue() == 0) ? Boolean.FALSE : Boolean.TRUE;
    }
    
    /**
     * Widens a Short to an Integer keeping its sign; null stays null.
     */
    private Integer createInteger(Short bi)
    {
    	return (bi == null) ? null : new Integer(bi.shortValue());
    }
    
    /**
     * Builds the database prefix for a procedure name in the database..name form, with the owner
     * left out. "sales" gives sales..; null, "my_db", "sal%" and "my-db" give nothing, so the
     * procedure runs in the current database.
     */
    private String formatCatalogQualifier(String catalog)
    {
    	String catalogName = catalog;
    	
    	// A catalog holding _ or % is treated as a pattern and not used as a prefix, even if every
    	// character is plain.
    	if( catalogName == null || catalogName.indexOf('_') != -1 || catalogName.indexOf('%') != -1
    		|| !isPlainCatalogName(catalogName) )
    		catalogName = "";	// The DBMS will use the current database in this case
    	else
    		catalogName += "..";
    	
    	return catalogName;
    }

    /**
     * True when each character is a letter, a digit, or one of $, # and @, the same extra
     * characters listed in setup.
     */
    private boolean isPlainCatalogName(String name)
    {
    	for (int i = 0; i < name.length(); ++i)
    	{
    		char ch = name.charAt(i);
    		// Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII ones.
    		if (!Character.isLetterOrDigit(ch) && ch != '$' && ch != '#' && ch != '@')
    			return false;
    	}
    	return true;
    }
    
/**
* Retrieve the user name.
*
* @return	the user name
*/
protected String getUserName()
    throws SQLException
{
// Sends select user_name() on the connection and returns the first column of the first row as a
// String.
SybaseImplConnection implConnection = (SybaseImplConnection)getImplConnection();
SybaseTDSExecuteRequest request
         = new SybaseTDSExecuteRequest(implConnection.comm, implConnection.reader, implConnection.writer, "select user_name()");
                
    // Same submit, process and read sequence as the procedure text lookup in getResultSetSQL.
    request.submitRequest();
    request.processReply((short)1, null);
    request.getRow(null);
    request.getColumnDataForRow(1, 10);
	// The name is read from the native column's data after getColumnDataForRow(1, 10) has run on
	// the same row.
	String name = (String)request.getNativeColumn(1).data;
			
    // discard replyBytes
    request.discardReplyBytes();
    // The name is returned only after the rest of the reply has been discarded.
    return name;
}
 
 }
