/*
 * Registers an InformixDriver instance through the static initializer as soon as the class is
 * loaded. Its main method prints the driver's diagnostic information.
 */
package macromedia.jdbc.informix;

import macromedia.jdbc.base.BaseDriver;

public class InformixDriver extends BaseDriver
{
    static {
        registerDriver(new InformixDriver());
    }

    public InformixDriver() {
        super();
    }

    /**
     * Prints diagnostic information about this JDBC driver.
     */
    public static void main(String[] args)
    {
        try {
            dumpDriverInfo(new InformixDriver());
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
