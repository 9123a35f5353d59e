/*
 * A client-side result set layered over another impl result set (subImplResultSet), such as the
 * scroll-insensitive cache or the filter and sorter of database metadata results. By default
 * every call goes to the sub result set: fetchAtPosition moves the sub result set to the same
 * absolute row, getData reads from it, and setup, close, warnings and fetch size are passed on.
 * Subclasses replace what they emulate.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public abstract class BaseImplResultSetService extends BaseImplResultSet {

    protected BaseImplResultSet subImplResultSet;

    public void setSubResultSet(BaseImplResultSet subImplResultSet) {
        this.subImplResultSet = subImplResultSet;
    }

    public void setColumns(BaseColumns columns) {
        this.columns = columns;
    }

    /** Longest stream or lob value to cache, 0 = no limit. */
    void setMaxLongDataFieldCacheSize(int maxLongDataSize) {
    }

    public void setWarnings(BaseWarnings warnings) {
        super.setWarnings(warnings);
        subImplResultSet.setWarnings(warnings);
    }

    public void setFetchSize(int rows) throws SQLException {
        subImplResultSet.setFetchSize(rows);
    }

    public void postSetupInitialize() throws SQLException {
        subImplResultSet.postSetupInitialize();
    }

    public void close() throws SQLException {
        subImplResultSet.close();
    }

    public int getScrollType() {
        return subImplResultSet.getScrollType();
    }

    public int getConcurrency() {
        return subImplResultSet.getConcurrency();
    }

    public int getColumnAccess() {
        return subImplResultSet.getColumnAccess();
    }

    public boolean fetchAtPosition(int index) throws SQLException {
        return subImplResultSet.absolute(index);
    }

    public BaseData getData(int column, int baseType) throws SQLException {
        return subImplResultSet.getData(column, baseType);
    }

    protected boolean setupForNextResultSetInMultipleResult(int startColumn) throws SQLException {
        return subImplResultSet.setupForNextResultSetInMultipleResult(startColumn);
    }

    public void writeBlob(RandomAccessFile file, BaseImplBlob blob) throws SQLException, IOException {
        subImplResultSet.writeBlob(file, blob);
    }

    public BaseImplBlob readBlob(RandomAccessFile file) throws SQLException, IOException {
        return subImplResultSet.readBlob(file);
    }

    public void writeClob(RandomAccessFile file, BaseImplClob clob) throws SQLException, IOException {
        subImplResultSet.writeClob(file, clob);
    }

    public BaseImplClob readClob(RandomAccessFile file) throws SQLException, IOException {
        return subImplResultSet.readClob(file);
    }
}
