/*
 * Decides at connection setup whether a driver may run. isLocked loads the driver's License class
 * and lets the connection through as a 3.6 driver, an unexpired evaluation, or an embedded copy
 * recognised through the applicationKey entry of connectjdbc.properties. Embedding is proven
 * either by a named class being loadable or by a value in the module.core.status system property.
 * That value is captured once into spPassword, and the property is then overwritten. isLocked also
 * copies the License's CPU-check flag onto the connection and marks the connection as evaluation
 * or embedded.
 */
package macromedia.jdbc.base;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

/**
 * The BaseLicenseUtility class tests driver licensing.
 */
public final class BaseLicenseUtility
{
    private static String footprint="$Revision:   3.9.1.4  $";
   
    /**
     * The password for embedding ConnectJDBC, read in a privileged call
     * from the system property module.core.status.
     */
    protected static String spPassword = null;

    /**
     * Called during the setup of a BaseConnection object, this method
     * creates a new instance of the driver's License class. It then
     * queries methods of that new class to determine if the driver is
     * locked, an evaluation driver or embedded.
     */
    public static boolean isLocked(BaseConnection con)
        throws SQLException
    {
        // The root name builds the License class name, e.g. a root name Foo loads
        // macromedia.jdbc.foo.FooLicense.
        String rootName = BaseClassUtility.getRootName(con);
        // Stays true unless one of the checks below clears it.
        boolean locked = true;
        try{
            
            BaseLicense tmpObject = (BaseLicense)Class.forName("macromedia.jdbc." +
                                                   rootName.toLowerCase() + "." + 
                                                   rootName +
                                                   "License").newInstance();

            // Copied before any check, so it is set even when the method later throws.
            con.requireCPUCheck = tmpObject.doCPUCheck();

			//make sure driver is not the evaluation version of 3.6
			if((tmpObject.getMajorVer() == 3) && (tmpObject.getMinorVer() == 6)){
				// A License reporting version 3.6 skips the evaluation and embedding checks
				// entirely.
				locked = false;
			}

			else{
			    //check to see if we are dealing with evaluation driver
			    int evalTest = checkEval(rootName);
			    
			    // checkEval result: 0 marks the connection as evaluation, 1 fails it with
			    // ERR_EVAL_EXPIRED, and 2 falls through to the embedding checks.
			    if(evalTest == 0){
				    con.isEval = true; 
				    locked = false;
			    }

			    else if(evalTest == 1){
				    throw con.exceptions.getException(BaseLocalMessages.ERR_EVAL_EXPIRED);
			    }
			    
			    else{ //the driver is not evaluation, check for embedding
				    // The class-name form is tried before the system-property form; both set
				    // isEmbedded.
				    if(isEmbeddedWithClassName() == true){
					    con.isEmbedded = true;
					    locked = false;
				    }
                     
				    else if(BaseLicenseUtility.isEmbeddedWithSystemProperty()){
					    con.isEmbedded = true;
					    locked = false;
				    }
			    }
			}
        }catch(ClassNotFoundException cnfe){
            

		// Without a License class the same evaluation and embedding checks run, minus the version
		// shortcut, and requireCPUCheck is left as it was.
		int evalTest = checkEval(rootName);

		if(evalTest == 0){
			con.isEval = true;
			locked = false;
		}

		else if(evalTest == 1){
			throw con.exceptions.getException(BaseLocalMessages.ERR_EVAL_EXPIRED);
		}

		else{ //the driver is not evaluation, check for embedding
			if(isEmbeddedWithClassName() == true){
				con.isEmbedded = true;
				locked = false;
			}

		else if(BaseLicenseUtility.isEmbeddedWithSystemProperty()){
			    con.isEmbedded = true;
			    locked = false;
		}
	    }
	}
	catch (InstantiationException ie)
	    {
		// Other reflective failures are converted to the connection's SQLException type.
		throw con.exceptions.getException(ie);
	    }
	catch (IllegalAccessException iae)
	    {
		throw con.exceptions.getException(iae);
	    }
        return locked;
    }

    /**
     * Returns true if the key corresponds to the
     * application key 
     */
    static boolean unlock(String key)
    {
        // With an sp: application key, a key given as abc is compared as sp:abc; a missing entry
        // or a null key returns false.
        String appKey = (new BasePropertiesFile()).getProperty("connectjdbc.properties", "applicationKey");
        if(appKey != null)
        {
            // need to add the prefix if it doesn't exist
            // SP could be user input
            if (appKey.startsWith("sp:") && key != null)
            {
                key = new StringBuffer().append("sp:").append(key).toString();
            }
            
            if(appKey.equals(key))
            {
                return true;
            }
        }
        return false;
    }
  
    /**
     * Checks for the period of time that this driver will be activated.
     * @return returns 0 if the evaluation period has not passed
     *         returns 1 if the evaluation period has passed
     *         returns 2 if the evaluation period was not found
     */
    private static int checkEval(String rootName)
    {
        // Starts at 0, so a present, unexpired date means evaluation.
        int result = 0;
        
        //try to get the key from the properties file
        String key = rootName.toLowerCase() + "." + "eval.expiration";
    
        //read the eval expiration date
        String featExp  = (new BasePropertiesFile()).getProperty("connectjdbc.properties", key);

        Date dateNow = new Date();

        if(featExp != null)
        {
            //this is an eval

            //verify that the date is passed the dateexpre
            if(dateNow.after(new Date(Long.parseLong(featExp))))
            {
                result = 1;
            }
        }
        else
        {
            result = 2;
        }
        
        return result;
    }
   
    /**
     * Checks the connectjdbc.properties file for an "applicationKey" entry having the
     * form "class:HostApplication".  If such is found, then checks for a class named
     * HostApplication.  If found, then this driver is embedded in and
     * allowed to function. 
     *
     * @return true if the named class exists, false
     * otherwise.
     */
    private static boolean 
    isEmbeddedWithClassName()
    {
        String applicationKey = 
            (new BasePropertiesFile()).getProperty("connectjdbc.properties", "applicationKey");
        // The prefix test ignores case, so CLASS: also qualifies, and the six-character prefix is
        // stripped to get the class name.
        if (applicationKey != null && applicationKey.regionMatches(true, 0, "class:", 0, "class:".length())) {
            try {
                // Class.forName never returns null, so a successful load gives true and a missing
                // class falls through to false.
                return Class.forName(applicationKey.substring(6, applicationKey.length())) == null ? false : true; 
            } catch (ClassNotFoundException ex) {
            }
        }
        return false;
    }
    
    /**
     * Checks the connectjdbc.properties file for an "applicationKey" entry having the
     * form "sp:XYZ" and reads the system property denoted by module.core.status. If such
     * a system property is found and its value is XYZ, this driver will be allowed 
     * to function.
     */
    protected static boolean
    isEmbeddedWithSystemProperty()
    {
        // Defaults to false; any Throwable from the privileged action is swallowed, so a failure
        // only means not embedded.
        Boolean result = new Boolean(false);
        String applicationKey = 
            (new BasePropertiesFile()).getProperty("connectjdbc.properties", "applicationKey");
        if (applicationKey != null && applicationKey.regionMatches(true, 0, "sp:", 0, "sp:".length()))
        {
        
            // Runs privileged because it reads and writes system properties.
            PrivilegedAction action = new PrivilegedAction()
            {
                public Object run()
                {
                    // if spPassword has not been retrieved yet, retrieve it and
                    // set the module.core.status back to "running" so that a custom class
                    // doing an unauthorized procedure can't read it
                    if (spPassword != null)
                    {
                        // Compared exactly, so the entry must equal sp: followed by the captured
                        // value.
                        if ((new StringBuffer().append("sp:").append(spPassword).toString()).equals(applicationKey))
                        {
                            return new Boolean(true);
                        }
                    }
                    else 
                    {
                        // An empty or missing property leaves spPassword null, so a later call can
                        // still capture it.
                        Properties props = System.getProperties();
                        String embeddedPass = props.getProperty("module.core.status");
                        if (embeddedPass != null && embeddedPass.length() > 0)
                        {
                            spPassword = embeddedPass;
                            // Overwritten right after capture; the recursive call then takes the
                            // cached branch above.
                            props.setProperty("module.core.status", "running");
                            // now try to unlock
                            return new Boolean(isEmbeddedWithSystemProperty());
                        }
                    }
                    return new Boolean(false);
                }
            };
            // if the privileged call fails, just return false, so it does not matter what
            // is thrown
            try
            {
                result = ((Boolean)AccessController.doPrivileged(action)).booleanValue();
            }
            catch (Throwable t) {}
        }
        return result.booleanValue();
    }
}
