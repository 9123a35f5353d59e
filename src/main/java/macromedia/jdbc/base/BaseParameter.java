/*
 * A statement parameter: a BaseData value with the SQL type it is bound as, the scale for DECIMAL
 * and NUMERIC, the driver's native type (0 = none) and, for named binding, its name.
 */
package macromedia.jdbc.base;

import macromedia.util.UtilTransliterator;

/**
 * A value bound to a statement parameter.
 */
public class BaseParameter extends BaseData {

    public int sqlType;
    public int scale = -1;
    public int nativeType;
    public String name;

    public BaseParameter(int sqlType, int baseType, Object value, BaseConnection connection) {
        this(sqlType, baseType, value, -1, connection);
    }

    public BaseParameter(int sqlType, int baseType, Object value, int scale, BaseConnection connection) {
        super(baseType, value, connection);
        this.sqlType = sqlType;
        this.scale = scale;
    }

    public UtilTransliterator getTransliterator() {
        return transliterator;
    }
}
