package macromedia.jdbc.extensions;

public interface ExtLogControl
{
    
    static final String footprint = "$Revision:   1.0.2.0  $";
    
    /**
     * Enables all logging for this driver.  
     */
    public void setEnableLogging(boolean sw);
            
    /**
     * Retrieves enableLogging.  
     *    
     * @return
     *      true or false
     *
     */ 
    public boolean getEnableLogging();




}
