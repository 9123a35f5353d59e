/*
 * Registers a SybaseDriver instance through the static initializer as soon as the class is loaded.
 * Its main method prints the driver's diagnostic information and, if that fails, reports only the
 * exception message to standard error.
 */
package macromedia.jdbc.sybase;

import macromedia.jdbc.base.BaseDriver;

/**
 * This class describes the SybaseDriver.  This class mimics
 * the <CODE>Driver</CODE> interface defined by JavaSoft.
 */
public class SybaseDriver extends BaseDriver
{
    private static String footprint =
        "$Revision:   3.0.7.0  $";

    /**
     * In the static initializer the driver is registered.
     */
    static {
      registerDriver(new SybaseDriver());
    }

    public SybaseDriver(){
        super();
    }

    /**
     * This method prints out diagnostic information about this
     * JDBC Driver.
     *
     * @param args Command line arguments
     */
    public static void main(String[] args)
    {
        try
        {
            SybaseDriver driver = new SybaseDriver();
            dumpDriverInfo(driver);
        }
        catch(Exception e)
        {
            System.err.println(e.getMessage());
        }
    }
}
