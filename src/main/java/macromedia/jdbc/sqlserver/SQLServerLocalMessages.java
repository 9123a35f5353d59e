/*
 * Ids of the SQL Server driver's own messages; the texts are in SQLServerLocalMessages.properties.
 */
package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseLocalMessages;

public class SQLServerLocalMessages extends BaseLocalMessages
{
    public static final int FRACTIONAL_SECONDS_TRUNCATED = 7008;
    public static final int UNKNOWN_LCID = 7010;
    public static final int INSTANCE_PORT_NOT_FOUND = 7014;
    public static final int UNKNOWN_SORT_ID = 7015;
    public static final int PROPERTY_IGNORED_WITH_CODE_PAGE_OVERRIDE = 7016;
    public static final int XA_START_WHILE_ENLISTED = 7018;
    public static final int LOCKING_MODE_CHANGED_FOR_UPDATE = 7020;
    public static final int CANNOT_DESCRIBE_PROCEDURE_PARAMETERS = 7021;
    public static final int USER_REQUIRED_FOR_AUTHENTICATION_METHOD = 7022;
    public static final int SNAPSHOT_NEEDS_SQL_SERVER_2005 = 7023;
}
