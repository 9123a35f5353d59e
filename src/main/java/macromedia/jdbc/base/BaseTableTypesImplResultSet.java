/*
 * The rows of DatabaseMetaData.getTableTypes built from a driver's BaseTableTypes: one column,
 * TABLE_TYPE.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseTableTypesImplResultSet extends BaseImplResultSet {

    private BaseTableTypes tableTypes;

    public BaseTableTypesImplResultSet(BaseTableTypes tableTypes) {
        this.tableTypes = tableTypes;
        maxCursorPosition = tableTypes.count();
    }

    public BaseData getData(int column, int baseType) throws SQLException {
        return BaseTypeInfoImplResultSet.makeData(10, tableTypes.get(cursorPosition - 1));
    }
}
