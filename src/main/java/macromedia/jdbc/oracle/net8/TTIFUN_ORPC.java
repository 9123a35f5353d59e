/*
 * Completes a transaction branch after a forget (function 105). No body; the reply is the status alone.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_ORPC extends TTIFUNDataPacket {

    public TTIFUN_ORPC() {
        this.TTCCode = 3;
        this.FUNCode = 105;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
    }
}
