/*
 * Asks for the server version (function 59). No body. Return parameters: the banner (B2 length
 * and raw bytes when the wire character set is the server's, else VCS), then B4 version number.
 * The banner holds "Release a.b.c.d.e -".
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OVERSION extends TTIFUNDataPacket {

    public String RdbmsVersion;
    public int versionNumber;
    private boolean wireCSmatchesOracleCS;

    public TTIFUN_OVERSION(boolean wireCSmatchesOracleCS) {
        this.TTCCode = 3;
        this.FUNCode = 59;
        this.wireCSmatchesOracleCS = wireCSmatchesOracleCS;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        byte[] b;
        if (wireCSmatchesOracleCS) {
            b = new byte[dp.readB2() & 0xFFFF];
            dp.readBytes(b, 0, b.length);
        } else {
            b = dp.readVCS();
        }
        RdbmsVersion = dp.getTransliterator().decode(b, 0, b.length);
        versionNumber = dp.readB4();
    }
}
