/*
 * Bind directions (TTC 11): B2 count, then one byte per bind. The driver only skips it.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIIOVDataPacket extends TTIDataPacket {

    public TTIIOVDataPacket() {
        this.TTCCode = 11;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        dp.skipBytes(dp.readB2() & 0xFFFF);
    }
}
