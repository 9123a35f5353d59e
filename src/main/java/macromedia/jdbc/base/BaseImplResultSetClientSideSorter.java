/*
 * Puts the rows of a database metadata result into the order of a BaseResultSetSortDescriptor
 * that the query did not give them. The sub result set is a scroll-insensitive cache: on setup
 * every row is read once for its sort values, the row numbers are sorted by them (SQL NULL
 * first, numbers by value, everything else as strings; stable, so equal rows keep their order),
 * and row n is then read from the cache at the n-th sorted row number.
 */
package macromedia.jdbc.base;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class BaseImplResultSetClientSideSorter extends BaseImplResultSetService {

    private BaseResultSetSortDescriptor sortDescriptor;

    /** The sub result set's row number of each sorted row. */
    private Integer[] order;

    public void setSortCriteria(BaseResultSetSortDescriptor sortDescriptor) {
        this.sortDescriptor = sortDescriptor;
    }

    public void postSetupInitialize() throws SQLException {
        super.postSetupInitialize();
        int keyCount = sortDescriptor.count();
        final ArrayList keys = new ArrayList();
        for (int row = 1; subImplResultSet.absolute(row); row++) {
            Object[] rowKeys = new Object[keyCount];
            for (int k = 0; k < keyCount; k++)
                rowKeys[k] = sortValue(sortDescriptor.getSortColumn(k));
            keys.add(rowKeys);
        }
        order = new Integer[keys.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = Integer.valueOf(i + 1);
        Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b) {
                Object[] ka = (Object[]) keys.get(((Integer) a).intValue() - 1);
                Object[] kb = (Object[]) keys.get(((Integer) b).intValue() - 1);
                for (int k = 0; k < ka.length; k++) {
                    int c = compareValues(ka[k], kb[k]);
                    if (c != 0)
                        return c;
                }
                return 0;
            }
        });
        maxCursorPosition = order.length;
    }

    /** The value of a sort column in the current row of the sub result set, null for SQL NULL. */
    private Object sortValue(int column) throws SQLException {
        BaseData data = subImplResultSet.getData(column, columns.get(column).baseDataType);
        if (data.isNull())
            return null;
        switch (data.getType()) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 21:
                return data.getBigDecimal(exceptions);
            default:
                return data.getString(-1, exceptions);
        }
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        if (a instanceof BigDecimal && b instanceof BigDecimal)
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        return a.toString().compareTo(b.toString());
    }

    public boolean fetchAtPosition(int index) throws SQLException {
        if (index < 1 || index > order.length)
            return false;
        return subImplResultSet.absolute(order[index - 1].intValue());
    }
}
