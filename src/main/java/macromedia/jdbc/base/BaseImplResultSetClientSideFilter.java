/*
 * Passes on only the rows of the sub result set that meet the restrictions of a database metadata
 * call that its query did not apply. The filter reads forward: row n is the n-th row of the sub
 * result set that matches, and the sub result set stays on it, so getData reads from there.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public final class BaseImplResultSetClientSideFilter extends BaseImplResultSetService {

    private BaseResultSetFilterDescriptor filterDescriptor;

    /** Number of matching rows read so far; the sub result set is on the last of them. */
    private int rowsMatched = 0;

    public void setFilterCriteria(BaseResultSetFilterDescriptor filterDescriptor) {
        this.filterDescriptor = filterDescriptor;
    }

    public int getScrollType() {
        return 1003;
    }

    public boolean fetchAtPosition(int index) throws SQLException {
        while (rowsMatched < index) {
            if (!subImplResultSet.next())
                return false;
            if (filterDescriptor.matches(subImplResultSet, exceptions))
                rowsMatched++;
        }
        return index == rowsMatched;
    }
}
