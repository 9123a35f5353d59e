package macromedia.jdbcx.db2;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.db2.DB2Connection;
import macromedia.jdbc.db2.drda.DRDAConstants;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;
import macromedia.util.UtilType4SecurityContext;

/**
 * A <code>DB2DataSource</code> object is a data source for DB2 connections
 * that can also supply XA resources for them.
 *
 * <p>This class is a JavaBean that exposes the DB2 specific connection
 * properties.</p>
 *
 * @see macromedia.jdbc.db2.DB2Connection
 * @see DB2ImplXAResource
 */
public class DB2DataSource extends BaseXADataSource {

    private static String footprint = "$Revision:   3.23.1.1  $";

    String collectionId;
    String locationName;
    String packageName;
    String conversationType;
    int maxCachedBlobLen;
    int bufferSize;
    boolean withHoldCursors;
    String addToCreateTable;
    boolean forceFixRow;
    String codePageOverride;
    boolean stripNewlines;
    boolean catalogIncludesSynonyms;
    boolean allowImplicitResultSetCloseForXA;
    String alternateID;
    String securityMechanism;
    String authenticationMethod;
    String charSetFor65535;
    String catalogSchema;
    boolean useCurrentSchema;
    boolean sendStreamAsBlob;
    boolean enableCancelTimeout;

    boolean createDefaultPackage;
    boolean dropDefaultPackage;
    boolean grantExecute;
    String grantee;
    String decimalDelimiter;
    int decimalPrecision;
    String stringDelimiter;
    String isolationLevel;
    String resourceRelease;
    int dynamicSections;
    boolean replacePackage;
    String packageOwner;
    String defaultQualifier;
    String versionName;

    // ================= Constructors ============

    /**
     * The default constructor for a DB2 DataSource. Sets the default port
     * and the driver defaults of the DB2 specific properties.
     *
     * <p>Applications set the remaining properties with the setters, e.g.:</p>
     *
     * <ul>
     *     <li>Database name (see <code>setDatabaseName()</code>)
     *     <li>Server name (see <code>setServerName()</code>)
     *     <li>Port number (see <code>setPortNumber()</code>)
     *     <li>Description (see <code>setDescription()</code>)     
     *     <li>User name (see <code>setUser()</code>)
     *     <li>Password (see <code>setPassword()</code>)
     * </ul>
     */
    public DB2DataSource() {
        super();
        super.setPortNumber(50000);
	stripNewlines = true;
        withHoldCursors = true;
        catalogIncludesSynonyms = true;
        allowImplicitResultSetCloseForXA = true;
        securityMechanism = "ClearText";
        authenticationMethod = "ClearText";
        dynamicSections =
            Integer.parseInt(DRDAConstants.DEFAULT_DYNAMIC_SECTIONS_STRING);
        collectionId = DRDAConstants.DEFAULT_COLLECTION_ID_PROP;
    }

    /**
     * Returns the collectionId for the package for this object's connections
     *
     * @return The collection identifier String
     */
    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Returns the package collection id for this object's connections
     *
     * @return The package collection identifier String
     */
    public String getPackageCollection() {
        return collectionId;
    }

    /**
     * Returns whether the use of "FIX ROW" is being forced
     *
     * @return boolean indicating whether the "FIX ROW" feature is forced.
     */
    public boolean getForceFixRow() {
        return forceFixRow;
    }

    /**
     * Returns the location name for this object's connections
     *
     * @return The location name String
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * Returns the package name for this object's connections
     *
     * @return The package name String
     */
     public String getPackageName() {
        return packageName;
    }


    /**
     * Returns whether cursors for the connection created by this datasource
     * are <code>WITH HOLD</code> or not.
     *
     * @return ResultSet holdability of the connection
     */
    public boolean getWithHoldCursors() {
        return withHoldCursors;
    }


    /**
     * Returns whether a default package is to be created
     *
     * @return boolean indicating if a default package is to be created
     */
    public boolean getCreateDefaultPackage() {
        return createDefaultPackage;
    }

    /**
     * Returns whether a default package is to be dropped
     *
     * @return boolean indicating whether a default package is to be dropped
     */
    public boolean getDropDefaultPackage() {
        return dropDefaultPackage;
    }

    /**
     * Returns the addToCreateTable string to add to the end of CREATE TABLE
     * SQL statements
     *
     * @return string specifying what to add to the end of CREATE TABLE
     */
    public String getAddToCreateTable() {
        return addToCreateTable;
    }

    /**
     * Returns whether to strip Newline characters out of SQL statements sent
     * to the server
     *
     * @return boolean indicating whether to strip newline characters out of
     * SQL statements sent to the server
     */
    public boolean getStripNewlines() {
        return stripNewlines;
    }

    /**
     * Returns the alternateID
     *
     * @return the alternateID property value
     */
    public String getAlternateID() {
        return alternateID;
    }

    /**
     * Returns whether synonyms are included in catalog results
     *
     * @return boolean indicating whether synonyms are returned
     */
    public boolean getCatalogIncludesSynonyms() {
        return catalogIncludesSynonyms;
    }

    /**
     * Returns the codePageOverride String
     *
     * @return the String that replaces the CodePage value
     */
    public String getCodePageOverride() {
        return codePageOverride;
    }

    /**
     * Returns the securityMechanism String
     *
     * @return The securityMechanism property value.
     */
    public String getSecurityMechanism() {
        return securityMechanism;
    }

    /**
     * Returns the authenticationMethod String
     *
     * @return The authenticationMethod property value.
     */
    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    /**
     * Returns the charSetFor65535 String
     *
     * @return the value of charSetFor65535 String
     */
    public String getCharSetFor65535() {
        return charSetFor65535;
    }
    /**
     * Returns catalog schema
     *
     * @return the value of catalogSchema
     */
    public String getCatalogSchema() {
        return catalogSchema;
    }
    /**
     * Returns the value of useCurrentSchema
     *
     * @return the value of useCurrentSchema
     */
    public boolean getUseCurrentSchema() {
        return useCurrentSchema;
    }
    /**
     * Returns the sendStreamAsBlob boolean.
     *
     * @return the value of sendStreamAsBlob boolean property
     */
    public boolean getSendStreamAsBlob() {
        return sendStreamAsBlob;
    }

    /**
     * Returns the GrantExecute boolean.
     *
     * @return the GrantExecute value
     */
    public boolean getGrantExecute() {
        return grantExecute;
    }

    /**
     * Returns the grantee string.
     * The user id to issue the GRANT EXECUTE statements to
     *
     * @return the grantee String.
     */
    public String getGrantee() {
        return grantee;
    }

    /**
     * Returns the isolationLevel String
     *
     * @return the value of isolationLevel String
     */
    public String getIsolationLevel() {
        return isolationLevel;
    }

    /**
     * Returns the dynamicSections int.
     *
     * @return the value of dynamicSections property
     */
    public int getDynamicSections() {
        return dynamicSections;
    }

    /**
     * Returns the replace package boolean.
     *
     * @return the value of replace package
     */
    public boolean getReplacePackage() {
        return replacePackage;
    }

    /**
     * Returns the version name.
     *
     * @return the value of the version name
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns the package owner.
     *
     * @return the value of the package owner
     */
    public String getPackageOwner() {
        return packageOwner;
    }

    /**
     * Returns the default qualifier.
     *
     * @return the value of the default qualifier
     */
    public String getDefaultQualifier() {
        return defaultQualifier;
    }

    /**
     * Returns boolean to allow implicit result set close for XA
     *  connections
     *
     * @return the value of 
     * allowImplicitResultSetCloseForXA
     *
     */
    public boolean getAllowImplicitResultSetCloseForXA() {
        return this.allowImplicitResultSetCloseForXA;
    }

    /**
     * Returns boolean to indicate whether to enable cancel timeout extensions.
     * enableCancelTimeout is turned off by default.
     *
     * @return the value of 
     * enableCancelTimeout
     *
     */
    public boolean getEnableCancelTimeout() {
        return this.enableCancelTimeout;
    }

    /**
     * Enable or disable cancel timeout extensions.
     * enableCancelTimeout is turned off by default.
     */
    public void setEnableCancelTimeout(boolean flag) {
        enableCancelTimeout = flag;
    }


    /**
     * Allow or disallow implicit result set close for XA connections
     *
     *
     */
    public void setAllowImplicitResultSetCloseForXA(boolean allowImplicitResultSetCloseForXA) {
        this.allowImplicitResultSetCloseForXA = allowImplicitResultSetCloseForXA;
    }

    /**
     * Sets whether synonyms are to be returned
     */
    public void setCatalogIncludesSynonyms(boolean catalogIncludesSynonyms) {
        this.catalogIncludesSynonyms = catalogIncludesSynonyms;
    }

    /**
     * Sets whether newlines are stripped and not sent to the server.
     *
     *
     */
    public void setStripNewlines(boolean stripNewlines) {
        this.stripNewlines = stripNewlines;
    }

    /**
     * Sets the alternate ID.
     */
    public void setAlternateID(String alternateID) {
        this.alternateID = alternateID;
    }


    /**
     * Sets the collectionId for the package used to run SQL for 
     * connections using this object
     *
     *
     */
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }


    /**
     * Sets the package collection id for this object's connections
     *
     *
     */
    public void setPackageCollection(String collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Sets whether use of "FIX ROW" is forced.
     *
     *
     */
    public void setForceFixRow(boolean forceFixRow) {
        this.forceFixRow = forceFixRow;
    }
    /**
     * Sets the locationName for the package used to run SQL for 
     * connections using this object
     *
     *
     */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Sets the package name for this object's connections
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets whether cursors for the connection created by this datasource
     * are <code>WITH HOLD</code> or not.
     *
     *
     */
    public void setWithHoldCursors(boolean value) {
        withHoldCursors = value;
    }

    /**
     * Allows automatic creation of a default package
     *
     *
     */
    public void setCreateDefaultPackage(boolean value) {
        this.createDefaultPackage = value;
    }

    /**
     * Sets the code page override.
     */
    public void setCodePageOverride(String codePageOverride) {
        this.codePageOverride = codePageOverride;
    }

    /**
     * Allows automatic dropping of a default package
     *
     *
     */
    public void setDropDefaultPackage(boolean value) {
        this.dropDefaultPackage = value;
    }

    /**
     * Sets the grantExecute property.
     */
    public void setGrantExecute(boolean grantExecute) {
        this.grantExecute = grantExecute;
    }

    /**
     * Sets the grantee string on who to issue the grant exec statements to.
     *
     *
     */
    public void setGrantee(String grantee) {
        this.grantee = grantee;
    }

    /**
     * Sets the isolationLevel String
     *
     *
     */
    public void setIsolationLevel(String isolationLevel) {
        this.isolationLevel = isolationLevel;
    }

    /**
     * Sets a parameter to add to the end of CREATE TABLE SQL statements
     *
     *
     */
    public void setAddToCreateTable(String addToCreateTable) {
        this.addToCreateTable = addToCreateTable;
    }

    /**
     * Sets the number of dynamic sections being held
     *
     *
     */
    public void setDynamicSections(int value) {
        this.dynamicSections = value;
    }


    /**
     * Sets whether REPLACE clause is specified on CREATE PACKAGE
     *
     *
     */
    public void setReplacePackage(boolean value) {
        this.replacePackage = value;
    }


    /**
     * Sets the version name
     *
     *
     */
    public void setVersionName(String value) {
        this.versionName = value;
    }

    /**
     * Sets the package owner
     *
     *
     */
    public void setPackageOwner(String value) {
        this.packageOwner = value;
    }


    /**
     * Sets the default qualifier
     *
     *
     */
    public void setDefaultQualifier(String value) {
        this.defaultQualifier = value;
    }


    /**
     * Sets the security mechanism.
     */
    public void setSecurityMechanism(String value) {
	this.securityMechanism = value;
    }

    /**
     * Sets the authentication method.
     */
    public void setAuthenticationMethod(String value) {
	this.authenticationMethod = value;
    }

    /**
     * Set the value of charSetFor65535 property for this data source.
     *
     * @param charSetFor65535 the charSetFor65535 value
     */
    public void setCharSetFor65535(String charSetFor65535) {
        this.charSetFor65535 = charSetFor65535;
    }
    /**
     * Sets catalog schema. The catalog schema indicates
     * where the catalog objects reside.
     *
     * @param catalogSchema the catalog schema
     */
    public void setCatalogSchema(String catalogSchema) {
        this.catalogSchema = catalogSchema;
    }
    /**
     * Sets the useCurrentSchema boolean.
     */
    public void setUseCurrentSchema(boolean value) {
        this.useCurrentSchema = value;
    }
    /**
     * Sets the sendStreamAsBlob property.
     * If this property is set, stream data is sent to the server as BLOB.
     *
     * @param sendStreamAsBlob boolean property to set
     */
    public void setSendStreamAsBlob(boolean sendStreamAsBlob) {
        this.sendStreamAsBlob = sendStreamAsBlob;
    }

    /**
     * Adds properties to <code>DB2DataSource</code> prior to it 
     * being stored in a name server.
     *
     * @param ref a <code>javax.naming.Reference</code> object of the 
     *            <code>DB2DataSource</code> instance
     */
    protected void implAddProperties(Reference ref) {

        if (locationName != null) {
            ref.add(new StringRefAddr("locationName", locationName));
        }

        if (addToCreateTable != null) {
            ref.add(new StringRefAddr("addToCreateTable", 
                    addToCreateTable));
        }

        if (packageOwner != null) {
            ref.add(new StringRefAddr("packageOwner", 
                    packageOwner));
        }

        if (defaultQualifier != null) {
            ref.add(new StringRefAddr("defaultQualifier", 
                    defaultQualifier));
        }

        if (alternateID != null) 
	{
            ref.add(new StringRefAddr("alternateID", alternateID));
	}

        if (codePageOverride != null) 
	{
            ref.add(new StringRefAddr("codePageOverride", 
                                      codePageOverride));
	}

        if (collectionId != null) 
	{
            ref.add(new StringRefAddr("packageCollection",
                                      collectionId));
	}

        if (grantee != null) {
            ref.add(new StringRefAddr("grantee", grantee));
        }

        if (securityMechanism != null) 
	{
            ref.add(new StringRefAddr("securityMechanism", 
                                      securityMechanism));
	}

        if (authenticationMethod != null) 
	{
            ref.add(new StringRefAddr("authenticationMethod", 
                                      authenticationMethod));
	}

        if (charSetFor65535 != null) 
	{
            ref.add(new StringRefAddr("charSetFor65535", 
                                      charSetFor65535));
	}
        if (catalogSchema != null) 
	{
            ref.add(new StringRefAddr("catalogSchema", 
                                      catalogSchema));
	}
        ref.add(new StringRefAddr("useCurrentSchema", 
                                  String.valueOf(useCurrentSchema)));
        if (BaseClassUtility.exposeCtsIncompatibleOptions())
            ref.add(new StringRefAddr("withHoldCursors", 
                                      String.valueOf(withHoldCursors)));

        ref.add(new StringRefAddr("createDefaultPackage", 
                                  String.valueOf(createDefaultPackage)));

        ref.add(new StringRefAddr("grantExecute", 
                                  String.valueOf(grantExecute)));

        ref.add(new StringRefAddr("dynamicSections", 
                                  String.valueOf(dynamicSections)));

        ref.add(new StringRefAddr("replacePackage", 
                                  String.valueOf(replacePackage)));

        ref.add(new StringRefAddr("catalogIncludesSynonyms",
                                  String.valueOf(catalogIncludesSynonyms)));

        ref.add(new StringRefAddr("allowImplicitResultSetCloseForXA",
                                  String.valueOf(allowImplicitResultSetCloseForXA)));

        ref.add(new StringRefAddr("stripNewlines", 
                String.valueOf(stripNewlines)));

        ref.add(new StringRefAddr("enableCancelTimeout", String.valueOf(enableCancelTimeout)));
        if (BaseClassUtility.exposeCtsIncompatibleOptions())
            ref.add(new StringRefAddr("sendStreamAsBlob", 
                                      String.valueOf(sendStreamAsBlob)));
    }

     /**
     * Gets the DB2 specific properties as name=value pairs
     *
     * @return the pairs, separated by semicolons
     *
     */
    protected String implGetPropertyNameValuePairs() throws SQLException{
        String nameValuePairs = "createDefaultPackage=" + String.valueOf(createDefaultPackage);
        if (BaseClassUtility.exposeCtsIncompatibleOptions())
            nameValuePairs += ";withHoldCursors=" + String.valueOf(withHoldCursors);
        if (locationName != null)
        {
            nameValuePairs += ";locationName=" + locationName;
        }
        if (collectionId != null)
        {
            nameValuePairs += ";packageCollection=" + collectionId;
        }
        if (grantee != null)
        {
            nameValuePairs += ";grantee=" + grantee;
        }
        if (addToCreateTable != null)
        {
            nameValuePairs += ";addToCreateTable=" + addToCreateTable;
        }

        if (packageOwner != null)
        {
            nameValuePairs += ";packageOwner=" + packageOwner;
        }

        if (defaultQualifier != null)
        {
            nameValuePairs += ";defaultQualifier=" + defaultQualifier;
        }

        if (alternateID != null)
        {
            nameValuePairs += ";alternateID=" + alternateID;
        }

        if (codePageOverride != null)
        {
            nameValuePairs += ";codePageOverride=" + codePageOverride;
        }

        if (securityMechanism != null)
        {
            nameValuePairs += ";securityMechanism=" + securityMechanism;
        }
        if (authenticationMethod != null)
        {
            nameValuePairs += ";authenticationMethod=" + authenticationMethod;
        }
        if (charSetFor65535 != null)
        {
            nameValuePairs += ";charSetFor65535=" + charSetFor65535;
        }
        if (catalogSchema != null)
        {
            nameValuePairs += ";catalogSchema=" + catalogSchema;
        }
        nameValuePairs += ";useCurrentSchema=" + String.valueOf(useCurrentSchema);
        nameValuePairs += ";grantExecute=" + String.valueOf(grantExecute);
        nameValuePairs += ";dynamicSections=" + String.valueOf(dynamicSections);
        nameValuePairs += ";replacePackage=" + String.valueOf(replacePackage);
        nameValuePairs += ";catalogIncludesSynonyms=" + String.valueOf(catalogIncludesSynonyms);
        nameValuePairs += ";allowImplicitResultSetCloseForXA=" + String.valueOf(allowImplicitResultSetCloseForXA);
        nameValuePairs += ";stripNewlines=" + String.valueOf(stripNewlines);
        nameValuePairs += ";enableCancelTimeout=" + String.valueOf(enableCancelTimeout);
        if (BaseClassUtility.exposeCtsIncompatibleOptions())
            nameValuePairs += ";sendStreamAsBlob=" + String.valueOf(sendStreamAsBlob);
        return nameValuePairs;
        
    }

    /**
     * Checks for XASupport and creates <code>DB2ImplXAResource</code>
     *
     * @see macromedia.jdbcx.base.BaseXADataSource
     * @see macromedia.jdbcx.db2.DB2ImplXAResource
     *
     * @param conn A connection that will be used in the DB2XAResource
     */
    protected BaseImplXAResource createImplXAResource(BaseConnection conn) 
                                                     throws SQLException {

        if (((DB2Connection)conn).implCon.comm.supportsXA)
        {
            return new DB2ImplXAResource(conn);
        }
        else
        {
            throw ((DB2Connection)conn).implCon.exceptions.getException(7094);
        }
                
    }

    /**
     * Returns the authenticated user
     */
    public String getAuthenticatedUser(String user)
    {
	String method;
	if (securityMechanism.equalsIgnoreCase(authenticationMethod)) 
	    method = authenticationMethod;
	else if (securityMechanism.equalsIgnoreCase("ClearText"))
	    method = authenticationMethod;
	else if (authenticationMethod.equalsIgnoreCase("ClearText"))
	    method = securityMechanism;
	else
	    return ""; // unknown case

	if (method.equalsIgnoreCase("Client")) 
	{
	    return System.getProperty("user.name"); // get current user
	}
	else if (method.equalsIgnoreCase("kerberos")) 
	{
	    return UtilType4SecurityContext.getPrincipalName(); 
	}
	return "";
    }




}
