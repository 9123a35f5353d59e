package macromedia.jdbcx.sybase;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.sybase.SybaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;
import macromedia.util.UtilType4SecurityContext;

/**
 * Sybase Datasource property.
 *
 *@suppress This class should be excluded from the externalized javadoc
 *
 */
public class SybaseDataSource extends BaseXADataSource
{
	// CVS delta information - do not modify
	private static String footprint = "$Revision:   3.17.1.3  $";

	String selectMethod;	// Initialized in constructor
	String prepareMethod;	// Initialized in constructor
	String codePageOverride;	// Initialized in constructor
	String useAlternateProductInfo;	// Initialized in constructor
	String errorBehavior;	// Initialized in constructor
	String authenticationMethod;	// Initialized in constructor
	String servicePrincipalName;	// Initialized in constructor
	String transactionMode;	// Initialized in constructor

	/**
	 * SybaseDataSource Constructor.
	 * Sets default property values.
	 */
	public SybaseDataSource()
	{
		// !! Need to also modify implAddProperties and implLoadProperties !!
		selectMethod = "direct";
		prepareMethod = "storedProcIfParam";
		codePageOverride = "";
		useAlternateProductInfo = "false";
		errorBehavior = "";
		authenticationMethod = "UserIdPassword";
		servicePrincipalName = "";
		transactionMode = "explicit";
	}

	/**
	 * Return the current value of selectMethod.
	 * 
	 */
	public String getSelectMethod()
	{
		return selectMethod;
	}

	/**
	 * Set the value of selectMethod.
	 * 
	 */
	public void setSelectMethod(String value)
	{
		selectMethod = value;
	}

	/**
	 * Return the current value of prepareMethod.
	 * 
	 */
	public String getPrepareMethod()
	{
		return prepareMethod;
	}

	/**
	 * Set the value of prepareMethod.
	 * 
	 */
	public void setPrepareMethod(String value)
	{
		prepareMethod = value;
	}

	/**
	 * Return the current value of codePageOverride.
	 * 
	 */
	public String getCodePageOverride()
	{
		return codePageOverride;
	}

	/**
	 * Set the value of codePageOverride.
	 * 
	 */
	public void setCodePageOverride(String value)
	{
		codePageOverride = ( value == null ? "" : value );
	}

	/**
	 * Return the current value of useAlternateProductInfo.
	 * 
	 */
	public boolean getUseAlternateProductInfo()
	{
		Boolean b = new Boolean(useAlternateProductInfo);
		return b.booleanValue();
	}

	/**
	 * Set the value of useAlternateProductInfo.
	 * 
	 */
	public void setUseAlternateProductInfo(boolean value)
	{
		useAlternateProductInfo = (new Boolean(value)).toString();
	}

	/**
	 * Return the current value of errorBehavior.
	 * 
	 */
	public String getErrorBehavior()
	{
		return errorBehavior;
	}

	/**
	 * Set the value of errorBehavior.
	 * 
	 */
	public void setErrorBehavior(String value)
	{
		errorBehavior = value;

		if (value == null)
			errorBehavior = "Exception" ;
		else
			errorBehavior = value ;
	}

	/**
	 * Return the current value of authenticationMethod.
	 *
	 */
	public final String getAuthenticationMethod()
	{
		return authenticationMethod;
	}

	/**
	 * Set the value of authenticationMethod.
	 *
	 */
	public final void setAuthenticationMethod(String value)
	{
		authenticationMethod = (value == null ? "UserIdPassword" : value);
	}

	/**
	 * Return the current value of servicePrincipalName.
	 * 
	 */
	public final String getServicePrincipalName()
	{
		return servicePrincipalName;
	}

	/**
	 * Set the value of servicePrincipalName.
	 * 
	 */
	public final void setServicePrincipalName(String value)
	{
		servicePrincipalName = value;
	}

	/**
	 * getTransactionMode.
	 * 
	 */
	public String getTransactionMode()
	{
		return transactionMode;
	}

	/**
	 * setTransactionMode.
	 * 
	 */
	public void setTransactionMode(String value)
	{
		transactionMode = value;
	}

	/**
	 * Add the property values for this data source to the reference.
	 */
	protected void implAddProperties(Reference ref)
	{
		if (selectMethod != null)
			ref.add(new StringRefAddr("selectMethod", selectMethod));

		if (prepareMethod != null)
			ref.add(new StringRefAddr("prepareMethod", prepareMethod));

		if (codePageOverride != null)
			ref.add(new StringRefAddr("codePageOverride", codePageOverride));

		if (useAlternateProductInfo != null)
			ref.add(new StringRefAddr("useAlternateProductInfo", useAlternateProductInfo));

		if (errorBehavior != null)
			ref.add(new StringRefAddr("errorBehavior", errorBehavior));
			
		if (authenticationMethod != null)
			ref.add(new StringRefAddr("authenticationMethod", authenticationMethod));

		if (servicePrincipalName != null)
			ref.add(new StringRefAddr("servicePrincipalName", servicePrincipalName));

		if (transactionMode != null)
			ref.add(new StringRefAddr("transactionMode", transactionMode));
	}

	/**
	 * Implementation-specific propery names and value pairs to be stored in the connection URL.
	 * Format is "name1=value1;name2=value2;..."
	 *@return the property name/value pairs
	 */
	protected String implGetPropertyNameValuePairs() throws SQLException
	{
		String pairs = "selectMethod=" + selectMethod;
		pairs += ";prepareMethod=" + prepareMethod;
		pairs += ";useAlternateProductInfo=" + useAlternateProductInfo;
		pairs += ";errorBehavior=" + errorBehavior;
		pairs += ";authenticationMethod=" + authenticationMethod;
		pairs += ";servicePrincipalName=" + servicePrincipalName;

		if (codePageOverride != null)
			pairs += ";codePageOverride=" + codePageOverride;

		if (transactionMode != null)
			pairs += ";transactionMode=" + transactionMode;

		return pairs;
	}

	/**
	 * Create implementation-specific XAResource class that defines start(), end()
	 * commit(), rollback(), prepare(), forget(), recover() .
	 * Check that server version is sufficient.
	 *@param conn	newly allocated BaseConnection 
	 */
	protected BaseImplXAResource createImplXAResource(BaseConnection conn) throws SQLException
	{
		if (((SybaseConnection)conn).getServerVersion() < (float)12.0)
			throw conn.getExceptions().getException(7020);

		return new SybaseImplXAResource(conn);
	}

	public String getAuthenticatedUser(String userName)
	{
		if (authenticationMethod.equalsIgnoreCase("Kerberos"))
			return UtilType4SecurityContext.getPrincipalName();
		else
			return "";
	}

}
