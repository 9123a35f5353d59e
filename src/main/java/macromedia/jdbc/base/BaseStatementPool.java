/*
 * Pool of prepared and callable statements of one connection (connect property
 * maxPooledStatements). The application gets a statement through a wrapper whose close() returns
 * the statement to the pool instead of closing it; a later prepare of the same SQL, type and
 * concurrency gets it back through a new wrapper. Beyond the maximum the oldest pooled statement
 * is closed. Statements that return generated keys are not pooled.
 */
package macromedia.jdbc.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import macromedia.util.UtilVectorUnsynced;

final class BaseStatementPool
{
    private int maxStatements;

    // the statements not in use, oldest first
    private UtilVectorUnsynced pooled = new UtilVectorUnsynced();

    private boolean emptied = false;

    BaseStatementPool(int maxStatements)
    {
        this.maxStatements = maxStatements;
    }

    synchronized PreparedStatement getPreparedStatement(String sql, int type, int concurrency)
    {
        BasePreparedStatement statement = take(false, sql, type, concurrency);
        return (statement == null) ? null : makePreparedStatementPoolable(statement);
    }

    synchronized CallableStatement getCallableStatement(String sql, int type, int concurrency)
    {
        BasePreparedStatement statement = take(true, sql, type, concurrency);
        return (statement == null) ? null : makeCallableStatementPoolable((BaseCallableStatement) statement);
    }

    PreparedStatement makePreparedStatementPoolable(BasePreparedStatement statement)
    {
        return (PreparedStatement) wrap(statement, PreparedStatement.class);
    }

    CallableStatement makeCallableStatementPoolable(BaseCallableStatement statement)
    {
        return (CallableStatement) wrap(statement, CallableStatement.class);
    }

    /** Closes the pooled statements; statements in use are closed when the application closes them. */
    synchronized void empty()
    {
        emptied = true;
        for (int i = 0; i < pooled.size(); i++)
        {
            try
            {
                ((BasePreparedStatement) pooled.elementAt(i)).close();
            }
            catch (SQLException e)
            {
                // keep closing the others
            }
        }
        pooled.clear();
    }

    private BasePreparedStatement take(boolean callable, String sql, int type, int concurrency)
    {
        for (int i = pooled.size() - 1; i >= 0; i--)
        {
            BasePreparedStatement statement = (BasePreparedStatement) pooled.elementAt(i);
            if ((statement instanceof BaseCallableStatement) == callable && statement.sqlString.equals(sql)
                && statement.resultSetScrollType == type && statement.resultSetConcurrency == concurrency)
            {
                pooled.remove(i);
                return statement;
            }
        }
        return null;
    }

    private Object wrap(BasePreparedStatement statement, Class iface)
    {
        Object wrapper = Proxy.newProxyInstance(BaseStatementPool.class.getClassLoader(), new Class[] {iface},
            new PooledStatement(statement));
        statement.externalReference = (PreparedStatement) wrapper;
        return wrapper;
    }

    // called when the application closes the wrapper of a statement; locks the connection first, as its callers do
    private void release(BasePreparedStatement statement) throws SQLException
    {
        synchronized (statement.synchronizer)
        {
            synchronized (this)
            {
                statement.externalReference = null;

                if (emptied || statement.isClosed() || statement.generatedKeysRequested)
                {
                    statement.close();
                    return;
                }

                statement.resetForReuse();
                pooled.addElement(statement);

                if (pooled.size() > maxStatements)
                    ((BasePreparedStatement) pooled.remove(0)).close();
            }
        }
    }

    private final class PooledStatement implements InvocationHandler
    {
        private BasePreparedStatement statement;
        private boolean closed = false;

        PooledStatement(BasePreparedStatement statement)
        {
            this.statement = statement;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();

            if (method.getDeclaringClass() == Object.class)
            {
                if (name.equals("equals"))
                    return Boolean.valueOf(proxy == args[0]);
                if (name.equals("hashCode"))
                    return Integer.valueOf(System.identityHashCode(proxy));
                return statement.toString();
            }

            if (args == null && name.equals("close"))
            {
                if (!closed)
                {
                    closed = true;
                    release(statement);
                }
                return null;
            }

            if (args == null && name.equals("isClosed"))
                return Boolean.valueOf(closed || statement.isClosed());

            if (closed)
                throw statement.exceptions.getException(6009);

            try
            {
                return method.invoke(statement, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getTargetException();
            }
        }
    }
}
