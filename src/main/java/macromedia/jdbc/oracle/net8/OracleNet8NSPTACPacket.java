/*
 * NS ACCEPT packet (type 2). Body: version, the largest packet the server accepts and the byte
 * order (0x0100 = little-endian), each 2 bytes big-endian.
 */
package macromedia.jdbc.oracle.net8;

public class OracleNet8NSPTACPacket {

    private OracleNet8Communication comm;
    public int version;
    public int maxPacketSize;
    public int byteOrder;

    public OracleNet8NSPTACPacket(OracleNet8Communication comm) {
        this.comm = comm;
    }

    public void receiveReply() {
        OracleDataProvider dp = comm.getReader();
        version = dp.readInt16BIG() & 0xFFFF;
        maxPacketSize = dp.readInt16BIG() & 0xFFFF;
        byteOrder = dp.readInt16BIG() & 0xFFFF;
    }
}
