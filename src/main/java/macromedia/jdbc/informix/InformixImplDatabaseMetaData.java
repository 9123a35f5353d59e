/*
 * What the driver tells about an Informix database. InformixImplConnection.open fills the
 * database and user names and the version numbers; setup takes the product name and version
 * learned at login and whether the database logs transactions.
 */
package macromedia.jdbc.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.util.UtilException;

public class InformixImplDatabaseMetaData extends macromedia.jdbc.base.BaseImplDatabaseMetaData
{
    String databaseName;
    String userName;

    public void setup(BaseConnection connection) throws SQLException {
        super.setup(connection);
        InformixImplConnection impl = (InformixImplConnection) getImplConnection();
        databaseProductName = impl.databaseProductName;
        databaseProductVersion = impl.databaseProductVersion;
        supportsTransactions = Boolean.valueOf(impl.transSupported);
    }

    /** Fetches the next row of a metadata result set. */
    static boolean fetch(InformixImplResultSet rs) throws SQLException, UtilException {
        return rs.request.fetch();
    }
}
