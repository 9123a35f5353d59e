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

    /** The string's bytes in the transliterator's encoding (hexadecimal digits without one). */
    public static byte[] stringToBytes(String s, UtilTransliterator transliterator, BaseExceptions exceptions)
        throws java.sql.SQLException {
        return new BaseData(10, s, null).getBytes(0, transliterator, exceptions);
    }

    public UtilTransliterator getTransliterator() {
        return transliterator;
    }
}
