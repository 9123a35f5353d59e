/*
 * Sent-column vector (TTC 21): one bit per column, (n + 7) / 8 bytes, bit i of byte i / 8 set when
 * column i is in the next row; a column not sent repeats its value of the previous row.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTISCVDataPacket extends TTIDataPacket {

    private byte[] sentMask = new byte[0];

    public TTISCVDataPacket() {
        this.TTCCode = 21;
    }

    public void setNumColumns(int n) {
        sentMask = new byte[(n + 7) / 8];
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        dp.readBytes(sentMask, 0, sentMask.length);
    }

    public byte[] getSentMask() {
        return sentMask;
    }
}
