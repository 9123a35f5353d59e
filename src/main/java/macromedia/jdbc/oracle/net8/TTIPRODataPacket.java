/*
 * Protocol negotiation (TTC 1). Request: the client's protocol version (1 byte), then its banner
 * as ASCII ended by a zero byte. Reply: version (1 byte), 0 (1 byte), the server banner ended by a
 * zero byte, B2 database character set, B1 flags, B2 national character set.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIPRODataPacket extends TTIDataPacket {

    private int version;
    public int srvCharSet;
    public int srvFlags;
    public short originalReportedOraNCharset;

    public TTIPRODataPacket(int version) {
        this.TTCCode = 1;
        this.version = version;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeByte((byte) version);
        dc.writeString("JDBC Connect Client");
        dc.writeZero();
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        dp.readByte();
        dp.readByte();
        while (dp.readByte() != 0) {
        }
        srvCharSet = dp.readB2() & 0xFFFF;
        srvFlags = dp.readByte() & 0xFF;
        originalReportedOraNCharset = dp.readB2();
    }
}
