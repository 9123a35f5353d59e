/*
 * Runs a statement with parameters without a cursor. Unprepared it goes through sp_executesql.
 * Prepared, the first execution is sp_prepexec, whose handle comes back as the first RETURNVALUE
 * after the statement's results; later executions are sp_execute with that handle, and
 * unprepare sends sp_unprepare. A parameter batch sent before the handle is known goes through
 * sp_executesql, one RPC per parameter set.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Whether this statement may be prepared: when false, every execution goes through sp_executesql
 * and no handle is ever requested.
 */
public class TDSRPCNonCursorExecuteRequest extends TDSRPCExecuteRequest
{
    private boolean isPrepared;
    /**
     * True only during the one submit in unprepare, so that writeRequest sends sp_unprepare
     * instead of the statement.
     */
    private boolean unpreparing;

    public TDSRPCNonCursorExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                                         SQLServerByteOrderedDataWriter writer, boolean isPrepared)
    {
        super(conn, reader, writer);
        this.isPrepared = isPrepared;
        // A typed integer null means "no handle yet". The same parameter is the OUTPUT of
        // sp_prepexec and later the input of sp_execute and sp_unprepare.
        prepareHandleParam = new TDSRPCParameter(new BaseData(conn.connection), true, Types.INTEGER);
        prepareHandleParam.data.setNull(4);
    }

    protected void writeRequest() throws UtilException, SQLException
    {
        // sp_unprepare is one RPC with the handle as its only parameter, with no parameter sets
        // and no user parameters after it.
        if (unpreparing) {
            writeProcedureId(15);
            writeParameter(prepareHandleParam.data, false, Types.INTEGER);
            return;
        }
        super.writeRequest();
    }

    protected void writeProcedure(int setIndex, int setCount) throws UtilException, SQLException
    {
        // Reset on every RPC so that populateOuputParam counts user outputs from the first
        // RETURNVALUE. Only sp_prepexec moves them back by one.
        leadingOutputs = 0;
        // Once the handle is known, sp_execute carries just the handle. writeRequest then appends
        // the user parameters.
        if (!prepareHandleParam.data.isNull) {
            writeProcedureId(12);
            writeParameter(prepareHandleParam.data, false, Types.INTEGER);
            return;
        }
        BaseData declarations = new BaseData(conn.connection);
        declarations.setString(getParameterDeclarations());
        BaseData statement = new BaseData(conn.connection);
        statement.setString(sql);
        // Only a single parameter set is prepared, and only once: a batch, or a second execution
        // before the handle has been read, takes the sp_executesql path. sp_prepexec takes the
        // declarations before the statement, and sp_executesql takes them in the opposite order.
        if (isPrepared && !prepareSubmitted && setCount == 1) {
            writeProcedureId(13);
            writeParameter(prepareHandleParam.data, true, Types.INTEGER);
            writeParameter(declarations, false, Types.VARCHAR);
            writeParameter(statement, false, Types.VARCHAR);
            prepareSubmitted = true;
            leadingOutputs = 1;
            return;
        }
        writeProcedureId(10);
        writeParameter(statement, false, Types.VARCHAR);
        writeParameter(declarations, false, Types.VARCHAR);
    }

    public void processReply(int mode, BaseWarnings warnings) throws SQLException
    {
        super.processReply(mode, warnings);
        // The handle is taken only while it is still null, after a sp_prepexec reply, where
        // leadingOutputs = 1 puts it first in returnValues. Later replies therefore never
        // overwrite it.
        if (prepareSubmitted && prepareHandleParam.data.isNull && leadingOutputs == 1 && returnValues.size() > 0) {
            BaseData handle = (BaseData) returnValues.get(0);
            prepareHandleParam.data.setData(handle.getType(), handle.getObject());
        }
    }

    public void readPrepareHandle(BaseWarnings warnings) throws SQLException
    {
        processReply(3, warnings);
    }

    public void unprepare(BaseWarnings warnings) throws SQLException
    {
        // Reads the rest of this request's last reply first, so that a handle still in transit is
        // stored before the null check.
        discardReplyBytes();
        if (prepareHandleParam.data.isNull)
            return;
        unpreparing = true;
        try {
            submitRequest(null);
            processReply(3, warnings);
            discardReplyBytes();
        } finally {
            unpreparing = false;
            prepareSubmitted = false;
            prepareHandleParam.data.setNull(4);
        }
    }
}
