/*
 * Locates the ddjdbc.lic and ddjdbc.dat property files beside the loaded base.properties resource
 * and uses them to limit how long a driver runs on more processors than its license key allows.
 * The constructor resolves both paths once. checkCPUCount then reads the per-driver key from the
 * .lic file, or from BasePropertiesFile, and derives the licensed CPU count. When the machine has
 * more processors than that, it keeps a grace-period start time and a last-warning time in the
 * .dat file. whine records the warning time, saves the .dat file and raises a warning, while an
 * expired grace period throws.
 */
package macromedia.jdbc.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import macromedia.util.UtilException;
import macromedia.util.UtilJDKVersionChecker;

// finds and stores the location of the .lic and .dat files and checks the licensed CPU count
public class BaseLicFileWrapper{
    private static String footprint="$Revision:   1.9.1.3  $";

    /**
     * Key arithmetic for checkCPUCount: a key's remainder modulo largePrime must be an exact
     * multiple of multiplier, and that multiple is the licensed CPU count.
     */
    long multiplier = 270815413524L;
    long largePrime = 2708154135240077L;
    
    /**
     * Processors reported by the runtime, set by checkCPUCount; 1 is assumed on JVMs older than
     * 1.4.
     */
    int detectedCPUs = 0;
	/**
	 * Licensed CPU count decoded from the key, or 0 when no key or an invalid key is found.
	 */
	long cpuCountLic = 0;

    /**
     * Durations are in milliseconds so they can be added directly to Date.getTime() values.
     */
    long oneDay  = ((long) 86400)*((long) 1000); //seconds per day * milliseconds per second
    long oneHour = ((long)  3600)*((long) 1000); //seconds per hour * milliseconds per second
          
    /**
     * Paths computed in the constructor; public and non-final, so callers may read or replace them
     * before the load and store methods run.
     */
    public String licFileLoc = null;
	public String datFileLoc = null;
	
	/**
	 * Taken once in the constructor, so every comparison in a checkCPUCount call uses the same
	 * instant, and a reused wrapper still compares against its creation time.
	 */
	Date currentDate = null;
    
    BaseConnection connection = null;
    
    /**
     * Lower-cased driver root name set in checkCPUCount; it is the key in the .lic file and the
     * prefix of the .wdbgn, .dlw and .wdur keys in the .dat file.
     */
    String driverName = null;

	/**
	 * End of the grace period; checkCPUCount must set it before calling whine, which measures the
	 * days from currentDate to it.
	 */
	Date endWhineDate = null;


    /**
     * Created empty in the constructor and reused, so each load merges file contents into the same
     * object rather than replacing keys already present.
     */
    protected Properties propertiesFileLic = null;
    protected Properties propertiesFileDat = null;
	
	public BaseLicFileWrapper(BaseConnection conn) throws SQLException{		
		URL path = null;
		
        Object post = null;
		try {
			// The lookup runs privileged so it works under a security manager; getClass() is the
			// anonymous action class, which is in this package, so base.properties resolves
			// relative to macromedia/jdbc/base.
			path = (URL) AccessController.doPrivileged(new PrivilegedExceptionAction(){
                    public Object run(){                      
						return getClass().getResource("base.properties");
                    }
                });
		} catch(PrivilegedActionException pae){
            // Checked failures from the privileged action are converted to the connection's
            // SQLException type.
            throw conn.exceptions.getException(pae.getException());
        }
		
		
		// A missing base.properties is fatal: the connection gets a UtilException naming the
		// resource, with SQL state 08000.
		if (path == null)
            {
                throw conn.exceptions.getException(new UtilException(1028, "base.properties"), "08000");
            }
		

		// inside a jar the files sit next to base.jar, otherwise next to base.properties
		if (path.getPath().indexOf("!")!=-1) {
			// A jar URL path looks like file:/C:/lib/base.jar!/..., so the substring runs from
			// after the scheme up to base.jar; on Windows one more character is skipped, giving
			// C:/lib/ddjdbc.lic, while file:/opt/lib/base.jar!/... gives /opt/lib/ddjdbc.lic
			// elsewhere.
			if (getOSName().indexOf("windows")!=-1){
                licFileLoc = new StringBuffer().append(path.getPath().substring(6,path.getPath().lastIndexOf("base.jar!"))).append("ddjdbc.lic").toString();
                datFileLoc = new StringBuffer().append(path.getPath().substring(6,path.getPath().lastIndexOf("base.jar!"))).append("ddjdbc.dat").toString();
	        }
		    else { 
			    licFileLoc = new StringBuffer().append(path.getPath().substring(5,path.getPath().lastIndexOf("base.jar!"))).append("ddjdbc.lic").toString();
	            datFileLoc = new StringBuffer().append(path.getPath().substring(5,path.getPath().lastIndexOf("base.jar!"))).append("ddjdbc.dat").toString();
        	}
		}

		else {
    		// For a plain file URL the directory is everything up to the last slash; on Windows
    		// the slash before the drive letter is dropped, so
    		// /C:/classes/macromedia/jdbc/base/base.properties gives
    		// C:/classes/macromedia/jdbc/base/ddjdbc.lic.
    		if (getOSName().indexOf("windows")!=-1){
	    		licFileLoc = new StringBuffer().append(path.getPath().substring(1,path.getPath().lastIndexOf("/")+1)).append("ddjdbc.lic").toString();
            	datFileLoc = new StringBuffer().append(path.getPath().substring(1,path.getPath().lastIndexOf("/")+1)).append("ddjdbc.dat").toString();

        	}
	    	else { 
		    	licFileLoc = new StringBuffer().append(path.getPath().substring(0,path.getPath().lastIndexOf("/")+1)).append("ddjdbc.lic").toString();
            	datFileLoc = new StringBuffer().append(path.getPath().substring(0,path.getPath().lastIndexOf("/")+1)).append("ddjdbc.dat").toString();
        	}
		}
		
		currentDate = new Date();

        connection = conn;
		
		propertiesFileLic = new Properties();
        propertiesFileDat = new Properties();
	}
	
    /**
     * Reads os.name in a privileged block and lower-cases it so the constructor can match
     * "windows" anywhere in the name.
     */
    private String getOSName() throws SQLException
	{
		final String keyOsName = "os.name";
		String osName = "";
        try {
            osName = (String) AccessController.doPrivileged(new PrivilegedExceptionAction()
                {
                    public Object run()
                    {
                        return System.getProperty(keyOsName).toLowerCase();
                    }
                });
        } catch(PrivilegedActionException pae){
            throw connection.exceptions.getException(pae.getException());
        }
		return osName;
	}
	
	//return the propertiesFileLic that corresponds to stored licFileLoc
	public Properties getLicAsProperties() throws SQLException{
	    
        // Loads the .lic file into the shared object under privilege; a missing or unreadable file
        // is ignored, leaving the object as it was, which checkCPUCount treats as no key.
        try {
            propertiesFileLic = (Properties) AccessController.doPrivileged(new PrivilegedExceptionAction(){
                    public Object run(){
                        try
                            {
                                propertiesFileLic.load(new FileInputStream(licFileLoc));
                            }
                        catch (IOException e)
                            {
                                        // Leave properties blank and go directly to creating .lic if necessary                            
                            }
                        
                        return propertiesFileLic;
                    }
                });
        } catch(PrivilegedActionException pae){
            throw connection.exceptions.getException(pae.getException());
        }
        
        return propertiesFileLic;
	}

	//return the propertiesFileDat that corresponds to stored datFileLoc
	public Properties getDatAsProperties() throws SQLException{
        
        
        // Same pattern for the .dat file; an IOException leaves the object unchanged, so a first
        // run sees no timer keys.
        try {
            propertiesFileDat = (Properties) AccessController.doPrivileged(new PrivilegedExceptionAction()
                {
                    public Object run()
                    {
                        try
                            {
                                propertiesFileDat.load(new FileInputStream(datFileLoc));
                            }
                        catch (IOException e)
                            {
                            }
                        
                        return propertiesFileDat;
                    }
                });
        } catch(PrivilegedActionException pae){
            throw connection.exceptions.getException(pae.getException());
        }
        
        return propertiesFileDat;
	}
	
	
	//write the changes to the propertisFileDat to the dat location
	public void storeDatPropertiesFile() throws SQLException{
	    
        // Writes the whole .dat property set with no header comment; write errors are ignored, so
        // the start and warning times may then not persist to the next connection.
        try {
            propertiesFileDat = (Properties) AccessController.doPrivileged(new PrivilegedExceptionAction(){
                    public Object run(){
                        try{
                            propertiesFileDat.store(new FileOutputStream(datFileLoc), null);
                        } 
                        catch (IOException ioe){
                        }
                        return propertiesFileDat;
                    }
                });
        } catch(PrivilegedActionException pae){
            throw connection.exceptions.getException(pae.getException());
        }

		
	}
	
	public String getLicLocation(){
		return licFileLoc;
	}
	
	public String getDatLocation(){
		return datFileLoc;
	}
	
    //create the file at the given location; returns false if it already exists or cannot be created
	public boolean createLicFile(String fileLocation){
        File temp = new File(fileLocation);
        try{
            return temp.createNewFile();}
        catch (Exception e){
            return false;
        }
	}
	

    /**
     * Derives the licensed CPU count and compares it with the detected processors. driverName must
     * be set before the .lic lookup. The .dat timers are consulted only when the detected
     * processors exceed the licensed count. The method returns quietly, adds a warning, or throws
     * once the grace period is over.
     */
    public void checkCPUCount() throws SQLException
    {

        //set the number of cpus available
		//if JVM version is below 1.4 assume a single cpu
	    if (UtilJDKVersionChecker.getJVMVersion() >= 1.4F){
			detectedCPUs = Runtime.getRuntime().availableProcessors();
	    }
	    else{
			detectedCPUs = 1;
	    }
	    
	    driverName = BaseClassUtility.getRootName(connection).toLowerCase();

		//get properties in from the property file
		propertiesFileLic = getLicAsProperties();

        //obtain the licensed cpu value from the ddjdbc.lic file if it exists
        String tmpCPU = propertiesFileLic.getProperty(driverName);


        //if the value was not in the ddjdbc.lic file, look it up through the properties file lookup
		if(propertiesFileLic == null || tmpCPU == null) {
            try{
                // Falls back to a ddjdbc.lic entry served by BasePropertiesFile; any exception is
                // swallowed and leaves tmpCPU null.
                tmpCPU = new BasePropertiesFile().getProperty("ddjdbc.lic", driverName);
            }catch (Exception e){
            }

		// With no key anywhere, an empty .lic file is created so later runs find it. Only if it
		// neither could be created nor already exists is a warning added, printed to standard out
		// and standard error, and the check abandoned, so the connection proceeds.
		if(tmpCPU == null){

		//try to create the file
		if(!(createLicFile(licFileLoc))){
        		//check to see whether file was created or already existed (it just couldn't load properties)
        		File tmpFile = new File(licFileLoc);
		        if(!tmpFile.exists()){
			        //could not create a ddjdbc.lic file, so warn the users
		                String[] errorInfo = {getLicLocation()};
			        connection.warnings.add(BaseLocalMessages.ERR_LOADING_LIC_FILE, errorInfo);
			        System.out.println(connection.warnings.getLast().getMessage());
		                System.err.println(connection.warnings.getLast().getMessage());
				return;
		        } 
		}

		//if file already existed or was created, reload
		propertiesFileLic = getLicAsProperties();
	}
}

	//check the .lic file for the CPU count
        //set the CPU count to be that of the lic file if it is a valid key
        //otherwise just set it to be 0
        
        cpuCountLic = 0;
		// Remainder that must be zero for the key to count.
		long prog = 0;
        
		if(tmpCPU!=null){
			//check whether it is a multiple of 270815413524
			long keyCalc = new Long(tmpCPU).longValue();
			// The key is reduced modulo largePrime, the quotient by multiplier is the CPU count,
			// and any nonzero remainder voids it; a non-numeric key makes the Long constructor
			// throw NumberFormatException out of this method.
			cpuCountLic = ((keyCalc%largePrime)/multiplier);
			prog = ((keyCalc%largePrime)%multiplier);
			if (prog != 0)
				cpuCountLic = 0;
		}
        
		else{
			cpuCountLic = 0;
		}
		
       
        //if num CPUs detected is greater than the num set in the .lic file...
        if(detectedCPUs > cpuCountLic){
			// Only an under-licensed machine reaches the .dat file; with at least as many licensed
			// CPUs as detected nothing is read or warned.
			propertiesFileDat = getDatAsProperties();
		
	        //test for the existance of the ddjdbc.dat file
	        //then decide whether you must whine about the CPU's
    		if(propertiesFileDat == null){
			
                //try to create the file
    			if(!(createLicFile(datFileLoc))){
						String[] errorInfo = {getDatLocation()};
                		connection.warnings.add(BaseLocalMessages.ERR_LOADING_LIC_FILE, errorInfo);
                        System.out.println(connection.warnings.getLast().getMessage());
                		System.err.println(connection.warnings.getLast().getMessage());
	    			    return;
				}

				//file was created so try to reload
	    		propertiesFileDat = getLicAsProperties();
    		}

            // Per-driver keys: wdbgn holds the grace-period start, dlw the last warning time and
            // wdur an optional period length, all in milliseconds.
            String timerVar = driverName.toLowerCase() + ".wdbgn";
            String nagVar = driverName.toLowerCase() + ".dlw";
            String warningPeriodVar = driverName.toLowerCase() + ".wdur";

            //read the timer, last nag and warning period values, defaulting the warning period to 15 days
            String timerVal = propertiesFileDat.getProperty(timerVar);
            String nagVal = propertiesFileDat.getProperty(nagVar);
            String warningPeriodVal = propertiesFileDat.getProperty(warningPeriodVar);
			// Default grace period of 15 days; a wdur value replaces it and must be a plain long,
			// or parseLong throws.
			long warningPeriod = oneDay*15;
						
	    

            if(warningPeriodVal != null){
                warningPeriod = Long.parseLong(warningPeriodVal);
            }

			// Period in whole days for the expiry message, e.g. the default 1296000000 ms gives
			// 15.
			String subtractLatter = String.valueOf(warningPeriod/((long)1000)/((long)60)/((long)60)/((long)24));

            //check for the existance of these prop values; if missing, this is the first run
            if(timerVal != null && nagVal != null){

				// The grace period ends warningPeriod after the stored start, e.g. 15 days after
				// it by default.
				endWhineDate = new Date(Long.parseLong(timerVal)+warningPeriod);

                //check to see if the time has passed
                if(currentDate.after(endWhineDate)){
                    //if time is passed, throw as error
                    String[] errorInfo = {String.valueOf(cpuCountLic),String.valueOf(detectedCPUs),subtractLatter};
                    // Past the grace period the connection fails, reporting the licensed count,
                    // the detected count and the period length in days.
                    throw connection.exceptions.getException(BaseLocalMessages.ERR_CPUEVAL_EXPIRED, errorInfo);
                }

				// Start of the last five days of the grace period; with the default 15 days this
				// is day 10.
				Date looseDate = new Date(endWhineDate.getTime() - 5*oneDay); 

                //within 5 days of endWhineDate or licenced with a zero cpu count:
                //nag if at least one hour has passed since the last nag,
                //otherwise nag if at least one day has passed since the last nag
                if((currentDate.after(looseDate) || cpuCountLic == 0) && currentDate.after(new Date(Long.parseLong(nagVal)+oneHour))){
                    // Example: with the last warning at 12:00, a connection at 13:30 on day 11
                    // warns again, while one on day 3 with a nonzero licensed count waits until
                    // 12:00 the next day.
                    whine();
                }

                else if(currentDate.after(new Date(Long.parseLong(nagVal)+oneDay))){
                    whine();
                }
            }

            //we are dealing with a first timer
            else{
								
				// The start time is set only in memory here and reaches the file through whine,
				// which stores the .dat set.
				propertiesFileDat.setProperty(new StringBuffer().append(driverName).append(".wdbgn").toString(),
						String.valueOf((currentDate).getTime()));

				//established when the grace period will be over
				endWhineDate = new Date(currentDate.getTime() + warningPeriod);

                whine();
            }

        }
        
        
    }

	/**
	 * Records now as the last warning time and saves the .dat file, including any new start time.
	 * It then adds a CPU warning with the licensed count, the detected count and the whole days
	 * left, printing it to standard out and standard error. endWhineDate must be set before the
	 * call.
	 */
	private void whine() throws SQLException{

			propertiesFileDat.setProperty(new StringBuffer().append(driverName).append(".dlw").toString(),
					String.valueOf(currentDate.getTime()));

			storeDatPropertiesFile();

            //give some warnings and then return

			String daysLeft = String.valueOf((endWhineDate.getTime()-currentDate.getTime())/((long)1000)/60L/60L/24L);

            String[] errorInfo = {String.valueOf(cpuCountLic),String.valueOf(detectedCPUs),daysLeft};
            connection.warnings.add(BaseLocalMessages.CPU_WHINE, errorInfo);
            System.out.println(connection.warnings.getLast().getMessage());
            System.err.println(connection.warnings.getLast().getMessage());
	}

}
