/*
 * The order a DatabaseMetaData result must have: column ordinals, most significant first, all
 * ascending. A driver whose query already returns that order calls setSatisfied; otherwise the
 * client-side sorter sorts the rows. Without sort columns nothing needs sorting.
 */
package macromedia.jdbc.base;

public class BaseResultSetSortDescriptor {

    private int[] sortColumns = new int[0];

    private boolean satisfied;

    public void addSortColumn(int columnOrdinal) {
        int[] columns = new int[sortColumns.length + 1];
        System.arraycopy(sortColumns, 0, columns, 0, sortColumns.length);
        columns[sortColumns.length] = columnOrdinal;
        sortColumns = columns;
    }

    public int count() {
        return sortColumns.length;
    }

    /** The column ordinal of the sort key at index (0 = most significant). */
    public int getSortColumn(int index) {
        return sortColumns[index];
    }

    public void setSatisfied() {
        satisfied = true;
    }

    public boolean getSatisfied() {
        return satisfied || sortColumns.length == 0;
    }
}
