/*
 * The parameters of one execution: an input and an output BaseParameter per ordinal (1 based in
 * get/set, 0 based in the arrays), names for named binding, and the BaseParameterInfo the
 * database reported (0 based). Setting beyond the count grows the set.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * A set of statement parameters.
 */
public class BaseParameters {

    public BaseParameter[] parametersIn;
    public BaseParameter[] parametersOut;
    private BaseParameterInfo[] parameterInfos;
    private BaseExceptions exceptions;
    private BaseConnection connection;
    private int count;

    /** Set when a parameter is bound with another SQL type than before. */
    public boolean newParameterBindings;

    /** 1 when parameters are bound by name, 2 when by ordinal, 0 before the first binding. */
    public int parameterOrder;

    public BaseParameters(int count, BaseExceptions exceptions, BaseConnection connection) {
        this.count = count;
        this.exceptions = exceptions;
        this.connection = connection;
        parametersIn = new BaseParameter[count];
        parametersOut = new BaseParameter[count];
        parameterInfos = new BaseParameterInfo[count];
        newParameterBindings = true;
    }

    public int count() {
        return count;
    }

    private void ensure(int n) {
        if (n > parametersIn.length) {
            BaseParameter[] in = new BaseParameter[n];
            BaseParameter[] out = new BaseParameter[n];
            BaseParameterInfo[] infos = new BaseParameterInfo[n];
            System.arraycopy(parametersIn, 0, in, 0, count);
            System.arraycopy(parametersOut, 0, out, 0, count);
            System.arraycopy(parameterInfos, 0, infos, 0, count);
            parametersIn = in;
            parametersOut = out;
            parameterInfos = infos;
        }
        if (n > count) {
            count = n;
        }
    }

    /**
     * The parameter at ordinal (1 based) in direction dir (1 in, 2 out), or null.
     */
    public BaseParameter get(int ordinal, int dir) {
        if (ordinal < 1 || ordinal > count) {
            return null;
        }
        return (dir == 2) ? parametersOut[ordinal - 1] : parametersIn[ordinal - 1];
    }

    public BaseParameter getInput(int ordinal) {
        return get(ordinal, 1);
    }

    public BaseParameter getOutput(int ordinal) {
        return get(ordinal, 2);
    }

    public void set(int ordinal, int dir, BaseParameter p) throws SQLException {
        if (ordinal < 1) {
            throw exceptions.getException(6010, "07009");
        }
        ensure(ordinal);
        BaseParameter[] list = (dir == 2) ? parametersOut : parametersIn;
        BaseParameter old = list[ordinal - 1];
        if (old == null || p == null || old.sqlType != p.sqlType) {
            newParameterBindings = true;
        }
        if (p != null) {
            BaseParameter other = (dir == 2) ? parametersIn[ordinal - 1] : parametersOut[ordinal - 1];
            if (p.name == null && other != null) {
                p.name = other.name;
            }
            if (p.name == null && old != null) {
                p.name = old.name;
            }
        }
        list[ordinal - 1] = p;
        if (parameterOrder == 0) {
            parameterOrder = 2;
        }
    }

    private int find(String name) {
        for (int i = 0; i < count; i++) {
            BaseParameter p = parametersIn[i] != null ? parametersIn[i] : parametersOut[i];
            if (p != null && p.name != null && p.name.equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The parameter named name in direction dir, or null.
     */
    public BaseParameter get(String name, int dir) {
        int ordinal = find(name);
        return (ordinal == 0) ? null : get(ordinal, dir);
    }

    public void set(String name, int dir, BaseParameter p) throws SQLException {
        int ordinal = find(name);
        for (int i = 0; ordinal == 0 && i < count; i++) {
            if (parametersIn[i] == null && parametersOut[i] == null) {
                ordinal = i + 1;
            }
        }
        if (ordinal == 0) {
            ordinal = count + 1;
        }
        if (p != null) {
            p.name = name;
        }
        set(ordinal, dir, p);
        parameterOrder = 1;
    }

    /**
     * The input parameter named name, created untyped when it does not exist yet.
     */
    public BaseParameter getParameter(String name) throws SQLException {
        BaseParameter p = get(name, 1);
        if (p == null) {
            p = new BaseParameter(0, 0, null, connection);
            set(name, 1, p);
        }
        return p;
    }

    public BaseParameterInfo getParameterInfo(int index) {
        return (index < 0 || index >= count) ? null : parameterInfos[index];
    }

    public void setParameterInfo(int index, BaseParameterInfo info) {
        ensure(index + 1);
        parameterInfos[index] = info;
    }

    public boolean anyOutputParamsRegistered() {
        for (int i = 0; i < count; i++) {
            if (parametersOut[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the output parameters when all is true, else only their received values.
     */
    public void clearOutput(boolean all) {
        for (int i = 0; i < count; i++) {
            BaseParameter p = parametersOut[i];
            if (p == null) {
                continue;
            }
            if (all) {
                parametersOut[i] = null;
                newParameterBindings = true;
            } else {
                p.setNull(0);
            }
        }
    }
}
