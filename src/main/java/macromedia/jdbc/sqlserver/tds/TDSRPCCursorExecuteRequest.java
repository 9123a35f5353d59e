/*
 * The request the statement builds when a server cursor is asked for (selectMethod=cursor, a
 * scrollable or updatable result set, FOR UPDATE). It keeps the cursor options, and runs the
 * statement directly through sp_executesql, so its results come back as an ordinary reply
 * (getExecutingSQLDirectly).
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TDSRPCCursorExecuteRequest extends TDSRPCExecuteRequest
{
    int resultSetScrollType;
    int resultSetConcurrency;
    String singleTableFromJoinSpec;
    boolean useServerSideUpdatableCursors;
    int lockingModeConcurrency;
    boolean hasForUpdate;
    boolean hasForReadOnly;
    int maxRows;
    int fetchSize;

    public TDSRPCCursorExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                                      SQLServerByteOrderedDataWriter writer, boolean isPrepared,
                                      int resultSetScrollType, int resultSetConcurrency,
                                      String singleTableFromJoinSpec, boolean useServerSideUpdatableCursors,
                                      int lockingModeConcurrency, boolean hasForUpdate, boolean hasForReadOnly)
    {
        super(conn, reader, writer);
        this.resultSetScrollType = resultSetScrollType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.singleTableFromJoinSpec = singleTableFromJoinSpec;
        this.useServerSideUpdatableCursors = useServerSideUpdatableCursors;
        this.lockingModeConcurrency = lockingModeConcurrency;
        this.hasForUpdate = hasForUpdate;
        this.hasForReadOnly = hasForReadOnly;
    }

    public void setFetchSize(int maxRows, int fetchSize)
    {
        this.maxRows = maxRows;
        this.fetchSize = fetchSize;
    }

    public boolean getExecutingSQLDirectly()
    {
        return true;
    }

    protected void writeProcedure(int setIndex, int setCount) throws UtilException, SQLException
    {
        BaseData declarations = new BaseData(conn.connection);
        declarations.setString(getParameterDeclarations());
        BaseData statement = new BaseData(conn.connection);
        statement.setString(sql);
        writeProcedureId(10);
        writeParameter(statement, false, java.sql.Types.VARCHAR);
        writeParameter(declarations, false, java.sql.Types.VARCHAR);
    }
}
