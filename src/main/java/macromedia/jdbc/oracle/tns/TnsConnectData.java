/*
 * The CONNECT_DATA of a connect descriptor: SID or SERVICE_NAME, and SERVER (dedicated or shared).
 */
package macromedia.jdbc.oracle.tns;

public class TnsConnectData {

    private String sid;
    private String serviceName;
    private String server;

    /**
     * Any argument may be null; a null part is left out when written, and a DESCRIPTION without
     * CONNECT_DATA passes all three null.
     */
    TnsConnectData(String sid, String serviceName, String server) {
        this.sid = sid;
        this.serviceName = serviceName;
        this.server = server;
    }

    public String getSID() {
        return sid;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Parts go in the fixed order SID, SERVICE_NAME, SERVER, then the client id; sid ORCL with the
     * rest null gives (CONNECT_DATA=(SID=ORCL)(CID=...)).
     */
    String getConnectDataString(TnsCID cid) {
        StringBuffer sb = new StringBuffer("(CONNECT_DATA=");
        if (sid != null)
            sb.append("(SID=").append(sid).append(')');
        if (serviceName != null)
            sb.append("(SERVICE_NAME=").append(serviceName).append(')');
        if (server != null)
            sb.append("(SERVER=").append(server).append(')');
        return sb.append(cid.getCIDString()).append(')').toString();
    }
}
