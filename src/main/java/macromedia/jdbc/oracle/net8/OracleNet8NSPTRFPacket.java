/*
 * NS REFUSE packet (type 4). Body: user reason (1 byte), system reason (1 byte), text length
 * (2 bytes big-endian), then the text, e.g. (DESCRIPTION=(ERR=12505)(VSNNUM=0)).
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class OracleNet8NSPTRFPacket {

    private OracleNet8Communication comm;
    public int userReason;
    public int systemReason;
    public String errorString = "";

    public OracleNet8NSPTRFPacket(OracleNet8Communication comm) {
        this.comm = comm;
    }

    public void receiveReply() throws SQLException {
        try {
            OracleDataProvider dp = comm.getReader();
            userReason = dp.readByte() & 0xFF;
            systemReason = dp.readByte() & 0xFF;
            int len = dp.readInt16BIG() & 0xFFFF;
            errorString = dp.readString(len);
        } catch (UtilException e) {
            throw comm.exceptions.getException(e, "08001");
        }
    }
}
