/*
 * Informix connection: declares the driver's connection properties (defaults as in
 * InformixDataSource) and builds the impl connection, whose open() stores the database metadata
 * object here, and the escape translator.
 */
package macromedia.jdbc.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;

/**
 * The impl connection made by createImplConnection is also what getCommunication and
 * createEscapeTranslator use, so createImplConnection must run before either of them.
 */
public class InformixConnection extends BaseConnection
{
    /** Set by InformixImplConnection.open. */
    InformixImplDatabaseMetaData databaseMetaData = null;

    /**
     * Null until createImplConnection runs. Until then getCommunication fails on it, and
     * createEscapeTranslator hands null to the translator.
     */
    private InformixImplConnection impl;

    /**
     * Each property is registered with its description and default. useDelimitedIdentifier is the
     * only one with a fixed list of choices (true or false). Every property passes false as the
     * last argument.
     */
    protected void getImplPropertyInfo(BaseDriverPropertyInfos dpi) {
        dpi.put("serverName", "Database Server Host Name", "", null, false);
        dpi.put("portNumber", "Database Server Port Number", "", null, false);
        dpi.put("informixServer", "Informix Server Name", "", null, false);
        dpi.put("databaseName", "Database Name", "", null, false);
        dpi.put("user", "Login ID", "", null, false);
        dpi.put("password", "Login Password", "", null, false);
        dpi.put("dbdate", "Date format (DBDATE)", "Y4MD-", null, false);
        dpi.put("useDelimitedIdentifier", "Use delimited identifiers (DELIMIDENT)", "true", new String[]{"true", "false"}, false);
        dpi.put("codePageOverride", "Code page override", "", null, false);
        dpi.put("fetchBufferSize", "Fetch buffer size in bytes", "4096", null, false);
    }

    protected BaseImplConnection createImplConnection(BaseConnectionProperties p) {
        impl = new InformixImplConnection(this);
        return impl;
    }

    /**
     * Returns the object that the impl connection's open stored rather than building a new one.
     * Any call made before open returns null.
     */
    public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties p) throws SQLException {
        return databaseMetaData;
    }

    /**
     * The translator gets the impl and the metadata object as they stand at the moment of this
     * call.
     */
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
        return new InformixEscapeTranslator(impl, databaseMetaData);
    }

    public InformixSQLICommunication getCommunication() {
        return impl.comm;
    }
}
