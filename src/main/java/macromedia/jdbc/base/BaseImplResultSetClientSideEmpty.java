/*
 * A result set without rows: the answer for database metadata that has nothing to return and for
 * generated keys when no key columns exist. It scrolls like the other client-side result sets.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseImplResultSetClientSideEmpty extends BaseImplResultSet {

    public BaseImplResultSetClientSideEmpty() {
        maxCursorPosition = 0;
    }

    public int getScrollType() {
        return 1004;
    }

    public BaseData getData(int column, int baseType) throws SQLException {
        throw exceptions.getException(6004, "24000");
    }
}
