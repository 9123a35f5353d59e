/*
 * Ends the session (function 9). No body; the reply is the status alone.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OLOGOFF extends TTIFUNDataPacket {

    public TTIFUN_OLOGOFF() {
        this.TTCCode = 3;
        this.FUNCode = 9;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
    }
}
