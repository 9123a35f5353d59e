/*
 * One address and its connect data, written as the public Oracle Net syntax
 * (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=p))(CONNECT_DATA=(SID=x)|(SERVICE_NAME=y)
 * [(SERVER=dedicated|shared)](CID=...))). A redirect keeps the connect data and takes the first
 * address of the redirect string.
 */
package macromedia.jdbc.oracle.tns;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;

public class TnsConnectDescriptor {

    private TnsAddress address;
    private TnsConnectData connectData;

    /**
     * Builds a descriptor from connection properties: the port defaults to 1521 when null, and
     * serverType must be null, dedicated or shared, compared ignoring case.
     */
    public TnsConnectDescriptor(String server, String port, String serviceName, String sid, String serverType,
            BaseExceptions exceptions) throws SQLException {
        int p = 1521;
        if (port != null) {
            try {
                // Surrounding blanks are trimmed, so " 1522 " gives 1522; other text raises error
                // 6002 for portNumber with SQLState 08001.
                p = Integer.parseInt(port.trim());
            } catch (NumberFormatException e) {
                throw exceptions.getException(6002, new String[] { "portNumber" }, "08001");
            }
        }
        if (serverType != null && !serverType.equalsIgnoreCase("dedicated") && !serverType.equalsIgnoreCase("shared")) {
            throw exceptions.getException(7020, new String[] { serverType }, "08001");
        }
        address = new TnsAddress(server, p);
        connectData = new TnsConnectData(sid, serviceName, serverType);
    }

    /**
     * Used by TnsDescriptionList, which shares one TnsConnectData among all addresses of a
     * DESCRIPTION.
     */
    TnsConnectDescriptor(TnsAddress address, TnsConnectData connectData) {
        this.address = address;
        this.connectData = connectData;
    }

    public TnsConnectDescriptor(TnsConnectDescriptor old, String redirect) throws SQLException {
        connectData = old.connectData;
        // Takes the first ADDRESS node at any depth of the redirect text; parse returns whatever
        // it read before any syntax error.
        TnsFile.Node n = TnsFile.parse(redirect).find("ADDRESS");
        String host = (n == null) ? null : n.value("HOST");
        String port = (n == null) ? null : n.value("PORT");
        try {
            // A missing ADDRESS or PORT, or a port that is not a number, throws here, and the
            // descriptor keeps the old address.
            address = new TnsAddress(host, Integer.parseInt(port.trim()));
        } catch (RuntimeException e) {
            address = old.address;
        }
    }

    public String getConnectString(TnsCID cid) {
        return "(DESCRIPTION=" + address.getAddressString() + connectData.getConnectDataString(cid) + ")";
    }

    public TnsAddress getAddress() {
        return address;
    }

    public TnsConnectData getConnectData() {
        return connectData;
    }
}
