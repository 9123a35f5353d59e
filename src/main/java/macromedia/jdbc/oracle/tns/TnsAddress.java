/*
 * The TCP address of a connect descriptor.
 */
package macromedia.jdbc.oracle.tns;

public class TnsAddress {

    private String host;
    private int port;

    /**
     * Package-private: addresses are built within this package, by TnsConnectDescriptor and
     * TnsDescriptionList.
     */
    TnsAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * For host db1 and port 1521 this gives (ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521)), the
     * first part of the DESCRIPTION.
     */
    String getAddressString() {
        return "(ADDRESS=(PROTOCOL=TCP)(HOST=" + host + ")(PORT=" + port + "))";
    }
}
