/*
 * Status of a call (TTC 4); it ends every reply. Layout: SB4 return code (0 = success, 1403 = no
 * more rows), B4 rows processed, B2 cursor id (the cursor the call used, also on errors), VCS
 * ROWID of the last row touched (ASCII, empty if none), VCS message ("ORA-nnnnn: text", empty
 * on success).
 */
package macromedia.jdbc.oracle.net8;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.util.UtilException;

public class TTIOERDataPacket extends TTIDataPacket {

    public int retCode;
    public String errMsg;
    public int curRowNumber;
    public boolean isSelect;

    private short cursorID;
    private String rowId;

    public TTIOERDataPacket(OracleImplConnection connection) {
        this.TTCCode = 4;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        retCode = (int) dp.readSB4();
        curRowNumber = dp.readB4();
        cursorID = dp.readB2();
        byte[] b = dp.readVCS();
        rowId = new String(b, StandardCharsets.ISO_8859_1);
        b = dp.readVCS();
        errMsg = (dp.getTransliterator() != null) ? dp.getTransliterator().decode(b, 0, b.length)
                : new String(b, StandardCharsets.ISO_8859_1);
    }

    public short getCursorID() {
        return cursorID;
    }

    public String getRowIdString() {
        return rowId;
    }

    public String getSQLState() {
        switch (retCode) {
        case 1013:
            return "HY008";
        case 1403:
            return "02000";
        case 1:
        case 1400:
        case 1407:
        case 2290:
        case 2291:
        case 2292:
            return "23000";
        case 942:
            return "42S02";
        case 904:
            return "42S22";
        case 1017:
            return "28000";
        case 1722:
            return "22018";
        case 1438:
            return "22003";
        case 3113:
        case 3114:
            return "08S01";
        }
        if (retCode >= 900 && retCode <= 999)
            return "42000";
        if (retCode >= 12000 && retCode <= 12999)
            return "08S01";
        return "HY000";
    }
}
