/*
 * The client id that goes into CONNECT_DATA: (CID=(PROGRAM=...)(HOST=...)(USER=...)).
 */
package macromedia.jdbc.oracle.tns;

import java.net.InetAddress;

public class TnsCID {

    private String cid;

    public TnsCID() {
        String host;
        try {
            // Any failure of the local host-name lookup, not only an unknown host, falls back to
            // the fixed placeholder.
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            host = "__jdbc__";
        }
        // Built once, so host and user.name are fixed at construction for every later call.
        cid = "(CID=(PROGRAM=JDBC Connect Client)(HOST=" + host + ")(USER=" + System.getProperty("user.name") + "))";
    }

    public String getCIDString() {
        return cid;
    }
}
