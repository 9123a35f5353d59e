/*
 * Registers one driver instance with the base driver when the class loads; main prints the driver
 * information and sends any exception message to standard error.
 */
package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseDriver;

public class OracleDriver extends BaseDriver
{
	private static String footprint = "$Revision:   3.0.7.0  $";

	static
	{
		OracleDriver driver = new OracleDriver();
		registerDriver(driver);
	}

	public static void main(String[] args) 
	{
		try 
		{
			BaseDriver driver = new OracleDriver();
			dumpDriverInfo(driver);
		} 
		catch (Exception e) 
		{
			System.err.println(e.getMessage());
		}
	}
}
