/*
 * Copies property values stored in a JNDI Reference back into a DB2DataSource when that reference
 * is turned into an object again. implLoadProperties reads one named address at a time and passes
 * its string content to the matching setter, parsing numbers with Integer.parseInt and flags with
 * Boolean. Each read sits in its own try block, so an absent address skips only that property:
 * ref.get returns null and getContent throws NullPointerException. The skipped property keeps the
 * value the DB2DataSource constructor set. When two reads target the same field, the later read
 * overwrites the earlier one.
 */
package macromedia.jdbcx.db2;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

public class DB2DataSourceFactory extends BaseDataSourceFactory {

    private static String footprint = "$Revision:   3.15.1.0  $";

    /**
     * <p>Load the property values specified by a reference into a
     * specified <code>DB2DataSource</code> object.
     *
     * @param ref
     *        The <code>javax.naming.Reference</code> from which the
     *        property values are retrieved.
     * @param src <code>macromedia.jdbcx.base.BaseDataSource</code>
     *        representing the data source object into which
     *        the properties values are loaded.
     *
     */
    protected void implLoadProperties(Reference ref, BaseDataSource src) {

        // The cast throws ClassCastException for any other BaseDataSource subclass, so the caller
        // must pass a DB2DataSource.
        DB2DataSource dataSrc = (DB2DataSource) src;

        try 
        {
            // collectionId and packageCollection both write the same field, and packageCollection
            // is read second, so it wins when a reference holds both.
            // DB2DataSource.implAddProperties writes only the packageCollection name.
            dataSrc.setCollectionId(
                    (String) ref.get("collectionId").getContent() );
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setPackageCollection(
                    (String) ref.get("packageCollection").getContent() );
        }
        catch (NullPointerException n ) {;}

        try 
        {
            // Boolean(String) yields true only for "true", ignoring case. Any other text, null
            // content included, yields false rather than an exception, so "yes" or "1" load as
            // false.
            dataSrc.setCreateDefaultPackage(
                new Boolean((String) ref.get("createDefaultPackage").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            // forceFixRow, isolationLevel, versionName and dropDefaultPackage are not among the
            // names DB2DataSource.implAddProperties writes. They load only from references that
            // carry them.
            dataSrc.setForceFixRow(
                new Boolean((String) ref.get("forceFixRow").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setLocationName(
                    (String) ref.get("locationName").getContent() );
        }
        catch (NullPointerException n ) {;}


        try 
        {
            dataSrc.setPassword((String) ref.get("password").getContent());
        }
        catch (NullPointerException n) {;}

        try 
        {
            // Only NullPointerException is caught here and for dynamicSections. Content that is
            // not a decimal integer makes Integer.parseInt throw NumberFormatException, which
            // leaves this method and skips every property read after it.
            dataSrc.setPortNumber(
                        Integer.parseInt((String) ref.get("portNumber").getContent()));
        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setPackageName((String) ref.get("packageName").getContent());
        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setServerName((String) ref.get("serverName").getContent());
        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setUser((String) ref.get("user").getContent());
        }
        catch (NullPointerException n) {;}
        
        try 
        {
            // implAddProperties writes withHoldCursors only when
            // BaseClassUtility.exposeCtsIncompatibleOptions() is true. Otherwise the address is
            // absent and the constructor default of true stays.
            dataSrc.setWithHoldCursors(
                new Boolean((String) ref.get("withHoldCursors").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setIsolationLevel(
                        (String) ref.get("isolationLevel").getContent());
        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setAddToCreateTable(
                (String) ref.get("addToCreateTable").getContent());
        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setDynamicSections(
                Integer.parseInt((String) ref.get("dynamicSections").getContent()));
        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setGrantExecute(
                new Boolean((String) ref.get("grantExecute").getContent()).booleanValue());
        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setGrantee(
                (String) ref.get("grantee").getContent());
        }
        catch (NullPointerException n) {;}


        try 
        {
            dataSrc.setPackageOwner((String) ref.get("packageOwner").getContent());

        }
        catch (NullPointerException n) {;}

        try 
        {
            dataSrc.setDefaultQualifier((String) ref.get("defaultQualifier").getContent());

        }
        catch (NullPointerException n) {;}


        try 
        {
            dataSrc.setReplacePackage(
                new Boolean((String) ref.get("replacePackage").getContent()).booleanValue());

        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setVersionName(
                (String) ref.get("versionName").getContent());

        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setDropDefaultPackage(
                new Boolean((String) ref.get("dropDefaultPackage").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setAlternateID(
                (String) ref.get("alternateID").getContent());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setCatalogIncludesSynonyms(
                new Boolean((String) ref.get("catalogIncludesSynonyms").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setAllowImplicitResultSetCloseForXA(
                new Boolean((String) ref.get("allowImplicitResultSetCloseForXA").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            // Absence is tested up front, so a reference without stripNewlines sets true
            // explicitly, the same value the constructor uses, instead of falling through to the
            // caught exception.
            if (ref.get("stripNewlines") == null)
            {
                dataSrc.setStripNewlines(true);
            }
            else
            {
                dataSrc.setStripNewlines(
                    new Boolean((String) ref.get("stripNewlines").getContent()).booleanValue());
            }
        }
        catch (NullPointerException n ) {;}

        try 
        {
                // As with withHoldCursors, this address is written only when the CTS-incompatible
                // options are exposed. When it is absent, the field keeps its default of false.
                dataSrc.setSendStreamAsBlob(
                    new Boolean((String) ref.get("sendStreamAsBlob").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setCodePageOverride(
                (String) ref.get("codePageOverride").getContent());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            // Both security values default to "ClearText". The reference carries them only when
            // they were non-null, so values loaded from a DB2DataSource reference stay non-null,
            // as getAuthenticatedUser needs for its equalsIgnoreCase calls.
            dataSrc.setSecurityMechanism(
                (String) ref.get("securityMechanism").getContent());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setAuthenticationMethod(
                (String) ref.get("authenticationMethod").getContent());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setCharSetFor65535(
                (String) ref.get("charSetFor65535").getContent());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setCatalogSchema(
                (String) ref.get("catalogSchema").getContent());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            // implAddProperties always writes this flag, unlike withHoldCursors. A reference built
            // from a DB2DataSource therefore always restores it, and only other references leave
            // it at false.
            dataSrc.setUseCurrentSchema(
                new Boolean((String) ref.get("useCurrentSchema").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}

        try 
        {
            dataSrc.setEnableCancelTimeout(
                new Boolean((String) ref.get("enableCancelTimeout").getContent()).booleanValue());
        }
        catch (NullPointerException n ) {;}
        
    }

}
