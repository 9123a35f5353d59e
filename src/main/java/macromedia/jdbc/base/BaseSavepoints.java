/*
 * The savepoints set on a connection, oldest first. An unnamed savepoint gets an id and a
 * generated name for the server. A savepoint stays valid until it is rolled back to or released
 * (which also ends the ones set after it), or until the transaction ends.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;
import java.sql.Savepoint;

import macromedia.util.UtilVectorUnsynced;

final class BaseSavepoints
{
    private BaseExceptions exceptions;

    // the valid savepoints, oldest first
    private UtilVectorUnsynced savepoints = new UtilVectorUnsynced();

    private int lastId = 0;

    BaseSavepoints(BaseExceptions exceptions, BaseConnection connection)
    {
        this.exceptions = exceptions;
    }

    /** Adds a savepoint; a named one replaces a valid savepoint of the same name. */
    Savepoint createSavepoint(String name)
    {
        BaseSavepoint savepoint;

        if (name == null)
        {
            lastId++;
            savepoint = new BaseSavepoint(lastId, null, "JDBC_SP_" + lastId);
        }
        else
        {
            savepoints.remove(get(name));
            savepoint = new BaseSavepoint(0, name, name);
        }

        savepoints.addElement(savepoint);
        return savepoint;
    }

    /** The valid savepoint with this name, or null. */
    Savepoint get(String name)
    {
        for (int i = 0; i < savepoints.size(); i++)
        {
            BaseSavepoint savepoint = (BaseSavepoint) savepoints.elementAt(i);
            if (savepoint.name != null && savepoint.name.equals(name))
                return savepoint;
        }
        return null;
    }

    /** The name the server knows the savepoint by. */
    String getName(Savepoint savepoint)
    {
        return ((BaseSavepoint) savepoint).serverName;
    }

    /** True if the savepoint was set on this connection and is still valid; the check changes nothing. */
    boolean isValid(Savepoint savepoint, boolean checkOnly)
    {
        return savepoints.contains(savepoint);
    }

    /** Ends all savepoints (the transaction ended). */
    void remove()
    {
        savepoints.clear();
    }

    /** Ends the savepoint and, if alsoLater, every savepoint set after it. */
    void remove(Savepoint savepoint, boolean alsoLater)
    {
        int index = savepoints.indexOf(savepoint);
        if (index == -1)
            return;

        if (alsoLater)
            savepoints.subList(index, savepoints.size()).clear();
        else
            savepoints.remove(index);
    }

    private final class BaseSavepoint implements Savepoint
    {
        final int id;
        final String name;
        final String serverName;

        BaseSavepoint(int id, String name, String serverName)
        {
            this.id = id;
            this.name = name;
            this.serverName = serverName;
        }

        public int getSavepointId() throws SQLException
        {
            if (name != null)
                throw exceptions.getException(6080);
            return id;
        }

        public String getSavepointName() throws SQLException
        {
            if (name == null)
                throw exceptions.getException(6081);
            return name;
        }
    }
}
