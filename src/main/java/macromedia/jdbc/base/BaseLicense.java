/*
 * Base for the per-driver License classes that isLocked loads by name; reporting version 0.0 keeps
 * a driver off the 3.6 shortcut, and doCPUCheck returning true asks for the CPU check.
 */
package macromedia.jdbc.base;

public class BaseLicense
{
    private static String footprint="$Revision:   3.5.1.1  $";

    /**
     * @return This will return the major revision number for this release
     *         of the driver.
     */

    public int getMajorVer()
    {
        return 0;
    }
    
    /**
     * @return This will return the Minor revision number for this release
     *         of the driver.
     */

    public int getMinorVer()
    {
        return 0;
    }

    /**
     * @return This returns whether or not the connect.jdbc platform is one
     *         which warrents performing the cpucheck
     */
    public boolean doCPUCheck(){
        return true;
    }
}
