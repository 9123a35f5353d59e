/*
 * Catalog queries behind DatabaseMetaData for DB2 servers that are not asked through the SYSIBM
 * catalog procedures: SYSCAT views on UDB, SYSIBM tables on z/OS, QSYS2 (and SYSIBM) views on
 * iSeries. Each query returns the columns of the JDBC result set in order; the restrictions and
 * the sort order stay in the descriptors, so the driver filters and sorts the rows itself.
 */
package macromedia.jdbc.db2;

import java.sql.Types;

import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;

/**
 * Only builds SQL text. Most methods ignore their filter and sort arguments; only the
 * version-column queries read the filter. Every query names its tables through cs, except
 * getAS400CatalogString, which uses cs2. Every catalog column is filled from CURRENT SERVER.
 */
public class DB2MetaDataLibrary
{
    private static String footprint = "$Revision:   3.0  $";

    public String catalogName;
    private DB2ImplConnection con;
    /**
     * cs2 falls back to SYSIBM when none is given. cs is used exactly as passed.
     */
    private String cs, cs2;

    /**
     * Special register naming the server the connection is on. Each query uses it as the catalog
     * value of its rows.
     */
    private static final String CAT = "CURRENT SERVER";
    /**
     * Typed null for columns the catalogs have no value for. DB2 does not accept an untyped NULL
     * in a select list.
     */
    private static final String NUL = "CAST(NULL AS VARCHAR(128))";

    public DB2MetaDataLibrary(DB2ImplConnection con, String catalogSchema, String catalogSchema2)
    {
        this.con = con;
        this.cs = catalogSchema;
        this.cs2 = catalogSchema2 != null ? catalogSchema2 : "SYSIBM";
    }

    /** The values of the restrictions on columns from..to, or on every column (by ordinal) for 0, 0. */
    public static String[] buildParameterSet(BaseResultSetFilterDescriptor filter, int from, int to)
    {
        // Example: (f, 0, 0) returns 20 entries for restrictions 1 through 20, while (f, 10, 11)
        // returns two. A restriction that is not a String comes back as null, so it counts as no
        // restriction.
        if (from == 0)
        {
            from = 1;
            to = 20;
        }
        String[] parameters = new String[to - from + 1];
        for (int i = from; i <= to; i++)
        {
            Object value = filter.getRestriction(i);
            parameters[i - from] = value instanceof String ? (String) value : null;
        }
        return parameters;
    }

    /** The version columns' schema (where given) and table, at 10 and 11, as conditions on C's columns of those names. */
    private static String inTable(BaseResultSetFilterDescriptor f, String schemaColumn, String tableColumn)
    {
        // Example: schema restriction ABC and table restriction O'NEIL, with columns TABSCHEMA and
        // TABNAME, give " AND C.TABSCHEMA = 'ABC' AND C.TABNAME = 'O''NEIL'". Single quotes are
        // doubled. A missing restriction adds no condition.
        String[] names = buildParameterSet(f, 10, 11);
        String sql = "";
        for (int i = 0; i < 2; i++)
            if (names[i] != null)
                sql += " AND C." + (i == 0 ? schemaColumn : tableColumn) + " = '" + names[i].replace("'", "''") + "'";
        return sql;
    }

    public String[] getTableTypeNames()
    {
        // serverOS 3 and 8 each get their own list, and every other value gets the UDB list. Each
        // list is in alphabetical order.
        switch (con.comm.serverOS)
        {
            case 3: return new String[] {"ALIAS", "SYNONYM", "TABLE", "VIEW"};
            case 8: return new String[] {"ALIAS", "SYSTEM TABLE", "TABLE", "VIEW"};
            default: return new String[] {"ALIAS", "HIERARCHY TABLE", "NICKNAME", "SUMMARY TABLE",
                "SYSTEM TABLE", "TABLE", "VIEW"};
        }
    }

    public static BaseTypeInfos buildTypeInfo()
    {
        BaseTypeInfos infos = new BaseTypeInfos();
        // The searchable column follows the JDBC codes: 0 not searchable, 1 only with LIKE, 2 all
        // but LIKE, 3 searchable with any operator.
        Object[][] types = {
            // name, type, precision, prefix, create params, case sensitive, searchable, unsigned, scale
            {"BIGINT", Types.BIGINT, 19, null, null, Boolean.FALSE, 2, Boolean.FALSE, 0},
            {"LONG VARCHAR FOR BIT DATA", Types.LONGVARBINARY, 32700, "X'", null, Boolean.FALSE, 0, null, null},
            {"VARCHAR() FOR BIT DATA", Types.VARBINARY, 32672, "X'", "max length", Boolean.FALSE, 2, null, null},
            {"CHAR() FOR BIT DATA", Types.BINARY, 254, "X'", "length", Boolean.FALSE, 2, null, null},
            {"LONG VARCHAR", Types.LONGVARCHAR, 32700, "'", null, Boolean.TRUE, 1, null, null},
            {"CHAR", Types.CHAR, 254, "'", "length", Boolean.TRUE, 3, null, null},
            {"NUMERIC", Types.NUMERIC, 31, null, "precision,scale", Boolean.FALSE, 2, Boolean.FALSE, 0},
            {"DECIMAL", Types.DECIMAL, 31, null, "precision,scale", Boolean.FALSE, 2, Boolean.FALSE, 0},
            {"INTEGER", Types.INTEGER, 10, null, null, Boolean.FALSE, 2, Boolean.FALSE, 0},
            {"SMALLINT", Types.SMALLINT, 5, null, null, Boolean.FALSE, 2, Boolean.FALSE, 0},
            {"REAL", Types.REAL, 7, null, null, Boolean.FALSE, 2, Boolean.FALSE, null},
            {"DOUBLE", Types.DOUBLE, 15, null, null, Boolean.FALSE, 2, Boolean.FALSE, null},
            {"VARCHAR", Types.VARCHAR, 32672, "'", "max length", Boolean.TRUE, 3, null, null},
            {"DATE", Types.DATE, 10, "'", null, Boolean.FALSE, 2, null, null},
            {"TIME", Types.TIME, 8, "'", null, Boolean.FALSE, 2, null, null},
            {"TIMESTAMP", Types.TIMESTAMP, 26, "'", null, Boolean.FALSE, 2, null, 6},
            {"BLOB", Types.BLOB, 2147483647, null, "length", Boolean.FALSE, 0, null, null},
            {"CLOB", Types.CLOB, 2147483647, null, "length", Boolean.TRUE, 0, null, null}};
        // Some fields are the same for every type: nullable is 1 (typeNullable) and fixedPrecScale
        // is false. The unsigned entry also marks the numeric types. Where it is null,
        // autoIncrement and numPrecRadix stay null; otherwise they are false and 10.
        for (int i = 0; i < types.length; i++)
        {
            Object[] t = types[i];
            BaseTypeInfo info = new BaseTypeInfo();
            info.typeName = (String) t[0];
            info.dataType = Short.valueOf(((Integer) t[1]).shortValue());
            info.maxPrecision = (Integer) t[2];
            info.literalPrefix = (String) t[3];
            // Every type with a prefix gets a single quote as its suffix. So the X' prefix of the
            // binary types pairs with a closing quote.
            info.literalSuffix = t[3] == null ? null : "'";
            info.createParams = (String) t[4];
            info.nullable = Short.valueOf((short) 1);
            info.caseSensitive = (Boolean) t[5];
            info.searchable = Short.valueOf(((Integer) t[6]).shortValue());
            info.unsignedAttribute = (Boolean) t[7];
            info.fixedPrecScale = Boolean.FALSE;
            info.autoIncrement = t[7] == null ? null : Boolean.FALSE;
            info.localTypeName = info.typeName;
            // A null scale entry leaves both scale bounds null. Otherwise the minimum is 0 and the
            // maximum is the entry, except that 0 with precision 31 gives 31. Examples: DECIMAL
            // (31, 0) gets 31; INTEGER (10, 0) gets 0; TIMESTAMP (26, 6) gets 6.
            info.minimumScale = t[8] == null ? null : Short.valueOf((short) 0);
            info.maximumScale = t[8] == null ? null : Short.valueOf(((Integer) t[8]).shortValue() == 0
                && info.maxPrecision.intValue() == 31 ? (short) 31 : ((Integer) t[8]).shortValue());
            info.numPrecRadix = t[7] == null ? null : Integer.valueOf(10);
            infos.add(info);
        }
        return infos;
    }

    // ---- UDB (SYSCAT views) ----

    private static final String UDB_TYPE = "CASE T.TYPE WHEN 'V' THEN 'VIEW' WHEN 'A' THEN 'ALIAS' WHEN 'S' THEN "
        + "'SUMMARY TABLE' WHEN 'H' THEN 'HIERARCHY TABLE' WHEN 'N' THEN 'NICKNAME' ELSE CASE WHEN T.TABSCHEMA "
        + "LIKE 'SYS%' THEN 'SYSTEM TABLE' ELSE 'TABLE' END END";

    /**
     * Codes V, A, S, H and N name the type. Any other code gives SYSTEM TABLE when the schema
     * starts with SYS, and TABLE otherwise. With restrict, a table is kept only if USER or PUBLIC
     * holds a SELECTAUTH other than 'N'.
     */
    public String getUDBTableString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s, boolean restrict)
    {
        return "SELECT " + CAT + ", T.TABSCHEMA, T.TABNAME, " + UDB_TYPE + ", T.REMARKS FROM " + cs + ".TABLES T"
            + (restrict ? " WHERE EXISTS (SELECT 1 FROM " + cs + ".TABAUTH A WHERE A.TABSCHEMA = T.TABSCHEMA AND "
            + "A.TABNAME = T.TABNAME AND A.GRANTEE IN (USER, 'PUBLIC') AND A.SELECTAUTH <> 'N')" : "");
    }

    public String getUDBColumnString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // DATA_TYPE is returned as the constant 0 beside TYPENAME. LENGTH fills COLUMN_SIZE,
        // BUFFER_LENGTH and CHAR_OCTET_LENGTH. COLNO is raised by one to give ORDINAL_POSITION,
        // while the z/OS query takes COLNO as it stands.
        return "SELECT " + CAT + ", C.TABSCHEMA, C.TABNAME, C.COLNAME, 0, C.TYPENAME, C.LENGTH, C.LENGTH, C.SCALE, "
            + "10, CASE C.NULLS WHEN 'Y' THEN 1 ELSE 0 END, C.REMARKS, C.DEFAULT, 0, 0, C.LENGTH, C.COLNO + 1, "
            + "CASE C.NULLS WHEN 'Y' THEN 'YES' ELSE 'NO' END FROM " + cs + ".COLUMNS C";
    }

    public String getUDBProcedureString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // PROCEDURE_TYPE is 1 (procedureNoResult) when RESULT_SETS is 0, and 2
        // (procedureReturnsResult) otherwise.
        return "SELECT " + CAT + ", P.PROCSCHEMA, P.PROCNAME, " + NUL + ", " + NUL + ", " + NUL
            + ", P.REMARKS, CASE P.RESULT_SETS WHEN 0 THEN 1 ELSE 2 END FROM " + cs + ".PROCEDURES P";
    }

    public String getUDBProcedureColumnsString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // PARM_MODE maps to the JDBC column types: IN 1, INOUT 2, OUT 4, anything else 0. NULLABLE
        // is 1 for every parameter.
        return "SELECT " + CAT + ", P.PROCSCHEMA, P.PROCNAME, P.PARMNAME, CASE P.PARM_MODE WHEN 'IN' THEN 1 WHEN "
            + "'INOUT' THEN 2 WHEN 'OUT' THEN 4 ELSE 0 END, 0, P.TYPENAME, P.LENGTH, P.LENGTH, P.SCALE, 10, 1, "
            + "P.REMARKS FROM " + cs + ".PROCPARMS P";
    }

    public String getUDBVersionColumnString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Keeps only TIMESTAMP columns with GENERATED 'A'. SCOPE is 0 and PSEUDO_COLUMN is 1
        // (versionColumnNotPseudo). inTable adds the schema and table from the filter.
        return "SELECT SMALLINT(0), C.COLNAME, 0, C.TYPENAME, C.LENGTH, C.LENGTH, C.SCALE, 1 FROM " + cs
            + ".COLUMNS C WHERE C.GENERATED = 'A' AND C.TYPENAME = 'TIMESTAMP'" + inTable(f, "TABSCHEMA", "TABNAME");
    }

    public String getUDBPrimaryKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Keeps only constraints of TYPE 'P'. KEY_SEQ comes from COLSEQ, and PK_NAME is the
        // constraint name.
        return "SELECT " + CAT + ", K.TABSCHEMA, K.TABNAME, K.COLNAME, K.COLSEQ, K.CONSTNAME FROM " + cs
            + ".KEYCOLUSE K, " + cs + ".TABCONST T WHERE T.CONSTNAME = K.CONSTNAME AND T.TABSCHEMA = K.TABSCHEMA "
            + "AND T.TABNAME = K.TABNAME AND T.TYPE = 'P'";
    }

    private String udbKeys()
    {
        // One text serves imported keys, exported keys and cross reference. Key columns are paired
        // by COLSEQ, so for a two-column key, foreign column 2 meets primary column 2. UPDATE_RULE
        // is 1 for 'R' and 3 otherwise. DELETE_RULE maps C, R and N to 0, 1 and 2, else 3.
        // DEFERRABILITY is 7 (importedKeyNotDeferrable).
        return "SELECT " + CAT + ", R.REFTABSCHEMA, R.REFTABNAME, PK.COLNAME, " + CAT + ", R.TABSCHEMA, R.TABNAME, "
            + "FK.COLNAME, FK.COLSEQ, CASE R.UPDATERULE WHEN 'R' THEN 1 ELSE 3 END, CASE R.DELETERULE WHEN 'C' "
            + "THEN 0 WHEN 'R' THEN 1 WHEN 'N' THEN 2 ELSE 3 END, R.CONSTNAME, R.REFKEYNAME, 7 FROM " + cs
            + ".REFERENCES R, " + cs + ".KEYCOLUSE FK, " + cs + ".KEYCOLUSE PK WHERE FK.CONSTNAME = R.CONSTNAME "
            + "AND FK.TABSCHEMA = R.TABSCHEMA AND FK.TABNAME = R.TABNAME AND PK.CONSTNAME = R.REFKEYNAME AND "
            + "PK.TABSCHEMA = R.REFTABSCHEMA AND PK.TABNAME = R.REFTABNAME AND PK.COLSEQ = FK.COLSEQ";
    }

    public String getUDBImportedKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return udbKeys();
    }

    public String getUDBExportedKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return udbKeys();
    }

    public String getUDBCrossReferenceString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return udbKeys();
    }

    public String getUDBCatalogString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Every row carries the same CURRENT SERVER, so DISTINCT reduces the rows to one.
        return "SELECT DISTINCT " + CAT + " FROM " + cs + ".SCHEMATA";
    }

    public String getUDBSchemaString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return "SELECT S.SCHEMANAME, " + CAT + " FROM " + cs + ".SCHEMATA S";
    }

    public String getUDBColumnPrivilegeString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // PRIVTYPE 'U' reads as UPDATE and any other value as REFERENCES. IS_GRANTABLE is YES only
        // for 'G'.
        return "SELECT " + CAT + ", A.TABSCHEMA, A.TABNAME, A.COLNAME, A.GRANTOR, A.GRANTEE, CASE A.PRIVTYPE WHEN "
            + "'U' THEN 'UPDATE' ELSE 'REFERENCES' END, CASE A.GRANTABLE WHEN 'G' THEN 'YES' ELSE 'NO' END FROM "
            + cs + ".COLAUTH A";
    }

    public String getUDBTablePrivilegeString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Seven selects, one per right, joined by UNION ALL. Each TABAUTH row gives one row for
        // each right whose column is not 'N'. Example: SELECTAUTH 'G' and UPDATEAUTH 'Y' give
        // SELECT with YES and UPDATE with NO.
        String sql = "";
        String[] privileges = {"ALTER", "DELETE", "INDEX", "INSERT", "SELECT", "REFERENCES", "UPDATE"};
        String[] columns = {"ALTERAUTH", "DELETEAUTH", "INDEXAUTH", "INSERTAUTH", "SELECTAUTH", "REFAUTH", "UPDATEAUTH"};
        for (int i = 0; i < privileges.length; i++)
            sql += (i == 0 ? "" : " UNION ALL ") + "SELECT " + CAT + ", A.TABSCHEMA, A.TABNAME, A.GRANTOR, A.GRANTEE, '"
                + privileges[i] + "', CASE A." + columns[i] + " WHEN 'G' THEN 'YES' ELSE 'NO' END FROM " + cs
                + ".TABAUTH A WHERE A." + columns[i] + " <> 'N'";
        return sql;
    }

    public String getUDBBestRowIdentifierString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // SCOPE is 2 (bestRowSession) and PSEUDO_COLUMN is 1 (bestRowNotPseudo). The best row
        // identifier is taken to be the columns of the primary-key constraint.
        return "SELECT SMALLINT(2), C.COLNAME, 0, C.TYPENAME, C.LENGTH, C.LENGTH, C.SCALE, 1 FROM " + cs
            + ".COLUMNS C, " + cs + ".KEYCOLUSE K, " + cs + ".TABCONST T WHERE K.TABSCHEMA = C.TABSCHEMA AND "
            + "K.TABNAME = C.TABNAME AND K.COLNAME = C.COLNAME AND T.CONSTNAME = K.CONSTNAME AND T.TABSCHEMA = "
            + "K.TABSCHEMA AND T.TABNAME = K.TABNAME AND T.TYPE = 'P'";
    }

    public String getUDBIndexInfoString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // NON_UNIQUE is 1 for UNIQUERULE 'D' and 0 otherwise. TYPE is 3 (tableIndexOther).
        // COLORDER gives ASC_OR_DESC, FULLKEYCARD the cardinality and NLEAF the pages.
        // FILTER_CONDITION is null.
        return "SELECT " + CAT + ", I.TABSCHEMA, I.TABNAME, CASE I.UNIQUERULE WHEN 'D' THEN 1 ELSE 0 END, "
            + "I.INDSCHEMA, I.INDNAME, 3, U.COLSEQ, U.COLNAME, U.COLORDER, I.FULLKEYCARD, I.NLEAF, " + NUL + " FROM "
            + cs + ".INDEXES I, " + cs + ".INDEXCOLUSE U WHERE U.INDSCHEMA = I.INDSCHEMA AND U.INDNAME = I.INDNAME";
    }

    // ---- z/OS (SYSIBM tables) ----

    public String getMVSTableString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s, boolean restrict)
    {
        // Type 'S' reads as SYNONYM, and the SYSTEM TABLE test is on creator SYSIBM. With
        // restrict, a table is kept only if USER or PUBLIC holds a SELECTAUTH that is not blank.
        return "SELECT " + CAT + ", T.CREATOR, T.NAME, CASE T.TYPE WHEN 'V' THEN 'VIEW' WHEN 'A' THEN 'ALIAS' WHEN "
            + "'S' THEN 'SYNONYM' ELSE CASE WHEN T.CREATOR = 'SYSIBM' THEN 'SYSTEM TABLE' ELSE 'TABLE' END END, "
            + "T.REMARKS FROM " + cs + ".SYSTABLES T" + (restrict ? " WHERE EXISTS (SELECT 1 FROM " + cs
            + ".SYSTABAUTH A WHERE A.TCREATOR = T.CREATOR AND A.TTNAME = T.NAME AND A.GRANTEE IN (USER, 'PUBLIC') "
            + "AND A.SELECTAUTH <> ' ')" : "");
    }

    public String getMVSColumnString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Same column order as the UDB query. COLNO is taken as it stands, and COLUMN_DEF is a
        // typed null.
        return "SELECT " + CAT + ", C.TBCREATOR, C.TBNAME, C.NAME, 0, C.COLTYPE, C.LENGTH, C.LENGTH, C.SCALE, 10, "
            + "CASE C.NULLS WHEN 'Y' THEN 1 ELSE 0 END, C.REMARKS, " + NUL + ", 0, 0, C.LENGTH, C.COLNO, CASE "
            + "C.NULLS WHEN 'Y' THEN 'YES' ELSE 'NO' END FROM " + cs + ".SYSCOLUMNS C";
    }

    public String getMVSProcedureString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // ROUTINETYPE 'P' keeps procedures and leaves functions out.
        return "SELECT " + CAT + ", R.SCHEMA, R.NAME, " + NUL + ", " + NUL + ", " + NUL + ", R.REMARKS, "
            + "CASE R.RESULT_SETS WHEN 0 THEN 1 ELSE 2 END FROM " + cs + ".SYSROUTINES R WHERE R.ROUTINETYPE = 'P'";
    }

    public String getMVSProcedureColumnsString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // ROWTYPE P, B and O map to 1, 2 and 4, and anything else to 0. REMARKS is a typed null.
        return "SELECT " + CAT + ", P.SCHEMA, P.NAME, P.PARMNAME, CASE P.ROWTYPE WHEN 'P' THEN 1 WHEN 'B' THEN 2 "
            + "WHEN 'O' THEN 4 ELSE 0 END, 0, P.TYPENAME, P.LENGTH, P.LENGTH, P.SCALE, 10, 1, " + NUL + " FROM "
            + cs + ".SYSPARMS P";
    }

    public String getMVSVersionColumnString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Keeps columns with COLTYPE 'TIMESTMP' and DEFAULT 'A'. The table restriction comes from
        // inTable on TBCREATOR and TBNAME.
        return "SELECT SMALLINT(0), C.NAME, 0, C.COLTYPE, C.LENGTH, C.LENGTH, C.SCALE, 1 FROM " + cs
            + ".SYSCOLUMNS C WHERE C.DEFAULT = 'A' AND C.COLTYPE = 'TIMESTMP'" + inTable(f, "TBCREATOR", "TBNAME");
    }

    public String getMVSPrimaryKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // The key is read from the index whose UNIQUERULE is 'P', so PK_NAME is that index's name.
        return "SELECT " + CAT + ", I.TBCREATOR, I.TBNAME, K.COLNAME, K.COLSEQ, I.NAME FROM " + cs + ".SYSINDEXES I, "
            + cs + ".SYSKEYS K WHERE K.IXCREATOR = I.CREATOR AND K.IXNAME = I.NAME AND I.UNIQUERULE = 'P'";
    }

    private String mvsKeys()
    {
        // UPDATE_RULE is fixed at 3. PK_NAME is the name of the primary index. Foreign key columns
        // meet index key columns by equal COLSEQ.
        return "SELECT " + CAT + ", R.REFTBCREATOR, R.REFTBNAME, K.COLNAME, " + CAT + ", R.CREATOR, R.TBNAME, "
            + "F.COLNAME, F.COLSEQ, 3, CASE R.DELETERULE WHEN 'C' THEN 0 WHEN 'R' THEN 1 WHEN 'N' THEN 2 ELSE 3 END, "
            + "R.RELNAME, I.NAME, 7 FROM " + cs + ".SYSRELS R, " + cs + ".SYSFOREIGNKEYS F, " + cs + ".SYSINDEXES I, "
            + cs + ".SYSKEYS K WHERE F.CREATOR = R.CREATOR AND F.TBNAME = R.TBNAME AND F.RELNAME = R.RELNAME AND "
            + "I.TBCREATOR = R.REFTBCREATOR AND I.TBNAME = R.REFTBNAME AND I.UNIQUERULE = 'P' AND K.IXCREATOR = "
            + "I.CREATOR AND K.IXNAME = I.NAME AND K.COLSEQ = F.COLSEQ";
    }

    public String getMVSImportedKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return mvsKeys();
    }

    public String getMVSExportedKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return mvsKeys();
    }

    public String getMVSCrossReferenceString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return mvsKeys();
    }

    public String getMVSCatalogString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Takes CURRENT SERVER once from SYSDUMMY1 in cs.
        return "SELECT " + CAT + " FROM " + cs + ".SYSDUMMY1";
    }

    public String getMVSSchemaString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Schemas are the distinct creators of tables, so a schema with no tables does not appear.
        return "SELECT DISTINCT T.CREATOR, " + CAT + " FROM " + cs + ".SYSTABLES T";
    }

    public String getMVSColumnPrivilegeString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // PRIVILEGE 'U' reads as UPDATE, anything else as REFERENCES. GRANTEDTS 'G' gives YES.
        return "SELECT " + CAT + ", A.CREATOR, A.TNAME, A.COLNAME, A.GRANTOR, A.GRANTEE, CASE A.PRIVILEGE WHEN 'U' "
            + "THEN 'UPDATE' ELSE 'REFERENCES' END, CASE A.GRANTEDTS WHEN 'G' THEN 'YES' ELSE 'NO' END FROM " + cs
            + ".SYSCOLAUTH A";
    }

    public String getMVSTablePrivilegeString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        String sql = "";
        String[] privileges = {"ALTER", "DELETE", "INDEX", "INSERT", "SELECT", "REFERENCES", "UPDATE"};
        // Same seven unions as on UDB. Here the references column is REFERENCESAUTH, and a right
        // that is not held is blank rather than 'N'.
        String[] columns = {"ALTERAUTH", "DELETEAUTH", "INDEXAUTH", "INSERTAUTH", "SELECTAUTH", "REFERENCESAUTH",
            "UPDATEAUTH"};
        for (int i = 0; i < privileges.length; i++)
            sql += (i == 0 ? "" : " UNION ALL ") + "SELECT " + CAT + ", A.TCREATOR, A.TTNAME, A.GRANTOR, A.GRANTEE, '"
                + privileges[i] + "', CASE A." + columns[i] + " WHEN 'G' THEN 'YES' ELSE 'NO' END FROM " + cs
                + ".SYSTABAUTH A WHERE A." + columns[i] + " <> ' '";
        return sql;
    }

    public String getMVSBestRowIdentifierString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // The key columns come from the index with UNIQUERULE 'P' on the column's table.
        return "SELECT SMALLINT(2), C.NAME, 0, C.COLTYPE, C.LENGTH, C.LENGTH, C.SCALE, 1 FROM " + cs + ".SYSCOLUMNS C, "
            + cs + ".SYSINDEXES I, " + cs + ".SYSKEYS K WHERE I.TBCREATOR = C.TBCREATOR AND I.TBNAME = C.TBNAME AND "
            + "I.UNIQUERULE = 'P' AND K.IXCREATOR = I.CREATOR AND K.IXNAME = I.NAME AND K.COLNAME = C.NAME";
    }

    public String getMVSIndexInfoString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // FULLKEYCARDF gives CARDINALITY and ORDERING gives ASC_OR_DESC.
        return "SELECT " + CAT + ", I.TBCREATOR, I.TBNAME, CASE I.UNIQUERULE WHEN 'D' THEN 1 ELSE 0 END, I.CREATOR, "
            + "I.NAME, 3, K.COLSEQ, K.COLNAME, K.ORDERING, I.FULLKEYCARDF, I.NLEAF, " + NUL + " FROM " + cs
            + ".SYSINDEXES I, " + cs + ".SYSKEYS K WHERE K.IXCREATOR = I.CREATOR AND K.IXNAME = I.NAME";
    }

    // ---- iSeries (QSYS2 views; SYSIBM for the rest) ----

    private static final String AS400_TYPE = "CASE T.TABLE_TYPE WHEN 'V' THEN 'VIEW' WHEN 'A' THEN 'ALIAS' ELSE "
        + "CASE WHEN T.TABLE_SCHEMA IN ('QSYS', 'QSYS2', 'SYSIBM') THEN 'SYSTEM TABLE' ELSE 'TABLE' END END";

    public String getTableString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Lists every table without checking rights. Schemas QSYS, QSYS2 and SYSIBM mark system
        // tables.
        return "SELECT " + CAT + ", T.TABLE_SCHEMA, T.TABLE_NAME, " + AS400_TYPE + ", T.TABLE_TEXT FROM " + cs
            + ".SYSTABLES T";
    }

    public String getAS400TableString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Appends its own WHERE clause, so getTableString must stay free of one.
        return getTableString(f, s) + " WHERE EXISTS (SELECT 1 FROM " + cs + ".SYSTABAUTH A WHERE A.TABLE_SCHEMA = "
            + "T.TABLE_SCHEMA AND A.TABLE_NAME = T.TABLE_NAME AND A.GRANTEE IN (USER, 'PUBLIC') AND "
            + "A.PRIVILEGE_TYPE = 'SELECT')";
    }

    public String getAS400ColumnString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Returns 23 columns, five more than the UDB and z/OS column queries: four zeros and then
        // CCSID.
        return "SELECT " + CAT + ", C.TABLE_SCHEMA, C.TABLE_NAME, C.COLUMN_NAME, 0, C.DATA_TYPE, C.LENGTH, C.LENGTH, "
            + "C.NUMERIC_SCALE, 10, CASE C.IS_NULLABLE WHEN 'Y' THEN 1 ELSE 0 END, C.COLUMN_TEXT, C.COLUMN_DEFAULT, "
            + "0, 0, C.LENGTH, C.ORDINAL_POSITION, CASE C.IS_NULLABLE WHEN 'Y' THEN 'YES' ELSE 'NO' END, 0, 0, 0, 0, "
            + "C.CCSID FROM " + cs + ".SYSCOLUMNS C";
    }

    public String getAS400ProcedureString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return "SELECT " + CAT + ", R.ROUTINE_SCHEMA, R.ROUTINE_NAME, " + NUL + ", " + NUL + ", " + NUL
            + ", R.ROUTINE_TEXT, CASE R.RESULT_SETS WHEN 0 THEN 1 ELSE 2 END FROM " + cs + ".SYSPROCS R";
    }

    public String getAS400ProcedureColumnsString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // PARAMETER_MODE and IS_NULLABLE come through as the view holds them, not mapped to
        // numbers as they are on UDB and z/OS.
        return "SELECT " + CAT + ", P.SPECIFIC_SCHEMA, P.SPECIFIC_NAME, P.PARAMETER_NAME, P.PARAMETER_MODE, 0, "
            + "P.DATA_TYPE, P.CHARACTER_MAXIMUM_LENGTH, P.CHARACTER_MAXIMUM_LENGTH, P.NUMERIC_SCALE, 10, "
            + "P.IS_NULLABLE, P.LONG_COMMENT FROM " + cs + ".SYSPARMS P";
    }

    public String getAS400VersionColumnString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Keeps columns with DATA_TYPE 'TIMESTMP' and HAS_DEFAULT 'A'. The table restriction comes
        // from inTable on TABLE_SCHEMA and TABLE_NAME.
        return "SELECT SMALLINT(0), C.COLUMN_NAME, 0, C.DATA_TYPE, C.LENGTH, C.LENGTH, C.NUMERIC_SCALE, 1 FROM " + cs
            + ".SYSCOLUMNS C WHERE C.HAS_DEFAULT = 'A' AND C.DATA_TYPE = 'TIMESTMP'"
            + inTable(f, "TABLE_SCHEMA", "TABLE_NAME");
    }

    public String getAS400PrimaryKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // Constraints are matched on both schema and name, and only those of type PRIMARY KEY are
        // kept.
        return "SELECT " + CAT + ", K.TABLE_SCHEMA, K.TABLE_NAME, K.COLUMN_NAME, K.ORDINAL_POSITION, K.CONSTRAINT_NAME "
            + "FROM " + cs + ".SYSKEYCST K, " + cs + ".SYSCST C WHERE C.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA AND "
            + "C.CONSTRAINT_NAME = K.CONSTRAINT_NAME AND C.CONSTRAINT_TYPE = 'PRIMARY KEY'";
    }

    private String as400Keys()
    {
        // UPDATE_RULE and DELETE_RULE are the first character of the view's rule text rather than
        // JDBC numbers. Key columns are paired by ORDINAL_POSITION.
        return "SELECT " + CAT + ", PK.TABLE_SCHEMA, PK.TABLE_NAME, PK.COLUMN_NAME, " + CAT + ", FK.TABLE_SCHEMA, "
            + "FK.TABLE_NAME, FK.COLUMN_NAME, FK.ORDINAL_POSITION, SUBSTR(R.UPDATE_RULE, 1, 1), "
            + "SUBSTR(R.DELETE_RULE, 1, 1), R.CONSTRAINT_NAME, R.UNIQUE_CONSTRAINT_NAME, 7 FROM " + cs + ".SYSREFCST R, "
            + cs + ".SYSKEYCST FK, " + cs + ".SYSKEYCST PK WHERE FK.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA AND "
            + "FK.CONSTRAINT_NAME = R.CONSTRAINT_NAME AND PK.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA AND "
            + "PK.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND PK.ORDINAL_POSITION = FK.ORDINAL_POSITION";
    }

    public String getAS400ImportedKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return as400Keys();
    }

    public String getAS400ExportedKeysString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return as400Keys();
    }

    public String getAS400CrossReferenceString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return as400Keys();
    }

    public String getAS400CatalogString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // The only query that uses cs2, which is SYSIBM unless another schema was given.
        return "SELECT " + CAT + " FROM " + cs2 + ".SYSDUMMY1";
    }

    public String getAS400SchemaString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        return "SELECT S.SCHEMA_NAME, " + CAT + " FROM " + cs + ".SYSSCHEMAS S";
    }

    public String getAS400ColumnPrivilegeString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // PRIVILEGE_TYPE and IS_GRANTABLE come through unmapped.
        return "SELECT " + CAT + ", A.TABLE_SCHEMA, A.TABLE_NAME, A.COLUMN_NAME, A.GRANTOR, A.GRANTEE, "
            + "A.PRIVILEGE_TYPE, A.IS_GRANTABLE FROM " + cs + ".SYSCOLAUTH A";
    }

    public String getAS400TablePrivilegeString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // One row for each SYSTABAUTH row, with no per-right union as on UDB and z/OS.
        return "SELECT " + CAT + ", A.TABLE_SCHEMA, A.TABLE_NAME, A.GRANTOR, A.GRANTEE, A.PRIVILEGE_TYPE, "
            + "A.IS_GRANTABLE FROM " + cs + ".SYSTABAUTH A";
    }

    public String getAS400BestRowIdentifierString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // The key columns come from the PRIMARY KEY constraint, matched on schema, table and
        // column name.
        return "SELECT SMALLINT(2), C.COLUMN_NAME, 0, C.DATA_TYPE, C.LENGTH, C.LENGTH, C.NUMERIC_SCALE, 1 FROM " + cs
            + ".SYSCOLUMNS C, " + cs + ".SYSKEYCST K, " + cs + ".SYSCST T WHERE K.TABLE_SCHEMA = C.TABLE_SCHEMA AND "
            + "K.TABLE_NAME = C.TABLE_NAME AND K.COLUMN_NAME = C.COLUMN_NAME AND T.CONSTRAINT_SCHEMA = "
            + "K.CONSTRAINT_SCHEMA AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME AND T.CONSTRAINT_TYPE = 'PRIMARY KEY'";
    }

    public String getAS400IndexInfoString(BaseResultSetFilterDescriptor f, BaseResultSetSortDescriptor s)
    {
        // CARDINALITY and PAGES are returned as 0.
        return "SELECT " + CAT + ", I.TABLE_SCHEMA, I.TABLE_NAME, CASE I.IS_UNIQUE WHEN 'D' THEN 1 ELSE 0 END, "
            + "I.INDEX_SCHEMA, I.INDEX_NAME, 3, K.ORDINAL_POSITION, K.COLUMN_NAME, K.ORDERING, 0, 0, " + NUL + " FROM "
            + cs + ".SYSINDEXES I, " + cs + ".SYSKEYS K WHERE K.INDEX_SCHEMA = I.INDEX_SCHEMA AND K.INDEX_NAME = "
            + "I.INDEX_NAME";
    }
}
