/*
 * The request the statement builds when a server cursor is asked for (selectMethod=cursor, a
 * scrollable or updatable result set, FOR UPDATE). execute opens the cursor with sp_cursoropen and
 * reads its reply: the column metadata and the cursor handle. The result set then fetches rows
 * with sp_cursorfetch: a scrollable cursor the one row at its absolute position, a forward-only
 * one the next rows, the fetch size's at a time (one if updatable, as sp_cursor changes the first
 * row fetched). It changes rows with sp_cursor and closes the cursor with sp_cursorclose.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.jdbc.sqlserver.SQLServerImplStatement;
import macromedia.util.UtilException;

public class TDSRPCCursorExecuteRequest extends TDSRPCExecuteRequest
{
    /** sp_cursor operations. */
    public static final int UPDATE = 0x01;
    public static final int DELETE = 0x02;
    public static final int INSERT = 0x04;

    int resultSetScrollType;
    int resultSetConcurrency;
    String singleTableFromJoinSpec;
    boolean useServerSideUpdatableCursors;
    int lockingModeConcurrency;
    boolean hasForUpdate;
    boolean hasForReadOnly;

    /** The procedure id of the call being sent: 2 open, 7 fetch, 1 sp_cursor, 9 close. */
    private int procedure;
    private int cursorHandle;
    private int fetchPosition;
    private int fetchSize = 1;
    private int operation;
    private BaseData[] values;
    private boolean resultReported;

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
        this.fetchSize = Math.max(1, fetchSize);
    }

    /** The statement always runs in a cursor. */
    public boolean getExecutingSQLDirectly()
    {
        return false;
    }

    public int getScrollType()
    {
        return resultSetScrollType;
    }

    public boolean isUpdatable()
    {
        return useServerSideUpdatableCursors && resultSetConcurrency == ResultSet.CONCUR_UPDATABLE;
    }

    /** The cursor is reported once as a result set. */
    public int getResultType()
    {
        if (resultReported)
            return 1;
        resultReported = true;
        return 2;
    }

    private BaseData integer(int value)
    {
        BaseData data = new BaseData(conn.connection);
        data.setInteger(value);
        return data;
    }

    private BaseData string(String value)
    {
        BaseData data = new BaseData(conn.connection);
        data.setString(value);
        return data;
    }

    protected void writeRequest() throws UtilException, SQLException
    {
        if (procedure == 2) {
            super.writeRequest();
            return;
        }
        writeProcedureId(procedure);
        writeParameter(integer(cursorHandle), false, Types.INTEGER);
        if (procedure == 7) {
            boolean next = resultSetScrollType == ResultSet.TYPE_FORWARD_ONLY;
            writeParameter(integer(next ? 0x02 : 0x10), false, Types.INTEGER);   // next or absolute
            writeParameter(integer(next ? 0 : fetchPosition), false, Types.INTEGER);
            writeParameter(integer(next && !isUpdatable() ? fetchSize : 1), false, Types.INTEGER);
        }
        else if (procedure == 1) {
            writeParameter(integer(operation), false, Types.INTEGER);
            writeParameter(integer(operation == INSERT ? 0 : 1), false, Types.INTEGER);
            writeParameter(string(singleTableFromJoinSpec == null ? "" : singleTableFromJoinSpec), false, Types.VARCHAR);
            for (int i = 0; values != null && i < values.length; i++) {
                if (values[i] == null)
                    continue;
                TDSRPCParameter value = new TDSRPCParameter(values[i], false, 0);
                value.name = "@" + columnDescriptions.get(i + 1).name;
                value.write(writer, this);
            }
        }
    }

    /** sp_cursoropen: handle, statement, scroll and concurrency options, row count, parameters. */
    protected void writeProcedure(int setIndex, int setCount) throws UtilException, SQLException
    {
        int scrollOption = resultSetScrollType == ResultSet.TYPE_SCROLL_INSENSITIVE ? 0x08
            : resultSetScrollType == ResultSet.TYPE_SCROLL_SENSITIVE ? 0x01 : 0x04;
        // FOR UPDATE locks as the locking mode says, FOR READ ONLY reads only
        int concurrencyOption = hasForReadOnly || !(isUpdatable() || hasForUpdate) ? 0x01
            : lockingModeConcurrency == 1 ? 0x04 : 0x02;
        if (userParameters.size() > 0)
            scrollOption |= 0x1000;
        BaseData handle = new BaseData(conn.connection);
        handle.setNull(4);
        writeProcedureId(2);
        writeParameter(handle, true, Types.INTEGER);
        writeParameter(string(sql), false, Types.VARCHAR);
        writeParameter(integer(scrollOption), true, Types.INTEGER);
        writeParameter(integer(concurrencyOption), true, Types.INTEGER);
        writeParameter(handle, true, Types.INTEGER);
        if (userParameters.size() > 0)
            writeParameter(string(getParameterDeclarations()), false, Types.VARCHAR);
    }

    /** Opens the cursor and reads the column metadata and the handle. */
    public void execute(SQLServerImplStatement statement, BaseWarnings warnings) throws SQLException
    {
        procedure = 2;
        resultReported = false;
        cursorHandle = 0;
        fetchPosition = 0;
        super.execute(statement, warnings);
        processReply(3, warnings);
        if (returnValues.size() > 0)
            cursorHandle = ((BaseData) returnValues.get(0)).getInteger(conn.exceptions);
    }

    private void call(int procedure, BaseWarnings warnings) throws SQLException
    {
        this.procedure = procedure;
        submitRequest(null);
        if (procedure == 7) {
            inRows = true;
            boolean found = getRow(warnings);
            // the other rows of a forward-only fetch stay for the next fetches
            if (!found || resultSetScrollType != ResultSet.TYPE_FORWARD_ONLY)
                processReply(3, warnings);
            fetchPosition = found ? fetchPosition : -1;
        }
        else
            processReply(3, warnings);
    }

    /** Makes the row at the position (1-based) current; false if there is none. */
    public boolean fetch(int position, BaseWarnings warnings) throws SQLException
    {
        if (resultSetScrollType == ResultSet.TYPE_FORWARD_ONLY) {
            // a forward-only cursor cannot fetch its row again; the next one may have come already
            if (position == fetchPosition)
                return true;
            fetchPosition = position;
            if (getRow(warnings))
                return true;
            processReply(3, warnings);
        }
        fetchPosition = position;
        call(7, warnings);
        return fetchPosition != -1;
    }

    /** Updates or deletes the current row, or inserts a row, with the given column values (null = unchanged). */
    public void changeRow(int operation, BaseData[] values, BaseWarnings warnings) throws SQLException
    {
        this.operation = operation;
        this.values = values;
        call(1, warnings);
    }

    public void closeCursor(BaseWarnings warnings) throws SQLException
    {
        if (cursorHandle != 0)
            call(9, warnings);
        cursorHandle = 0;
    }
}
