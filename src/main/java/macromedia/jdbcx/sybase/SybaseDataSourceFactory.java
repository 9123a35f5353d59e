/*
 * Restores a SybaseDataSource's Sybase-specific fields from a JNDI Reference, reading the same
 * address names that implAddProperties writes. Each property is copied on its own: ref.get returns
 * null for an absent name, the resulting NullPointerException is swallowed, and that field keeps
 * its constructor default.
 */
package macromedia.jdbcx.sybase;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

/**
 *
 *@suppress This class should be excluded from the externalized javadoc
 *
 */
public class SybaseDataSourceFactory extends BaseDataSourceFactory
{
	// CVS delta information - do not modify
	private static String footprint = "$Revision:   3.7.1.1  $";

	/**
	 * Transfer selected properties from the reference to the datasource object.
	 */
	protected void implLoadProperties(Reference ref, BaseDataSource ds)
	{
		// The cast throws ClassCastException for any other data source type. Fields are assigned
		// directly, so the setters' null-to-default handling is not applied.
		SybaseDataSource mds = (SybaseDataSource)ds;

		try {
			// For example, a reference without selectMethod leaves the default "direct" in place.
			mds.selectMethod = (String)(ref.get("selectMethod").getContent());
		}
		catch(NullPointerException e) {}

		try {
			mds.prepareMethod = (String)(ref.get("prepareMethod").getContent());
		}
		catch(NullPointerException e) {}

		try {
			mds.codePageOverride = (String)(ref.get("codePageOverride").getContent());
		}
		catch(NullPointerException e) {}

		try {
			mds.useAlternateProductInfo = (String)(ref.get("useAlternateProductInfo").getContent());
		}
		catch(NullPointerException e) {}

		try {
			mds.errorBehavior = (String)(ref.get("errorBehavior").getContent());
		}
		catch(NullPointerException e) {}

		try {
			mds.authenticationMethod = (String)(ref.get("authenticationMethod").getContent());
		}
		catch(NullPointerException e) {}

		try {
			mds.servicePrincipalName = (String)(ref.get("servicePrincipalName").getContent());
		}
		catch(NullPointerException e) {}

		try {
			mds.transactionMode = (String)(ref.get("transactionMode").getContent());
		}
		catch(NullPointerException e) {}
	}
}
