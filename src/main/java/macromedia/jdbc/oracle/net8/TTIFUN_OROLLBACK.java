/*
 * Rolls the transaction back (function 15). No body; the reply is the status alone.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OROLLBACK extends TTIFUNDataPacket {

    public TTIFUN_OROLLBACK() {
        this.TTCCode = 3;
        this.FUNCode = 15;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
    }
}
