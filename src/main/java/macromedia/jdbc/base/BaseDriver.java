/*
 * Implements the JDBC Driver entry points shared by the concrete drivers, which find their URL
 * parser, connection class and messages through BaseClassUtility from the driver's root name.
 * connect fills a BaseConnectionProperties in a fixed order (driver defaults, the DriverManager
 * login timeout, values parsed from the URL, then the caller's Properties), validates it against
 * the connection's property infos and opens the connection with a fresh debug object. The
 * exceptions field is rebuilt by setupExceptionHandling in acceptsURL, connect and
 * getPropertyInfo, keeping the earlier messages and vendor-code setting.
 */
package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.util.UtilDebug;
import macromedia.util.UtilDummyPrintWriter;

/**
 * This is the driver stub for all drivers.  It inherits from the Driver interface.
 */
public abstract class BaseDriver implements Driver {
	private static String footprint="$Revision:   3.9.1.0  $";

	/** This holds the current debugging status. */
	public UtilDebug debug;

	/**
	 * Null until the first call that runs setupExceptionHandling.
	 */
	public BaseExceptions exceptions;


	/**
	 * This gets the drivers Name and Version and then posts them to the standard out.
	 */
	static protected void dumpDriverInfo(BaseDriver driver) {
		try {

			// We need to get exceptions, even if something happens.
			String rootName = BaseClassUtility.getRootName(driver);
			BaseMessages exceptions = new BaseMessages(rootName);
			String [] args = new String [1];

			// This gets the BaseDatabaseMetaData.  If any of this fails, we need to know about it.
			Class aClass = Class.forName("macromedia.jdbc." +
					rootName.toLowerCase() + "." + rootName + "Connection");
			// The class name is built from the root name, so a root name Foo loads
			// macromedia.jdbc.foo.FooConnection; newInstance needs a public no-argument
			// constructor.
			BaseConnection connection = (BaseConnection) aClass.newInstance();
			BaseDatabaseMetaData metaData = new BaseDatabaseMetaData(connection, null);

			// Only the driver version is read, so the metadata is built over a connection that was
			// never opened.
			args[0] = metaData.getDriverVersion();
			System.out.println(exceptions.getMessage(6016, args, false));
			System.out.flush();
		}
		catch (Exception e) {
			// Any failure, including a missing connection class, is reported as its message on
			// standard error and not rethrown.
			System.err.println(e.getMessage());
		}
	}


	/**
	 * This tries to register the driver.  This method is called from the driver class, not
	 * from the Base class.  This is done because the Manager needs to be sent the driver
	 * class and not just the BaseDriver.
	 */
	static protected void registerDriver(BaseDriver driver) {

		// Errors while registering are ignored.
		try { DriverManager.registerDriver(driver); } catch (Exception e) {}
	}


	/**
	 * This determines if a URL is acceptable for this driver.
	 *
	 * @param url  This is the URL to be checked for acceptibility.
	 * @return This returns <code>true</code> if the URL can be used with this driver,
	 * but it returns <code>false</code> if this is not the case.
	 * @exception SQLException  This is thrown if exceptions aren't loaded.
	 */
	public final boolean acceptsURL(final String url) throws SQLException {

		// Setup the exception handling.
		setupExceptionHandling();

		// Get the URL Parser for the given application and can check the URL.
		final String rootName = BaseClassUtility.getRootName(this);
		final BaseURLParser pBaseURLParser = BaseClassUtility.getURLParser(rootName);
		// The same parser call with null properties is used again in connect to test the URL on
		// its own.
		return pBaseURLParser.parse(rootName, url, null);
	}


	/**
	 * This tries to get a connection to a data source.
	 *
	 * @param url  This is where the caller requests us to connect to.
	 * @param properties  These are the properties for the connection.  Some of these may have
	 * been found in the URL.  These values are validated later.
	 * @return This returns a connection to JDBC.
	 * @exception SQLException  This is called if someething goes wrong with us connecting.
	 */
	public final Connection connect(final String url, final Properties properties)
							throws SQLException {

		// Open an unloaded pConnectionProperties
		final BaseConnectionProperties connectionProperties = new BaseConnectionProperties();

		// Open an unloaded BaseConnection
		BaseConnection connection = BaseClassUtility.getConnection(this);

		// Populate the connectionProperties defaults with the driver's currently set defaults
		final BaseDriverPropertyInfos driverPropertyInfos = connection.getPropertyInfo();
		// Defaults go in first so that the URL values and the caller's Properties, added later,
		// replace them.
		connectionProperties.putDefaults(driverPropertyInfos);

		// Setup the exception handling.
		setupExceptionHandling();

		// update the properties with a the time specified by any prior call to setLoginTimeout()
		connectionProperties.put("loginTimeout", String.valueOf(DriverManager.getLoginTimeout()));

		// Get the URL Parser for the given application and can check the URL.
		final String rootName = BaseClassUtility.getRootName(this);
		// When parsing with properties fails, a second parse of the URL alone decides between
		// returning null, as JDBC expects for a URL meant for another driver, and throwing because
		// the URL is this driver's but the combined values were not accepted.
		final BaseURLParser pBaseURLParser = BaseClassUtility.getURLParser(rootName);

		// URL is good.
		if (pBaseURLParser.parse(rootName, url, connectionProperties)) {

			// Check for spy attributes.
			String spyAttributes = connectionProperties.get("SpyAttributes");

			// If we got some.
			if (spyAttributes != null) {

				// Return a spy connection.
				return BaseSpyIndirection.getSpyConnection(this, spyAttributes, url, properties);
			}

			// We've got user specified properties.
			if (properties != null)

				// Expand the existing connectionProperties with the user specified ones.
				connectionProperties.putUserSpecifed(properties);

			// The caller's Properties were added after the URL values, so for the same name the
			// caller's value wins; SpyAttributes was read before that merge, so it can come only
			// from the defaults or the URL.
			try {

				// Validate these parameters against the driver's property infos.
				connectionProperties.validate(driverPropertyInfos, exceptions);

				// Setup the protocol debugging, if it has been turned on.
				debug = setupDebugging(connectionProperties);

				// Open the new connection.
				connection.open(connectionProperties, exceptions, debug);
			}

			// We need to drop the connection.
			catch (SQLException e) {

				// Set the connection as null.
				connection = null;

				// Throw the exception.
				throw e;
			}
		}

		// The URL could not be parsed with the properties.
		else {

			// If the URL alone is acceptable, then we have to throw an error.
			if (pBaseURLParser.parse(rootName, url, null))
				throw exceptions.getException(6030);

			// We will return null.
			connection = null;
		}

		// Return the connection.  This will be null or populated.
		return connection;
	}


	/**
	 * This is called to get the major version of the driver.
	 *
	 * @return This returns the major version of the JDBC driver.
	 */
	public final int getMajorVersion() {
		return BaseDatabaseMetaData.getVersionInternal("driverMajorVersion", this);
	}


	/**
	 * This is called to get the minor version of the driver.
	 *
	 * @return This returns the minor version of the JDBC driver.
	 */
	public final int getMinorVersion() {
		return BaseDatabaseMetaData.getVersionInternal("driverMinorVersion", this);
	}


	/**
	 * This returns the PropertyInfo for the current connection.  This is a list of
	 * recommnded properties for this type of connection.
	 *
	 * @param url  The URL to be used for connection.
	 * @param properties  The Properties that the caller sends in.
	 * @return This returns a PropertyInfo filled with all of the properties.
	 */
	public final DriverPropertyInfo [] getPropertyInfo(final String url, final Properties properties)
				throws SQLException {

		// Setup the exception handling.
		setupExceptionHandling();

		// Variables that we will use here.
		DriverPropertyInfo [] propertyInfos = null;

		// Get the URL Parser for the given application and can check the URL.
		final String rootName = BaseClassUtility.getRootName(this);
		// Returns null when this driver does not accept the URL; otherwise a fresh connection
		// object supplies the infos, in the order BaseDriverPropertyInfos.get() yields them.
		if (BaseClassUtility.getURLParser(rootName).parse(rootName, url, null)) {

			// Build the properties.
			propertyInfos = BaseClassUtility.getConnection(this).getPropertyInfo().get();
		}

		// Return the properties.
		return propertyInfos;
	}


	/**
	 * Our driver reports itself as JDBC compliant.
	 *
	 * @return This always returns <code>true</code>.
	 */
	public final boolean jdbcCompliant() {
		return true;
	}


	/** This method is called to setup the pExceptions. */
	private void setupExceptionHandling() throws SQLException {

		// We haven't yet built the exceptions.
		if (exceptions == null) {

			// Create the new exceptions.
			try {
				// The first call loads messages for this driver's root name.
				exceptions = new BaseExceptions(BaseClassUtility.getRootName(this));
			}

			// Rethrow the exception.
			catch (SQLException e) {
				throw e;
			}
		}

		// exceptions is already populated and we need to keep the old settings for return vendor code
		else {

			// Re-generate the exceptions, based on the previous native exceptions message and
			// the old return vendor code.
			try {
				// Later calls rebuild the object from the previous messages and return-vendor-code
				// setting, so a setting changed on the old object carries over.
				exceptions = new BaseExceptions(exceptions.getMessages(), exceptions.getReturnVendorCode());
			}

			// Rethrow the exception.
			catch (SQLException e) {
				throw e;
			}
		}
	}


	/**
	 * Setup the infrastructure for the debugging that is to be done.
	 *
	 * @param	props	The Java Properties containing the property
	 *					settings for the current connection.
	 *
	 * @return A UtilDebug refrence for debugging.
	 */
	static public UtilDebug setupDebugging(BaseConnectionProperties props) {

		// Initialize debugging.
		UtilDebug debug = new UtilDebug();

		try {
			// A missing property or any exception still leaves a usable UtilDebug to return.
			String debugToStdOutProperty = props.get("debug_to_standard_out");

			if (debugToStdOutProperty != null && debugToStdOutProperty.equalsIgnoreCase("true"))
				{}

			// Debugging output always goes to a dummy writer.
			debug.setPrintWriter(new UtilDummyPrintWriter());
		}
		catch (Exception e) {
		}

		return debug;
	}

	/** The driver does not log through java.util.logging. */
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { throw new java.sql.SQLFeatureNotSupportedException(new BaseMessages(BaseClassUtility.getRootName(this)).getMessage(6003, new String[] {"Driver.getParentLogger"}, false), "0A000"); }
}
