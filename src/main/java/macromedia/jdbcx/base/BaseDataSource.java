/*
 * Holds a JDBC data source's settings as bean properties and turns them into open driver
 * connections, pooled connections, or a JNDI Reference. Every connection request runs
 * getConnection or getPooledConnection, then getBaseConnection, then getConnectionProperties. That
 * last step builds a semicolon-separated URL from the fields and has the driver's URL parser fill
 * a properties object, which is validated before the connection opens. When spy attributes or a
 * log writer are present, a spy logger wraps the returned connections and passes failures through
 * itself. Subclasses add their own settings through implAddProperties and
 * implGetPropertyNameValuePairs.
 */
package macromedia.jdbcx.base;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriver;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.util.UtilDebug;

public class BaseDataSource
implements DataSource, ConnectionPoolDataSource,
	Referenceable, Serializable {


    static private String footprint = "$Revision:   3.29.1.5  $"; 
    /**
     * Built lazily by setupExceptionHandling on first use; being transient it is null again after
     * deserialization and is then rebuilt.
     */
    transient protected BaseExceptions exceptions; // Exception handler
    public transient UtilDebug debug;
    /**
     * Only setLogWriter writes this and getLogWriter reads it; it is not used to build
     * connections.
     */
    transient private PrintWriter printWriter;  // Print stream for logging
    /**
     * Null means connections and exceptions are returned unwrapped. It is created by setupLogger
     * or setLogWriter and cleared when setLogWriter gets null.
     */
    transient protected Object spyLogger;

    transient private boolean internalConnectionCallDoNotLog = false;
    /**
     * Always sent in the URL and in the Reference, even when zero.
     */
    int queryTimeout = 0;

    protected String databaseName;
    /**
     * Defaults to an empty string rather than null, so getReference includes it unless it is
     * explicitly set to null.
     */
    String dataSourceName = "";
    String description;
    String password;
    /**
     * Kept as text so null can mean "never set". getConnectionProperties only adds a port to the
     * URL when this is non-null, and rejects a port with no server.
     */
    String portNumber;
    String roleName;
    String serverName;
    String user;
    String extendedOptions;
    int loginTimeout = 0;
    boolean batchPerformanceWorkaround = false;
    String spyAttributes;
    boolean embedded = false;

    // pool-related properties
    int maxPooledStatements = 0;
    int initialPoolSize = 0;
    int minPoolSize = 0;
    int maxPoolSize = 0;
    int maxIdleTime = 0;
    int propertyCycle = 0;
    /**
     * Unlike the optional strings, these numeric and boolean settings are always written to the
     * URL with their defaults, here 2048, 5 and 1.
     */
    int insensitiveResultSetBufferSize = 2048;
    String alternateServers;
    int connectionRetryCount = 5;
    int connectionRetryDelay = 1;
    boolean loadBalancing = false;
    boolean JavaDoubleToString = false;
    int resultsetMetaDataOptions = 0;
    String initializationString;
	String loadLibraryPath;
	int workarounds = 0;
	int convertNull = 1;




    // public getters and setters
    public final String getDatabaseName() {
	return databaseName;
    }
    public final void setDatabaseName(String s) {
	databaseName = s;
    }
    public final String getDataSourceName() {
	return dataSourceName;
    }
    public final void setDataSourceName(String s) {
	dataSourceName = s;
    }
    public final String getDescription() {
	return description;
    }
    public final void setDescription(String s) {
	description = s;
    }
	public void setQueryTimeout(int timeout){
		queryTimeout = timeout;
	}
	
	public int getQueryTimeout() {
		return queryTimeout;
	}
    public final String getPassword() {
	return password;
    }
    public final void setPassword(String s) {
	password = s;
    }
    /**
     * A null port reads back as 0. setPortNumber always stores the decimal text of an int, so
     * values round-trip, e.g. 1433 is stored as "1433" and parsed back to 1433. There is no setter
     * that returns the field to null.
     */
    public int getPortNumber() {
	if (portNumber == null) {
	    return 0;
	}
	else {
	    return Integer.parseInt(portNumber);
	}
    }
    public final void setPortNumber(int i) {
	portNumber = new Integer(i).toString();
    }
    public final String getRoleName() {
	return roleName;
    }
    public final void setRoleName(String s) {
	roleName = s;
    }
    public final String getServerName() {
	return serverName;
    }
    public final void setServerName(String s) {
	serverName = s;
    }
    public final String getExtendedOptions() { 
	return extendedOptions;
    }
    public final void setExtendedOptions(String s) {
	extendedOptions = s;
    }
    public final String getUser() {
	return user;
    }
    public final void setUser(String s) {
	user = s;
    }
    public final boolean getBatchPerformanceWorkaround() {
	return batchPerformanceWorkaround;
    }
    public final void setBatchPerformanceWorkaround(boolean b) {
        // The flag changes only when the utility reports that such options are exposed; otherwise
        // the call is silently ignored and the old value stays.
        if (BaseClassUtility.exposeCtsIncompatibleOptions()) {
	    batchPerformanceWorkaround = b;
        }
    }
    public final int getLoginTimeout() {
	return loginTimeout;
    }
    public final void setLoginTimeout(int i) {
	loginTimeout = i;
    }

    public final String getSpyAttributes() {
	return spyAttributes;
    }
    // strips one pair of enclosing parentheses
    public final void setSpyAttributes(String attr) {
	spyAttributes = attr;
	// Each end is checked on its own, so "(abc)" becomes "abc", "(abc" becomes "abc", and "((a))"
	// becomes "(a)". The length checks cover the empty string and "(", which is empty after the
	// first strip.
	if (spyAttributes != null) {
	    if (spyAttributes.length() > 0 && spyAttributes.charAt(0) == '(')
		spyAttributes = spyAttributes.substring(1);
	    if (spyAttributes.length() > 0 && spyAttributes.charAt(spyAttributes.length() - 1) == ')')
		spyAttributes = spyAttributes.substring(0, spyAttributes.length() - 1);
	}
    }

    public final boolean getEmbedded() {
	return embedded;
    }
    public final void setEmbedded(boolean b) {
	embedded = b;
    }

    // pooling methods
    public void setMaxStatements(int i) {
        maxPooledStatements = i;
    }
    public void setMaxPooledStatements(int i) {
        maxPooledStatements = i;
    }
    public int getMaxStatements() {
        return maxPooledStatements;
    }
    public int getMaxPooledStatements() {
        return maxPooledStatements;
    }
    public void setInitialPoolSize(int i) {
        initialPoolSize = i;
    }
    public int getInitialPoolSize() {
        return initialPoolSize;
    }
    public void setMinPoolSize(int i) {
        minPoolSize = i;
    }
    public int getMinPoolSize() {
        return minPoolSize;
    }
    public void setMaxPoolSize(int i) {
        maxPoolSize = i;
    }
    public int getMaxPoolSize() {
        return maxPoolSize;
    }
    public void setMaxIdleTime(int i) {
        maxIdleTime = i;
    }
    public int getMaxIdleTime() {
        return maxIdleTime;
    }
    public void setPropertyCycle(int i) {
        propertyCycle = i;
    }
    public int getPropertyCycle() {
        return propertyCycle;
    }

    public void setInsensitiveResultSetBufferSize(int i) {
	insensitiveResultSetBufferSize = i;
    }
    public int getInsensitiveResultSetBufferSize() {
	return insensitiveResultSetBufferSize;
    }

    public final String getAlternateServers() {
	return alternateServers;
    }
    public final void setAlternateServers(String attr) {
	alternateServers = attr;
    }
    public final void setConnectionRetryCount(int count) {
	connectionRetryCount = count;
    }
    public final int getConnectionRetryCount() {
	return connectionRetryCount;
    }
    public final void setConnectionRetryDelay(int delay) {
	connectionRetryDelay = delay;
    }
    public final int getConnectionRetryDelay() {
	return connectionRetryDelay;
    }
    public final void setLoadBalancing(boolean b) {
	loadBalancing = b;
    }
    public final boolean getLoadBalancing() {
	return loadBalancing;
    }

    public final void setJavaDoubleToString(boolean b) {
	JavaDoubleToString = b;
    } 
    public final boolean getJavaDoubleToString() {
	return JavaDoubleToString;
    }
    
    public final void setResultsetMetaDataOptions(int i) {
	resultsetMetaDataOptions = i;
    }
    public final int getResultsetMetaDataOptions() {
	return resultsetMetaDataOptions;
    } 

    public final String getInitializationString() {
    	return initializationString;	
    }

    public final void setInitializationString(String str) {
	initializationString = str;
    }

    public final String getLoadLibraryPath(){
    	return loadLibraryPath;
    }
    
    public final void setLoadLibraryPath(String str){
    	loadLibraryPath = str;
    }

	public final int getWorkarounds() {
		return workarounds;
	}
	public final void setWorkarounds(int i) {
		workarounds = i;
	}
	
 	public int getConvertNull(){
		return convertNull;		
    }
    public void setConvertNull(int i){
    	convertNull = i;	
    }




    // creates the spy logger when spy attributes are set
	private void setupLogger(){
		// The logger is created once. Changing spyAttributes later does not rebuild it; only
		// setLogWriter replaces it.
		if(spyLogger == null && spyAttributes != null){
		    spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
		}
	}
	
    /**
     * The order matters. Property infos from the fresh connection seed the defaults, the URL
     * values override them, debugging is configured from the result, and validation must pass
     * before open. Each call overwrites the public debug field.
     */
    protected BaseConnection getBaseConnection() throws SQLException {
	BaseExceptions exc = setupExceptionHandling();
	BaseConnection conn = BaseClassUtilityX.getConnection(this);
	BaseDriverPropertyInfos probes = conn.getPropertyInfo();
	BaseConnectionProperties props = getConnectionProperties(probes, exc);
	debug = BaseDriver.setupDebugging(props);
	props.validate(probes, exc);
	conn.open(props, exc, debug);
	return conn;
    }
    protected BaseConnection getBaseConnection(String username, String password) throws SQLException {
	BaseExceptions exc = setupExceptionHandling();
	BaseConnection conn = BaseClassUtilityX.getConnection(this);
	BaseDriverPropertyInfos probes = conn.getPropertyInfo();
	BaseConnectionProperties props = getConnectionProperties(probes, exc);
	// These are put after URL parsing, so the call arguments replace any user or password taken
	// from the fields.
	props.put("user", username);
	props.put("password", password);
	debug = BaseDriver.setupDebugging(props);
	props.validate(probes, exc);
	conn.open(props, exc, debug);
	return conn;
    }
    /**
     * A new physical connection is opened on every call, with no pooling here. The result is the
     * spy wrapper when logging is active, otherwise the driver connection itself.
     */
    public final Connection getConnection() throws SQLException {
		setupLogger();
		if(spyLogger != null)
			BaseLog.Println(spyLogger,"\nDataSource.getConnection()");
	
	BaseConnection baseConn;
	try {
	    baseConn = getBaseConnection();
	} catch (SQLException e) {
	    if (spyLogger != null) {
		// The logger gets the failure and supplies the exception that is actually thrown.
		throw BaseLog.GetSqlException(spyLogger, e);
	    }    
	    else {
		throw e;
	    }
	}
	if (spyLogger == null) {
	    return baseConn;
	}
	else {
	    Connection spyConn = BaseLog.GetSpyConnection(baseConn, spyLogger);
	    BaseLog.Println(spyLogger,"OK (" + spyConn + ")");
	    return spyConn;
	}
    }

    public final Connection getConnection(String username, String password) throws SQLException {
		setupLogger();
		if(spyLogger != null){
			BaseLog.Println(spyLogger, "\nDataSource.getConnection(String user, String password)");
			BaseLog.Println(spyLogger, "user = " + username);
			// The password argument is never written to the log; only a mask is printed.
			BaseLog.Println(spyLogger, "password = ********");
		
		}
	BaseConnection baseConn;
	try {
	    baseConn = getBaseConnection(username, password);
	} catch (SQLException e) {
	    if (spyLogger != null) {
		throw BaseLog.GetSqlException(spyLogger, e);
	    }
	    else {
		throw e;
	    }
	}
	if (spyLogger == null) {
	    return baseConn;
	}
	else {
	    Connection spyConn = BaseLog.GetSpyConnection(baseConn, spyLogger);
	    BaseLog.Println(spyLogger,"OK (" + spyConn + ")");
	    return spyConn;
	}
    }

    public final String getAuthenticatedUser() throws SQLException {
        // Uses the configured user field, not any name passed to getConnection(String, String).
        return getAuthenticatedUser(user);
    }
    
    // base class returns an empty name
    public String getAuthenticatedUser(String username) throws SQLException {
        return "";
    }

    /**
     * The underlying connection is opened eagerly and wrapped in a BasePooledConnection before any
     * spy wrapping is applied.
     */
    public final PooledConnection getPooledConnection() throws SQLException {
		setupLogger();
		if(spyLogger != null)
			BaseLog.Println(spyLogger,"\nDataSource.getPooledConnection()");

	BasePooledConnection pooledConn;
	try {
	    BaseConnection baseConn = getBaseConnection();
	    pooledConn = new BasePooledConnection(baseConn);
	} catch (SQLException e) {
	    if (spyLogger != null) {
		throw BaseLog.GetSqlException(spyLogger, e);
	    }
	    else {
		throw e;
	    }
	}
	if (spyLogger == null) {
	    return pooledConn;
	}
	else {
	    PooledConnection spyPooledConn = BaseLog.GetSpyPooledConnection(pooledConn, spyLogger);
	    BaseLog.Println(spyLogger,"OK (" + spyPooledConn + ")");
	    return spyPooledConn;
	}
	
    }

    /**
     * Same flow as getPooledConnection(), with the given credentials overriding the configured
     * ones.
     */
    public final PooledConnection getPooledConnection(String username, String password) throws SQLException {
		setupLogger();
		if(spyLogger != null) {
			BaseLog.Println(spyLogger, "\nDataSource.getPooledConnection(String user, String password)");
			BaseLog.Println(spyLogger, "user = " + username);
			BaseLog.Println(spyLogger, "password = ********");
		}
	
	BasePooledConnection pooledConn;
	try {
	    BaseConnection baseConn = getBaseConnection(username, password);
	    pooledConn = new BasePooledConnection(baseConn);
	} catch (SQLException e) {
	    if (spyLogger != null) {
		throw BaseLog.GetSqlException(spyLogger, e);
	    }
	    else {
		throw e;
	    }
	}
	if (spyLogger == null) {
	    return pooledConn;
	}
	else {
	    PooledConnection spyPooledConn = BaseLog.GetSpyPooledConnection(pooledConn, spyLogger);
	    BaseLog.Println(spyLogger,"OK (" + spyPooledConn + ")");
	    return spyPooledConn;
	}
	
    }


    public final PrintWriter getLogWriter() throws SQLException {
	// Called for its side effect of creating the shared exception handler, so a failure there
	// surfaces as SQLException even from this getter.
	setupExceptionHandling();
	return printWriter;
    }
    /**
     * A non-null writer always replaces the spy logger, even when spyAttributes is null, unlike
     * setupLogger, which requires attributes. Passing null turns spy wrapping off for later
     * connections.
     */
    public final void setLogWriter(PrintWriter out) throws SQLException {
	setupExceptionHandling();
	printWriter = out;
	if(out == null)
		spyLogger = null;
	else
		spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
    }

    public final Reference getReference() throws NamingException {
	// Class names come from the driver root name: for a root of "Foo" the class is
	// "macromedia.jdbcx.foo.FooDataSource" and the factory is
	// "macromedia.jdbcx.foo.FooDataSourceFactory".
	String drvclass = BaseClassUtilityX.getRootName(this); 
	String dsclass = "macromedia.jdbcx." + drvclass.toLowerCase() + "." + drvclass + "DataSource";
	Reference ref = new Reference(dsclass, dsclass + "Factory", null);
	// String settings are added only when non-null and loginTimeout only when non-zero, so absent
	// addresses mean "leave the default".
	if (databaseName != null) {
	    ref.add(new StringRefAddr("databaseName", databaseName));  
	}
	if (dataSourceName != null) {
	    ref.add(new StringRefAddr("dataSourceName", dataSourceName));
	}
	if (description != null) {
	    ref.add(new StringRefAddr("description", description));
	}
	if (password != null) {
	    ref.add(new StringRefAddr("password", password));
	}
	if (portNumber != null) {
	    ref.add(new StringRefAddr("portNumber", portNumber));
	}
	if (roleName != null) {
	    ref.add(new StringRefAddr("roleName", roleName));
	}
	if (serverName != null) {
	    ref.add(new StringRefAddr("serverName", serverName));
	}
	if (user != null) {
	    ref.add(new StringRefAddr("user", user));
	}
	if (loginTimeout != 0) {
	    ref.add(new StringRefAddr("loginTimeout", new Integer(loginTimeout).toString()));
	}
	// embedded is written only when true, while loadBalancing, JavaDoubleToString and
	// batchPerformanceWorkaround are always written as "true" or "false".
	if (embedded != false) {
	    ref.add(new StringRefAddr("embedded", "true"));
	}
	if (spyAttributes != null) {
	    ref.add(new StringRefAddr("spyAttributes", spyAttributes));
	}
	if (alternateServers != null) {
	    ref.add(new StringRefAddr("alternateServers", alternateServers));
	}
	// Numeric settings from here on are always written, zeros included.
	ref.add(new StringRefAddr("resultsetMetaDataOptions", new Integer(resultsetMetaDataOptions).toString()));
	if (initializationString != null) {
	    ref.add(new StringRefAddr("initializationString", initializationString));
	}
	if(loadLibraryPath != null){
		ref.add(new StringRefAddr("loadLibraryPath", loadLibraryPath));
	}
	ref.add(new StringRefAddr("workarounds",Integer.toString(workarounds)));	
	ref.add(new StringRefAddr("connectionRetryCount", new Integer(connectionRetryCount).toString()));
	ref.add(new StringRefAddr("connectionRetryDelay", new Integer(connectionRetryDelay).toString()));
    ref.add(new StringRefAddr("queryTimeout",Integer.toString(queryTimeout)));	
	if (loadBalancing) {
	    ref.add(new StringRefAddr("loadBalancing", "true"));
	}
	else {
	    ref.add(new StringRefAddr("loadBalancing", "false"));
	}
	if (JavaDoubleToString) {
	    ref.add(new StringRefAddr("JavaDoubleToString", "true"));
	}
	else {
	    ref.add(new StringRefAddr("JavaDoubleToString", "false"));
	}
	ref.add(new StringRefAddr("maxPooledStatements", Integer.toString(maxPooledStatements)));
	ref.add(new StringRefAddr("initialPoolSize", Integer.toString(initialPoolSize)));
	ref.add(new StringRefAddr("minPoolSize", Integer.toString(minPoolSize)));
	ref.add(new StringRefAddr("maxPoolSize", Integer.toString(maxPoolSize)));
	ref.add(new StringRefAddr("maxIdleTime", Integer.toString(maxIdleTime)));
	ref.add(new StringRefAddr("propertyCycle", Integer.toString(propertyCycle)));
	ref.add(new StringRefAddr("insensitiveResultSetBufferSize", Integer.toString(insensitiveResultSetBufferSize)));	
    ref.add(new StringRefAddr("convertNull", Integer.toString(convertNull)));
	if (extendedOptions != null) {	
	    ref.add(new StringRefAddr("extendedOptions", extendedOptions));
    }
    
    BaseClassUtilityX.getConnection(this);
    String sBPW;
	if (batchPerformanceWorkaround) sBPW = "true";
	else sBPW = "false";
	ref.add(new StringRefAddr("batchPerformanceWorkaround", sBPW));

	// let subclass modify the Reference..
	implAddProperties(ref);

	return ref;
    }
    /**
     * Hook for subclasses to add their own Reference addresses; the base adds nothing.
     */
    protected void implAddProperties(Reference ref) {
	// base class does nothing
    }
    /**
     * Hook for subclasses to supply extra "name=value" pairs; getConnectionProperties appends them
     * after everything else when non-null.
     */
    protected String implGetPropertyNameValuePairs() throws SQLException {
	// base class returns null
	return null;
    }
    /**
     * The first call creates the shared handler from the root name and returns it. Later calls
     * return a new BaseExceptions copied from the shared handler's messages and vendor-code
     * setting, so each connection attempt gets its own instance. The method is synchronized so two
     * threads cannot both create the shared one.
     */
    protected synchronized BaseExceptions setupExceptionHandling() throws SQLException {
	if (exceptions == null) {
	    try {
		exceptions = new BaseExceptions(BaseClassUtilityX.getRootName(this));
		return exceptions;
	    } catch (SQLException e) {
		throw e;
	    }
	}
	else {
	    try {
		return new BaseExceptions(exceptions.getMessages(), exceptions.getReturnVendorCode());
	    } catch (SQLException e) {
		throw e;
	    }
	}
    }
    // helper function
    protected BaseConnectionProperties getConnectionProperties(BaseDriverPropertyInfos probes, BaseExceptions exc) throws SQLException {
	// Defaults are loaded from the probes first, so anything the URL carries overrides them.
	BaseConnectionProperties props = new BaseConnectionProperties();
	props.putDefaults(probes);
	String drivername = BaseClassUtilityX.getRootName(this);
	String url = "jdbc:macromedia_direct:" + drivername + ":";
	// A port with no server is rejected with exception 6101 from the handler. With no server and
	// no port, the URL has no host part at all.
	if (serverName == null) {
	    if (portNumber != null)
 		throw exc.getException(6101);
	}
	else {
	    url = url + "//" + serverName;
	    if (portNumber != null) {
		url = url + ":" + portNumber;
	    }
	}
	if (user != null) {
	    url = url + ";user=" + user;
	}
	if (password != null) {
	    url = url + ";password=" + password;
	}
	if (databaseName != null) {
	    url = url + ";databaseName=" + databaseName;
	}
	if (loginTimeout != 0) {
	    url = url + ";loginTimeout=" + (new Integer(loginTimeout).toString());
	}
	// Only positive values are sent; zero or negative leaves the parser's default in place.
	if (maxPooledStatements > 0) {
	    url = url + ";maxPooledStatements=" + (new Integer(maxPooledStatements).toString());
	}
	if (embedded != false) {
	    url = url + ";embedded=true";
	}
	if (alternateServers != null) {
	    url = url + ";alternateServers=" + alternateServers;
	}
	// These settings are appended unconditionally with their current values, so the parsed
	// properties always carry them.
	url = url + ";batchPerformanceWorkaround=" + getBooleanString(batchPerformanceWorkaround);
	url = url + ";insensitiveResultSetBufferSize=" + Integer.toString(insensitiveResultSetBufferSize);
	url = url + ";connectionRetryCount=" + Integer.toString(connectionRetryCount);
	url = url + ";connectionRetryDelay=" + Integer.toString(connectionRetryDelay);
	url = url + ";loadBalancing=" + getBooleanString(loadBalancing);
	url = url + ";JavaDoubleToString=" + getBooleanString(JavaDoubleToString);
	url = url + ";resultsetMetaDataOptions=" + resultsetMetaDataOptions;
	url = url + ";convertNull=" + Integer.toString(convertNull); 
	url = url + ";queryTimeout=" + Integer.toString(queryTimeout);
	if (initializationString != null) {
	    // These two values are enclosed in parentheses in the URL, unlike the other options.
	    url = url + ";initializationString=(" + initializationString + ")";
	}
	if(loadLibraryPath != null){
		url = url + ";loadLibraryPath=(" + loadLibraryPath + ")";
	}
	url = url + ";workarounds=" + Integer.toString(workarounds);		
	if (extendedOptions != null) {
            // The extended options are appended raw and unchecked, and they come after every
            // built-in option, so their text must already be in ";"-separated "name=value" form.
            url = url + ";" + extendedOptions;
	}
	// Subclass pairs are appended last of all.
	String urlPair = implGetPropertyNameValuePairs();
	if (urlPair != null) {
	    url = url + ";" + urlPair;
	}

	// The parser for this driver name splits the URL into the props object, which is then returned
	// for debugging setup and validation.
	BaseClassUtility.getURLParser(drivername).parse(drivername, url, props);
	return props;
    }
    private String getBooleanString(boolean b){
	    return b ? "true" : "false";
    }

    // JDBC 4 methods this data source does not support
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { throw new java.sql.SQLFeatureNotSupportedException(new macromedia.jdbc.base.BaseMessages(BaseClassUtilityX.getRootName(this)).getMessage(6003, new String[] {"DataSource.getParentLogger"}, false), "0A000"); }
    public Object unwrap(Class iface) throws SQLException { throw setupExceptionHandling().getException(6003, new String[] {"DataSource.unwrap"}); }
    public boolean isWrapperFor(Class iface) throws SQLException { throw setupExceptionHandling().getException(6003, new String[] {"DataSource.isWrapperFor"}); }
}
