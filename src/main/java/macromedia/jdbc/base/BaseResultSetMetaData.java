/*
 * The ResultSetMetaData of a result set, read from its BaseColumns. Only exposed (not hidden)
 * columns are counted; an ordinal outside them gives 6006.
 */
package macromedia.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class BaseResultSetMetaData implements ResultSetMetaData {

    private BaseColumns columns;

    private BaseExceptions exceptions;

    public BaseResultSetMetaData(BaseColumns columns, BaseExceptions exceptions) {
        this.columns = columns;
        this.exceptions = exceptions;
    }

    /**
     * Every getter goes through here, so an ordinal that BaseColumns rejects never reaches
     * columns.get. The rejected ordinal is the message argument of 6006, with SQLSTATE 42S22.
     */
    private BaseColumn column(int ordinal) throws SQLException {
        if (!columns.isValidColumnOrdinal(ordinal)) {
            String[] args = {Integer.toString(ordinal)};
            throw exceptions.getException(6006, args, "42S22");
        }
        return columns.get(ordinal);
    }

    public int getColumnCount() throws SQLException {
        return columns.count(1);
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return column(column).isAutoIncrement;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return column(column).isCaseSensitive;
    }

    /**
     * Only UNSEARCHABLE gives false. Every other searchability level of the column counts as
     * searchable.
     */
    public boolean isSearchable(int column) throws SQLException {
        return column(column).isSearchable != BaseColumn.UNSEARCHABLE;
    }

    public boolean isCurrency(int column) throws SQLException {
        return column(column).isCurrency;
    }

    public int isNullable(int column) throws SQLException {
        return column(column).isNullable;
    }

    public boolean isSigned(int column) throws SQLException {
        return column(column).isSigned;
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return column(column).displaySize;
    }

    /**
     * A column without a label reports its name as the label. If both are null, the result is
     * null.
     */
    public String getColumnLabel(int column) throws SQLException {
        BaseColumn c = column(column);
        return c.label != null ? c.label : c.name;
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).name;
    }

    public String getSchemaName(int column) throws SQLException {
        return column(column).schemaName;
    }

    public int getPrecision(int column) throws SQLException {
        return column(column).precision;
    }

    public int getScale(int column) throws SQLException {
        return column(column).scale;
    }

    public String getTableName(int column) throws SQLException {
        return column(column).tableName;
    }

    public String getCatalogName(int column) throws SQLException {
        return column(column).catalogName;
    }

    public int getColumnType(int column) throws SQLException {
        return column(column).type;
    }

    public String getColumnTypeName(int column) throws SQLException {
        return column(column).typeName;
    }

    public boolean isReadOnly(int column) throws SQLException {
        return column(column).isReadOnly;
    }

    public boolean isWritable(int column) throws SQLException {
        return column(column).isWritable;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return column(column).isDefinitelyWritable;
    }

    /**
     * The class name is derived from the java.sql.Types code alone. For example, BIT (-7) and
     * BOOLEAN (16) give Boolean; TINYINT (-6), SMALLINT (5) and INTEGER (4) all give Integer;
     * NUMERIC (2) and DECIMAL (3) give BigDecimal. The character types, including the national
     * ones (-15, -9, -16), give String. Any code not listed, such as ARRAY or STRUCT, falls to
     * java.lang.Object.
     */
    public String getColumnClassName(int column) throws SQLException {
        switch (column(column).type) {
            case -7:
            case 16: return "java.lang.Boolean";
            case -6:
            case 5:
            case 4: return "java.lang.Integer";
            case -5: return "java.lang.Long";
            case 7: return "java.lang.Float";
            case 6:
            case 8: return "java.lang.Double";
            case 2:
            case 3: return "java.math.BigDecimal";
            case 1:
            case 12:
            case -1:
            case -15:
            case -9:
            case -16: return "java.lang.String";
            case -2:
            case -3:
            // "[B" is the name Class.getName gives for byte[], so BINARY, VARBINARY and
            // LONGVARBINARY report a byte array.
            case -4: return "[B";
            case 91: return "java.sql.Date";
            case 92: return "java.sql.Time";
            case 93: return "java.sql.Timestamp";
            case 2004: return "java.sql.Blob";
            case 2005: return "java.sql.Clob";
            default: return "java.lang.Object";
        }
    }

    /**
     * The test is isWrapperFor, so a null interface also ends in 6003 here rather than in a
     * NullPointerException.
     */
    public Object unwrap(Class iface) throws SQLException {
        if (isWrapperFor(iface))
            return this;
        String[] args = {"ResultSetMetaData.unwrap"};
        throw exceptions.getException(6003, args);
    }

    /**
     * A null interface gives false.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }
}
