/*
 * NS CONNECT packet (type 1). Body after the 8-byte header: version (2 bytes big-endian, 1),
 * receive size (2 bytes, 8192), ANO flag (1 byte), length of the connect string (2 bytes), then
 * the connect string in ASCII. submitRequest sends it and reads the reply packet's header only;
 * the ACCEPT, REFUSE and REDIRECT objects read its body.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class OracleNet8NSPTCNPacket {

    private OracleNet8Communication comm;
    private String connectString;
    private int anoFlag;

    public OracleNet8NSPTCNPacket(OracleNet8Communication comm, String connectString) {
        this.comm = comm;
        this.connectString = connectString;
    }

    public void setANOFlag(int flag) {
        anoFlag = flag;
    }

    public void submitRequest() throws SQLException {
        try {
            OracleDataConsumer dc = comm.getWriter();
            dc.setNSPTPacketType(1);
            dc.writeBigEndianInt16(1);
            dc.writeBigEndianInt16(8192);
            dc.writeByte((byte) anoFlag);
            dc.writeBigEndianInt16(connectString.length());
            dc.writeString(connectString);
            dc.send();
            comm.getReader().receive();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e, "08001");
        }
    }

    public int getReplyNSPTPacketType() {
        return comm.getReader().getNSPacketType();
    }
}
