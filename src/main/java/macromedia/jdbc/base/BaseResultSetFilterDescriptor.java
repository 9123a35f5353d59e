/*
 * The restrictions of a DatabaseMetaData call (catalog, schema and table patterns, table types,
 * flags ...), in the order the call adds them. Each is keyed by a column ordinal of the result (or
 * an ordinal beyond the columns for an argument that is no column) and says how a row value must
 * match it. The driver reads them to build its query and removes the ones its query applies;
 * the client-side filter applies the rest to each row. A null value restricts nothing. Removing
 * keeps the value readable and only stops the row test.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.ArrayList;

public class BaseResultSetFilterDescriptor {

    /** Passed to the driver only, never tested on rows. */
    public static final int MATCH_NONE = 0;
    /** LIKE pattern: % any characters, _ one character, \ takes the next character literally. */
    public static final int MATCH_PATTERN = 1;
    /** The row value must equal the value's string form. */
    public static final int MATCH_EXACT = 2;
    /** The value is a String[]; the row value must equal one of its elements. */
    public static final int MATCH_LIST = 3;

    private ArrayList restrictions = new ArrayList();

    private static final class Restriction {
        int column;
        Object value;
        int match;
        boolean removed;
    }

    public void addRestriction(int columnOrdinal, Object value, int match) {
        Restriction r = new Restriction();
        r.column = columnOrdinal;
        r.value = value;
        r.match = match;
        restrictions.add(r);
    }

    public int count() {
        return restrictions.size();
    }

    private Restriction get(int index) {
        return (Restriction) restrictions.get(index);
    }

    private Restriction find(int columnOrdinal) {
        for (int i = 0; i < restrictions.size(); i++) {
            if (get(i).column == columnOrdinal)
                return get(i);
        }
        return null;
    }

    public Object getRestriction(int columnOrdinal) {
        Restriction r = find(columnOrdinal);
        return r == null ? null : r.value;
    }

    /** index is the 0-based position in the order of adding. */
    public Object getRestrictionByIndex(int index) {
        return get(index).value;
    }

    public void setRestrictionByIndex(int index, String value) {
        get(index).value = value;
    }

    public int getColumnOrdinal(int index) {
        return get(index).column;
    }

    public void removeRestriction(int columnOrdinal) {
        Restriction r = find(columnOrdinal);
        if (r != null)
            r.removed = true;
    }

    public void removeAllRestrictions() {
        for (int i = 0; i < restrictions.size(); i++)
            get(i).removed = true;
    }

    /** True if the restriction at index need not be tested on rows. */
    public boolean isSatisfied(int index) {
        Restriction r = get(index);
        return r.removed || r.value == null || r.match == MATCH_NONE;
    }

    public boolean allRestrictionsSatified() {
        for (int i = 0; i < restrictions.size(); i++) {
            if (!isSatisfied(i))
                return false;
        }
        return true;
    }

    /** Tests a row value (null = SQL NULL) against the restriction at index. */
    public boolean matches(int index, String rowValue) {
        if (isSatisfied(index))
            return true;
        Restriction r = get(index);
        // "" asks for the rows without a value (JDBC: without a catalog or schema)
        if (rowValue == null)
            return "".equals(r.value);
        switch (r.match) {
            case MATCH_PATTERN:
                return like(rowValue, 0, (String) r.value, 0);
            case MATCH_LIST:
                String[] list = (String[]) r.value;
                for (int i = 0; i < list.length; i++) {
                    if (rowValue.equals(list[i]))
                        return true;
                }
                return false;
            default:
                return rowValue.equals(r.value.toString());
        }
    }

    /** Tests the current row of a result set against every restriction still to be tested. */
    public boolean matches(BaseImplResultSet row, BaseExceptions exceptions) throws SQLException {
        for (int i = 0; i < restrictions.size(); i++) {
            if (isSatisfied(i))
                continue;
            BaseData data = row.getData(get(i).column, 10);
            if (!matches(i, data.isNull() ? null : data.getString(-1, exceptions)))
                return false;
        }
        return true;
    }

    private static boolean like(String s, int si, String p, int pi) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '%') {
                for (int k = s.length(); k >= si; k--) {
                    if (like(s, k, p, pi + 1))
                        return true;
                }
                return false;
            }
            if (si >= s.length())
                return false;
            if (c == '\\' && pi + 1 < p.length())
                c = p.charAt(++pi);
            else if (c == '_') {
                si++;
                pi++;
                continue;
            }
            if (s.charAt(si) != c)
                return false;
            si++;
            pi++;
        }
        return si == s.length();
    }
}
