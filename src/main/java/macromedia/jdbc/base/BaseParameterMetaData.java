/*
 * java.sql.ParameterMetaData over the BaseParameterInfo entries of a BaseParameters, ordinal n
 * being entry n-1. An ordinal out of range raises 6010, a parameter without an entry 6088.
 */
package macromedia.jdbc.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Parameter metadata of a prepared statement.
 */
public class BaseParameterMetaData implements ParameterMetaData {

    /**
     * Entries are looked up through this object on every call, so any BaseParameterInfo set on it
     * after construction is reported too.
     */
    private BaseParameters parameters;
    private BaseExceptions exceptions;

    public BaseParameterMetaData(BaseParameters parameters, BaseExceptions exceptions) {
        this.parameters = parameters;
        this.exceptions = exceptions;
    }

    /**
     * Every getter goes through here. Ordinals run from 1 to count() and map to entry param-1. For
     * example, with 3 parameters, ordinal 4 raises 6010 (SQLSTATE 07009) and ordinal 2 reads entry
     * 1. An ordinal in range whose entry is null raises 6088 instead.
     */
    private BaseParameterInfo info(int param) throws SQLException {
        if (param < 1 || param > parameters.count()) {
            throw exceptions.getException(6010, "07009");
        }
        BaseParameterInfo info = parameters.getParameterInfo(param - 1);
        if (info == null) {
            throw exceptions.getException(6088);
        }
        return info;
    }

    public int getParameterCount() throws SQLException {
        return parameters.count();
    }

    public int isNullable(int param) throws SQLException {
        return info(param).nullable;
    }

    public boolean isSigned(int param) throws SQLException {
        return info(param).signed;
    }

    public int getPrecision(int param) throws SQLException {
        return info(param).precision;
    }

    public int getScale(int param) throws SQLException {
        return info(param).scale;
    }

    public int getParameterType(int param) throws SQLException {
        return info(param).type;
    }

    public String getParameterTypeName(int param) throws SQLException {
        return info(param).nativeTypeName;
    }

    /**
     * The Java class is not stored; it is derived from the reported SQL type, first mapped to a
     * Java object type and then turned into a class name.
     */
    public String getParameterClassName(int param) throws SQLException {
        return BaseData.getJavaClassName(BaseData.mapJDBCTypeToJavaObjectType(info(param).type));
    }

    public int getParameterMode(int param) throws SQLException {
        return info(param).mode;
    }

    /**
     * This object wraps nothing else, so only an interface it implements itself can be unwrapped.
     * Any other interface raises 6003, with the method name as its argument.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        String[] args = {"ParameterMetaData.unwrap"};
        throw exceptions.getException(6003, args);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
