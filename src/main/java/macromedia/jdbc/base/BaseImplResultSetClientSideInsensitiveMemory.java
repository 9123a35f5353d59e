/*
 * Gives a forward-only sub result set scroll-insensitive behaviour like
 * BaseImplResultSetClientSideInsensitive, but keeps every row in memory. Rows are copied from
 * subImplResultSet as they are first needed. Streams are read into memory (at most
 * maxLongDataSize bytes or characters when that is set) and every getData returns a new stream
 * over the kept value; character streams come back as type 18. Lobs are kept as the objects the
 * sub result set returned.
 */
package macromedia.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;

public final class BaseImplResultSetClientSideInsensitiveMemory extends BaseImplResultSetService {

    /** One Object[] per row: a BaseData per column, or the byte[]/String of a stream column. */
    private ArrayList rows = new ArrayList();

    private Object[] currentRow;

    private int[] streamTypes;

    private boolean endOfResultSetReached = false;

    private int maxLongDataSize;

    public BaseImplResultSetClientSideInsensitiveMemory() {
    }

    void setMaxLongDataFieldCacheSize(int maxLongDataSize) {
        this.maxLongDataSize = maxLongDataSize;
    }

    public void close() throws SQLException {
        super.close();
        rows.clear();
        currentRow = null;
    }

    public int getScrollType() {
        return 1004;
    }

    public int getColumnAccess() {
        return 2;
    }

    public boolean fetchAtPosition(int index) throws SQLException {
        while (rows.size() < index && fetchAndCache())
            ;
        if (index < 1 || index > rows.size())
            return false;
        currentRow = (Object[]) rows.get(index - 1);
        return true;
    }

    /** Copies the next row of the sub result set. */
    private boolean fetchAndCache() throws SQLException {
        if (endOfResultSetReached)
            return false;
        if (!subImplResultSet.next()) {
            endOfResultSetReached = true;
            maxCursorPosition = rows.size();
            return false;
        }
        int count = columns.count(0);
        if (streamTypes == null)
            streamTypes = new int[count];
        Object[] row = new Object[count];
        try {
            for (int i = 0; i < count; i++)
                row[i] = copy(i, subImplResultSet.getData(i + 1, columns.get(i + 1).baseDataType));
        } catch (IOException e) {
            throw exceptions.getException(e);
        }
        rows.add(row);
        return true;
    }

    private Object copy(int column, BaseData data) throws SQLException, IOException {
        int type = data.getType();
        BaseData copy = new BaseData((BaseConnection) null);
        if (data.isNull()) {
            copy.setNull(type);
        } else if (type == 14 || type == 15) {
            streamTypes[column] = type;
            return readBytes((InputStream) data.getObject());
        } else if (type == 16 || type == 17 || type == 18) {
            streamTypes[column] = 18;
            return readChars((Reader) data.getObject());
        } else if (type == 2) {
            copy.setBytes(data.getBytesNoConvert().clone());
        } else if (type == 110) {
            byte[] raw = data.getBytesNoConvert();
            copy.setNativeOracleTimestampWithTimeZone(raw.clone(), raw.length,
                    data.getOracleTZScale(), data.getOracleFetchTSWTZasTimestamp());
        } else if (type == 111) {
            byte[] raw = data.getBytesNoConvert();
            copy.setNativeOracleTimestampWithLocalTimeZone(raw.clone(), raw.length,
                    data.getOracleTZHours(), data.getOracleTZMinutes());
        } else if (type > 100 && type < 200) {
            byte[] raw = data.getBytesNoConvert();
            copy.setNativeBytes(raw.clone(), raw.length, type);
        } else {
            copy.setData(type, data.getObject());
        }
        return copy;
    }

    private byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((maxLongDataSize == 0 || out.size() < maxLongDataSize)
                && (n = in.read(buffer, 0, maxLongDataSize == 0 ? buffer.length
                        : Math.min(buffer.length, maxLongDataSize - out.size()))) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private String readChars(Reader in) throws IOException {
        StringBuffer out = new StringBuffer();
        char[] buffer = new char[1024];
        int n;
        while ((maxLongDataSize == 0 || out.length() < maxLongDataSize)
                && (n = in.read(buffer, 0, maxLongDataSize == 0 ? buffer.length
                        : Math.min(buffer.length, maxLongDataSize - out.length()))) != -1)
            out.append(buffer, 0, n);
        return out.toString();
    }

    public BaseData getData(int column, int baseType) throws SQLException {
        Object value = currentRow[column - 1];
        if (value instanceof byte[])
            return new BaseData(streamTypes[column - 1], new ByteArrayInputStream((byte[]) value),
                    (BaseConnection) null);
        if (value instanceof String)
            return new BaseData(18, new StringReader((String) value), (BaseConnection) null);
        return (BaseData) value;
    }

    protected boolean setupForNextResultSetInMultipleResult(int startCol) throws SQLException {
        // The sub result set must be read to its end before the next result can be read.
        while (fetchAndCache())
            ;
        return true;
    }
}
