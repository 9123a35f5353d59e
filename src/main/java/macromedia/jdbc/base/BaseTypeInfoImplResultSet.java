/*
 * The rows of DatabaseMetaData.getTypeInfo built from a driver's BaseTypeInfos, in the 18 JDBC
 * columns: TYPE_NAME, DATA_TYPE, PRECISION, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS,
 * NULLABLE, CASE_SENSITIVE, SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT,
 * LOCAL_TYPE_NAME, MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE, SQL_DATETIME_SUB, NUM_PREC_RADIX.
 * SQL_DATA_TYPE and SQL_DATETIME_SUB are always NULL.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseTypeInfoImplResultSet extends BaseImplResultSet {

    private BaseTypeInfos typeInfos;

    public BaseTypeInfoImplResultSet(BaseTypeInfos typeInfos) {
        this.typeInfos = typeInfos;
        maxCursorPosition = typeInfos.count();
    }

    public BaseData getData(int column, int baseType) throws SQLException {
        BaseTypeInfo info = typeInfos.get(cursorPosition - 1);
        switch (column) {
            case 1: return makeData(10, info.typeName);
            case 2: return makeData(3, info.dataType);
            case 3: return makeData(4, info.maxPrecision);
            case 4: return makeData(10, info.literalPrefix);
            case 5: return makeData(10, info.literalSuffix);
            case 6: return makeData(10, info.createParams);
            case 7: return makeData(3, info.nullable);
            case 8: return makeData(9, info.caseSensitive);
            case 9: return makeData(3, info.searchable);
            case 10: return makeData(9, info.unsignedAttribute);
            case 11: return makeData(9, info.fixedPrecScale);
            case 12: return makeData(9, info.autoIncrement);
            case 13: return makeData(10, info.localTypeName);
            case 14: return makeData(3, info.minimumScale);
            case 15: return makeData(3, info.maximumScale);
            case 18: return makeData(4, info.numPrecRadix);
            default: return makeData(4, null);
        }
    }

    /** A value of the given base data type; null gives SQL NULL. */
    static BaseData makeData(int baseType, Object value) {
        BaseData data = new BaseData((BaseConnection) null);
        if (value == null)
            data.setNull(baseType);
        else
            data.setData(baseType, value);
        return data;
    }
}
