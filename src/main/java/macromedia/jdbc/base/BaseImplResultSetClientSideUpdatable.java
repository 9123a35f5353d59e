/*
 * Makes a result set of a single-table query updatable where the driver cannot. Rows are found
 * again by their key columns (BaseColumn.isKey: the hidden row id, or the base table's columns
 * that were added hidden to the select list, or all searchable columns): updateRow, deleteRow and
 * insertRow run UPDATE, DELETE and INSERT statements with ? markers for every value, prepared on
 * the connection like any application statement. Values given by updateData wait in the current
 * row (or in the insert row) until updateRow or insertRow. Rows updated or deleted here keep
 * their new values or their deleted mark while the result set is open, unless the sub result set
 * is scroll-sensitive and reads them again itself. Inserted rows are not added to the result.
 */
package macromedia.jdbc.base;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class BaseImplResultSetClientSideUpdatable extends BaseImplResultSetService {

    private BaseConnection connection;

    private String tableSpecification;

    private String identifierQuote;

    /** Values waiting for updateRow, by column (0-based); null = not updated. */
    private BaseData[] updateValues;

    /** Values of the insert row, by column (0-based); null = not given. */
    private BaseData[] insertValues;

    private boolean onInsertRow = false;

    /** Row number to the values updateRow wrote to it (null where a column kept its value). */
    private HashMap updatedRows = new HashMap();

    /** Numbers of the rows deleted through this result set. */
    private HashSet deletedRows = new HashSet();

    public BaseImplResultSetClientSideUpdatable(BaseConnection connection, String tableSpecification,
            BaseColumns columns, String identifierQuote) {
        this.connection = connection;
        this.tableSpecification = tableSpecification;
        this.columns = columns;
        this.identifierQuote = identifierQuote;
        updateValues = new BaseData[columns.count(0)];
        insertValues = new BaseData[columns.count(0)];
    }

    public int getConcurrency() {
        return 1008;
    }

    public BaseData getData(int column, int baseType) throws SQLException {
        if (onInsertRow) {
            if (insertValues[column - 1] == null)
                throw exceptions.getException(6102);
            return insertValues[column - 1];
        }
        if (updateValues[column - 1] != null)
            return updateValues[column - 1];
        return currentValue(column, baseType);
    }

    /** The value of the current row as the database has it after the updates made here. */
    private BaseData currentValue(int column, int baseType) throws SQLException {
        BaseData[] updated = (BaseData[]) updatedRows.get(Integer.valueOf(cursorPosition));
        if (updated != null && updated[column - 1] != null)
            return updated[column - 1];
        return subImplResultSet.getData(column, baseType);
    }

    public boolean onDeletedRow() throws SQLException {
        return deletedRows.contains(Integer.valueOf(cursorPosition)) || subImplResultSet.onDeletedRow();
    }

    public void updateData(int column, BaseData data) throws SQLException {
        if (onInsertRow)
            insertValues[column - 1] = data;
        else
            updateValues[column - 1] = data;
    }

    public void cancelUpdates() throws SQLException {
        Arrays.fill(updateValues, null);
    }

    public void prepareInsertRow() throws SQLException {
        Arrays.fill(insertValues, null);
        onInsertRow = true;
    }

    public void cancelInsertRow() throws SQLException {
        onInsertRow = false;
    }

    public void updateRow() throws SQLException {
        if (onInsertRow)
            throw exceptions.getException(6058);
        if (onDeletedRow())
            throw exceptions.getException(6089);
        StringBuffer sql = new StringBuffer("UPDATE ").append(tableSpecification).append(" SET ");
        int count = 0;
        for (int i = 0; i < updateValues.length; i++) {
            if (updateValues[i] == null)
                continue;
            if (count++ > 0)
                sql.append(", ");
            sql.append(quote(columns.get(i + 1).name)).append(" = ?");
        }
        if (count == 0)
            throw exceptions.getException(6108);
        BaseData[] keys = keyValues();
        PreparedStatement ps = connection.prepareStatement(appendWhere(sql, keys));
        try {
            int p = 0;
            for (int i = 0; i < updateValues.length; i++) {
                if (updateValues[i] != null) {
                    updateValues[i] = parameterValue(updateValues[i], columns.get(i + 1).type, connection, exceptions);
                    setParameter(ps, ++p, updateValues[i], columns.get(i + 1).type, connection, exceptions);
                }
            }
            setKeyParameters(ps, p, keys);
            int rows = ps.executeUpdate();
            if (rows == 0)
                throw exceptions.getException(6057);
            if (rows > 1)
                warnings.add(6056);
        } finally {
            ps.close();
        }
        if (subImplResultSet.getScrollType() == 1005) {
            subImplResultSet.refreshRow();
        } else {
            Integer row = Integer.valueOf(cursorPosition);
            BaseData[] updated = (BaseData[]) updatedRows.get(row);
            if (updated == null)
                updatedRows.put(row, updated = new BaseData[updateValues.length]);
            for (int i = 0; i < updateValues.length; i++) {
                if (updateValues[i] != null)
                    updated[i] = updateValues[i];
            }
        }
        cancelUpdates();
    }

    public void deleteRow() throws SQLException {
        if (onDeletedRow())
            throw exceptions.getException(6089);
        StringBuffer sql = new StringBuffer("DELETE FROM ").append(tableSpecification);
        BaseData[] keys = keyValues();
        PreparedStatement ps = connection.prepareStatement(appendWhere(sql, keys));
        try {
            setKeyParameters(ps, 0, keys);
            int rows = ps.executeUpdate();
            if (rows == 0)
                throw exceptions.getException(6060);
            if (rows > 1)
                warnings.add(6059);
        } finally {
            ps.close();
        }
        deletedRows.add(Integer.valueOf(cursorPosition));
        cancelUpdates();
    }

    public void insertRow() throws SQLException {
        if (!onInsertRow)
            throw exceptions.getException(6061);
        StringBuffer sql = new StringBuffer("INSERT INTO ").append(tableSpecification);
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < insertValues.length; i++) {
            if (insertValues[i] == null)
                continue;
            sql.append(values.length() == 0 ? " (" : ", ").append(quote(columns.get(i + 1).name));
            values.append(values.length() == 0 ? "?" : ", ?");
        }
        if (values.length() > 0) {
            sql.append(") VALUES (").append(values).append(')');
        } else {
            // a row of default values, written as the server wants it
            switch (connection.implConnection.getEmptyRowInsertSyntax()) {
                case 1:
                    sql.append(" DEFAULT VALUES");
                    break;
                case 2:
                    sql.append(" VALUES ()");
                    break;
                case 3:
                    sql.append(" (").append(quote(columns.get(1).name)).append(") VALUES (NULL)");
                    break;
                case 4:
                    sql.append(" (").append(quote(columns.get(1).name)).append(") VALUES (DEFAULT)");
                    break;
                default:
                    throw exceptions.getException(6076);
            }
        }
        PreparedStatement ps = connection.prepareStatement(sql.toString());
        try {
            int p = 0;
            for (int i = 0; i < insertValues.length; i++) {
                if (insertValues[i] != null)
                    setParameter(ps, ++p, insertValues[i], columns.get(i + 1).type, connection, exceptions);
            }
            if (ps.executeUpdate() == 0)
                throw exceptions.getException(6062);
        } finally {
            ps.close();
        }
        Arrays.fill(insertValues, null);
    }

    public void refreshRow() throws SQLException {
        cancelUpdates();
        if (subImplResultSet.getScrollType() == 1005)
            subImplResultSet.refreshRow();
    }

    /** The key values of the current row, by column (0-based); null for the other columns. */
    private BaseData[] keyValues() throws SQLException {
        BaseData[] keys = new BaseData[columns.count(0)];
        for (int i = 1; i <= keys.length; i++) {
            if (columns.get(i).isKey) {
                BaseData key = parameterValue(currentValue(i, columns.get(i).baseDataType), columns.get(i).type,
                        connection, exceptions);
                keys[i - 1] = new BaseData(key.getType(), key.getObject(), connection);
            }
        }
        return keys;
    }

    /** Appends the WHERE clause that finds the row with the given key values. */
    private String appendWhere(StringBuffer sql, BaseData[] keys) throws SQLException {
        int count = 0;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null)
                continue;
            sql.append(count++ == 0 ? " WHERE " : " AND ").append(quote(columns.get(i + 1).name));
            sql.append(keys[i].isNull() ? " IS NULL" : " = ?");
        }
        if (count == 0)
            throw exceptions.getException(6054);
        return sql.toString();
    }

    /** Binds the key values after the first parameters. */
    private void setKeyParameters(PreparedStatement ps, int parameters, BaseData[] keys) throws SQLException {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && !keys[i].isNull())
                setParameter(ps, ++parameters, keys[i], columns.get(i + 1).type, connection, exceptions);
        }
    }

    /** The row id pseudo column is written as it is, other columns in identifier quotes. */
    private String quote(String name) {
        String rowId = (implStatement == null) ? null : implStatement.getRowIdColumnName();
        if (name.equalsIgnoreCase(rowId))
            return name;
        return identifierQuote + name + identifierQuote;
    }

    /**
     * The value as a parameter takes it: streams read into bytes or a string, native types
     * converted to the column's SQL type; values that need no conversion come back as they are.
     */
    static BaseData parameterValue(BaseData data, int sqlType, BaseConnection connection,
            BaseExceptions exceptions) throws SQLException {
        int type = data.getType();
        int javaType;
        if (type == 14)
            javaType = 2;
        else if ((type >= 15 && type <= 18) || type > 200)
            javaType = 10;
        else if (type > 100)
            javaType = BaseData.mapJDBCTypeToJavaObjectType(sqlType);
        else
            javaType = type;
        if (data.isNull())
            return new BaseData(javaType, null, connection);
        if (javaType == type)
            return data;
        return new BaseData(javaType, data.getObject(javaType, 0, connection, exceptions), connection);
    }

    /** Binds a value to parameter index of a statement. */
    static void setParameter(PreparedStatement ps, int index, BaseData data, int sqlType,
            BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        data = parameterValue(data, sqlType, connection, exceptions);
        if (data.isNull())
            ps.setNull(index, sqlType);
        else
            ps.setObject(index, data.getObject(data.getType(), 0, connection, exceptions));
    }
}
