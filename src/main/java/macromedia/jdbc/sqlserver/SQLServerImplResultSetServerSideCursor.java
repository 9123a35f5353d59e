/*
 * The result set of a server cursor (TDSRPCCursorExecuteRequest). A scrollable cursor fetches each
 * row at its position, and a sensitive one shows the row as it is now; a forward-only one reads on. With
 * useServerSideUpdatableCursors an updatable cursor changes rows through sp_cursor: updateData
 * collects the new values until updateRow or insertRow. Closing closes the cursor and gives the
 * instance back to the connection's cache of cursor result sets.
 */
package macromedia.jdbc.sqlserver;

import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.sqlserver.tds.TDSRPCCursorExecuteRequest;

public class SQLServerImplResultSetServerSideCursor extends SQLServerImplResultSet
{
    private TDSRPCCursorExecuteRequest cursorRequest;

    /** New values of the row being updated or inserted, by column. */
    private BaseData[] changes;

    public void initialize(TDSRPCCursorExecuteRequest request, int statementLongDataCache)
    {
        super.initialize(request, statementLongDataCache);
        cursorRequest = request;
        changes = null;
    }

    public int getScrollType()
    {
        return cursorRequest.getScrollType();
    }

    public int getConcurrency()
    {
        return cursorRequest.isUpdatable() ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
    }

    public boolean fetchAtPosition(int position) throws SQLException
    {
        return !isClosed && cursorRequest.fetch(position, warnings);
    }

    public BaseData getData(int columnIndex, int typeHint) throws SQLException
    {
        if (changes != null && changes[columnIndex - 1] != null)
            return changes[columnIndex - 1];
        return super.getData(columnIndex, typeHint);
    }

    public void updateData(int column, BaseData data) throws SQLException
    {
        if (!cursorRequest.isUpdatable())
            throw exceptions.getException(6019);
        if (changes == null)
            changes = new BaseData[tdsRequest.currentIsLongOfColumns.length];
        changes[column - 1] = data;
    }

    public void updateRow() throws SQLException
    {
        change(TDSRPCCursorExecuteRequest.UPDATE);
        refreshRow();
    }

    public void deleteRow() throws SQLException
    {
        change(TDSRPCCursorExecuteRequest.DELETE);
    }

    public void prepareInsertRow() throws SQLException
    {
        if (!cursorRequest.isUpdatable())
            throw exceptions.getException(6019);
        changes = null;
    }

    public void insertRow() throws SQLException
    {
        change(TDSRPCCursorExecuteRequest.INSERT);
    }

    private void change(int operation) throws SQLException
    {
        if (!cursorRequest.isUpdatable())
            throw exceptions.getException(6019);
        BaseData[] values = changes;
        changes = null;
        cursorRequest.changeRow(operation, values, warnings);
    }

    public void cancelInsertRow() throws SQLException
    {
        changes = null;
    }

    public void cancelUpdates() throws SQLException
    {
        changes = null;
    }

    public void refreshRow() throws SQLException
    {
        changes = null;
        if (cursorPosition > 0)
            cursorRequest.fetch(cursorPosition, warnings);
    }

    public void close() throws SQLException
    {
        if (!isClosed) {
            isClosed = true;
            cursorRequest.closeCursor(warnings);
        }
        reset();
        getConnection().putImplResultSetServerSideCursor(this);
    }
}
