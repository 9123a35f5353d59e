/*
 * The table type names of DatabaseMetaData.getTableTypes in the order they are returned.
 */
package macromedia.jdbc.base;

import java.util.ArrayList;

public class BaseTableTypes {

    private ArrayList names = new ArrayList();

    public void add(String name) {
        names.add(name);
    }

    public int count() {
        return names.size();
    }

    public String get(int index) {
        return (String) names.get(index);
    }
}
