/*
 * Database metadata of a SQL Server connection. Catalog result sets come from the server's ODBC
 * catalog procedures, whose DATA_TYPE columns hold ODBC type codes; mapODBCTypeToJDBCType turns
 * those into JDBC codes.
 */
package macromedia.jdbc.sqlserver;

import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;

public class SQLServerImplDatabaseMetaData extends BaseImplDatabaseMetaData
{
    public SQLServerImplDatabaseMetaData(BaseConnectionProperties connectProps) throws SQLException
    {
    }

    public void setup(BaseConnection connection) throws SQLException
    {
        super.setup(connection);
        supportsTransactions = Boolean.TRUE;
        supportsSavepoints = Boolean.TRUE;
    }

    /** ODBC 3 codes of the Unicode and date/time types to their JDBC codes; others are the same. */
    public static short mapODBCTypeToJDBCType(short odbcType)
    {
        switch (odbcType) {
        case -8: return (short) Types.CHAR;          // SQL_WCHAR
        case -9: return (short) Types.VARCHAR;       // SQL_WVARCHAR
        case -10: return (short) Types.LONGVARCHAR;  // SQL_WLONGVARCHAR
        case -11: return (short) Types.CHAR;         // SQL_GUID
        case 9: return (short) Types.DATE;           // SQL_DATE, SQL_TIME, SQL_TIMESTAMP of ODBC 2
        case 10: return (short) Types.TIME;
        case 11: return (short) Types.TIMESTAMP;
        default: return odbcType;
        }
    }
}
