/*
 * Emulates a scroll-sensitive result set for a single-table query. The query itself returns the
 * row id of each row (alone, or after the select list when the query has an ORDER BY), and the
 * row ids are kept as they are read. Each time the cursor comes to a row, the row is read again
 * by its row id with the original select list, prepared on the connection like any application
 * statement, so changes made since are seen; a row that is no longer found is a deleted row.
 * Columns beyond those of the select list read again (the added row id) come from the row id.
 */
package macromedia.jdbc.base;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public final class BaseImplResultSetClientSideSensitive extends BaseImplResultSetService {

    private BaseConnection connection;

    /** SELECT list FROM table WHERE rowid = ? */
    private String rowSQL;

    private String rowIdColumnName;

    /** Column of the sub result set that holds the row id. */
    private int rowIdColumn;

    /** The row id of every row read from the sub result set so far. */
    private ArrayList rowIds = new ArrayList();

    private boolean endOfResultSetReached = false;

    private PreparedStatement rowStatement;

    /** The current row as read again; null while there is none. */
    private BaseResultSet row;

    private int rowIndex = 0;

    private boolean rowDeleted = false;

    public BaseImplResultSetClientSideSensitive(BaseConnection connection, String tableSpecification,
            String originalSelectList, String rowIdColumnName, int rowIdColumn) {
        this.connection = connection;
        this.rowIdColumnName = rowIdColumnName;
        this.rowIdColumn = rowIdColumn;
        rowSQL = "SELECT " + originalSelectList + " FROM " + tableSpecification + " WHERE " + rowIdColumnName + " = ?";
    }

    public int getScrollType() {
        return 1005;
    }

    public boolean fetchAtPosition(int index) throws SQLException {
        while (rowIds.size() < index && !endOfResultSetReached) {
            if (subImplResultSet.next()) {
                BaseData id = subImplResultSet.getData(rowIdColumn, rowIdColumnInfo().baseDataType);
                rowIds.add(new BaseData(id.getType(), id.isNull() ? null : id.getObject(), connection));
            } else {
                endOfResultSetReached = true;
            }
        }
        if (index < 1 || index > rowIds.size())
            return false;
        readRow(index);
        return true;
    }

    /** The description of the row id column, or of a character column when it has none. */
    private BaseColumn rowIdColumnInfo() {
        for (int i = 1; i <= columns.count(0); i++) {
            if (rowIdColumnName.equalsIgnoreCase(columns.get(i).name))
                return columns.get(i);
        }
        return new BaseColumn(Types.VARCHAR);
    }

    private void readRow(int index) throws SQLException {
        closeRow();
        if (rowStatement == null)
            rowStatement = connection.prepareStatement(rowSQL);
        BaseImplResultSetClientSideUpdatable.setParameter(rowStatement, 1, (BaseData) rowIds.get(index - 1),
                rowIdColumnInfo().type, connection, exceptions);
        row = (BaseResultSet) rowStatement.executeQuery();
        rowIndex = index;
        rowDeleted = !row.next();
    }

    private void closeRow() throws SQLException {
        if (row != null) {
            BaseResultSet r = row;
            row = null;
            r.close();
        }
        rowDeleted = false;
    }

    public BaseData getData(int column, int baseType) throws SQLException {
        if (column > row.columns.count(0))
            return (BaseData) rowIds.get(rowIndex - 1);
        return row.implResultSet.getData(column, baseType);
    }

    public boolean onDeletedRow() throws SQLException {
        return rowDeleted;
    }

    public void refreshRow() throws SQLException {
        if (rowIndex > 0)
            readRow(rowIndex);
    }

    public void close() throws SQLException {
        try {
            closeRow();
            if (rowStatement != null)
                rowStatement.close();
        } finally {
            rowStatement = null;
            super.close();
        }
    }
}
