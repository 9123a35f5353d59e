/*
 * The JNDI object factory for the data sources: turns a Reference made by
 * BaseDataSource.getReference back into a data source of the class it names, loading the common
 * settings under the same names and leaving the driver's own to implLoadProperties.
 */
package macromedia.jdbcx.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Subclasses supply only implLoadProperties; getObjectInstance creates the data source and fills
 * in the settings every driver shares before handing it on.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory {

	/**
	 * Returns null instead of throwing when obj is not a Reference or names a class not derived
	 * from BaseDataSource. Failures from Class.forName or newInstance, such as a class with no
	 * public no-argument constructor, propagate to the caller.
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		if (!(obj instanceof Reference))
			return null;
		Reference ref = (Reference) obj;
		Class c = Class.forName(ref.getClassName());
		if (!BaseDataSource.class.isAssignableFrom(c))
			return null;
		BaseDataSource ds = (BaseDataSource) c.newInstance();
		// Each setting is written only when the reference holds an address of that name, so any
		// setting it lacks keeps the default given by the class's no-argument constructor.
		String s;
		if ((s = get(ref, "databaseName")) != null) ds.databaseName = s;
		if ((s = get(ref, "dataSourceName")) != null) ds.dataSourceName = s;
		if ((s = get(ref, "description")) != null) ds.description = s;
		if ((s = get(ref, "password")) != null) ds.password = s;
		// Numeric settings go through Integer.parseInt, so a value such as "abc" or "" throws
		// NumberFormatException out of getObjectInstance and no data source is returned.
		if ((s = get(ref, "portNumber")) != null) ds.setPortNumber(Integer.parseInt(s));
		if ((s = get(ref, "roleName")) != null) ds.roleName = s;
		if ((s = get(ref, "serverName")) != null) ds.serverName = s;
		if ((s = get(ref, "user")) != null) ds.user = s;
		if ((s = get(ref, "loginTimeout")) != null) ds.loginTimeout = Integer.parseInt(s);
		// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" sets the
		// flag to false.
		if ((s = get(ref, "embedded")) != null) ds.embedded = Boolean.valueOf(s).booleanValue();
		if ((s = get(ref, "spyAttributes")) != null) ds.spyAttributes = s;
		if ((s = get(ref, "alternateServers")) != null) ds.alternateServers = s;
		if ((s = get(ref, "resultsetMetaDataOptions")) != null) ds.resultsetMetaDataOptions = Integer.parseInt(s);
		if ((s = get(ref, "initializationString")) != null) ds.initializationString = s;
		if ((s = get(ref, "loadLibraryPath")) != null) ds.loadLibraryPath = s;
		if ((s = get(ref, "workarounds")) != null) ds.workarounds = Integer.parseInt(s);
		if ((s = get(ref, "connectionRetryCount")) != null) ds.connectionRetryCount = Integer.parseInt(s);
		if ((s = get(ref, "connectionRetryDelay")) != null) ds.connectionRetryDelay = Integer.parseInt(s);
		if ((s = get(ref, "queryTimeout")) != null) ds.queryTimeout = Integer.parseInt(s);
		if ((s = get(ref, "loadBalancing")) != null) ds.loadBalancing = Boolean.valueOf(s).booleanValue();
		if ((s = get(ref, "JavaDoubleToString")) != null) ds.JavaDoubleToString = Boolean.valueOf(s).booleanValue();
		if ((s = get(ref, "maxPooledStatements")) != null) ds.maxPooledStatements = Integer.parseInt(s);
		if ((s = get(ref, "initialPoolSize")) != null) ds.initialPoolSize = Integer.parseInt(s);
		if ((s = get(ref, "minPoolSize")) != null) ds.minPoolSize = Integer.parseInt(s);
		if ((s = get(ref, "maxPoolSize")) != null) ds.maxPoolSize = Integer.parseInt(s);
		if ((s = get(ref, "maxIdleTime")) != null) ds.maxIdleTime = Integer.parseInt(s);
		if ((s = get(ref, "propertyCycle")) != null) ds.propertyCycle = Integer.parseInt(s);
		if ((s = get(ref, "insensitiveResultSetBufferSize")) != null) ds.insensitiveResultSetBufferSize = Integer.parseInt(s);
		if ((s = get(ref, "convertNull")) != null) ds.convertNull = Integer.parseInt(s);
		if ((s = get(ref, "extendedOptions")) != null) ds.extendedOptions = s;
		// Unlike most settings, which are assigned to fields directly, this one goes through its
		// setter, as portNumber does.
		if ((s = get(ref, "batchPerformanceWorkaround")) != null) ds.setBatchPerformanceWorkaround(Boolean.valueOf(s).booleanValue());
		// The driver's own settings are loaded last, so implLoadProperties sees every common
		// setting already in place.
		implLoadProperties(ref, ds);
		return ds;
	}

	/**
	 * Returns null when the address is absent; the content is cast to String, so an address
	 * holding another type throws ClassCastException.
	 */
	private static String get(Reference ref, String name) {
		RefAddr ra = ref.get(name);
		return (ra == null) ? null : (String) ra.getContent();
	}

	protected abstract void implLoadProperties(Reference ref, BaseDataSource ds);
}
