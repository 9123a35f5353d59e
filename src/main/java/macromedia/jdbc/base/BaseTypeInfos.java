/*
 * The rows of DatabaseMetaData.getTypeInfo in the order they are returned (0-based).
 */
package macromedia.jdbc.base;

import java.util.ArrayList;

public class BaseTypeInfos {

    private ArrayList infos = new ArrayList();

    public void add(BaseTypeInfo info) {
        infos.add(info);
    }

    public int count() {
        return infos.size();
    }

    public BaseTypeInfo get(int index) {
        return (BaseTypeInfo) infos.get(index);
    }

    /** Replaces the element at index and returns the one that was there. */
    public BaseTypeInfo set(int index, BaseTypeInfo info) {
        return (BaseTypeInfo) infos.set(index, info);
    }
}
