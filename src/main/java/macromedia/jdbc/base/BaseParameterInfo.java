/*
 * What the database reports about one parameter of a prepared statement: SQL type, native type
 * name, sign, nullability, precision, scale and mode (java.sql.ParameterMetaData values), and the
 * transliterator for its character data. setType also fills precision and scale from the type.
 */
package macromedia.jdbc.base;

import macromedia.util.UtilTransliterator;

/**
 * The description of one statement parameter.
 */
public class BaseParameterInfo {

    public int type;
    public String nativeTypeName;
    public boolean signed;
    public int nullable = java.sql.ParameterMetaData.parameterNullableUnknown;
    public int precision;
    public int scale;
    public int mode = java.sql.ParameterMetaData.parameterModeUnknown;
    public UtilTransliterator transliterator;

    /**
     * Sets the SQL type and the precision and scale the type implies.
     */
    public void setType(int sqlType) {
        type = sqlType;
        int[] info = BaseData.getInfoForSQLType(sqlType);
        precision = info[1] == -1 ? 0 : info[1];
        scale = info[2] == -1 ? 0 : info[2];
    }
}
