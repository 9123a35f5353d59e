/*
 * Keeps the driver's property descriptions as DriverPropertyInfo objects in a Hashtable keyed by
 * upper-cased name, so lookups by name ignore case and a repeated name replaces the earlier entry.
 * Positional access walks the key enumeration, so index order is the Hashtable's own order, not
 * the order of put calls, and stays stable only while the table is unchanged.
 */
package macromedia.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * The property list for the driver.
 */
public class BaseDriverPropertyInfos {
    private static String footprint = "$Revision:   3.0.7.0  $";

    private Hashtable propInfos;

    /** This is the constructor. */
    public BaseDriverPropertyInfos() {
        propInfos = new Hashtable();
    }

    /**
     * This gets the size of the Hashtable.
     *
     * @return This is the size of the propInfos.
     */
    public int size() {
        return propInfos.size();
    }

    /**
     * This is what puts new properties into the associated Hashtable
     *
     * @param name  The name of the property to be added.
     * @param description The property's description to be added.
     * @param value  The value of the property to be added.
     * @param choices  An array of values that the value can take, null if none or no value is
     * allowed.
     * @param required  True if this value is required in the connection, false if it is optional.
     */
    public void put(final String name, final String description,
                    final String value, final String[] choices, final boolean required) {

        // This is the drivers property.
        final DriverPropertyInfo pDriverPropertyInfo = new DriverPropertyInfo(name, value);

        // Set the properties.
        pDriverPropertyInfo.description = description;
        // choices may be null, meaning any value; BaseConnectionProperties.validate checks values
        // against the choices only when they are set.
        pDriverPropertyInfo.choices = choices;
        pDriverPropertyInfo.required = required;

        // A case insensitive hash.
        final String upperCaseName = name.toUpperCase();

        // This puts it in.
        try {
            // Example: names user and USER both map to key USER, so the second put replaces the
            // first.
            propInfos.put(upperCaseName, pDriverPropertyInfo);
        }
        catch (NullPointerException e) {
        }
    }

    /**
     * This gets the DriverPropertyInfo of a particular property name.
     *
     * @param name  A property name.
     * @return  A pDriverPropertyInfo that goes to the given name.
     */
    public DriverPropertyInfo get(final String name) {

        // A case insensitive hash.
        final String upperCaseName = name.toUpperCase();

        // Return it back.
        return (DriverPropertyInfo) (propInfos.get(upperCaseName));
    }

    /**
     * This gets the DriverPropertyIndo of the indexed position in the propInfos.
     *
     */
    public DriverPropertyInfo get(final int index) {

        // Set up a DriverPropertyInfo to return.
        DriverPropertyInfo drop = null;

        // A string key.
        String dropKey = null;

        // This is the enumeration.
        final Enumeration keys = propInfos.keys();

        // We have to go through the keys to the properties position.
        try {
            // Advances the enumeration index+1 times so dropKey ends on the entry at that
            // position, so index 0 takes one step; an index at or beyond size runs out of keys and
            // the method returns null.
            for (int i = 0; i < index + 1; i++) {
                dropKey = (String) keys.nextElement();
            }
            drop = get(dropKey);
        }
        catch (NoSuchElementException e) {
        }

        // Return the drop.
        return drop;
    }

    /** This gets all of the DriverPropertyInfos in index order. */
    public DriverPropertyInfo[] get() {
        // Each get(i) restarts the enumeration, so filling n entries takes about n*n/2 steps;
        // putDefaults and validate walk the entries in this same positional order.
        DriverPropertyInfo[] driverPropertyInfos = new DriverPropertyInfo[size()];
        for (int i = 0; i < driverPropertyInfos.length; i++)
            driverPropertyInfos[i] = get(i);

        return driverPropertyInfos;
    }
}
