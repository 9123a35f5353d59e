/*
 * Ends the fetch of a cursor (function 20). Body: B4 cursor id; the reply is the status alone.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OCANCEL extends TTIFUNDataPacket {

    private short cid;

    public TTIFUN_OCANCEL(short cid) {
        this.TTCCode = 3;
        this.FUNCode = 20;
        this.cid = cid;
    }

    public void reset(short cid) {
        this.cid = cid;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeB4(cid);
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
    }
}
