/*
 * Runs one SQL statement over DRDA in a section of the dynamic package: queries as PRPSQLSTT +
 * OPNQRY, statements without parameters as EXCSQLIMM, statements with parameters and procedure
 * calls as PRPSQLSTT + EXCSQLSTT, special registers as EXCSQLSET. In auto-commit the commit is
 * chained to the statement (or to the close of its cursor); a procedure call without result sets
 * is committed after its reply.
 */
package macromedia.jdbc.db2;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.base.BaseSQLScanner;
import macromedia.jdbc.base.BaseSQLToken;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAExecuteStatementRequest;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDAQueryStatementRequest;
import macromedia.jdbc.db2.drda.DRDARequest;
import macromedia.jdbc.db2.drda.DRDAStatementRequest;
import macromedia.util.UtilException;

/**
 * Holds state between calls: the section last used, the request whose reply was read, and the
 * result sets handed out. getNextResultType, getNextResultSet and getNextRowsAffectedCount all
 * read what the last execute (or describe) left in request and resultSetArray.
 */
public class DB2ImplStatement extends BaseImplStatement
{
    private static String footprint = "$Revision:   3.0  $";

    public DB2ImplConnection implConn;
    /**
     * comm is taken from the connection when the statement is built. reader and writer stay null
     * until setReader and setWriter are called. execute passes both to each request; describe
     * passes only the writer.
     */
    DRDACommunication comm;
    BaseExceptions exceptions;
    DRDAByteOrderedDataReader reader;
    DRDAByteOrderedDataWriter writer;

    /**
     * The request of the last execute. If describeColumns ran before any execute, it is the
     * describe request instead. Its reply supplies the column descriptions, the rows-affected
     * count and the result sets.
     */
    public DRDAStatementRequest request;
    /**
     * Kept across executions and reused. It is freed and replaced when its section number is 0 or
     * when its package name differs from the one for the current holdability. close frees it for
     * good.
     */
    public DRDAPkgNamCsn packageConsistencyToken;
    /**
     * The result set most recently handed out by getNextResultSet. closeResults closes it before
     * each execute, before each setSQL and before each step of getNextResultType.
     */
    public DB2ImplResultSet resultSet;
    /**
     * Result sets a procedure call returned, in order. It is null when the reply carried none.
     */
    public DB2ImplResultSet[] resultSetArray;

    /** Set for SET statements of special registers, which go as EXCSQLSET. */
    public boolean settingSpecialRegister;
    /**
     * execute sets these from the verb. isStoredProc is set for SQL type 3 or CALL. isCursorSelect
     * is set for SELECT, WITH or VALUES, but never for a call.
     */
    public boolean isCursorSelect, isStoredProc, hasReturnValue;
    /** Filled by DB2EscapeTranslator from a call escape. */
    public String procedureName, procedureParamList, storedFunctionSQL;

    /**
     * Picks the package, and so the sections, in both execute and describe. For a query it also
     * sets whether the cursor is held open.
     */
    private boolean withHold;
    /**
     * text appends this after a space, only to statements of SQL type 2.
     */
    private String addToCreateTable;
    private int resultsReturned;	// results handed out since execute
    private DB2ImplStatement generatedKeys;	// reads IDENTITY_VAL_LOCAL() after an insert

    /**
     * resultSetType and concurrency are not kept. Call setReader and setWriter before execute.
     */
    public DB2ImplStatement(DB2ImplConnection implConn, int resultSetType, int concurrency,
        BaseExceptions exceptions)
    {
        this.implConn = implConn;
        this.comm = implConn.comm;
        this.exceptions = exceptions;
    }

    public void setCursorHoldability(boolean withHold)
    {
        this.withHold = withHold;
    }

    public void setAddToCreateTable(String addToCreateTable)
    {
        this.addToCreateTable = addToCreateTable;
    }

    public void setReader(DRDAByteOrderedDataReader reader)
    {
        this.reader = reader;
    }

    public void setWriter(DRDAByteOrderedDataWriter writer)
    {
        this.writer = writer;
    }

    /**
     * Closes any result set handed out for the old text before the text is replaced.
     */
    protected void setSQL(BaseSQL sql) throws SQLException
    {
        closeResults();
        super.setSQL(sql);
    }

    public boolean isParameterSetsEmpty()
    {
        return parameterSets == null || parameterSets.isEmpty();
    }

    public void execute() throws SQLException
    {
        // Lets the connection finish a cancel that is still pending before new commands go out on
        // the socket.
        if (implConn.cancelPending)
            implConn.socketActivityPostCancel();
        closeResults();
        // Restarts the count, so the first getNextResultType after this call reports the first
        // result.
        resultsReturned = 0;
        String text = text();
        String verb = sql.getVerb();
        isStoredProc = sql.getType() == 3 || verb.equalsIgnoreCase("call");
        isCursorSelect = !isStoredProc && (verb.equalsIgnoreCase("select") || verb.equalsIgnoreCase("with")
            || verb.equalsIgnoreCase("values"));
        // Only the first parameter set is sent. With no parameter sets, or with a set holding no
        // parameters, hasParams is false and a non-call statement goes as EXCSQLIMM.
        BaseParameters params = isParameterSetsEmpty() ? null : (BaseParameters) parameterSets.get(0);
        boolean hasParams = params != null && params.count() > 0;

        String packageName = comm.packageManager.getPackageName(withHold);
        // Example: a statement last run with hold and now run without it gets a different package
        // name. Its old section is freed and a new one is taken.
        if (packageConsistencyToken != null && (packageConsistencyToken.sectionNumber == 0
            || !packageConsistencyToken.packageName.equals(packageName)))
        {
            comm.packageManager.freeThisSectionNumber(packageConsistencyToken);
            packageConsistencyToken = null;
        }
        if (packageConsistencyToken == null)
            packageConsistencyToken = new DRDAPkgNamCsn(implConn.databaseName, implConn.collectionId, packageName,
                comm.packageManager.getAvailableSectionNumber(withHold, isCursorSelect), null);
        // Cleared so a query instance from an earlier open of this section does not carry over to
        // this run.
        packageConsistencyToken.queryInstanceId = null;

        if (isCursorSelect)
        {
            DRDAQueryStatementRequest query = new DRDAQueryStatementRequest(implConn, comm, reader, writer,
                packageConsistencyToken);
            request = query;
            query.chainCommit = true;
            query.isCursorHeldOpen = withHold;
            if (hasParams)
                query.setParameters(params);
            query.writePRPSQLSTT(text, true, false);
            query.openQuery(warnings, true, (short) 2);
        }
        else
        {
            DRDAExecuteStatementRequest exec = new DRDAExecuteStatementRequest(implConn, comm, reader, writer, this,
                packageConsistencyToken);
            request = exec;
            exec.setToPrepared();
            // a server that clears the generated key at commit commits with the query of the key
            exec.chainCommit = !isStoredProc && !(autoGeneratedKeysRequested && comm.clearsAutoGenRegisterOnCommit);
            exec.isStoredProcedure = isStoredProc;
            // A SET of a special register always goes as EXCSQLSET, even when parameters are
            // bound.
            if (settingSpecialRegister)
                exec.writeEXCSQLSET(text, 0);
            else if (!hasParams && !isStoredProc)
                exec.writeEXCSQLIMM(text, 0);
            else
            {
                exec.setParameters(params);
                exec.writePRPSQLSTT(text, true, false);
                exec.writeEXCSQLSTT(2);
            }
        }
        // The chained commands are written first, then the reply is read. For a query, reading
        // stops at the first row and the result set fetches the rest. Every other statement is
        // read to the end of its reply.
        request.submitRequest();
        request.processMode = isCursorSelect ? DRDARequest.PROCESS_UNTIL_ROW : DRDARequest.PROCESS_UNTIL_END;
        request.processReply(warnings);
        resultSetArray = request.resultSetArray;
        // The commit here also requires that the connection is in a local transaction.
        if (isStoredProc && resultSetArray == null && implConn.inAutoCommit && implConn.inLocalTransaction)
            implConn.commitTransaction();
    }

    /**
     * The statement as it is sent. Stripping newlines leaves literals as they are and drops line
     * comments, which would otherwise run on to the end of the statement.
     */
    private String text()
    {
        String text = sql.getFormatted();
        // Any setting other than "false", in any case and including null, turns stripping on.
        if (!"false".equalsIgnoreCase(implConn.stripNewlines))
        {
            BaseSQLScanner scanner = new BaseSQLScanner();
            scanner.setup(text, implConn.quotingChar, '"');
            StringBuffer stripped = new StringBuffer();
            // The scan stops at a token of type 6. A type-17 token starting with -- becomes one
            // space. Any other type-17 token has CR and LF turned into spaces. All other tokens
            // are copied unchanged.
            for (BaseSQLToken t = scanner.getNextToken(); t.type != 6; t = scanner.getNextToken())
                stripped.append(t.type != 17 ? t.value
                    : t.value.startsWith("--") ? " " : t.value.replace('\n', ' ').replace('\r', ' '));
            text = stripped.toString();
        }
        // Example: with addToCreateTable "IN TS1" and a statement of SQL type 2, the text gains "
        // IN TS1" at its end.
        if (addToCreateTable != null && sql.getType() == 2)
            text = text + " " + addToCreateTable;
        return text;
    }

    /**
     * Prepares the statement in a section of its own, on a reader of its own, to have its columns
     * and (where the server describes input) its parameters described.
     */
    private DRDAStatementRequest describe() throws SQLException
    {
        // Uses its own reader, set to big-endian, rather than the statement's reader that execute
        // uses.
        DRDAByteOrderedDataReader own = comm.createReader();
        own.setToBigEndian();
        // This section is taken for a non-cursor statement and is freed in finally, whether the
        // prepare succeeds or throws. The request that is returned still holds its descriptions
        // after the section is freed.
        DRDAPkgNamCsn section = new DRDAPkgNamCsn(implConn.databaseName, implConn.collectionId,
            comm.packageManager.getPackageName(withHold), comm.packageManager.getAvailableSectionNumber(withHold, false),
            null);
        try
        {
            DRDAStatementRequest describe = new DRDAStatementRequest(implConn, comm, own, writer, section);
            describe.setToPrepared();
            describe.writePRPSQLSTT(text(), false, comm.enableDescribeParam);
            describe.submitRequest();
            describe.processMode = DRDARequest.PROCESS_UNTIL_END;
            describe.processReply(warnings);
            return describe;
        }
        finally
        {
            comm.packageManager.freeThisSectionNumber(section);
        }
    }

    public void describeParameters(BaseParameters params) throws SQLException
    {
        // Without enableDescribeParam, params is left untouched. The loop stops at the shorter of
        // the two counts. Example: with 3 inputs described and 2 parameters, only 1 and 2 are
        // copied, to slots 0 and 1, because setParameterInfo counts from 0.
        BaseColumns described = comm.enableDescribeParam ? describe().inputDescriptions : null;
        for (int i = 1; described != null && i <= described.count(0) && i <= params.count(); i++)
        {
            BaseColumn col = described.get(i);
            BaseParameterInfo info = new BaseParameterInfo();
            info.setType(col.type);
            info.signed = col.isSigned;
            info.nullable = col.isNullable;
            info.precision = col.precision;
            info.scale = col.scale;
            info.nativeTypeName = col.typeName;
            params.setParameterInfo(i - 1, info);
        }
    }

    public int getNextResultType() throws SQLException
    {
        // Each call closes the previous result set and counts one result. Example: a call
        // returning two sets yields RESULTSET, RESULTSET, then NO_MORE_RESULTS. A query yields
        // RESULTSET once. Any other statement yields ROWS_AFFECTED at most once, and only if its
        // request reports it.
        closeResults();
        int n = resultsReturned++;
        if (isCursorSelect)
            return n == 0 ? RESULT_RESULTSET : RESULT_NO_MORE_RESULTS;
        if (resultSetArray != null)
            return n < resultSetArray.length ? RESULT_RESULTSET : RESULT_NO_MORE_RESULTS;
        if (n == 0 && request != null && request.getResultType() == RESULT_ROWS_AFFECTED)
            return RESULT_ROWS_AFFECTED;
        return RESULT_NO_MORE_RESULTS;
    }

    public BaseImplResultSet getNextResultSet() throws SQLException
    {
        // getNextResultType has already advanced resultsReturned, so index resultsReturned - 1 is
        // the set it just reported. Without an array, the rows come from the query's own request.
        if (resultSetArray != null)
            resultSet = resultSetArray[resultsReturned - 1];
        else
            resultSet = new DB2ImplResultSet(request, comm);
        resultSet.setImplStatement(this);
        resultSet.setWarnings(warnings);
        return resultSet;
    }

    public BaseColumns describeColumns(BaseColumns columns) throws SQLException
    {
        // Sources are tried in this order: descriptions the caller passed, the open result set,
        // then the last request. Only if nothing has run yet is a describe prepared.
        if (columns != null)
            return columns;
        if (resultSet != null)
            return resultSet.getColumnDescriptions();
        if (request == null)    // not yet run
            request = describe();
        return request.columnDescriptions;
    }

    public int getNextRowsAffectedCount() throws SQLException
    {
        return request.getNumRowsAffected();
    }

    public BaseColumns describeAutoGeneratedKeyColumns() throws SQLException
    {
        // A previous key statement is closed first, which frees its section. The new one runs at
        // once and is moved to its first result, so getAutoGeneratedKeyResultSet only has to hand
        // that result out.
        if (generatedKeys != null)
            generatedKeys.close();
        generatedKeys = (DB2ImplStatement) implConn.createImplStatement(1000, 1003);
        generatedKeys.setup(implConn, warnings);
        generatedKeys.setSQL(new BaseSQL("SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1", 0, implConn.quotingChar,
            implConn.intoIsOptional, null, implConn.exceptions));
        generatedKeys.execute();
        generatedKeys.getNextResultType();
        return generatedKeys.describeColumns(null);
    }

    public BaseImplResultSet getAutoGeneratedKeyResultSet() throws SQLException
    {
        // Requires describeAutoGeneratedKeyColumns to have run first, since that is what creates
        // generatedKeys.
        return generatedKeys.getNextResultSet();
    }

    /** INTRDBRQS on a connection of its own, naming the connection by the token from ACCRDBRM. */
    public void cancel() throws SQLException
    {
        // Without a cancel token from the connection, nothing is sent.
        if (implConn.cancelToken == null)
            return;
        implConn.setUpCancelRequest();
        implConn.cancelRequest.writeCancelRequest(implConn.cancelToken);
        implConn.cancelRequest.submitRequest();
        implConn.cancelRequest.processReply(warnings);
    }

    /** Reads and drops the reply of the request that a query time-out cancelled. */
    public void processCancelResponse() throws SQLException
    {
        try
        {
            reader.discardWireBytes();
        }
        catch (UtilException e)
        {
            // Errors from the reader are reported as SQLException through this statement's
            // exceptions.
            throw exceptions.getException(e);
        }
    }

    /**
     * Order: key statement first, then the open result set, then the section, then removal from
     * the connection's statement list.
     */
    public void close() throws SQLException
    {
        if (generatedKeys != null)
            generatedKeys.close();
        generatedKeys = null;
        closeResults();
        comm.packageManager.freeThisSectionNumber(packageConsistencyToken);
        packageConsistencyToken = null;
        implConn.implStatements.remove(this);
    }

    private void closeResults() throws SQLException
    {
        if (resultSet != null)
            resultSet.close();
        resultSet = null;
    }
}
