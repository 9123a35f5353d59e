/*
 * DB2-specific driver messages (ids 7001-7120). BaseMessages loads this class by name for the DB2
 * driver; the texts are in DB2LocalMessages.properties under the same package in the resources.
 */
package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseLocalMessages;

public class DB2LocalMessages extends BaseLocalMessages
{
    private static String footprint = "$Revision:   3.0  $";
}
