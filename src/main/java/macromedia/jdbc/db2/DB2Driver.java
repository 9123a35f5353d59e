/*
 * Registers a DB2Driver instance with BaseDriver as soon as the class loads; main dumps driver
 * info, printing any failure's message to standard error.
 */
package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseDriver;

public class DB2Driver extends BaseDriver {

    private static String footprint = "$Revision:   3.0.6.0  $";

    /**
     * Register the driver when it is loaded
     */
    static {

        BaseDriver.registerDriver(new DB2Driver());
    }

    public static void main(String[] args) {
        try {
            BaseDriver.dumpDriverInfo(new DB2Driver());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
