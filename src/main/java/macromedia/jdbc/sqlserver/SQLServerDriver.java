package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseDriver;

/**
 * <b>Purpose:</b>
 * <br>This is the macromedia.jdbc.sqlserver driver implementation.
 */
public class SQLServerDriver extends BaseDriver
{

    static private String footprint = "$Revision:   3.2.1.0  $";

    // Static code to register this driver.
    // n.b. initialization order in java is sequential, this code should be 
    // after the above static variables (it already is).
    static
    {
        registerDriver(new SQLServerDriver());
    }
    //----------------------------------------------

    // Prints driver information when run from the command line
    public static void main(String args[]) 
    {
    	try
    	{
            SQLServerDriver driver = new SQLServerDriver();
    		dumpDriverInfo(driver);
    	}
    	catch (Exception ex)
    	{
    	    System.err.println( ex.getMessage() );
    	}
    }
}
