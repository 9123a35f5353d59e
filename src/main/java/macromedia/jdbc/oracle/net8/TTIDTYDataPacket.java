/*
 * Data type negotiation (TTC 2). Request: B2 client input character set, B2 client output
 * character set, B1 flags (2 = the client converts, text goes as CLRs). Reply: one byte 0.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIDTYDataPacket extends TTIDataPacket {

    public short cliRIn;
    public short cliRout;
    public byte flags;

    public TTIDTYDataPacket() {
        this.TTCCode = 2;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeB2(cliRIn);
        dc.writeB2(cliRout);
        dc.writeByte(flags);
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        dp.readByte();
    }
}
