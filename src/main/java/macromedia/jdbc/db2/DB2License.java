/*
 * Licence class that BaseLicenseUtility loads by name for the DB2 driver. It keeps the inherited
 * version and CPU check; checkLicense asks it which kind of server the licence allows.
 */
package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseLicense;

public class DB2License extends BaseLicense
{
    private static String footprint = "$Revision:   3.0  $";

    public static final int CONNECT_TO_ANY = 0;
    public static final int CONNECT_TO_UDB = 1;
    public static final int CONNECT_TO_MVS = 2;

    public int getConnectionType()
    {
        return CONNECT_TO_ANY;
    }
}
