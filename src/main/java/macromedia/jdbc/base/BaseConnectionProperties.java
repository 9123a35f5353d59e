/*
 * Holds one connection's settings in a Properties table whose keys are always upper-cased and
 * trimmed, so every lookup ignores case. The order used is putDefaults with the driver's defaults,
 * then put for values from the connection string and putUserSpecifed for caller Properties, each
 * later put replacing an earlier value, then validate against the same property infos. The first
 * get or getSocketDebugProperties call also pulls in every property starting with ddtdbg., first
 * from a ddtdbg_attr.properties file beside the loaded classes and then from the system
 * properties, so system values replace file values.
 */
package macromedia.jdbc.base;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This holds the property values in a series of properties.  Setting from
 * the connection string can be done with a put.  Setting from the Properties
 * passed in can be done with putUserSpecifed.  Unpacking of these can be done
 * with the various get calls.
 */
public class BaseConnectionProperties {
	private static String footprint="$Revision:   3.8.1.0  $";

	private Properties props;

	/**
	 * Set before loading starts, so debug properties are loaded at most once per instance even
	 * when the file or the system properties cannot be read.
	 */
	private boolean debugPropsLoaded;


	/** This is the constructor. */
	public BaseConnectionProperties() {
		this.props = new Properties();
	}


	/**
	 * This copies the current properties and everything in them.
	 *
	 * @return	This returns a new BaseConnectionProperties holding a copy of the properties.
	 */
	public BaseConnectionProperties copy() {
		BaseConnectionProperties baseConnectionProperties = new BaseConnectionProperties();
		// Properties.clone copies the table, so later puts on either object do not affect the
		// other; debugPropsLoaded is not carried over, so the copy loads debug properties again on
		// its own first get.
		baseConnectionProperties.props = (Properties)props.clone();
		return baseConnectionProperties;
	}


	/**
	 * This gets the size of properties.
	 *
	 * @return	This integer is the number of properties.
	 */
	public int size() {
		return props.size();
	}


	/**
	 * Puts the specified property key and value in the Hashtable.
	 *
	 * @param	name		The property name.
	 * @param	value		The property value.
	 */
	public void put(final String name, final String value) {
		try {
			// A null name or value makes toUpperCase or trim throw NullPointerException, which is
			// caught, so such a pair is silently not stored. Example: put(" loginTimeout ", " 30
			// ") stores LOGINTIMEOUT=30.
			props.put(name.toUpperCase().trim(), value.trim());
		}
		catch (NullPointerException e) {}
	}


	/**
	 * This returns the associated value of this property, based on a property name.
	 *
	 * @param	name	The property name.
	 *
	 * @return	The string value.
	 */
	public String get(String name) {

		// Check for debugging properties, if they haven't already been loaded.
		if (!debugPropsLoaded)
			loadDebugProps();

		// The name is upper-cased but not trimmed, so it must match a stored key apart from case;
		// a null name throws NullPointerException here.
		name = name.toUpperCase();
		return (String) props.get(name);

	}

	/**
	 * Gets the value of a property attribute and converts it into an integer.
	 *
	 * @param   attributeName	The name of the attribute.
	 *
	 * @return	The attribute value as an integer.
	 */
	public int getAsInt(String attributeName) {
		// A missing property passes null to parseInt, and that, like any non-numeric text, throws
		// NumberFormatException.
		return Integer.parseInt(get(attributeName));
	}

	/**
	 * Gets the value of a property attribute and converts it into a boolean.
	 *
	 * @param   attributeName	The name of the attribute.
	 *
	 * @return	The attribute value as a boolean.
	 */
	public boolean getAsBoolean(String attributeName) {
		// Boolean.valueOf gives true only for true in any letter case, so a missing or misspelled
		// value reads as false.
		return Boolean.valueOf(get(attributeName)).booleanValue();
	}

	/**
	 * This fills this BaseConnectionProperties with the BaseDriverPropertyInfos
	 * specified.  This should be called before the param list is put.
	 *
	 * @param propInfos  The pDriverPropertyInfos the hold info on the properties.
	 */
	public void putDefaults(final BaseDriverPropertyInfos propInfos) {

		// The size of the info.
		final int size = propInfos.size();

		// Loop.
		DriverPropertyInfo prop;
		// Later puts replace these values, which is why defaults must go in first; a default whose
		// value is null is dropped by put.
		for (int i = 0; i < size; i++) {

			// Get the DriverPropertyInfo.
			prop = propInfos.get(i);

			// Put the info.
			put(prop.name, prop.value);
		}
	}


	/**
	 * This traverses the pDriverPropertyInfos and the pPropertyList to make sure
	 * that the client has proper values in place.
	 *
	 * @param propInfos  This is the Driver Property Info for a driver.
	 * @param exceptions  This is the set of BaseExceptions to be used in reporting errors.
	 * @throws SQLException  If a required property is missing or a value is not one of its choices.
	 */
	public void validate(final BaseDriverPropertyInfos propInfos, final BaseExceptions exceptions)
		throws SQLException {

		DriverPropertyInfo prop;
		String name;

		// The size of the properties.
		final int size = propInfos.size();

		// Loop through them.
		String value;
		// Each property info gets two checks: a required one must be present and non-empty, and
		// one with choices, if set, must equal one of them ignoring case; both failures carry
		// SQLState 08001. Example: choices true and false accept TRUE but reject yes.
		for (int i = 0; i < size; i++) {

			// Get the DriverPropertyInfo.
			prop = propInfos.get(i);

			// Get the name.
			name = prop.name;

			// If this is required, chack that it is set.
			if (prop.required) {

				// Get the value.
				value = get(prop.name);

				// Value was not there.
				if ((value == null) || (value.length() == 0))

					// Throw an exception.
					throw exceptions.getException(6097,
							new String[] {prop.name}, "08001");
			}

			// If this has choices.
			if (prop.choices != null) {

				// Get the value.
				value = get(prop.name);

				// If we found the value.
				if (value != null) {

					// Initialize the flag.
					boolean found = false;

					// Loop through choices.
					for (int j = 0; j < prop.choices.length; j++) {

						// If we found the given value, then break;
						if (prop.choices[j].compareToIgnoreCase(value) == 0) {

							// Set the flag.
							found = true;
							break;
						}
					}

					// If the given value was not valid.
					if (found == false)

						// Throw an exception.
						throw exceptions.getException(6103,
								new String[] {prop.name + "=" + value}, "08001");
				}
			}
		}
	}


	/**
	 * This puts these properties in this Hashtable.
	 *
	 * @param properties	Properties to fill in.
	 */
	public void putUserSpecifed(final Properties properties) {

		// Init the enumeration.
		final Enumeration propertyNames = properties.propertyNames();

		String name;
		// propertyNames also yields names from the given Properties object's defaults, and each
		// value replaces whatever an earlier put stored under the same upper-cased name.
		while (propertyNames.hasMoreElements()) {

			// This is the user given given name.
			name = (String) propertyNames.nextElement();

			// Put it in.
			put(name, properties.getProperty(name));
		}
	}


	/**
	 * This returns the property names as an Enumeration.
	 *
	 * @return	This returns a enumeration of the proeprty names.
	 */
	Enumeration propertyNames() {
		return props.propertyNames();
	}


	/**
	 * This gets the properties used for protocol tracing.
	 *
	 * @return	The protocol tracing properties, or null if protocol tracing is not enabled.
	 */
	public Properties getSocketDebugProperties() {

		// Check for debugging properties, if they haven't already been loaded.
		if (!debugPropsLoaded)
			loadDebugProps();

		// If debugging is not enabled, return null.
		if ((get("ddtdbg.ProtocolTraceEnable") == null) ||
			!get("ddtdbg.ProtocolTraceEnable").equalsIgnoreCase("true"))
		return null;

		// Create a Properties object to be returned.
		final Properties debugProperties = new Properties();

		// Init the enumeration.
		final Enumeration baseConnectionProperties = this.propertyNames();

		// Loop through them.
		String name;
		// Stored names are already upper-cased, so the prefix test matches a property whatever
		// case it was given in; the returned table keeps the upper-cased names.
		while (baseConnectionProperties.hasMoreElements()) {

			// This is the user given given name.
			name = (String)baseConnectionProperties.nextElement();

			// If this is a debugging property.
			if (name.toUpperCase().startsWith("DDTDBG.PROTOCOLTRACE"))
				debugProperties.put(name, props.getProperty(name));
		}

		return debugProperties;
	}


	/** This loads the debug properties. */
	private void loadDebugProps() {

		// System properties are applied after the file, so for the same name a system property
		// replaces the file's value.
		debugPropsLoaded = true;
		loadFileDebugProps();
		loadSystemDebugProps();
	}

	/** Loads debug properties from ddtdbg_attr.properties config file. */
	private void loadFileDebugProps() {

		// Get the debug attribute file location.
		String debugFileLocation = getDebugAttrFileLocation();

		// Get ready to read in the properties.
		Properties debugFileProperties = new Properties();

		// Try to read in the properties.
		FileInputStream debugFileStream = null;
		try {
			// The file is looked for in the directory that getDebugAttrFileLocation reports; any
			// failure to open or parse it is caught below and leaves no file properties loaded.
			debugFileStream = new FileInputStream(debugFileLocation + File.separator + "ddtdbg_attr.properties");
			debugFileProperties.load(debugFileStream);
		}

		// Nothing to set if the file can't be read.
		catch (Exception e) {
			return;
		}
		finally {
			if (debugFileStream != null) {
				try {
					debugFileStream.close();
				}
				catch (Exception e) {}
			}
		}

		// Send them in to be set.
		setDebugProps(debugFileProperties);
	}

	/** Loads debug properties from system properties. */
	private void loadSystemDebugProps() {

		// Get the system properties.
		Properties systemProperties = getSystemProperties();

		// If systemProperties is not null, then call setDebugProps(systemProperties).
		if (systemProperties != null)
			setDebugProps(systemProperties);
	}

	/**
	 * Loads debug properties from the given Properties object.
	 * It checks the given property list for the properties it wants
	 * (those which start with "ddtdbg."), and then sets them
	 * with put().
	 */
	private void setDebugProps(Properties properties) {

		// Get the enumeration of all the properties passed in.
		Enumeration enumeration = properties.propertyNames();

		// String for a given property.
		String propertyName = null;

		// Loop through all prpperties.
		while (enumeration.hasMoreElements()) {

			// Get each property.
			propertyName = (String) (enumeration.nextElement());

			// Look for debugging properties.
			if (propertyName.toUpperCase().startsWith("DDTDBG.")) {

				// Set them in.
				put(propertyName, properties.getProperty(propertyName));
			}
		}
	}

	/**
	 * Retrieves the system properties from the system using the correct
	 * AccessController privileges.
	 */
	static Properties getSystemProperties() {

		// Stays null when the privileged call fails, and loadSystemDebugProps then skips the
		// system properties.
		Properties systemProperties = null;

		PrivilegedAction action = new PrivilegedAction() {

			public Object run() {

				return System.getProperties();
			}
		};

		try {
			// doPrivileged lets the read succeed under a security manager when this code's own
			// protection domain allows it, whatever the callers further up the stack are granted.
			systemProperties = (Properties) AccessController.doPrivileged(action);
		}

		catch (Exception e) {}

		return systemProperties;
	}


	/**
	 * Identifies the location from which this class was loaded.
	 * This location contains the debug-use property file.
	 */
	static String getDebugAttrFileLocation() {

		// Remains null if any Throwable escapes the action, for example when the class has no code
		// source.
		String debugAttrFileLocation = null;

		PrivilegedAction action = new PrivilegedAction() {
			public Object run() {
				// Trace: a jar at /C:/drivers/x.jar on Windows gives start 1 and an end just past
				// the last slash, so the result is C:/drivers/; a class directory /opt/classes/ on
				// another system keeps the whole path and appends the package path, giving
				// /opt/classes/macromedia/jdbc/base.
				int length;
				boolean isJar = false;

				// Get the location from which this class was loaded.
				String location = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();

				// Determine if the location is a .jar file.
				if ((length = location.length()) > 4)
					isJar = location.substring(length - 4, length).equalsIgnoreCase(".jar");

				// If on Windows, adjust where we start our substring.
				int start = (System.getProperty("os.name").indexOf("Windows") == -1) ? 0 : 1;

				// End of the substring depends on whether or not we're in a jar.
				int end = (isJar) ? location.lastIndexOf('/') + 1 : length;

				// Take the result from the from this substring.
				String result = location.substring(start, end);

				// If not in a jar, we need to append our package name
				// to the encountered location.
				if (!isJar) {
					String packageName = getClass().getPackage().getName();

					// Dots become slashes so the package name forms a directory path under the
					// class root.
					result +=
						packageName.replace('.', '/');
				}

				return result;
			}
		};

		// Run the action as privileged in order to get any resources we need.
		try {
			debugAttrFileLocation = (String) AccessController.doPrivileged(action);
		}
		catch (Throwable t) {}

		return debugAttrFileLocation;
	}
}
