/*
 * Holds the Informix-specific settings of an XA data source as bean properties, with defaults set
 * in the constructor. The same fields are written out two ways: as string addresses of a JNDI
 * Reference, and as a semicolon-separated name=value string. createImplXAResource pairs each given
 * connection with an InformixImplXAResource for its XA work.
 */
package macromedia.jdbcx.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;

//InformixDataSource
public class InformixDataSource extends BaseXADataSource
{
	static final private String	footprint	= "$Revision:   3.6.1.1  $";
	String dbdate; // The dbdate property
	String informixServer;		// The informixServer property
	String codePageOverride;	// The code page override property
	boolean useDelimitedIdentifier;  //get/setUseDelimitedIdentifer
	int fetchBufferSize; //buffer size for non-blob types
	
    /**
	 * Construct an InformixDataSource object
	 */
	public InformixDataSource () 
	{
		// Defaults are dbdate Y4MD-, an empty code page override, delimited identifiers on and a
		// 4096-byte fetch buffer; informixServer stays null until set.
		dbdate = "Y4MD-";
		codePageOverride = "";
		useDelimitedIdentifier = true;
		fetchBufferSize = 4096; // FetchBufferSize property default value
	}

	// getDBDate
	public String getDBDate () 
	{
		return dbdate;
	}

	// setDBDate
	public void setDBDate (String dbdate) 
	{
		this.dbdate = dbdate; 
	}
	
	/**
	 * Get the value of the UseDelimitedIdentifier property.
	 */
	public boolean getUseDelimitedIdentifier ()
	{
		return useDelimitedIdentifier;
	}

	/**
	 * Set the value of the UseDelimitedIdentifier property.
	 */
	public void setUseDelimitedIdentifier (boolean useDelimitedIdentifier)
	{
		this.useDelimitedIdentifier = useDelimitedIdentifier;
	}

		// getInformixServer
	public String getInformixServer () 
	{
		return informixServer;
	}

	// setInformixServer
	public void setInformixServer (String informixServer) 
	{
		this.informixServer = informixServer; 
	}
	
		// getCodePageOverride
	public String getCodePageOverride () 
	{
		return codePageOverride;
	}
	
	// setCodePageOverride
	public void setCodePageOverride (String codePageOverride) 
	{
		// A null argument is stored as the empty string, so after this setter the field is
		// non-null and both serializers below still emit it with an empty value.
		if(codePageOverride == null)
			this.codePageOverride = "";
		else
			this.codePageOverride = codePageOverride;
	}

	/**
	 * return the FetchBufferSize property.
	 */
	public int getFetchBufferSize ()
	{
		return fetchBufferSize;
	}

	/**
	 * set the FetchBufferSize property.
	 */
	public void setFetchBufferSize (int fetchBufferSize)
	{
		this.fetchBufferSize = fetchBufferSize;
	}

	/**
	 * AddProperties
	 */
	protected void implAddProperties (javax.naming.Reference reference)
	{
		// String properties are added only when non-null, while the boolean and int properties are
		// always added as text from String.valueOf, which InformixDataSourceFactory parses back.
		if (dbdate != null)
			reference.add(new javax.naming.StringRefAddr ("dbdate", dbdate));
		if (informixServer != null)
			reference.add(new javax.naming.StringRefAddr ("informixServer", 
										 informixServer));
		if (codePageOverride != null)
			reference.add(new javax.naming.StringRefAddr ("codePageOverride",
										 codePageOverride));
		reference.add(new javax.naming.StringRefAddr ("useDelimitedIdentifier",
							  String.valueOf (useDelimitedIdentifier)));
		reference.add(new javax.naming.StringRefAddr ("fetchBufferSize",
							      String.valueOf (fetchBufferSize)));
	}

	/**
	 * getPropertyNameValuePairs
	 */
	protected String implGetPropertyNameValuePairs() throws SQLException
	{
		// Builds name=value pairs joined by semicolons, adding a separator only when something
		// precedes it; with defaults and informixServer set to srv the result is
		// informixServer=srv;codePageOverride=;dbdate=Y4MD-;useDelimitedIdentifier=true;fetchBufferSize=4096.
		String str = "";

		if (informixServer != null)
			str += "informixServer=" + informixServer;

		if (codePageOverride != null)
		{
			if (str.length() > 0)
				str += ";";
			str += "codePageOverride=" + codePageOverride;
		}

		if (dbdate != null)
		{
			if (str.length() > 0)
				str += ";";
			str += "dbdate=" + dbdate;
		}

		if (str.length () > 0)
			str += ";";
		str += "useDelimitedIdentifier=" + String.valueOf(useDelimitedIdentifier);

		// str cannot be empty here because useDelimitedIdentifier was just appended, so this
		// separator is always added.
		if (str.length () > 0)
			str += ";";
		str += "fetchBufferSize=" + String.valueOf(fetchBufferSize);

		return str;
	}
	
	/**
	 * createImplXAResource
	 */
	protected BaseImplXAResource createImplXAResource (BaseConnection connection)
	{
		return new InformixImplXAResource (connection);
	}
}
