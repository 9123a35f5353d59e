/*
 * Enforces the query timeout of a statement whose connection can cancel but has no socket to time
 * out: a daemon thread that cancels the statement's execution when its period runs out before
 * resetTimeoutPeriod is called. The statement then reports the cancel as a query timeout.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

final class BaseQueryTimeoutEnforcer extends Thread
{
    private BaseStatement statement;
    private long deadline;
    private boolean exit = false;

    BaseQueryTimeoutEnforcer()
    {
        super("QueryTimeoutEnforcer");
        setDaemon(true);
        start();
    }

    synchronized void startTimeoutPeriod(BaseStatement statement, int seconds)
    {
        this.statement = statement;
        deadline = System.currentTimeMillis() + seconds * 1000L;
        notify();
    }

    synchronized void resetTimeoutPeriod()
    {
        statement = null;
        notify();
    }

    synchronized void exit()
    {
        exit = true;
        statement = null;
        notify();
    }

    public void run()
    {
        while (true)
        {
            BaseStatement expired;

            synchronized (this)
            {
                try
                {
                    while (!exit && (statement == null || System.currentTimeMillis() < deadline))
                        wait(statement == null ? 0 : Math.max(1, deadline - System.currentTimeMillis()));
                }
                catch (InterruptedException e)
                {
                    return;
                }

                if (exit)
                    return;

                expired = statement;
                statement = null;
            }

            cancel(expired);
        }
    }

    private void cancel(BaseStatement expired)
    {
        synchronized (expired.cancelSyncObject)
        {
            // a cancel is already in progress
            if (expired.isCancelPending)
                return;
            expired.isCancelPending = true;
        }

        try
        {
            BaseImplStatement implStatement = expired.implStatement;
            if (implStatement != null && expired.executeState == BaseStatement.EXECUTE_STATE_EXECUTING)
            {
                expired.timeoutEnforcerCanceledExecution = true;
                implStatement.cancelWithStatus(BaseImplStatement.CANCEL_TYPE_QUERY_TIMEOUT);
            }
        }
        catch (SQLException e)
        {
            // the execution ends on its own
        }
        finally
        {
            synchronized (expired.cancelSyncObject)
            {
                expired.isCancelPending = false;
            }
        }
    }
}
