/*
 * Row header (TTC 6) before the rows of a fetch reply: B1 flags, B2 rows in this reply, B2 length
 * of the bit vector of sent columns, then that many bytes (length 0 = every column is sent).
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIRXHDataPacket extends TTIDataPacket {

    public int CurrIterations;
    private byte[] sentMask;

    public TTIRXHDataPacket() {
        this.TTCCode = 6;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        dp.readByte();
        CurrIterations = dp.readB2() & 0xFFFF;
        int n = dp.readB2() & 0xFFFF;
        sentMask = null;
        if (n > 0) {
            sentMask = new byte[n];
            dp.readBytes(sentMask, 0, n);
        }
    }

    public byte[] getSentMask() {
        return sentMask;
    }
}
