/*
 * A forward-only result set over one cursor of an OracleImplStatement. Each row comes from the
 * statement's row cache through fetchNextBuffered, which fills the OracleColumn buffers of
 * CurrentRSDescriptions[resultSetIndex]; getData converts the current buffer by native type.
 * initialize runs before the statement is set, so it only keeps the cursor and the index.
 */
package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.util.UtilException;

public class OracleImplResultset extends BaseImplResultSet {

    public int m_fetchSizeSetting;

    /**
     * Passed to every BaseData that getData creates.
     */
    private BaseConnection connection;
    /**
     * Handed back to the statement by close along with the index.
     */
    private short cursorId;
    /**
     * Selects this result set's row of CurrentRSDescriptions and is passed to fetchNextBuffered.
     */
    private int resultSetIndex;

    public OracleImplResultset(BaseConnection connection) {
        this.connection = connection;
    }

    public void initialize(short cursorId, int resultSetIndex) {
        this.cursorId = cursorId;
        this.resultSetIndex = resultSetIndex;
    }

    public int getCurrentCursorPosition() {
        return cursorPosition;
    }

    public void setFetchSize(int rows) throws SQLException {
        m_fetchSizeSetting = rows;
    }

    /**
     * Advances one row in the statement's buffer and returns what fetchNextBuffered returns.
     */
    public boolean fetchAtPosition(int index) throws SQLException {
        return ((OracleImplStatement) implStatement).fetchNextBuffered(false, resultSetIndex, null);
    }

    public void close() throws SQLException {
        ((OracleImplStatement) implStatement).closeResultset(cursorId, resultSetIndex);
    }

    /**
     * Column numbers are 1-based. Each call builds a new BaseData from the column buffers of the
     * current row.
     */
    public BaseData getData(int column, int baseType) throws SQLException {
        OracleImplStatement stmt = (OracleImplStatement) implStatement;
        OracleImplConnection implConn = stmt.implConn;
        OracleColumn c = (OracleColumn) stmt.CurrentRSDescriptions[resultSetIndex][column - 1];
        BaseData data = new BaseData(connection);
        // A nonzero indicator or an absent buffer gives a null of the requested baseType.
        if (c.indicator != 0 || c.data == null) {
            data.setNull(baseType);
            return data;
        }
        // Copies only the first c.len bytes, so the value holds the column's data without the rest
        // of the buffer.
        byte[] b = new byte[c.len];
        System.arraycopy(c.data, 0, b, 0, c.len);
        try {
            switch (c.OCINativeType) {
            case 2:
                // Scale 0 adds no padding decimals to the decoded NUMBER.
                data.setBigDecimal(new BigDecimal(OracleVNU.convertVNUToString(b, 0, b.length, 0, implConn)));
                break;
            case 100:
            case 101: {
                // The bytes form a big-endian integer. A set top bit marks a positive value and is
                // cleared; otherwise every bit is inverted. For example, stored 0xBF800000 becomes
                // 0x3F800000, which is 1.0f. Stored 0x407FFFFF is inverted to 0xBF800000, which is
                // -1.0f.
                long bits = 0;
                for (int i = 0; i < b.length; i++)
                    bits = (bits << 8) | (b[i] & 0xFF);
                long sign = 1L << (8 * b.length - 1);
                bits = ((bits & sign) != 0) ? bits & ~sign : ~bits;
                // The int cast drops the high bits that the inversion set for a 4-byte float.
                if (c.OCINativeType == 100)
                    data.setFloat(Float.intBitsToFloat((int) bits));
                else
                    data.setDouble(Double.longBitsToDouble(bits));
                break;
            }
            case 12:
                data.setNativeBytes(b, 108);
                break;
            case 180:
                data.setNativeBytes(b, 109);
                break;
            case 181:
                // as text the column has scale 0 and precision 19 + 7 for the zone + the point and digits of the fraction
                data.setNativeOracleTimestampWithTimeZone(b, b.length,
                        implConn.FetchTSWTZasTimestamp ? c.scale : Math.max(c.precision - 27, 0), implConn.FetchTSWTZasTimestamp);
                break;
            case 231:
                // Converted with the session time zone's hours and minutes.
                data.setNativeOracleTimestampWithLocalTimeZone(b, b.length, implConn.getTimeZoneHours(),
                        implConn.getTimeZoneMinutes());
                break;
            case 23:
            case 24:
                data.setBytes(b);
                break;
            case 11:
            case 104:
            case 208:
                // ISO-8859-1 turns each byte into exactly one character.
                data.setString(new String(b, "ISO-8859-1"));
                break;
            case 109:
            case 112:
                // Form 2 picks the national character set; any other form uses the database
                // character set.
                data.setClob(new OracleImplClob(b, stmt, (c.charSetForm == 2) ? implConn.originalReportedOraNCharset
                        : implConn.originalReportedOraCharset));
                break;
            case 113:
                data.setBlob(new OracleImplBlob(b, stmt));
                break;
            case 114:
                data.setBlob(new OracleImplBlob(b, stmt, true));
                break;
            case 182:
                throw exceptions.getException(7042);
            default:
                // Any other type is decoded as text through the column's transliterator.
                data.setString(c.transliterator.decode(b, 0, b.length));
                break;
            }
        } catch (UtilException e) {
            // Conversion failures surface as SQLException through the result set's exceptions.
            throw exceptions.getException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw exceptions.getException(e);
        }
        return data;
    }
}
