/*
 * Describes the columns of a query (function 98).
 * Request: B1 mode (1 = by cursor, 2 = by SQL text), then B4 cursor id or the text as VCS.
 * Return parameters: the column list as in TTIDCBDataPacket.ColumnsStreamIn.
 * A column (readColumn, also used by the DCB): B1 native type, B4 maximum length in bytes,
 * SB4 precision, SB4 scale, B4 display size, B1 nullable, B2 character set id,
 * B1 character set form, VCS name.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.util.UtilException;

public class TTIFUN_ODNY extends TTIFUNDataPacket {

    private OracleImplConnection connection;
    private short cid;
    private String sql;
    private BaseColumn[] columns;

    public TTIFUN_ODNY(short cid, OracleImplConnection connection) {
        this.TTCCode = 3;
        this.FUNCode = 98;
        this.cid = cid;
        this.connection = connection;
    }

    public TTIFUN_ODNY(String sql, OracleImplConnection connection) {
        this((short) 0, connection);
        this.sql = sql;
    }

    public BaseColumn[] getColumnDescriptions() {
        return columns;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        if (sql == null) {
            dc.writeByte((byte) 1);
            dc.writeB4(cid);
        } else {
            dc.writeByte((byte) 2);
            TTIFUN_OJTASTARTEND.writeVCS(dc, dc.getTransliterator().encode(sql));
        }
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        TTIDCBDataPacket dcb = new TTIDCBDataPacket(connection);
        dcb.ColumnsStreamIn(dp);
        columns = dcb.getColumns();
    }

    public static BaseColumn readColumn(OracleImplConnection connection, OracleDataProvider dp)
            throws UtilException, SQLException {
        int type = dp.readByte() & 0xFF;
        int maxLength = dp.readB4();
        int precision = (int) dp.readSB4();
        int scale = (int) dp.readSB4();
        int display = dp.readB4();
        int nullable = dp.readByte();
        int csId = dp.readB2() & 0xFFFF;
        int csForm = dp.readByte();
        byte[] b = dp.readVCS();
        String name = dp.getTransliterator().decode(b, 0, b.length);
        return new OracleColumn(type, name, maxLength, precision, display, scale, nullable, csId, csForm,
                connection, (csForm == 2) ? dp.getTransliteratorForNationalCharset() : dp.getTransliterator());
    }
}
