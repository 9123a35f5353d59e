/*
 * NS REDIRECT packet (type 5). Body: length (2 bytes big-endian), then a connect string holding
 * the new (ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=p)).
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class OracleNet8NSPTRDPacket {

    private OracleNet8Communication comm;
    public String conString = "";

    public OracleNet8NSPTRDPacket(OracleNet8Communication comm) {
        this.comm = comm;
    }

    public void receiveReply() throws SQLException {
        try {
            OracleDataProvider dp = comm.getReader();
            int len = dp.readInt16BIG() & 0xFFFF;
            conString = dp.readString(len);
        } catch (UtilException e) {
            throw comm.exceptions.getException(e, "08001");
        }
    }
}
