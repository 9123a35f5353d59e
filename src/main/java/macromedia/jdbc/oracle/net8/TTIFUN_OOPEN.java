/*
 * Opens a cursor (function 2). No body; the reply's return parameters are B4 cursor id.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OOPEN extends TTIFUNDataPacket {

    public short cid;

    public TTIFUN_OOPEN() {
        this.TTCCode = 3;
        this.FUNCode = 2;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        cid = (short) dp.readB4();
    }
}
