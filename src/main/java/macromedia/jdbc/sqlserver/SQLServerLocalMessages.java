/*
 * The SQL Server driver's own messages (ids 7008-7023), loaded by name by BaseMessages; the texts are
 * in SQLServerLocalMessages.properties.
 */
package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseLocalMessages;

public class SQLServerLocalMessages extends BaseLocalMessages
{
}
