/*
 * The driver side of a result set. Subclasses supply getData, and fetchAtPosition unless all their
 * rows are at hand (then maxCursorPosition is their count); this class keeps the cursor.
 * cursorPosition is 1-based (0 = before the first row, maxCursorPosition + 1 = after the last).
 * maxCursorPosition is the row count once known (Integer.MAX_VALUE until then); a subclass that
 * learns its row count sets it, and a failed fetch of the row after the highest row seen sets it
 * too. Rows not yet seen are always fetched in order, so forward-only driver result sets, whose
 * fetchAtPosition ignores the index and reads the next row, only ever see next(); moving back on
 * them gives 6020. The statement's maximum row count limits every move. absolute(0) gives 6041,
 * relative without a current row 6042. Updates are refused (6019) unless a subclass supports
 * them. Lobs given to writeBlob/writeClob are kept in memory and only their index goes to the
 * file.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;

public abstract class BaseImplResultSet {

    public BaseImplStatement implStatement;

    public BaseWarnings warnings;

    protected BaseExceptions exceptions;

    protected BaseColumns columns;

    protected int cursorPosition = 0;

    protected int maxCursorPosition = Integer.MAX_VALUE;

    /** The statement's maximum row count, 0 = none. */
    private int maxRows = 0;

    /** Highest row fetched successfully. */
    private int rowsSeen = 0;

    /** Lobs handed to writeBlob/writeClob, addressed by their index. */
    private ArrayList lobs;

    public BaseImplResultSet() {
    }

    public void setImplStatement(BaseImplStatement implStatement) {
        this.implStatement = implStatement;
        if (implStatement != null && implStatement.implConnection != null)
            exceptions = implStatement.implConnection.exceptions;
    }

    public void setWarnings(BaseWarnings warnings) {
        this.warnings = warnings;
    }

    public void setMaxCursorPosition(int max) {
        maxRows = max;
    }

    public void setFetchSize(int rows) throws SQLException {
    }

    public void postSetupInitialize() throws SQLException {
    }

    public void reset() {
        cursorPosition = 0;
        maxCursorPosition = Integer.MAX_VALUE;
        maxRows = 0;
        rowsSeen = 0;
    }

    public void close() throws SQLException {
    }

    public int getScrollType() {
        return 1003;
    }

    public int getConcurrency() {
        return 1007;
    }

    /** 1 = columns may only be read in order, 2 = in any order. */
    public int getColumnAccess() {
        return 2;
    }

    /** Makes row index (1-based) current; false if there is no such row. */
    public boolean fetchAtPosition(int index) throws SQLException {
        return index >= 1 && index <= maxCursorPosition;
    }

    public abstract BaseData getData(int column, int baseType) throws SQLException;

    protected boolean setupForNextResultSetInMultipleResult(int startColumn) throws SQLException {
        return false;
    }

    // cursor

    private int limit() {
        return (maxRows > 0 && maxRows < maxCursorPosition) ? maxRows : maxCursorPosition;
    }

    private boolean fetch(int row) throws SQLException {
        if (fetchAtPosition(row)) {
            if (row > rowsSeen)
                rowsSeen = row;
            return true;
        }
        if (row - 1 < maxCursorPosition)
            maxCursorPosition = row - 1;
        return false;
    }

    /** Reads on until the row count is known. */
    private void fetchAll() throws SQLException {
        while (rowsSeen < limit() && fetch(rowsSeen + 1))
            ;
    }

    private boolean moveTo(int row) throws SQLException {
        if (row < 1) {
            cursorPosition = 0;
            return false;
        }
        if (row <= cursorPosition && getScrollType() == 1003)
            throw exceptions.getException(6020);
        while (rowsSeen < row - 1 && rowsSeen < limit() && fetch(rowsSeen + 1))
            ;
        if (row <= limit() && fetch(row)) {
            cursorPosition = row;
            return true;
        }
        cursorPosition = limit() + 1;
        return false;
    }

    public boolean next() throws SQLException {
        if (cursorPosition > limit())
            return false;
        return moveTo(cursorPosition + 1);
    }

    public boolean previous() throws SQLException {
        return moveTo(cursorPosition - 1);
    }

    public boolean absolute(int row) throws SQLException {
        if (row == 0)
            throw exceptions.getException(6041);
        if (row < 0) {
            fetchAll();
            row = limit() + 1 + row;
        }
        return moveTo(row);
    }

    public boolean relative(int rows) throws SQLException {
        if (!isCursorPositionValid())
            throw exceptions.getException(6042);
        return moveTo(cursorPosition + rows);
    }

    public boolean first() throws SQLException {
        return moveTo(1);
    }

    public boolean last() throws SQLException {
        fetchAll();
        return moveTo(limit());
    }

    public void beforeFirst() throws SQLException {
        cursorPosition = 0;
    }

    public void afterLast() throws SQLException {
        fetchAll();
        cursorPosition = limit() + 1;
    }

    public boolean isFirst() throws SQLException {
        return cursorPosition == 1 && limit() > 0;
    }

    public boolean isLast() throws SQLException {
        if (!isCursorPositionValid())
            return false;
        if (rowsSeen > cursorPosition)
            return false;
        if (cursorPosition == limit())
            return true;
        // look at the next row, then make the current row current again
        boolean more = fetch(cursorPosition + 1);
        fetch(cursorPosition);
        return !more;
    }

    public boolean isBeforeFirst() throws SQLException {
        return cursorPosition == 0 && limit() > 0;
    }

    public boolean isAfterLast() throws SQLException {
        return cursorPosition > limit() && limit() > 0;
    }

    public int getRow() throws SQLException {
        return isCursorPositionValid() ? cursorPosition : 0;
    }

    public boolean isCursorPositionValid() throws SQLException {
        return cursorPosition >= 1 && cursorPosition <= limit();
    }

    public boolean onDeletedRow() throws SQLException {
        return false;
    }

    // updates

    public void updateData(int column, BaseData data) throws SQLException {
        throw exceptions.getException(6019);
    }

    public void insertRow() throws SQLException {
        throw exceptions.getException(6019);
    }

    public void updateRow() throws SQLException {
        throw exceptions.getException(6019);
    }

    public void deleteRow() throws SQLException {
        throw exceptions.getException(6019);
    }

    /** The row of a result set that does not see changes stays as it is. */
    public void refreshRow() throws SQLException {
    }

    public void prepareInsertRow() throws SQLException {
        throw exceptions.getException(6019);
    }

    public void cancelInsertRow() throws SQLException {
    }

    public void cancelUpdates() throws SQLException {
    }

    // lobs cached by the client side result sets

    public void writeBlob(RandomAccessFile file, BaseImplBlob blob) throws SQLException, IOException {
        writeLob(file, blob);
    }

    public BaseImplBlob readBlob(RandomAccessFile file) throws SQLException, IOException {
        return (BaseImplBlob) lobs.get(file.readInt());
    }

    public void writeClob(RandomAccessFile file, BaseImplClob clob) throws SQLException, IOException {
        writeLob(file, clob);
    }

    public BaseImplClob readClob(RandomAccessFile file) throws SQLException, IOException {
        return (BaseImplClob) lobs.get(file.readInt());
    }

    private void writeLob(RandomAccessFile file, Object lob) throws IOException {
        if (lobs == null)
            lobs = new ArrayList();
        file.writeInt(lobs.size());
        lobs.add(lob);
    }
}
