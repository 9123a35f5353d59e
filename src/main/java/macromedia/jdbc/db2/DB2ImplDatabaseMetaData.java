/*
 * Supplies JDBC DatabaseMetaData answers whose content depends on the server codes the
 * connection's comm object reports. The constructor reads the showSelectableTables property. setup
 * then fills the fixed capability values through initMetaData and may lift the table restriction
 * after looking up the user's DBADMAUTH grant. getResultSetSQL turns a metadata request code, plus
 * its filter and sort descriptors, into either a SYSIBM stored procedure call or a catalog query
 * built by mdLib. serverOS and serverType choose the catalog schemas, limits and function lists
 * throughout. setup must run before getTableTypes or getResultSetSQL, because mdLib and
 * catalogName are created there.
 */
package macromedia.jdbc.db2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfos;

/**
 * Holds the capability values inherited from BaseImplDatabaseMetaData, filled per server code. It
 * also holds the state that getResultSetSQL consults: the catalog schemas, whether stored
 * procedure metadata calls are allowed, and whether table listings are restricted to selectable
 * tables.
 */
public class DB2ImplDatabaseMetaData extends BaseImplDatabaseMetaData {

	private static String footprint = "$Revision:   3.40.1.2  $";

	protected BaseExceptions exceptions;

	/**
	 * Schema that qualifies catalog table names, such as the DBADMAUTH lookup in setup.
	 * initMetaData sets it from the connection's catalogSchema, upper-cased, or from a default
	 * chosen by serverOS.
	 */
	private String catalogSchema;

	/**
	 * Second catalog schema handed to DB2MetaDataLibrary. With no configured schema, only serverOS
	 * 8 gives it a value (SYSIBM) and other codes leave it null. With a configured schema, it
	 * equals catalogSchema.
	 */
	private String catalogSchema2;

	/**
	 * Holds the trimmed, upper-cased database name once initMetaData runs, and a single space
	 * before that. getResultSetSQL compares catalog restrictions with it exactly, case included.
	 */
	public String catalogName = " ";

	/**
	 * Copied from the connection's collectionId in initMetaData.
	 */
	public String collectionID;

	/**
	 * Builds the catalog query strings per server code. It is created in initMetaData, so it is
	 * null until setup has run, and every mdLib branch of getResultSetSQL depends on that order.
	 */
	protected DB2MetaDataLibrary mdLib;

	/**
	 * Connection given to the constructor; the statement helpers and getResultSetSQL read server
	 * codes, the user name and the disable flags from it.
	 */
	protected DB2ImplConnection con;

	/**
	 * True when stored procedure calls may serve table and column metadata. It is set when
	 * initMetaData picks the default schema, and when a configured schema equals that default for
	 * the server code.
	 */
	private boolean useCSPs;

	/**
	 * Set to true in setup when the user's grant value is Y or G, or when serverOS is 8.
	 */
	private boolean userIsDBADM;

	/**
	 * When true, table listings are meant to be limited to selectable tables. It starts from
	 * showSelectableTables (true when absent), and setup clears it for DBADM users. While it stays
	 * true, getResultSetSQL skips the SQLTABLES call and passes it to the mdLib table builders.
	 */
	public boolean restrictGetTables;

  /**
   * Only stores the connection and reads the property; catalog fields, mdLib and the capability
   * values stay unset until setup runs.
   */
  public DB2ImplDatabaseMetaData(DB2ImplConnection con) throws SQLException{
		this.con = con;
		this.userIsDBADM = false;
		String showSelectableTables = con.connectProps.get("showSelectableTables");
		// A missing property restricts tables. Otherwise new Boolean parses the text, so only
		// "true" in any letter case gives true, and values such as "yes" or "1" give false.
		if (showSelectableTables == null)
			this.restrictGetTables = true;
		else
			this.restrictGetTables = new Boolean(showSelectableTables).booleanValue();

	}

  /**
   * Order matters here. The base setup runs first, then initMetaData fills the values and mdLib.
   * Only after that is the DBADM query built, because it needs catalogSchema.
   * allTablesAreSelectable is computed inside initMetaData from restrictGetTables, before this
   * check can clear it.
   */
  public void setup(BaseConnection pCon) throws SQLException
  {
  	super.setup(pCon);
  	initMetaData((DB2ImplConnection) getImplConnection());

  	// If restrictGetTables is true, then determine if the user has DBADM
  	// authority and set restrictGetTables accordingly.
  	if (this.restrictGetTables)
  	{
  		String query = null;
  		String dbadmauth = null;

  		try
  		{
  			// serverOS 3 reads sysdbauth and any other code except 8 reads dbauth, both in
  			// catalogSchema. serverOS 8 builds no query and is treated as unrestricted by the test
  			// below.
  			if (((DB2ImplConnection) getImplConnection()).comm.serverOS == 3)
  			{
  				// The user name goes through escapeQuotes, so a name containing an apostrophe
  				// stays inside the string literal of the WHERE clause.
  				query = new StringBuffer()
  				             .append("select DBADMAUTH from ")
	                         .append(catalogSchema)
                             .append(".sysdbauth where GRANTEE = '")
                             .append(escapeQuotes(((DB2ImplConnection) getImplConnection()).user))
                             .append("'")
                             .toString();
  			} else if  (((DB2ImplConnection) getImplConnection()).comm.serverOS != 8)
  			{
      			query =  new StringBuffer("select DBADMAUTH")
                           .append(" from ")
                           .append(catalogSchema)
                           .append(".dbauth where GRANTEE = '")
                           .append(escapeQuotes(((DB2ImplConnection) getImplConnection()).user))
                           .append("'")
                           .toString();

  			}
  			if (query != null)
  			{
                // The lookup runs on its own statement. The finally block closes the result set,
                // if one was obtained, and closes the statement even when a step throws.
                DB2ImplStatement dbadmStmt =
                  (DB2ImplStatement) this.con.createImplStatement(1000, 1003);
                BaseImplResultSet dbadmRS = null;
                try {
                dbadmStmt.setup(this.con,this.con.warnings);
                dbadmStmt.setSQL(new BaseSQL(query, 0,
                                              this.con.quotingChar,
                                              this.con.intoIsOptional,
                                              new DB2EscapeTranslator(this.con),
                                              this.con.exceptions));
                dbadmStmt.execute();
                // The first result is advanced to before it is taken as a result set. It is then
                // tied to the statement and to the connection's warnings before fetching.
                dbadmStmt.getNextResultType();
                dbadmRS = dbadmStmt.getNextResultSet();
                dbadmRS.setImplStatement(dbadmStmt);
                dbadmRS.setWarnings(this.con.warnings);
                // Only the first row is read. With no row, dbadmauth stays null and the
                // restriction is kept.
                if (dbadmRS.fetchAtPosition(0))
                {
                    dbadmauth = dbadmRS.getData(1,1).getString(10,this.con.exceptions);
                }
                } finally {
                  if (dbadmRS != null) dbadmRS.close();
                  dbadmStmt.close();
                }
  			}
            // A grant value of Y or G, in any letter case, counts as DBADM authority, and serverOS
            // 8 counts regardless of any value. For example "g" clears restrictGetTables, while
            // "N" or no row leaves it true. An SQLException anywhere in the lookup also leaves it
            // true.
            if ((dbadmauth != null &&
    				(dbadmauth.equalsIgnoreCase("Y") ||
    				dbadmauth.equalsIgnoreCase("G"))) ||
    				((DB2ImplConnection) getImplConnection()).comm.serverOS == 8)
    		{
    			// Do not restrict the visible tables if the logged in user has DBADM
    			// authority.
    			this.userIsDBADM = true;
    			this.restrictGetTables = false;
    		}
  		}
  		catch (SQLException sqle)
  		{
  			// Just ignore the error since we know that we can get tables, just
  			// not all tables.
  		}
  	}
  }

	/**
	 * Initializes the meta data variables from the connection.
	 * @exception SQLException
	 */
	private void initMetaData(DB2ImplConnection pCon) throws SQLException {

		// With no configured schema, a default per serverOS is used and stored procedure calls are
		// allowed. serverOS 8 gives QSYS2 with SYSIBM as the second schema, serverOS 3 gives
		// SYSIBM, and any other code gives SYSCAT.
		if (pCon.catalogSchema == null) {
			useCSPs = true;
			switch (pCon.comm.serverOS) {
				case 3:
					catalogSchema = "SYSIBM";
					break;
				case 8:
					catalogSchema = "QSYS2";
					catalogSchema2 = "SYSIBM";
					break;
				default:
					catalogSchema = "SYSCAT";
					break;
			}

		} else {
			// A configured schema is upper-cased into both fields. Stored procedure calls stay
			// allowed only if it names the server's default: for example "qsys2" on serverOS 8
			// becomes QSYS2 and allows them, while "MYCAT" turns them off.
			catalogSchema = pCon.catalogSchema.toUpperCase();
            catalogSchema2 = pCon.catalogSchema.toUpperCase();

			switch (pCon.comm.serverOS) {
				case 3:
					useCSPs = catalogSchema.equals("SYSIBM");
					break;
				case 8:
					useCSPs = catalogSchema.equals("QSYS2");
					break;
				default:
					useCSPs = catalogSchema.equals("SYSCAT");
					break;
			}

		}
		// mdLib is built from the schemas chosen above, so this must follow that step. catalogName
		// is then copied into it so mdLib and getResultSetSQL compare against the same value.
		mdLib = new DB2MetaDataLibrary(pCon, catalogSchema, catalogSchema2);
		// databaseName must be non-null here; for example " sample " becomes "SAMPLE".
		catalogName = pCon.databaseName.trim().toUpperCase();
        mdLib.catalogName = catalogName;
		collectionID = pCon.collectionId;

		// Per-server capability values follow, and serverType picks sub-cases inside each branch.
		// A value a branch does not assign keeps whatever it held before this method.
		switch (pCon.comm.serverOS) {
			case 3:
				supportsGetGeneratedKeys = Boolean.TRUE;
				// The product name is the server class name without its first character, followed
				// by a fixed suffix; ServerClassName must have at least one character.
				databaseProductName = new StringBuffer()
				                              .append(pCon.comm.ServerClassName.substring(1))
				                              .append("/MVS")
				                              .toString();
				databaseProductVersion = pCon.comm.ServerProductID;
				catalogTerm            = "LOCATION";
				// serverOS 3 allows 750 columns in GROUP BY, ORDER BY, SELECT and tables for every
				// serverType.
				maxColumnsInGroupBy    = new Integer(750);
				maxColumnsInOrderBy    = new Integer(750);
				maxColumnsInSelect     = new Integer(750);
				maxColumnsInTable      = new Integer(750);
				supportsSavepoints     = Boolean.TRUE;
				// Uses restrictGetTables as it stands now, that is before setup's DBADM check can
				// clear it.
				allTablesAreSelectable = new Boolean(this.restrictGetTables);
				// serverType 5 differs from 6 only in not keeping cursors open across rollback.
				// Type 10 and unknown types use the larger name and literal limits.
				switch (pCon.comm.serverType) {
					case 5:
						supportsOpenCursorsAcrossRollback = Boolean.FALSE;
						maxColumnNameLength    = new Integer(18);
						maxColumnsInIndex      = new Integer(64);
						maxCursorNameLength    = new Integer(18);
						maxIndexLength         = new Integer(254);
						maxCatalogNameLength   = new Integer(16);
						maxProcedureNameLength = new Integer(18);
						maxBinaryLiteralLength = new Integer(254);
						maxCharLiteralLength   = new Integer(254);
						maxSchemaNameLength    = new Integer(8);
						maxUserNameLength      = new Integer(8);
						maxStatementLength     = new Integer(32765);
						break;
					case 6:
						supportsOpenCursorsAcrossRollback = Boolean.TRUE;
						maxColumnNameLength    = new Integer(18);
						maxColumnsInIndex      = new Integer(64);
						maxCursorNameLength    = new Integer(18);
						maxIndexLength         = new Integer(254);
						maxCatalogNameLength   = new Integer(16);
						maxProcedureNameLength = new Integer(18);
						maxBinaryLiteralLength = new Integer(254);
						maxCharLiteralLength   = new Integer(254);
						maxSchemaNameLength    = new Integer(8);
						maxUserNameLength      = new Integer(8);
						maxStatementLength     = new Integer(32765);
						break;
					case 10:
						supportsOpenCursorsAcrossRollback = Boolean.TRUE;
						maxColumnNameLength    = new Integer(30);
						maxColumnsInIndex      = new Integer(128);
						maxCursorNameLength    = new Integer(30);
						maxIndexLength         = new Integer(2000);
						maxCatalogNameLength   = new Integer(128);
						maxProcedureNameLength = new Integer(128);
						maxBinaryLiteralLength = new Integer(32704);
						maxCharLiteralLength   = new Integer(32704);
						maxSchemaNameLength    = new Integer(128);
						maxUserNameLength      = new Integer(128);
						// Levels below 7 keep the 32765 statement limit, and 7 or above allow
						// 2097152, the same as unknown serverTypes.
						if (pCon.comm.SECMGRLevel < 7) { // server reported
							// level of security
							// manager
							maxStatementLength = new Integer(32765);
						} else {
							maxStatementLength = new Integer(2097152);
						}
						break;
					default: //Server other type or new server types
						supportsOpenCursorsAcrossRollback = Boolean.TRUE;
						maxColumnNameLength    = new Integer(30);
						maxColumnsInIndex      = new Integer(128);
						maxCursorNameLength    = new Integer(30);
						maxIndexLength         = new Integer(2000);
						maxCatalogNameLength   = new Integer(128);
						maxProcedureNameLength = new Integer(128);
						maxBinaryLiteralLength = new Integer(32704);
						maxCharLiteralLength   = new Integer(32704);
						maxSchemaNameLength    = new Integer(128);
						maxUserNameLength      = new Integer(128);
						maxStatementLength     = new Integer(2097152);
						break;
				}
				numericFunctions = new StringBuffer()
				                           .append("ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, ")
				                           .append("BIGINT, CEIL, CEILING, COS, COSH, CURRENCY, DEC, DECIMAL, ")
				                           .append("DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, ")
				                           .append("FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD, ")
				                           .append("POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, SIN, ")
				                           .append("SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE")
				                           .toString();
				stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, "
					+ "LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, "
					+ "REPEAT, REPLACE, RIGHT, RTRIM, SPACE, SUBSTR, STRIP, "
					+ "TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";
				systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME, "
					+ " TABLE_LOCATION, TABLE_SCHEMA, "
					+ "TRANSLATE, VALUE";
				timeDateFunctions = "ALTDATE, ALTTIME, CURDATE, CURTIME, DATE, "
					+ "DAY, DAYOFMONTH, DAYOFWEEK, "
					+ "DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, "
					+ "MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, NOW, "
					+ "QUARTER, SECOND, TIME, TIMESTAMP, WEATHER, WEEK, "
					+ "YEAR,";

				break;

			case 8:
				// Generated keys start unsupported; serverTypes 2, 3 and 11 turn them on in the
				// switch below.
				supportsGetGeneratedKeys = Boolean.FALSE;
				// The product name joins a fixed prefix, the class name minus its first character
				// and a fixed suffix.
				databaseProductName    = "DB2" + '/'
				                        + pCon.comm.ServerClassName.substring(1) + "400";
				databaseProductVersion = pCon.comm.ServerProductID;
				catalogTerm            = "LOCATION";
				maxColumnNameLength    = new Integer(18);
   			    maxColumnsInGroupBy    = new Integer(750);
				maxColumnsInIndex      = new Integer(64);
				maxColumnsInOrderBy    = new Integer(750);
				maxColumnsInSelect     = new Integer(750);
				maxColumnsInTable      = new Integer(750);
				maxCursorNameLength    = new Integer(18);
				maxIndexLength         = new Integer(254);
				maxCatalogNameLength   = new Integer(16);
				maxProcedureNameLength = new Integer(18);
				maxBinaryLiteralLength = new Integer(254);
				maxCharLiteralLength   = new Integer(254);
				maxSchemaNameLength    = new Integer(8);
				maxUserNameLength      = new Integer(8);

				maxStatementLength             = new Integer(32765);

				supportsTransactionIsolationLevelNone = Boolean.TRUE;
				supportsOpenCursorsAcrossRollback = Boolean.TRUE;

				// serverTypes 1 and 2 lack savepoints, while 3 and 11 have them. Any other type
				// leaves supportsSavepoints and allTablesAreSelectable at whatever they held
				// before.
				switch (pCon.comm.serverType) {
					case 1:
						supportsSavepoints        = Boolean.FALSE;
						allTablesAreSelectable    = Boolean.FALSE;
						break;
					case 2:
						supportsGetGeneratedKeys = Boolean.TRUE;
						supportsSavepoints        = Boolean.FALSE;
						allTablesAreSelectable    = Boolean.FALSE;
						break;
					case 3:
					case 11:
						supportsGetGeneratedKeys = Boolean.TRUE;
						supportsSavepoints     = Boolean.TRUE;
						allTablesAreSelectable = Boolean.FALSE;
						break;
					default:
						break;
				}

				numericFunctions = "ABS, ABSVAL, ACOS, ASIN, ATAN, "
					+ "ATANH, ATAN2, BIGINT, CEIL, CEILING, "
					+ "COS, COSH, COT, CURRENCY, DEC, DECIMAL, "
					+ "DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, "
					+ "FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD, "
					+ "POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, "
					+ "SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE";

				stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, "
					+ "GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, "
					+ "LOCATE, LTRIM, POSSTR, "
					+ "RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, "
					+ "UCASE, UPPER, VARCHAR, VARGRAPHIC";

				systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME, "
					+ " TABLE_LOCATION, TABLE_SCHEMA, "
					+ "TRANSLATE, VALUE";

				timeDateFunctions = "ALTDATE, ALTTIME, CURDATE, CURTIME, DATE, "
					+ "DAY, DAYOFMONTH, DAYOFWEEK, "
					+ "DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, "
					+ "MIDNIGHT_SECONDS, MINUTE, MONTH,"
					+ " NOW, "
					+ "QUARTER, SECOND, TIME, TIMESTAMP, WEATHER, WEEK, "
					+ "YEAR,";

				break;

			default: // Server other than AS/400 and MVS
				// This release level is later replaced by the major.minor string built after the
				// switch.
				databaseProductVersion = pCon.comm.ServerReleaseLevel;
				databaseProductName    = pCon.comm.ServerClassName.substring(1);
				catalogTerm            = "DATABASE";
				// Limits for the remaining server codes are smaller for GROUP BY, ORDER BY, SELECT
				// and table columns (500), and index columns (16).
				maxColumnNameLength    = new Integer(30);
				maxColumnsInGroupBy    = new Integer(500);
				maxColumnsInIndex      = new Integer(16);
				maxColumnsInOrderBy    = new Integer(500);
				maxColumnsInSelect     = new Integer(500);
				maxColumnsInTable      = new Integer(500);
				maxCursorNameLength    = new Integer(18);
				maxIndexLength         = new Integer(1024);
				maxCatalogNameLength   = new Integer(16);
				maxBinaryLiteralLength = new Integer(254);
				maxCharLiteralLength   = new Integer(254);
				maxSchemaNameLength    = new Integer(8);
				maxUserNameLength      = new Integer(8);
				maxStatementLength          = new Integer(32765);
				supportsGetGeneratedKeys      = Boolean.FALSE;
				allTablesAreSelectable        = new Boolean(this.restrictGetTables);
				supportsOpenCursorsAcrossRollback = Boolean.TRUE;

				// Extra hyperbolic numeric functions, empty where not supported
				String[] extraFuncs = null;
				// serverTypes 8 and 9 raise the procedure name limit to 128 and enable generated
				// keys. Only type 9 supports savepoints and supplies non-empty extra function
				// names.
				switch (pCon.comm.serverType) {
					case 7:
						supportsSavepoints     = Boolean.FALSE;
						maxProcedureNameLength = new Integer(18);
						extraFuncs             = new String[] {"", "", "", "",
						};
						break;
					case 8:
						supportsSavepoints = Boolean.FALSE;
						supportsGetGeneratedKeys  = Boolean.TRUE;
						maxProcedureNameLength = new Integer(128);
						extraFuncs             = new String[] {"", "", "", "",
						};
						break;
					case 9:
						supportsSavepoints = Boolean.TRUE;
						supportsGetGeneratedKeys  = Boolean.TRUE;
						maxProcedureNameLength = new Integer(128);
						extraFuncs             = new String[] {", ATANH", ", COSH", ", SINH", ", TANH",
						};
						break;
					default:
						supportsSavepoints     = Boolean.FALSE;
						maxProcedureNameLength = new Integer(18);
						extraFuncs             = new String[] {
								"", "", "", ""
						};
				}

				// Each extraFuncs entry is spliced after ATAN, COS, SIN and TAN in turn. For
				// serverType 9 this yields "ATAN, ATANH, ATAN2", "COS, COSH, COT", "SIN, SINH,
				// SMALLINT" and "TAN, TANH, TRUNCATE". Empty entries let the list read straight
				// on. Every serverType branch must supply four entries, or the indexing throws.
				numericFunctions = new StringBuffer()
				                           .append("ABS, ABSVAL, ACOS, ASIN, ATAN")
				                           .append(extraFuncs[0])
				                           .append(", ATAN2, BIGINT, CEIL, CEILING,")
				                           .append(" COS")
				                           .append(extraFuncs[1])
				                           .append(", COT, DECIMAL, DEGREES, DIGITS, DOUBLE, EXP, FLOAT,")
				                           .append(" FLOOR, INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL,")
				                           .append(" ROUND, SIGN, SIN")
				                           .append(extraFuncs[2])
				                           .append(", SMALLINT, SQRT, TAN")
				                           .append(extraFuncs[3])
				                           .append(", TRUNCATE")
				                           .toString();


                stringFunctions = "ASCII, BLOB, CHAR, CHR, CLOB, "
                + "CONCAT, DBCLOB, "
				+ "DIFFERENCE, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, "
				+ "LOCATE, LONG_VARCHAR, LONG_VARGRAPHIC, LTRIM, POSSTR, "
				+ "REPEAT, REPLACE, RIGHT, "
				+ "RTRIM, SOUNDEX, SPACE, SUBSTR, TRUNCATE, TRUNC, UCASE, UPPER, "
				+ "VARCHAR, VARGRAPHIC";

				systemFunctions = "COALESCE, "
					+ "DEREF, DLCOMMENT, DLLINKTYPE, DLURLCOMPLETE, DLURLPATH, "
					+ "DLURLPATHONLY, DLURLSCHEME, DLURLSERVER, DLVALUE, EVENT_MON_STATE, "
					+ "GENERATE_UNIQUE, NODENUMBER, NULLIF, PARTITION, RAISE_ERROR, "
					+ "TABLE_NAME, TABLE_SCHEMA, TRANSLATE, TYPE_ID, TYPE_NAME, TYPE_SCHEMA, VALUE";

				timeDateFunctions = "DATE, DAY, "
					+ "DAYNAME, "
					+ "DAYOFWEEK, "
					+ "DAYOFYEAR, DAYS, "
					+ "CURDATE, CURTIME, HOUR, JULIAN_DAY, MICROSECOND, "
					+ "MIDNIGHT_SECONDS, MINUTE, MONTH, "
					+ "MONTHNAME, "
					+ "NOW, "
					+ "QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMP_ISO, "
					+ "TIMESTAMPDIFF, WEEK, YEAR,";
		}

		// non-server specific
		SQLKeywords = new StringBuffer("")
		                        .append(" ADD,")
		                        .append(" ALL,")
		                        .append(" ALTER,")
		                        .append(" AND,")
		                        .append(" ANY,")
		                        .append(" AS,")
		                        .append(" AUDIT, ")
		                        .append(" BETWEEN,")
		                        .append(" BUFFERPOOL,")
		                        .append(" BY,")
		                        .append(" CALL,")
		                        .append(" CASE,")
		                        .append(" CAPTURE,")
		                        .append(" CHAR, CHARACTER,")
		                        .append(" CHECK,")
		                        .append(" CLUSTER, COLLECTION,")
		                        .append(" COLUMN,")
		                        .append(" CONCAT,")
		                        .append(" CONSTRAINT,")
		                        .append(" COUNT,")
		                        .append(" CURRENT, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP,")
		                        .append(" CURSOR,")
		                        .append(" DATABASE,")
		                        .append(" DAY, DAYS,")
		                        .append(" DEFAULT,")
		                        .append(" DELETE,")
		                        .append(" DESCRIPTOR,")
		                        .append(" DISTINCT,")
		                        .append(" DOUBLE,")
		                        .append(" DROP,")
		                        .append(" EDITPROC,")
		                        .append(" END-EXEC (1),")
		                        .append(" ERASE ,")
		                        .append(" SCAPE, ")
		                        .append(" EXCEPT,")
		                        .append(" EXECUTE,")
		                        .append(" EXISTS,")
		                        .append(" FIELDPROC,")
		                        .append(" FOR ,")
		                        .append(" FROM,")
		                        .append(" FULL,")
		                        .append(" GO,")
		                        .append(" GOTO,")
		                        .append(" GRANT,")
		                        .append(" GROUP,")
		                        .append(" HAVING,")
   		                        .append(" HOUR, HOURS,")
		                        .append(" IMMEDIATE,")
		                        .append(" IN,")
		                        .append(" INDEX,")
		                        .append(" INNER,")
		                        .append(" INOUT,")
		                        .append(" INSERT,")
		                        .append(" INTO,")
		                        .append(" IS,")
		                        .append(" REFERENCES, JOIN, KEY, LEFT, LIKE, LOCKMAX, LOCKSIZE,")
   		                        .append(" MICROSECOND, MICROSECONDS,")
   		                        .append(" MINUTE, MINUTES,")
   		                        .append(" MONTH, MONTHS,")
		                        .append(" NOT, NULL, NUMPARTS,")
		                        .append(" OBID,")
		                        .append(" OF, ON,")
		                        .append(" OPTIMIZE,")
		                        .append(" OR,")
		                        .append(" ORDER,")
		                        .append(" OUT, OUTER,")
		                        .append(" PACKAGE,")
		                        .append(" PART,")
		                        .append(" PLAN,")
		                        .append(" PRECISION, PRIQTY, PRIVILEGES, PROGRAM,")
		                        .append(" REFERENCES,")
		                        .append(" RIGHT,")
		                        .append(" SECOND, SECONDS,")
		                        .append(" SECQTY,")
		                        .append(" SELECT,")
		                        .append(" SET,")
		                        .append(" SOME,")
		                        .append(" STOGROUP,")
		                        .append(" SUBPAGES,")
		                        .append(" SYNONYM,")
		                        .append(" TABLE,")
		                        .append(" TABLESPACE,")
		                        .append(" TO,")
		                        .append(" UNION,")
		                        .append(" UNIQUE,")
		                        .append(" UPDATE,")
		                        .append(" USER,")
		                        .append(" USING,")
		                        .append(" VALIDPROC, VALUES, VCAT,")
		                        .append(" VIEW,")
		                        .append(" VOLUMES,")
		                        .append(" WHERE,")
		                        .append(" WITH,")
		                        .append(" YEAR, YEARS")
		                        .toString();

		// Identifiers are quoted with a double quote and LIKE patterns are escaped with a
		// backslash.
		identifierQuoteString                      = "\"";
		catalogSeparator                           = ".";
		searchStringEscape                         = "\\";
		extraNameCharacters                        = "$, #, @";
		schemaTerm                                 = "schema";
		procedureTerm                              = "STORED PROCEDURE";
		maxConnections          = new Integer(0); // indeterminate
		maxRowSize              = new Integer(0); // indeterminate
		maxTableNameLength      = new Integer(128);
		maxTablesInSelect       = new Integer(0); // indeterminate
		// Default isolation is read committed, and SQLSTATE values are reported in the X/Open
		// style.
		defaultTransactionIsolation = new Integer(Connection.TRANSACTION_READ_COMMITTED);
		sqlStateType                = new Integer(DatabaseMetaData.sqlStateXOpen);
		// Major and minor come from the numbers the server reported, and the product version is
		// rebuilt from them. This replaces every per-server value set in the switch. For example,
		// 9 and 7 give "9.7".
		databaseMajorVersion            = new Integer(pCon.comm.serverMajorVersion);
		databaseMinorVersion            = new Integer(pCon.comm.serverMinorVersion);
		databaseProductVersion =
			new StringBuffer().append(databaseMajorVersion).append('.').append(
			   databaseMinorVersion)
			    .toString();

		// Holdability follows the connection's holdCursorsOverCommit setting.
		if (pCon.holdCursorsOverCommit) {
			resultSetHoldability = new Integer(ResultSet.HOLD_CURSORS_OVER_COMMIT);
		} else {
			resultSetHoldability = new Integer(ResultSet.CLOSE_CURSORS_AT_COMMIT);
		}

		// A patch version is appended only when the server reported one. For example "9.7" with
		// patch "2" becomes "9.7.2"; without it the string stays "9.7".
		if (pCon.comm.databasePatchVersion != null) {
			databaseProductVersion = new StringBuffer()
			                .append(databaseProductVersion)
			                .append('.')
			                .append(pCon.comm.databasePatchVersion)
			                .toString();
		}

		// Fixed answers shared by every server code follow; they are assigned after the switch, so
		// they hold whatever the server branch chose.
		doesMaxRowSizeIncludeBlobs                   = Boolean.TRUE;
		supportsTransactions                         = Boolean.TRUE;
		supportsTransactionIsolationLevel            = Boolean.TRUE;
		supportsTransactionIsolationLevelReadUncommited    = Boolean.TRUE;
		supportsTransactionIsolationLevelReadCommited      = Boolean.TRUE;
		supportsTransactionIsolationLevelRepeatableRead    = Boolean.TRUE;
		supportsTransactionIsolationLevelSerializable      = Boolean.TRUE;
		supportsOpenCursorsAcrossCommit                    = Boolean.TRUE;
		supportsOpenStatementsAcrossCommit                 = Boolean.TRUE;
		isCatalogAtStart                             = Boolean.FALSE;
		supportsAlterTableWithAddColumn              = Boolean.TRUE;
		supportsAlterTableWithDropColumn  = Boolean.FALSE;
		supportsColumnAliasing                       = Boolean.TRUE;
		nullPlusNonNullIsNull                        = Boolean.TRUE;
			supportsConvert								 = Boolean.TRUE; // convert datatypes
		supportsTableCorrelationNames                = Boolean.TRUE;
		supportsDifferentTableCorrelationNames   = Boolean.FALSE;
		supportsExpressionsInOrderBy         = Boolean.TRUE;
		supportsOrderByUnrelated                     = Boolean.FALSE;
		supportsGroupBy                              = Boolean.TRUE;
		supportsGroupByUnrelated                    = Boolean.FALSE;
		supportsGroupByBeyondSelect                  = Boolean.TRUE;
		supportsLikeEscapeClause                     = Boolean.TRUE;
		supportsMultipleResultSets                   = Boolean.TRUE;
		supportsMultipleTransactions                 = Boolean.TRUE;
		supportsNonNullableColumns                   = Boolean.TRUE;
		supportsMinimumSQLGrammar                    = Boolean.TRUE;
		supportsCoreSQLGrammar                       = Boolean.TRUE;
		supportsExtendedSQLGrammar            = Boolean.TRUE;
		supportsANSI92EntryLevelSQL                  = Boolean.TRUE;
		supportsANSI92IntermediateSQL   = Boolean.FALSE;
		supportsANSI92FullSQL                  = Boolean.FALSE;
		supportsIntegrityEnhancementFacility         = Boolean.TRUE;
		supportsOuterJoins                           = Boolean.TRUE;
		supportsFullOuterJoins                       = Boolean.FALSE;
		supportsLimitedOuterJoins                    = Boolean.TRUE;
		supportsSchemasInDataManipulation            = Boolean.TRUE;
		supportsSchemasInProcedureCalls              = Boolean.TRUE;
		supportsSchemasInTableDefinitions            = Boolean.TRUE;
		supportsSchemasInIndexDefinitions            = Boolean.TRUE;
		supportsSchemasInPrivilegeDefinitions        = Boolean.TRUE;
		supportsCatalogsInDataManipulation           = Boolean.FALSE;
		supportsCatalogsInProcedureCalls             = Boolean.FALSE;
		supportsCatalogsInTableDefinitions           = Boolean.FALSE;
		supportsCatalogsInIndexDefinitions           = Boolean.FALSE;
		supportsCatalogsInPrivilegeDefinitions       = Boolean.FALSE;
		supportsPositionedDelete  = Boolean.FALSE;
		supportsPositionedUpdate  = Boolean.FALSE;
		supportsSelectForUpdate   = Boolean.FALSE;
		supportsStoredProcedures               = Boolean.TRUE;
		supportsSubqueriesInComparisons        = Boolean.TRUE;
		supportsSubqueriesInExists             = Boolean.TRUE;
		supportsSubqueriesInIns                = Boolean.TRUE;
		supportsSubqueriesInQuantifieds        = Boolean.TRUE;
		supportsCorrelatedSubqueries           = Boolean.TRUE;
		supportsUnion                                = Boolean.TRUE;
		supportsUnionAll                             = Boolean.TRUE;
		supportsOpenStatementsAcrossRollback = Boolean.TRUE;
		allProceduresAreCallable               = Boolean.FALSE;
		isReadOnly                             = Boolean.FALSE;
		nullsAreSortedHigh                     = Boolean.TRUE;
		nullsAreSortedLow                            = Boolean.FALSE;
		nullsAreSortedAtStart                  = Boolean.FALSE;
		nullsAreSortedAtEnd                          = Boolean.FALSE;
		usesLocalFiles                        = Boolean.FALSE;
		usesLocalFilePerTable                       = Boolean.FALSE;
		supportsMixedCaseIdentifiers                = Boolean.FALSE;
		storesUpperCaseIdentifiers                  =  Boolean.TRUE;
		storesLowerCaseIdentifiers                   = Boolean.FALSE;
		storesMixedCaseIdentifiers                  =  Boolean.FALSE;
		supportsMixedCaseQuotedIdentifiers          =  Boolean.TRUE;
		storesUpperCaseQuotedIdentifiers            =  Boolean.FALSE;
		storesLowerCaseQuotedIdentifiers           =  Boolean.FALSE;
		storesMixedCaseQuotedIdentifiers          =  Boolean.FALSE;
		supportsDataDefinitionAndDataManipulationTransactions =
			Boolean.TRUE;
		supportsDataManipulationTransactionsOnly    = Boolean.FALSE;
		dataDefinitionCausesTransactionCommit       = Boolean.FALSE;
		dataDefinitionIgnoredInTransactions        = Boolean.FALSE;

		// Scrollable result set types are reported unsupported, and every visibility and detection
		// flag for updates, deletes and inserts is false.
		supportsResultSetTypeScrollInsensitive       = Boolean.FALSE;
		supportsResultSetTypeScrollSensitive         = Boolean.FALSE;
		ownUpdatesAreVisibleForwardOnly              = Boolean.FALSE;
		ownUpdatesAreVisibleScrollInsensitive   = Boolean.FALSE;
		ownUpdatesAreVisibleScrollSensitive    = Boolean.FALSE;
		ownDeletesAreVisibleForwardOnly               = Boolean.FALSE;
		ownDeletesAreVisibleScrollInsensitive   = Boolean.FALSE;
		ownDeletesAreVisibleScrollSensitive    = Boolean.FALSE;
		ownInsertsAreVisibleForwardOnly               = Boolean.FALSE;
		ownInsertsAreVisibleScrollInsensitive   = Boolean.FALSE;
		ownInsertsAreVisibleScrollSensitive    = Boolean.FALSE;
		othersUpdatesAreVisibleForwardOnly               = Boolean.FALSE;
		othersUpdatesAreVisibleScrollInsensitive               = Boolean.FALSE;
		othersUpdatesAreVisibleScrollSensitive               = Boolean.FALSE;
		othersDeletesAreVisibleForwardOnly               = Boolean.FALSE;
		othersDeletesAreVisibleScrollInsensitive               = Boolean.FALSE;
		othersDeletesAreVisibleScrollSensitive               = Boolean.FALSE;
		othersInsertsAreVisibleForwardOnly               = Boolean.FALSE;
		othersInsertsAreVisibleScrollInsensitive               = Boolean.FALSE;
		othersInsertsAreVisibleScrollSensitive               = Boolean.FALSE;
		updatesAreDetectedForwardOnly                = Boolean.FALSE;
		updatesAreDetectedScrollInsensitive          = Boolean.FALSE;
		updatesAreDetectedScrollSensitive              = Boolean.FALSE;
		deletesAreDetectedForwardOnly                = Boolean.FALSE;
		deletesAreDetectedScrollInsensitive          = Boolean.FALSE;
		deletesAreDetectedScrollSensitive              = Boolean.FALSE;
		insertsAreDetectedForwardOnly                = Boolean.FALSE;
		insertsAreDetectedScrollInsensitive          = Boolean.FALSE;
		insertsAreDetectedScrollSensitive              = Boolean.FALSE;
		supportsBatchUpdates                         = Boolean.FALSE;
		locatorsUpdateCopy                                = Boolean.TRUE;
		supportsNamedParameters               = Boolean.FALSE;
		supportsResultSetHoldability                = Boolean.FALSE;
		supportsMultipleOpenResults                  = Boolean.TRUE;
		// The host name and user limits reuse the same Integer object as the application name
		// limit, 255.
		maxClientAppName = new Integer(255);
		maxClientHostName	= 	maxClientAppName;
		maxClientUser	= 	maxClientAppName;
	}

	/**
	 * Fills values that need the live connection only when asked. Type 101 sets maxStatements from
	 * the number of sections the package manager reports; any other type changes nothing.
	 */
	public void initializeNonResultSetMetaData(int metaDataType)
	  throws SQLException{
    switch(metaDataType){
      case 101: // max statements
        this.maxStatements = new Integer(this.con.comm.packageManager.getNumberOfSections());
        break;
      default:
        break;
    }
	}

	/**
	 * Always true for this class, whatever the values are.
	 */
	protected boolean stripDoubleQuotesFromValues(){
		return true;
	}

	/**
	 * Doubles every single quote so the value can sit inside an SQL string literal; for example
	 * a'b becomes a''b. null is returned unchanged. The buffer starts 8 characters larger than the
	 * value only as an initial capacity, and it grows as needed.
	 */
	private static String escapeQuotes(String value) {
		if (value == null) {
			return value;
		}
		StringBuffer sb = new StringBuffer(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'') {
				sb.append("''");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reports every pair of SQL types as convertible without looking at the arguments.
	 */
	public boolean supportsConvert(int fromSqlType,int toSqlType)
	  throws SQLException{
		return true;
	}

	/**
	 * Type information comes from the static library builder and does not depend on the connection
	 * or on setup.
	 */
	protected BaseTypeInfos getTypeInfo()
	{
	    return DB2MetaDataLibrary.buildTypeInfo();
	}

	protected BaseTableTypes getTableTypes()
	{
		// Build the base table type
		BaseTableTypes tableTypes = new BaseTableTypes();
        // Copies mdLib's names in their order, so setup must have created mdLib first; an empty
        // name array yields an empty BaseTableTypes.
        String[] tableTypesNames = mdLib.getTableTypeNames();
        for (int i = 0; i < tableTypesNames.length; i++) {
            tableTypes.add(tableTypesNames[i]);
        }
		return tableTypes;
	}

	/**
	 * Maps a metadata request code to SQL text, or to null when there is none. When the server
	 * supports stored procedure metadata, codes 1, 2, 7, 11, 12 and 14 may become a SYSIBM
	 * procedure call in JDBC escape syntax. Every other path uses the mdLib builder for serverOS
	 * 8, serverOS 3 or any other code. filter and sortedBy are changed in place and must be
	 * non-null for the codes that use them.
	 */
	public String getResultSetSQL(int metaDataType,
				                      BaseResultSetFilterDescriptor filter,
				                      BaseResultSetSortDescriptor sortedBy)
  {
		String sql = null;

		switch (metaDataType) {
			case 1: // tables
				// With useCurrentSchema, a missing or "%" schema pattern becomes the upper-cased
				// user name, so a user "app" lists only schema APP.
				if (this.con.useCurrentSchema) {
					String schema = (String) filter.getRestrictionByIndex(1);
					if (schema == null || schema.equalsIgnoreCase("%")) {
						filter.setRestrictionByIndex(1, this.con.user.toUpperCase());
					}
				}
				// SQLTABLES is used only when the catalog schema is the default (useCSPs), the
				// listing is unrestricted, and the connection has not disabled it. Restricted
				// listings go to the mdLib builders instead, which receive restrictGetTables.
				if (this.con.comm.supportsStoredProcMetadata
						&& useCSPs
						&& !this.restrictGetTables
						&& !this.con.comm.disableTablesSystemProc) {
					String[] parameters = DB2MetaDataLibrary.buildParameterSet(filter,
																   2,
																   3);
					// Call arguments in order: catalog, schema, table name, table types and an
					// option string.
					StringBuffer tablesSQL = new StringBuffer("{ call SYSIBM.SQLTABLES(");

					// build catalog
					if (filter.getRestriction(1) == null) {
						tablesSQL.append("NULL,");
					} else if (!((String) filter.getRestriction(1)).equals(catalogName)
							&& !((String)filter.getRestriction(1)).equals("")) {
									// A catalog that is neither empty nor equal to catalogName
									// gives no SQL. Restrictions are dropped and the sort is
									// marked satisfied before null is returned. The comparison is
									// case-sensitive against the upper-cased name, so "sample"
									// does not match "SAMPLE".
									filter.removeAllRestrictions();
									sortedBy.setSatisfied();
									return null;
					} else {  // it is the current database or an empty string
						// A null, empty or matching catalog is passed as NULL in each case.
						tablesSQL.append("NULL,");
					}

					// build schema
					if (parameters[0] == null) {
						tablesSQL.append("NULL,");
					} else {
						tablesSQL.append("'")
				        		.append(escapeQuotes(parameters[0]))
				        		.append("',");
					}

					// build tablename
					if (parameters[1] == null) {
						tablesSQL.append("NULL,");
					} else {
						tablesSQL.append("'")
				        		.append(escapeQuotes(parameters[1]))
				        		.append("',");
					}

					// build tabletypes
					if (filter.getRestriction(4) == null) {
						tablesSQL.append("NULL,");
					} else {
						// Recognized types are joined into one quoted, comma-separated argument.
						// Outside serverOS 3, the first SYNONYM or SYNONYMS becomes ALIAS and
						// later ones keep their names. On serverOS 8, {"TABLE","SYNONYM","VIEW"}
						// gives 'TABLE,ALIAS,VIEW'. An empty array, or one with no recognized
						// type, gives 'NONE'.
						String[] types = (String[]) filter.getRestriction(4);
						tablesSQL.append("'");
						boolean found = false;
						boolean aliasFound = false;
						for (int x=0; x<types.length; x++) {
							if (x != 0) {
								tablesSQL.append(",");
							}
							if (types[x].equals("TABLE")
									|| types[x].equals("ALIAS")
									|| types[x].equals("VIEW")
									|| types[x].equals("SYNONYMS")
									|| types[x].equals("SYNONYM")
									|| types[x].equals("NICKNAME")
									|| types[x].equals("SUMMARY TABLE")
									|| types[x].equals("HIERARCHY TABLE")
									|| types[x].equals("SYSTEM TABLE")) {
								// outside MVS the first synonym type is requested as ALIAS
								if(( types[x].equals("SYNONYMS")||types[x].equals("SYNONYM"))
										&& this.con.comm.serverOS != 3
										&& !aliasFound) {
									tablesSQL.append("ALIAS");
									aliasFound = true;
								} else {
									tablesSQL.append(types[x]);
								}
								found = true;
							}
						}
						if (found) {
							tablesSQL.append("',");
						} else {
							tablesSQL.append("NONE',");
						}
					}
					tablesSQL.append("'DATATYPE=JDBC;DYNAMIC=");
					tablesSQL.append("0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1') }");
					sql = tablesSQL.toString();
					// The restrictions now travel in the call's arguments, so they are removed
					// from the filter and the sort is marked satisfied.
					sortedBy.setSatisfied();
					filter.removeAllRestrictions();
				} else {
					// serverOS 8 uses the plain table builder unless serverType is 3 or 11 with a
					// restricted listing. For example, serverType 3 with restrictGetTables true
					// goes to the restricted builder, while serverType 1 always gets the plain
					// one.
					if (this.con.comm.serverOS == 8) {
						if (((this.con.comm.serverType != 3) &&
							 (this.con.comm.serverType != 11)) ||
							!this.restrictGetTables)
							sql = mdLib.getTableString(filter, sortedBy);
						else
							sql = mdLib.getAS400TableString(filter, sortedBy);
					}
					else if (this.con.comm.serverOS == 3) {
						// The serverOS 3 and generic table builders decide the restriction
						// themselves from the flag passed in.
						sql = mdLib.getMVSTableString(filter, sortedBy, this.restrictGetTables);
					}
					else {
						sql = mdLib.getUDBTableString(filter, sortedBy, this.restrictGetTables);
					}
				}
				break;
			
			case 2: // columns
				// Same current-schema default as for tables: a null or "%" schema becomes the
				// upper-cased user.
				if (this.con.useCurrentSchema) {
					String schema = (String) filter.getRestrictionByIndex(1);
					if (schema == null || schema.equalsIgnoreCase("%")) {
						filter.setRestrictionByIndex(1, this.con.user.toUpperCase());
					}
				}
				// Unlike tables, SQLCOLUMNS ignores restrictGetTables; it needs only useCSPs,
				// stored procedure support and a flag the connection has not set.
				if (this.con.comm.supportsStoredProcMetadata
						&& useCSPs
						&& !this.con.comm.disableColumnsSystemProc) {
					String[] parameters = DB2MetaDataLibrary.buildParameterSet(filter,
																   2,
																   4);
					// Call arguments: catalog, schema, table, column name and options. The catalog
					// test behaves as in the table case.
					StringBuffer columnsSQL = new StringBuffer("{ call SYSIBM.SQLCOLUMNS(");

					// build catalog
					if (filter.getRestriction(1) == null) {
						columnsSQL.append("NULL,");
					} else if (!((String) filter.getRestriction(1)).equals(catalogName)
							&& !((String)filter.getRestriction(1)).equals("")) {
									filter.removeAllRestrictions();
									sortedBy.setSatisfied();
									return null;
					} else {  // it is the current database or an empty string
						columnsSQL.append("NULL,");
					}

					// build schema
					if (parameters[0] == null) {
						columnsSQL.append("NULL,");
					} else {
						columnsSQL.append("'")
				        		.append(escapeQuotes(parameters[0]))
				        		.append("',");
					}

					// build tablename
					if (parameters[1] == null) {
						columnsSQL.append("NULL,");
					} else {
						columnsSQL.append("'")
				        		.append(escapeQuotes(parameters[1]))
				        		.append("',");
					}

					// build column name
					if (parameters[2] == null) {
						columnsSQL.append("NULL,");
					} else {
						columnsSQL.append("'")
				        		.append(escapeQuotes(parameters[2]))
				        		.append("',");
					}
					columnsSQL.append("'DATATYPE=JDBC;DYNAMIC=");
					columnsSQL.append("0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1') }");
					sql = columnsSQL.toString();
					sortedBy.setSatisfied();
					filter.removeAllRestrictions();
				} else {
					// Without the procedure, the column query is chosen by serverOS alone.
					if (this.con.comm.serverOS == 8) {
						sql = mdLib.getAS400ColumnString(filter, sortedBy);
					}
					else if (this.con.comm.serverOS == 3){
						sql = mdLib.getMVSColumnString(filter, sortedBy);
					}
					else{
						sql = mdLib.getUDBColumnString(filter, sortedBy);
					}
				}
				break;
			// Procedures, procedure columns, version columns, cross references, catalogs, schemas
			// and both privilege kinds always use mdLib builders chosen by serverOS, with no
			// procedure call.
			case 5: // procedures
				if (this.con.comm.serverOS == 8){
						sql = mdLib.getAS400ProcedureString(filter, sortedBy);
					}
					else if (this.con.comm.serverOS == 3) {
						sql = mdLib.getMVSProcedureString(filter, sortedBy);
					}
					else {
						sql = mdLib.getUDBProcedureString(filter, sortedBy);
					}
				break;
			case 6: // procedure columns
				if (this.con.comm.serverOS == 8){
						sql = mdLib.getAS400ProcedureColumnsString(filter, sortedBy);
					}
				else if (this.con.comm.serverOS == 3){
					sql = mdLib.getMVSProcedureColumnsString(filter,sortedBy);
				}
					else{
						sql = mdLib.getUDBProcedureColumnsString(filter, sortedBy);
					}
				break;
			case 18: // version columns
				if (this.con.comm.serverOS == 8){
						sql = mdLib.getAS400VersionColumnString(filter, sortedBy);
					}
				else if (this.con.comm.serverOS == 3){
					sql = mdLib.getMVSVersionColumnString(filter, sortedBy);
				}
					else{
						sql = mdLib.getUDBVersionColumnString(filter, sortedBy);
					}
				break;
			case 14: // primary keys
				// SQLPRIMARYKEYS is used when stored procedure metadata is supported and the
				// connection's disableImportedKeysSystemProc flag is off; useCSPs is not checked
				// here.
				if (this.con.comm.supportsStoredProcMetadata
						&& !this.con.comm.disableImportedKeysSystemProc) {
					String[] parameters = DB2MetaDataLibrary.buildParameterSet(filter,
																   0,
																   0);
					StringBuffer primaryKeysSQL = new StringBuffer("{ call SYSIBM.SQLPRIMARYKEYS(");

					// build catalog
					if (parameters[0] == null) {
						// Here the catalog comes from the parameter set rather than directly from
						// the filter, but the rule is the same: null, empty or matching gives
						// NULL.
						primaryKeysSQL.append("NULL,");
					} else if (!parameters[0].equals(catalogName)
							&& !parameters[0].equals("")) {
									filter.removeAllRestrictions();
									sortedBy.setSatisfied();
									return null;
					} else {  // it is the current database or an empty string
						primaryKeysSQL.append("NULL,");
					}

					// build schema
					if (parameters[1] == null) {
						primaryKeysSQL.append("NULL,");
					} else if (parameters[1].equalsIgnoreCase("")) {
						// An empty schema or table string is sent as '*' rather than as an empty
						// literal, while null is sent as NULL.
						primaryKeysSQL.append("'*',");
					} else {
						primaryKeysSQL.append("'")
				        		.append(escapeQuotes(parameters[1]))
				        		.append("',");
					}

					// build tablename
					if (parameters[2] == null) {
						primaryKeysSQL.append("NULL,");
					} else if (parameters[2].equalsIgnoreCase("")) {
						primaryKeysSQL.append("'*',");
					} else {
						primaryKeysSQL.append("'")
				        		.append(escapeQuotes(parameters[2]))
				        		.append("',");
					}


					// Unlike the table and column calls, this option string carries no CURSORHOLD
					// setting.
					primaryKeysSQL.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1') }");
					sql = primaryKeysSQL.toString();
					sortedBy.setSatisfied();
					filter.removeAllRestrictions();
				} else {
					if (this.con.comm.serverOS == 8) {
						sql = mdLib.getAS400PrimaryKeysString(filter, sortedBy);
					}
					else if (this.con.comm.serverOS == 3) {
						sql = mdLib.getMVSPrimaryKeysString(filter, sortedBy);
					}
					else {
						sql = mdLib.getUDBPrimaryKeysString(filter, sortedBy);
					}
				}
				break;
			case 12: // imported keys
				// The catalog is read straight from restriction 5, while the foreign-key schema
				// and table come from the parameter set. Empty strings again become '*'.
				if (this.con.comm.supportsStoredProcMetadata
						&& !this.con.comm.disableImportedKeysSystemProc) {
					String[] parameters = DB2MetaDataLibrary.buildParameterSet(filter,
																   6,
																   7);
					StringBuffer importedKeysSQL = new StringBuffer("{ call SYSIBM.SQLFOREIGNKEYS(");

					// build catalog
					if (filter.getRestriction(5) == null) {
						importedKeysSQL.append("NULL,");
					} else if (!((String) filter.getRestriction(5)).equals(catalogName) && !((String)filter.getRestriction(5)).equals("")) {
									filter.removeAllRestrictions();
									sortedBy.setSatisfied();
									return null;
					} else {  // it is the current database
						importedKeysSQL.append("NULL,");
					}

					// add unused parameters for the primary key specification
					importedKeysSQL.append("NULL, '', NULL,");

					// build schema
					if (parameters[0] == null) {
						importedKeysSQL.append("NULL,");
					} else if (parameters[0].equalsIgnoreCase("")) {
						importedKeysSQL.append("'*',");
					} else {
						importedKeysSQL.append("'")
				        		.append(escapeQuotes(parameters[0]))
				        		.append("',");
					}

					// build tablename
					if (parameters[1] == null) {
						importedKeysSQL.append("NULL,");
					} else if (parameters[1].equalsIgnoreCase("")) {
						importedKeysSQL.append("'*',");
					} else {
						importedKeysSQL.append("'")
				        		.append(escapeQuotes(parameters[1]))
				        		.append("',");
					}

					// Imported keys pass IMPORTEDKEY=1 to SQLFOREIGNKEYS, and exported keys pass
					// EXPORTEDKEY=1 to the same procedure.
					importedKeysSQL.append("'DATATYPE=JDBC;IMPORTEDKEY=1;CURSORHOLD=1') }");
					sql = importedKeysSQL.toString();
					sortedBy.setSatisfied();
					filter.removeAllRestrictions();
				} else {
					if (this.con.comm.serverOS == 8) {
						sql = mdLib.getAS400ImportedKeysString(filter, sortedBy);
					}
					else if (this.con.comm.serverOS == 3) {
						sql = mdLib.getMVSImportedKeysString(filter, sortedBy);
					}
					else {
						sql = mdLib.getUDBImportedKeysString(filter, sortedBy);
					}
				}
				break;
			case 11: // exported keys
				// Exported keys need only stored procedure support; no disable flag and no useCSPs
				// test apply. The primary-key side comes from the filter, and the foreign-key side
				// gets fixed placeholder arguments.
				if (this.con.comm.supportsStoredProcMetadata) {
					String[] parameters = DB2MetaDataLibrary.buildParameterSet(filter,
																   2,
																   4);
					StringBuffer exportedKeysSQL = new StringBuffer("{ call SYSIBM.SQLFOREIGNKEYS(");

					// build catalog
					if (filter.getRestriction(1) == null) {
						exportedKeysSQL.append("NULL,");
					} else if (!((String) filter.getRestriction(1)).equals(catalogName)
							&& !((String)filter.getRestriction(1)).equals("")) {
									filter.removeAllRestrictions();
									sortedBy.setSatisfied();
									return null;
					} else {  // it is the current database or an empty string
						exportedKeysSQL.append("NULL,");
					}

					// build schema
					if (parameters[0] == null) {
						exportedKeysSQL.append("NULL,");
					} else if (parameters[0].equalsIgnoreCase("")) {
						exportedKeysSQL.append("'*',");
					} else {
						exportedKeysSQL.append("'")
				        		.append(escapeQuotes(parameters[0]))
				        		.append("',");
					}

					// build tablename
					if (parameters[1] == null) {
						exportedKeysSQL.append("NULL,");
					} else if (parameters[1].equalsIgnoreCase("")) {
						exportedKeysSQL.append("'*',");
					} else {
						exportedKeysSQL.append("'")
				        		.append(escapeQuotes(parameters[1]))
				        		.append("',");
					}

					// add on unused parameters for the foreign key specification
					exportedKeysSQL.append("'', NULL, '',");
					exportedKeysSQL.append("'DATATYPE=JDBC;EXPORTEDKEY=1;CURSORHOLD=1') }");
					sql = exportedKeysSQL.toString();
					sortedBy.setSatisfied();
					filter.removeAllRestrictions();
				} else {
					if (this.con.comm.serverOS == 8) {
						sql = mdLib.getAS400ExportedKeysString(filter, sortedBy);
					}
					else if (this.con.comm.serverOS == 3) {
						sql = mdLib.getMVSExportedKeysString(filter, sortedBy);
					}
					else {
						sql = mdLib.getUDBExportedKeysString(filter, sortedBy);
					}
				}
				break;
			case 10: // cross reference
				if (this.con.comm.serverOS == 8){
						sql = mdLib.getAS400CrossReferenceString(filter, sortedBy);
					}
				else if (this.con.comm.serverOS == 3){
					sql = mdLib.getMVSCrossReferenceString(filter,sortedBy);
				}
				else{
						sql = mdLib.getUDBCrossReferenceString(filter, sortedBy);
					}
				break;
			case 8: // catalogs
				if (con.comm.serverOS == 8) {
					sql = mdLib.getAS400CatalogString(filter, sortedBy);
				}
				else if (con.comm.serverOS == 3) {
					sql = mdLib.getMVSCatalogString(filter, sortedBy);
				}
				else {
					sql = mdLib.getUDBCatalogString(filter, sortedBy);
				}
				break;
				
			case 15: // schemas
				if (con.comm.serverOS == 8) {
					sql = mdLib.getAS400SchemaString(filter, sortedBy);
				}
				else if (con.comm.serverOS == 3) {
					sql = mdLib.getMVSSchemaString(filter, sortedBy);
				}
				else {
					sql = mdLib.getUDBSchemaString(filter, sortedBy);
				}
				break;
			case 9: // column privileges
				if (con.comm.serverOS == 8) {
					sql = mdLib.getAS400ColumnPrivilegeString(filter, sortedBy);
				}
				else if (con.comm.serverOS == 3) {
					sql = mdLib.getMVSColumnPrivilegeString(filter, sortedBy);
				}
				else {
					sql = mdLib.getUDBColumnPrivilegeString(filter, sortedBy);
				}
				break;
			case 16: // table privileges
				if (con.comm.serverOS == 8) {
					sql = mdLib.getAS400TablePrivilegeString(filter, sortedBy);
				}
				else if (con.comm.serverOS == 3) {
					sql = mdLib.getMVSTablePrivilegeString(filter, sortedBy);
				}
				else {
					sql = mdLib.getUDBTablePrivilegeString(filter, sortedBy);
				}
				break;
			case 7: // best row identifier

				if (con.comm.supportsStoredProcMetadata) {
					String[] parameters = DB2MetaDataLibrary.buildParameterSet(filter,
																   9,
																   11);
					// The leading argument 1 is fixed for every best-row request.
					StringBuffer bestRowIDSQL = new StringBuffer("{ call SYSIBM.SQLSPECIALCOLUMNS(1, ");

					// build catalog
					if (parameters[0] == null) {
						bestRowIDSQL.append("NULL,");
					} else if (!parameters[0].equals(catalogName)
							&& !parameters[0].equals("")) {
									filter.removeAllRestrictions();
									sortedBy.setSatisfied();
									return null;
					} else {  // it is the current database or an empty string
						bestRowIDSQL.append("NULL,");
					}

					// build schema
					if (parameters[1] == null) {
						bestRowIDSQL.append("NULL,");
					} else {
						bestRowIDSQL.append("'")
				        		.append(escapeQuotes(parameters[1]))
				        		.append("',");
					}

					// build tablename
					if (parameters[2] == null) {
						// Only the table name maps an empty string to '*'; an empty schema is sent
						// as ''.
						bestRowIDSQL.append("NULL,");
					} else if (parameters[2].equalsIgnoreCase("")) {
						bestRowIDSQL.append("'*',");
					} else {
						bestRowIDSQL.append("'")
				        		.append(escapeQuotes(parameters[2]))
				        		.append("',");
					}

					// build scope
					bestRowIDSQL.append(filter.getRestriction(1))
						.append(", ");

					// build nullable
					if (Boolean.TRUE.equals(filter.getRestriction(12))) {
						bestRowIDSQL.append("1, ");
					} else {
						bestRowIDSQL.append("0, ");
					}

					bestRowIDSQL.append("'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1') }");
					sql = bestRowIDSQL.toString();
					sortedBy.setSatisfied();
					filter.removeAllRestrictions();
				} else {
					if (this.con.comm.serverOS == 8) {
						sql = mdLib.getAS400BestRowIdentifierString(filter, sortedBy);
					}
					else if (this.con.comm.serverOS == 3) {
						sql = mdLib.getMVSBestRowIdentifierString(filter, sortedBy);
					}
					else {
						sql = mdLib.getUDBBestRowIdentifierString(filter, sortedBy);
					}
				}
				break;
			case 13: // index info
				// unique: only the rows of unique indexes (NON_UNIQUE 0)
				if (Boolean.TRUE.equals(filter.getRestriction(4)))
					filter.addRestriction(4, "0", BaseResultSetFilterDescriptor.MATCH_EXACT);
				// Index info always uses the mdLib builder for the server, after the optional
				// NON_UNIQUE restriction above.
				if (this.con.comm.serverOS == 8){
						sql = mdLib.getAS400IndexInfoString(filter, sortedBy);
					}
				else if (this.con.comm.serverOS == 3)  {
					sql = mdLib.getMVSIndexInfoString(filter,sortedBy);
				}
				  else{
						sql = mdLib.getUDBIndexInfoString(filter, sortedBy);
					}
				break;
			// Unknown request codes produce no SQL.
			default:
				sql = null;
				break;
		}

		// A builder result that is empty or only whitespace is treated like null; for example "  "
		// becomes null.
		if (sql != null && sql.trim().length() == 0)
		  sql = null;
		return sql;
	}
  
  /**
   * Asks the server for its current user, with trailing blanks removed by RTRIM in the query.
   * Unlike the DBADM lookup, no escape translator is given and settingSpecialRegister is set on
   * the statement. Any SQLException prints its message and falls back to the connection's user
   * name.
   */
  protected String getUserName() throws SQLException
  {
  	try
  	{
  		String sql = new String("SELECT RTRIM(USER) FROM SYSIBM.SYSDUMMY1");
        DB2ImplStatement userStmt =
          (DB2ImplStatement) this.con.createImplStatement(1000, 1003);
        BaseImplResultSet userRS = null;
        try {
        userStmt.setup(this.con,this.con.warnings);
        userStmt.settingSpecialRegister = true;
        userStmt.setSQL(new BaseSQL(sql, 0,
                                      this.con.quotingChar,
                                      this.con.intoIsOptional,
                                      null,
                                      this.con.exceptions));
        userStmt.execute();
        userStmt.getNextResultType();
        userRS = userStmt.getNextResultSet();
        userRS.fetchAtPosition(0);
    	// The returned string is read before the finally block closes the result set and the
    	// statement.
    	return userRS.getData(1,10).getStringNoConvert();
        } finally {
          if (userRS != null) userRS.close();
          userStmt.close();
        }
  	}
    catch (SQLException sqle)
    {
      // just return the user name we already have
    	System.out.println(sqle.getMessage());
    	// Fallback: the stored user name upper-cased, so "app" becomes "APP"; con.user must be
    	// non-null here.
    	return this.con.user.toUpperCase();
    }
  }
}
