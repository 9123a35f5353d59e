/*
 * Closes a cursor (function 8). Body: B4 cursor id; the reply is the status alone.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OCLOSE extends TTIFUNDataPacket {

    private short cid;

    public TTIFUN_OCLOSE(short cid) {
        this.TTCCode = 3;
        this.FUNCode = 8;
        this.cid = cid;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeB4(cid);
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
    }
}
