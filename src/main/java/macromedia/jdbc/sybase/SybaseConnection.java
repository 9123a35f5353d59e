/*
 * Sybase-specific connection that records what is learned about the server (version, page size,
 * default charset, feature flags), declares the driver's connection properties and builds the
 * per-connection helpers. The database metadata object must be created through
 * instantiateImplDatabaseMetaData before createImplDatabaseMetaData is asked for it. The escape
 * translator takes the server version that is current at the moment it is created.
 */
package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;

public class SybaseConnection extends BaseConnection {

	private static String footprint = "$Revision:   3.22.1.2  $";

	/**
	 * Stays null until instantiateImplDatabaseMetaData runs, and createImplDatabaseMetaData hands
	 * it out as it is, null included.
	 */
	SybaseImplDatabaseMetaData databaseMetaData = null;

    //added for sybase meta data
    private float serverVersion  = 0.0f;
            
    private int  pageSize = 255;    //default page size is 255
    
    public String serverDefaultCharSet = null;
    //This property is primarily used to see if the server supports UniChar Type.
    public boolean supportsUniCharTypes; 
    public boolean supportsDateAndTimeTypes;
    

    public float getServerVersion() {
	return serverVersion;
    }

    /*
     * majorVersion.minorVersion
    */
    public void setServerVersion(int majorVersion, int minorVersion) {
        // Builds a decimal string and parses it, so major 12 and minor 5 give "12.5" and the float
        // 12.5f that the escape translator compares against.
        String floatVer = majorVersion + "." + minorVersion;
        serverVersion = (Float.valueOf(floatVer)).floatValue();
    }
    
    public int getPageSize() {
	return pageSize;
    }

    public void setPageSize(int iPageSize) {
	pageSize = iPageSize;
    }


    /**
     * declare the properties with default values and choices here.
     * This method is called for connections.  Should return all the
     * connection properties with the value
     */
    protected void getImplPropertyInfo(BaseDriverPropertyInfos dpi) {
	// Each entry gives the property name, a description, the default value and, where not null,
	// the fixed set of allowed choices; for example selectMethod defaults to direct and may be
	// cursor or direct.
	dpi.put("user", "Login ID", "", null, false);
	dpi.put("password", "Login Password", "", null, false);
	dpi.put("databaseName", "Database Name", "", null, false);
	dpi.put("selectMethod", "Select Method", "direct", new String[]{"cursor", "direct"}, false);
	dpi.put("prepareMethod", "Prepare Method", "storedProcIfParam", new String[]{"storedProcIfParam", "storedProc", "direct"}, false);
	dpi.put("codePageOverride", "Code page override", "", null, false);
	dpi.put("useAlternateProductInfo","useAlternateProductInfo","false",null, false);
	dpi.put("errorBehavior", "errorBehavior", "Exception", null, false);
        dpi.put("authenticationMethod", "Authentication method used to connect", "UserIdPassword", new String[] {"kerberos","UserIdPassword"}, false);
        dpi.put("servicePrincipalName", "The service principal name used with Kerberos authentication", "", null,false);
        dpi.put("transactionMode", "Transaction mode when autocommit is off", "explicit", new String[] { "implicit", "explicit" }, false);
    }
    
    /**
     *  create the connection for this driver
     * @return SybaseImplConnection 
     */
    protected BaseImplConnection createImplConnection(BaseConnectionProperties p) {
	// The properties argument is not consulted; the new impl connection is tied back to this
	// connection object.
	return new SybaseImplConnection(this);
    }
    
    
    /**
     *  Creates the database metadata for the given impl connection.
     *  It is later returned by createImplDatabaseMetaData.
     */
    public void instantiateImplDatabaseMetaData(SybaseImplConnection iConn) throws SQLException {
      databaseMetaData = new SybaseImplDatabaseMetaData(iConn);
    }

    public BaseImplDatabaseMetaData createImplDatabaseMetaData(
            BaseConnectionProperties p) throws SQLException {
        return databaseMetaData;
      }    

    
    /**
     *  Creates the escape translator for the server version of this connection.
     *
     * @return EscapeTranslator
     */
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
	// The float is passed by value, so setServerVersion must run first: a later change never
	// reaches a translator already created, and before any call the translator sees the initial
	// 0.0.
	return new SybaseEscapeTranslator(serverVersion);
    }

}
