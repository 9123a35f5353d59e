/*
 * Declares the DB2 flavor of the driver's connection: it describes the DB2-specific connection
 * properties for the base class and builds the DB2 implementation objects that the base connection
 * delegates to. createImplConnection stores the DB2ImplConnection it makes in implCon. Both
 * createImplDatabaseMetaData and createEscapeTranslator hand that same object on, so they depend
 * on createImplConnection having run first. Metadata is built once and then reused, while escape
 * translators are built anew on each call.
 */
package macromedia.jdbc.db2;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.db2.drda.DRDAConstants;

public class DB2Connection extends BaseConnection {
    private static String footprint = "$Revision:   3.27.1.0  $";

    /**
     * Holds the metadata implementation after it is first created; it stays null until
     * createImplDatabaseMetaData is called.
     */
    DB2ImplDatabaseMetaData databaseMetaData = null;

    /**
     * Set by createImplConnection and shared with the metadata and escape translator objects; it
     * is null before that call.
     */
    public DB2ImplConnection implCon;

    /*
     * Method that should, for each database specific implementation of the
     * driver, add entries for the specific Connection properties.
     * 
     * 
     * Each property is represented by a Name of the property, a description
     * that is represented in a property dialog, the default value of the
     * property, and an array of values that the property can be set to - put
     * null for free form properties
     */
    protected void getImplPropertyInfo(BaseDriverPropertyInfos infos) {
        // The arguments run name, description, default value, then allowed values, where null
        // leaves the value free form; packageCollection takes its default from DRDAConstants.
        infos.put("packageCollection",
                "Collection where the system packages reside",
                DRDAConstants.DEFAULT_COLLECTION_ID_PROP, null, false);
        // Neither databaseName nor locationName has a default; which one applies depends on the
        // server family named in each description.
        infos.put("databaseName", "Database name, Used for connections to UDB",
                null, null, false);
        infos
                .put(
                        "locationName",
                        "Location Name, Used for connections to OS/390, zOS, and AS/400",
                        null, null, false);
        // Credentials default to the empty string rather than null.
        infos.put("password", "Login Password", "", null, false);
        infos.put("user", "User name", "", null, false);

        infos.put("catalogSchema",
                "Allows user to specify alternate catalog for catalog functions",
                null, null, false);

        infos
                .put(
                        "useCurrentSchema",
                        "Restricts unqualified catalog queries and wildcard queries to the current schema",
                        DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        infos
                .put(
                        "enableCancelTimeout",
                        "Subjects cancel requests to same query timeout value as the statement",
                        DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);

        infos
                .put("charSetFor65535",
                        "Specifies charset for translating binary data", "",
                        null, false);

        // allowed values shared by securityMechanism and authenticationMethod
        String[] values = { "None",
                "ClearText",
                "EncryptedPassword",
                "EncryptedUIDPassword",
                "Client",
                "Kerberos",
        };
        // Both security properties draw on the same six-value array above and both default to
        // ClearText.
        infos.put("securityMechanism",
                "Specifies securityMechanism for db connection", "ClearText",
                values, false);
        infos.put("authenticationMethod",
                "Authentication method used to connect", "ClearText", values,
                false);

        // The default port is passed as the text 50000, not as a number.
        infos.put("portNumber", "Port number", "50000", null, false);
        infos.put("addtoCreateTable",
                "Specifies the String to append to each CREATE statement.",
                null, null, false);
        // withholdcursors is offered only when exposeCtsIncompatibleOptions() returns true;
        // otherwise it is absent from the property list altogether.
        if (BaseClassUtility.exposeCtsIncompatibleOptions()) {
            infos.put("withholdcursors", "Hold Cursors Over Commit",
                    DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);
        }
        infos.put("stripNewlines",
                "Strips newline characters from SQL statements before prepare.",
                DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);
        infos.put("alternateID",
                "Alternate Schema for qualifying database objects.", null,
                null, false);
        infos
                .put("catalogIncludesSynonyms",
                        "Includes Synonyms in catalog functions",
                        DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);
        infos.put("codePageOverride", "Code page override", null, null, false);
        // sendStreamAsBlob follows the same rule as withholdcursors: it is listed only when that
        // same check returns true.
        if (BaseClassUtility.exposeCtsIncompatibleOptions()) {
            infos.put("sendStreamAsBlob",
                    "Limits binary streams to the BLOB datatype",
                    DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        }
        infos
                .put("allowImplicitResultSetCloseForXA",
                        "Allows server to implicitly close resultSets",
                        DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);

        // DB2 package specific properties start from here
        infos.put("createDefaultPackage",
                "Creates DB2 JDBC Default Package.",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        infos
                .put(
                        "dynamicSections",
                        "Specifies the number of statements\tthat the the DB2 driver package can\tprepare for a single user.",
                        DRDAConstants.DEFAULT_DYNAMIC_SECTIONS_STRING, null,
                        false);

        infos.put("grantee",
                "The userId to GRANT execute privileges to",
                DRDAConstants.DEFAULT_GRANTEE_PROP, null, false);
        // grantExecute defaults to affirmative and pairs with grantee above, whose default also
        // comes from DRDAConstants.
        infos.put("grantExecute",
                "Performs GRANT execute privileges to the specified grantee",
                DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);

        infos.put("packageOwner", "Owner of the package.", null, null, false);
        infos
                .put("replacePackage", "Replace Existing Package",
                        DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);

        // deprecated properties
        infos
                .put("collectionId", "Deprecated", null, null, false);
        // Deprecated entries are still registered, some with defaults, so they keep appearing in
        // the property list.
        infos
                .put("defaultQualifier", "Deprecated.",
                        null, null, false);

        infos.put("packageName", "Deprecated.",
                DRDAConstants.DEFAULT_PACKAGE_NAME, null, false);

        infos.put("versionName", "Deprecated",
                DRDAConstants.DEFAULT_VERNAME_PROP, null, false);
        infos.put("isolationLevel", "Deprecated.",
                DRDAConstants.DEFAULT_ISOLATION_LEVEL_PROP, null, false);
        infos.put("dropDefaultPackage", "Deprecated.",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        infos.put("forceFixRow", "Deprecated.",
                DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
        // ServerName is registered last, after the deprecated group, with no default.
        infos.put("ServerName", "Name of server to connect to", null, null,
                false);
    }

    /*
     * Method that creates the impl derivative object for the database
     * 
     */
    protected BaseImplConnection createImplConnection(
            BaseConnectionProperties connProps) {
        // Each call builds a new DB2ImplConnection and overwrites implCon; connProps is not used
        // here.
        implCon = new DB2ImplConnection(this);
        return implCon;
    }

    public BaseImplDatabaseMetaData createImplDatabaseMetaData(
            BaseConnectionProperties props) throws SQLException {
        // Built from implCon on the first call and cached; later calls return the same object and
        // ignore props.
        if (databaseMetaData == null)
            databaseMetaData = new DB2ImplDatabaseMetaData(implCon);

        return databaseMetaData;
    }

    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
        // Unlike the metadata, a fresh translator is made on every call, each bound to the current
        // implCon.
        return new DB2EscapeTranslator(implCon);

    }
}
