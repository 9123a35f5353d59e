/*
 * Commits the transaction (function 14). No body; the reply is the status alone.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OCOMMIT extends TTIFUNDataPacket {

    public TTIFUN_OCOMMIT() {
        this.TTCCode = 3;
        this.FUNCode = 14;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
    }
}
