/*
 * Supplies the Oracle-specific parts of a connection to the base connection class. These are the
 * connection properties offered for configuration, an OracleImplConnection, the database metadata
 * object and the escape translator. The impl connection is created first and kept in oic. The
 * metadata object and the escape translator are both built from that same oic, so
 * createImplConnection must have run before either factory, or they receive null. Both the impl
 * connection and the metadata object are kept in public fields.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;

public class OracleConnection extends BaseConnection
{
    private static String footprint = "$Revision:   3.22.1.2  $";

	public OracleImplDatabaseMetaData oidm = null;
    public OracleImplConnection oic = null;


	/**
	 * Each put gives a property name, a description, a default value and, where present, the list
	 * of allowed values; the last argument is false for every entry here.
	 */
	protected void getImplPropertyInfo(BaseDriverPropertyInfos getInfo)
	{
		// Add Oracle-specific properties to define in Connection Dialog
		// Any property names that conflict with existing names for the
		// BaseConnectionProperties, will overwrite the default values.

		//Properties likely to differ for Oracle
        getInfo.put("user", "Oracle user", "", null, false); 
        getInfo.put("password", "Oracle Password", "", null, false);
		getInfo.put("serverName", "Database Server Host Name", "", null, false);
	    // The port default is given as the string 1521, like every default in this list.
	    getInfo.put("portNumber", "Database Server Port Number", "1521", null, false);
		getInfo.put("SID", "Oracle SID", "", null, false);

		//Oracle specific properties

		getInfo.put("refCursorSupport",
		"REFCURSOR variables returned as multiple result sets", "true", null,
		false);

		  	
		getInfo.put("FetchTSWTZasTimestamp",
		"turn on to fetch TIMESTAMP WITH TIMEZONES values as timestamps", "false", null,
		false);
			
			
		getInfo.put("CatalogIncludesSynonyms",
		"return (proc)column and Indexinfo for synonyms (slower)", "true", null,
		false);
			
		// CatalogOptions defaults to the bitmask value 2.
		getInfo.put("CatalogOptions",
		"integer bitmask configuring the DatabaseMetadata catalog resultsets", 
		"2", 
	    null, 
	    false);
		
		getInfo.put("serviceName", "Oracle service name", "", null, false);
		
		getInfo.put("TNSNamesFile",
                    "Fully qualified path of the file containing TNS name information. Typically, this file is named TNSNAMES.ORA",
                    "", null, false);
        getInfo.put("TNSServerName",
                    "The name of the entry within the TNSNamesFile to be used for connection information",
                    "", null, false);   

		getInfo.put("codePageOverride", "Code page override", "", null, false);
		getInfo.put("enableCancelTimeout", "Enable Cancel Timeout", "false", null, false);
		
		// Connection option for controlling parameter data type reporting 
        getInfo.put("sendFloatParametersAsString",
                    "Indicates whether float/real/double parameters are to be sent to the server in string format",
                    "false", null, false);

        // Connection option for controlling whether or not 
        // the application intends to use Oracle Database Links
		getInfo.put("supportLinks", "Indicates whether the application intends to use Oracle database links",
                    "false", null, false);

		// Connection performance optimization option for small versus large 
		// result sets 
        getInfo.put("wireProtocolMode",
                    "Indicates whether the driver should optimize for repeating result set data (2) or non-repeating result set data (1)",
                    "1", new String[] {
						"1", "2" }, false);
		
		// Options allow the user to specify TNS server type 
		// and authentication method 
        getInfo.put("serverType",
                    "Determines whether a connection is established to a dedicated or shared server process",
					"", 
					new String[] {
						"",
						"dedicated", 
						"shared" }, 
					false);
		
        // authenticationMethod defaults to auto, one of six allowed values.
        getInfo.put("authenticationMethod",
                    "Authentication method used to connect",
					"auto", 
					new String[] {
						"auto",
						"type2", 
						"ntlm", 
						"client", 
						"UserIdPassword", 
						"none" }, 
						false);

		// sysLoginRole defaults to empty, with SYSDBA and SYSOPER as the other choices.
		getInfo.put(
				"sysLoginRole", 
				"System login role for specified user",
				"", new String[] { "", "SYSDBA", "SYSOPER" }, false);
	}
	
	public boolean getBatchIsJDBCCompliant()
    {
        // Always false for this connection class.
        return false;
    }

	public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties conProperties) 
	throws SQLException 
	{
		// Built from oic, so it depends on createImplConnection having run; it is also kept in
		// oidm.
		oidm = new OracleImplDatabaseMetaData(oic);
	    return oidm;
	}

	protected BaseImplConnection createImplConnection(BaseConnectionProperties connProperties) throws SQLException 
	{
		// Stored in oic before returning, so the metadata and escape translator factories can pass
		// the same impl connection on.
		oic = new OracleImplConnection(this);
	    return oic;
	}
	
    /**
     * A new translator is built on each call from the current oic.
     */
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException
    {
        // Translate escape tokens to JDBC standard definitions
        OracleEscapeTranslator orxl = new OracleEscapeTranslator(oic);

        return (orxl);
    }  

}
