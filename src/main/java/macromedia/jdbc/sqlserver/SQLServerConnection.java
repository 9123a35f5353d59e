/*
 * Driver connection for the TDS protocol: declares the driver-specific connection properties,
 * creates the implementation connection, metadata, escape translator and DTC request objects, and
 * keeps two fixed-size stacks of reusable result set implementations. createImplConnection stores
 * the implementation in implConnection, which createTDSDTCRequest reads afterwards for its
 * connection, reader and writer. The caches are plain arrays with a top index, so get pops the
 * most recently put object and put pushes until the cache is full.
 */
package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.sqlserver.tds.TDSDTCRequest;

/**
 * <b>Purpose:</b>
 * <br>
 * This is the SQLServerConnection part of macromedia.jdbc.sqlserver implementation.
 */
public final class SQLServerConnection extends BaseConnection
{
	/**
     * Print identifier.
     */
    private static String footprint = "$Revision:   3.28.1.4  $";
	
    /**
     * Implementation for this.
     */
    public SQLServerImplConnection implConnection = null;
    
    /**
     * Database meta data cache.
     */
    SQLServerImplDatabaseMetaData databaseMetaData = null;

    /**
     * Indexes of the top entries of the result set caches.
     */
    // Start this index at -1 so that we can implement quick addition
    private int 							implResultSetCacheIndex = -1;
    /**
     * Same convention as the index above: -1 means the server-side cursor cache is empty.
     */
    private int 							implResultSetServerSideCursorCacheIndex = -1;

    /**
     * Each cache holds at most 32 objects, so a top index ranges from -1 (empty) to 31 (full).
     */
    private final int		    IMPL_RESULT_SET_CACHE_SIZE = 32;
    				
    // Caches of reusable ImplResultSets
    private SQLServerImplResultSet[] 					     
        implResultSetCache = new SQLServerImplResultSet[ IMPL_RESULT_SET_CACHE_SIZE ];
    private SQLServerImplResultSetServerSideCursor[]
        implResultSetServerSideCursorCache = new SQLServerImplResultSetServerSideCursor[ IMPL_RESULT_SET_CACHE_SIZE ];
    
    /**
     * StringBuffer used during conversion operations.
     */
    public StringBuffer stringBufferForConversion = new StringBuffer(50);  
    public boolean      distributedTransactionCompleted = false;
    
    /**********************************************************************
     * Begin methods.
     **********************************************************************/

    /**
     * Adds all the driver specific properties to an infos object;
     *
     * The entries are:
     * the TDS properties and the authenticationMethod
     *
     */
    protected void getImplPropertyInfo (macromedia.jdbc.base.BaseDriverPropertyInfos infos)
    {
        // put in username and password values
        infos.put ("user", "Login ID", "", null, false);
        infos.put ("password", "Login Password", "", null, false);
        infos.put ("databaseName", "Database name", "", null, false);
        // serverName is the only entry passed true as the last argument.
        infos.put ("serverName", "Server name", "", null, true);
        // Defaults are given as strings, so the port default is the text "1433".
        infos.put ("portNumber", "Port number", "1433", null, false);
        infos.put ("selectMethod", "Select Method", "direct", new String[] {"cursor", "direct"}, false);
        // One choices array shared by every boolean property below.
        String [] falseTrue = new String[] {"false", "true"};
        infos.put ("sendStringParametersAsUnicode", "Send UCS2 String Parameters As Unicode", "true", falseTrue, false);
        infos.put ("useServerSideUpdatableCursors", "Use SQLServer native cursors for result set updatabality", "false", falseTrue, false);
        infos.put ("programName", "Name of the application program", "", null, false);
        infos.put ("hostProcess", "Workstation process ID number", "0", null, false);
        infos.put ("netAddress", "Workstation's network interface card address", "000000000000", null, false);
        infos.put ("WSID", "Workstation's ID", "", null, false);
        infos.put ("codePageOverride", "Code page override", "", null, false);
        infos.put("alwaysReportTriggerResults", "Always Report Trigger Results", "false", falseTrue, false);

        infos.put("receiveStringParameterType", "Receive string parameter type", "nvarchar",
                  new String[]{"varchar", "nvarchar", "describe"},
                  false);

        // Seven choices are allowed for authenticationMethod, with "auto" as the default.
        String[] authMethod = new String []
            {"auto", "Kerberos", "NTLM", "UserIdPassword", "type4", "type2", "none"};
        infos.put("authenticationMethod", "Authentication method used to connect", "auto", authMethod, false);

        // The default packet size is the string "-1".
        infos.put ("packetSize", "Packet size", "-1", null, false);
        infos.put ("enableCancelTimeout", "Enable Cancel Timeout", "false", null, false);
        infos.put ("snapshotSerializable", "Determines the meaning of the TRANSACTION_SERIALIZABLE transaction isolation level", "false", null, false);
        infos.put ("transactionMode", "Transaction mode when autocommit is off", "implicit", new String [] {"implicit", "explicit"}, false);
        // Default "noDescribe"; "describeIfString" is the other allowed choice.
        infos.put ("describeParameters","Determines how string parameters are sent to the server","noDescribe",new String[] {"describeIfString","noDescribe"}, false);

    }

    /**
     * Creates an instance of the implementation connection for this platform.
     *
     * @param base_conn_props
     *		connection properties.
     *
     * @return
     *		The implementation associated with this.
     *
     */
    protected BaseImplConnection createImplConnection
        (BaseConnectionProperties base_conn_props)
    {
        // The stored reference is what createTDSDTCRequest reads, so this must run before that
        // method is called.
        implConnection = new SQLServerImplConnection(this);
         return implConnection;
    }

    public BaseImplDatabaseMetaData
        createImplDatabaseMetaData (BaseConnectionProperties base_conn_props)
        throws SQLException
    {
        // Created only on the first call; later calls return the same instance and ignore the
        // properties they are passed.
        if ( databaseMetaData == null )
             databaseMetaData = new SQLServerImplDatabaseMetaData( base_conn_props );
        
        return databaseMetaData;
    }


    public BaseEscapeTranslator createEscapeTranslator() throws SQLException
    {
        // A new translator is created on each call, bound to this connection for its date/time
        // behavior.
        return new SQLServerEscapeTranslator(this);
    }
    
    public TDSDTCRequest createTDSDTCRequest() {
    	// The DTC request shares the implementation connection's TDS connection, reader and writer
    	// rather than opening its own.
    	return new TDSDTCRequest(implConnection.conn, implConnection.reader, implConnection.writer);
    }
    
    /**
     * Get a SQLServerImplResultSet object from the cache.
     * 
     * @return A SQLServerImplResultSet Object or Null if the cache is empty.
     */
    public SQLServerImplResultSet getImplResultSet()
    {
        SQLServerImplResultSet implResultSetObject = null;
        
		// Pop: returns the top entry and lowers the index; with the index at -1 the cache is empty
		// and null is returned.
		if ( 0 <= implResultSetCacheIndex )
            implResultSetObject = implResultSetCache[implResultSetCacheIndex--];
        
        return implResultSetObject;        
    }

    /**
     * Put the SQLServerImplResultSet object in the cache so it can be re-used later.
     * @param value A SQLServerImplResultSet Object.
     */
    public void putImplResultSet(SQLServerImplResultSet value)
    {
        // Push only while the index is below 31; when the cache is full the value is not cached.
        if ( implResultSetCacheIndex < (IMPL_RESULT_SET_CACHE_SIZE-1) )
            implResultSetCache[++implResultSetCacheIndex] = value;
    } 
    
    
    public SQLServerImplResultSetServerSideCursor getImplResultSetServerSideCursor()
    {
        SQLServerImplResultSetServerSideCursor implResultSetServerSideCursorObject = null;
        
		// Same pop logic as getImplResultSet, for the server-side cursor cache.
		if ( 0 <= implResultSetServerSideCursorCacheIndex )
			implResultSetServerSideCursorObject = 
				implResultSetServerSideCursorCache[implResultSetServerSideCursorCacheIndex--];
        
        return implResultSetServerSideCursorObject;        
    }

    public void putImplResultSetServerSideCursor(SQLServerImplResultSetServerSideCursor value)
    {
        // Same push rule: with the index at 31 the cursor is not cached.
        if ( implResultSetServerSideCursorCacheIndex < (IMPL_RESULT_SET_CACHE_SIZE-1) )
            implResultSetServerSideCursorCache[++implResultSetServerSideCursorCacheIndex] = value;
    } 
        
}
