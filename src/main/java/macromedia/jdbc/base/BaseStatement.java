package macromedia.jdbc.base;

import java.net.Socket;
import java.net.SocketException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Stack;

import macromedia.jdbc.extensions.ExtStatement;
import macromedia.util.UtilVectorUnsynced;

public class BaseStatement implements Statement, ExtStatement
{
    private static final String footprint = "$Revision:   3.85.1.6  $";


    ///////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ///////////////////////////////////////////////////////////////////////

    // jdbc level //

    BaseConnection connection;

    // abi level //

    protected boolean nativeBatchExecute = false;
    protected BaseSQL batchSQL;
    protected BaseImplStatement implStatement;

    // driver level //

    // used by driver to do escape translation of sql
    protected BaseEscapeTranslator escapeTranslator;

    // possible states for statement //

    // no sql has been set on the statement
    protected static final int STATE_UNPREPARED = 1;
    // sql has been set and prepared on the statement
    protected static final int STATE_PREPARED = 2;
    // sql has been executed on the statement and results can be fetched from implStatement
    protected static final int STATE_EXECUTED = 3;
    // statement is closed and freed
    protected static final int STATE_CLOSED = 4;

    // current state of statement
    // this.state should be set with commonTransitionToState()
    protected volatile int state = STATE_UNPREPARED;

    // possible states for a statement just about to execute sql
    protected static final int EXECUTE_STATE_IDLE = 1;
    protected static final int EXECUTE_STATE_EXECUTING = 2;

    protected int executeState = EXECUTE_STATE_IDLE;

    // strategies to describe how concurrency will be emulated //

    protected static final int CS_NOT_SET = 0;
    protected static final int CS_READONLY = 1;
    protected static final int CS_NATIVE = 2;
    protected static final int CS_FRWK_ADD_ROWID = 3;
    protected static final int CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE = 4;

    protected int concurrencyStrategy = CS_NOT_SET;

    // strategies to describe how scrolling and/or sensitivity will be emulated //

    protected static final int SS_NOT_SET = 0;
    protected static final int SS_FORWARD_ONLY = 1;
    protected static final int SS_FRWK_INSENSITIVE = 2;
    protected static final int SS_NATIVE_INSENSITIVE = 3;
    protected static final int SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID = 4;
    protected static final int SS_FRWK_SENSITIVE_ADD_ROWID = 5;
    protected static final int SS_NATIVE_SENSITIVE = 6;

    protected int scrollingStrategy = SS_NOT_SET;

    private int numberOfColumnsInBaseTable = 0;
    private String tableSpecification;
    private String tableSpecificationForUpdatableRSEmulation;
    private String originalSelectList;

    // attributes of statement as set by user //

    int resultSetScrollType;
    int resultSetConcurrency;

    // current attributes of statement //

    int resultSetFetchSize = 0;
    int fetchDirection = ResultSet.FETCH_UNKNOWN;
    int maxRows = 0;

    // used to store the current type of result
    int currentResultType = 1;

    // used to track the current row or update count if requested more than once
    final int ROWS_AFFECTED_UNINITIALIZED = -2;
    final int ROWS_AFFECTED_NONE = -1;

    int currentRowsAffectedCount = ROWS_AFFECTED_UNINITIALIZED;

    // stack of currently active results sets
    Stack   currentResultSets = new Stack();

    // the current set of columns to describe the current result set
    BaseColumns currentColumns;

    // set once getMoreResults() has moved on to a further result
    private boolean multipleResultsReturned = false;

    private int databaseMetaDataResultSet = 0;

    // set when a failed database metadata query is exposed as an empty result set
    private boolean generateEmptyDatabaseMetaDataResultSet = false;

    private Object databaseMetaDataResultSetInfo;
    protected BaseResultSetFilterDescriptor filterDescriptor;
    protected BaseResultSetSortDescriptor sortDescriptor;

    private int maxFieldSize = 0;

    private int queryTimeout = 0;  // 0 = no timeout
    private int longDataCacheSize = -2;

        //Instead of synchronizing on BaseStatement, the convention is to
        //synchronize on the connection object.
    BaseQueryTimeoutEnforcer queryTimeoutEnforcer;
    Socket queryTimeoutSocket;
    boolean timeoutEnforcerCanceledExecution = false;

    protected BaseWarnings warnings;
    protected BaseExceptions exceptions;

    protected Object synchronizer;

    // guards isCancelPending
    Object cancelSyncObject = this;

    boolean isCancelPending = false;

    // flag to keep or discard automatically generated keys
    protected boolean autoGeneratedKeysRequested = false;

    // when false, finalize() does not close the statement
    public boolean cleanUpDuringFinalization = true;

    // manual transaction state of the connection before the last execute
    private boolean preExecuteManualTxnWorkStarted;

    ///////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////

    public BaseStatement(BaseConnection connection,
                         int resultSetScrollType,
                         int resultSetConcurrency) throws SQLException
    {
        this.connection = connection;

        this.resultSetScrollType = resultSetScrollType;
        this.resultSetConcurrency = resultSetConcurrency;

        exceptions = connection.exceptions;

        // use statement specific warnings for driver level
        warnings = new BaseWarnings(exceptions.getMessages());

        // setup implStatement
        setupImplStatement();

        synchronizer = connection;

        // apply the default query timeout from the connect properties
        queryTimeout = Integer.parseInt(connection.connectProps.get("queryTimeout"));
        if(queryTimeout > 0)
            setQueryTimeout(queryTimeout);
    }

    void setAutoGeneratedKeysRequested(boolean autoGeneratedKeysRequested)
    {this.autoGeneratedKeysRequested = autoGeneratedKeysRequested;}

    final ResultSet executeDatabaseMetaDataQuery(String translatedSQL,
                                                 BaseColumns metaDataColumns,
                                                 int databaseMetaDataResultSet,
                                                 BaseResultSetFilterDescriptor filterDescriptor,
                                                 BaseResultSetSortDescriptor sortDescriptor,
                                                 Object databaseMetaDataResultSetInfo) throws SQLException
    {
        this.currentColumns = metaDataColumns;
        this.databaseMetaDataResultSet = databaseMetaDataResultSet;
        this.filterDescriptor = filterDescriptor;
        this.sortDescriptor = sortDescriptor;
        this.databaseMetaDataResultSetInfo = databaseMetaDataResultSetInfo;

        // setup implStatement (for non-emulated DBMD result sets)
        implStatement.setupDatabaseMetaDataResultSet(databaseMetaDataResultSet,
                                                 filterDescriptor,
                                                 sortDescriptor);

        if (translatedSQL != null)
            preProcessSQL(translatedSQL);

        return executeQueryInternal();
    }

    protected void finalize() throws Throwable
    {
        if(implStatement == null)
        {
            super.finalize();
            return;
        }

        try
        {
            if (cleanUpDuringFinalization)  {
            	close();
            }
        }
        finally
        {
            super.finalize();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // STATE TRANSITION //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Transition this Statement (and its subclasses) to the Unprepared state.  Could be called, for example,
     * if a fallback mechanism is invoked (instead of preparing a query in the database).
     *
     * @param fullUnpreparation If true, the concurrency and scrolling strategies are reset as well, restoring the
     *                          Statement to the same state as it was right after it was initially constructed.
     */
    protected final void commonTransitionToUnpreparedState(boolean fullUnpreparation) throws SQLException
    {
        switch (state)
        {
            case STATE_EXECUTED:
                // close current resultSets
                closeCurrentResults(3, true);
                currentResultType = 0;
                // keep falling through
            case STATE_PREPARED:
                currentColumns = null;
                timeoutEnforcerCanceledExecution = false;
                nativeBatchExecute = false;
                autoGeneratedKeysRequested = false;
                break;
            default:
                break;
        }

        if (fullUnpreparation == true)  {
            concurrencyStrategy = CS_NOT_SET;
            scrollingStrategy = SS_NOT_SET;
        }

        state = STATE_UNPREPARED;

    }

    protected final void commonTransitionToState(int newState) throws SQLException
    {
        try {
            switch (newState)
            {
                case STATE_UNPREPARED:
                    // does everything represented in commonTransitionToUnpreparedState in base statement
                    commonTransitionToUnpreparedState(true);
                    break;
                case STATE_PREPARED:
                    switch (state)
                    {
                        case STATE_EXECUTED:
                            closeCurrentResults(3,
                                        multipleResultsReturned);

                            timeoutEnforcerCanceledExecution = false;
                            nativeBatchExecute = false;

                            multipleResultsReturned = false;

                            break;
                        default:
                            break;
                    }
                    break;
                case STATE_EXECUTED:
                    switch (state)
                    {
                        case STATE_UNPREPARED:
                            // keep the columns of a database metadata result set
                            if (databaseMetaDataResultSet == 0)
                                currentColumns = null;
                            // fall through
                        case STATE_PREPARED:
                            currentResultType = implStatement.getNextResultType();
                            implStatement.prepareExecuteMode = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case STATE_CLOSED:
                    switch (state)
                    {
                        case STATE_EXECUTED:
                            closeCurrentResults(3, true);
                            // fall through
                        case STATE_PREPARED:
                        case STATE_UNPREPARED:
                            // stop any active query timeout
                            if(queryTimeout > 0)
                                setQueryTimeout(0);
                            // free implStatement
                            implStatement.close();
                            implStatement = null;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // set the new state
            state = newState;
        } finally {
            if (newState == STATE_CLOSED)
                state = STATE_CLOSED;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // ACCESSORS/MUTATORS
    ///////////////////////////////////////////////////////////////////////

    public final Connection getConnection()
    {
        return connection;
    }

    public final int getFetchSize() throws SQLException
    {
        return resultSetFetchSize;
    }

    public final void setFetchSize(int value) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            String  methodName  = "Statement.setFetchSize";

            validateNotNegativeParameter(methodName, value);

            implStatement.setFetchSize(value);
            // success go ahead and set the instance variable
            resultSetFetchSize = value;
        }
    }

    public final int getMaxFieldSize() throws SQLException
    {
        return maxFieldSize;
    }

    public final void setMaxFieldSize(int value) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            String  methodName  = "Statement.setMaxFieldSize";

            validateNotNegativeParameter(methodName, value);

            implStatement.setMaxFieldSize(value);

            // success go ahead and set the instance variable
            maxFieldSize = value;
        }
    }

    public final int getMaxRows() throws SQLException
    {
        return maxRows;
    }

    public final void setMaxRows(int value) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            String  methodName  = "Statement.setMaxRows";

            validateNotNegativeParameter(methodName, value);

            implStatement.setMaxRows(value);

            // success go ahead and set the instance variable
            maxRows = value;
        }
    }

    public final int getQueryTimeout() throws SQLException
    {
        return queryTimeout;
    }

    public final void setQueryTimeout(final int seconds) throws SQLException
    {
        synchronized (synchronizer) {
            if(queryTimeout == -1)
                return;

            if(connection.implConnection.supportsQueryTimeout())
            {
                String methodName  = "Statement.setQueryTimeout";
                validateNotNegativeParameter(methodName, seconds);

                queryTimeout = seconds;
                implStatement.setQueryTimeout(queryTimeout);
            }
            else if(connection.implConnection.supportsCancel())
            {
                String methodName  = "Statement.setQueryTimeout";
                validateNotNegativeParameter(methodName, seconds);
                queryTimeout = seconds;
                queryTimeoutSocket = connection.implConnection.getQueryTimeoutSocket();
                if(queryTimeoutSocket != null) { //it's a socket based implConnection
                    if(queryTimeout == 0) queryTimeoutSocket = null;
                }
                else { //else we use our own timeout enforcement class
                    if(queryTimeout == 0) {
                        if(queryTimeoutEnforcer != null) {
                            queryTimeoutEnforcer.exit();
                            queryTimeoutEnforcer = null;
                        }
                    }
                    else {
                        if(queryTimeoutEnforcer == null) {
                            queryTimeoutEnforcer = (BaseQueryTimeoutEnforcer) AccessController.doPrivileged(new PrivilegedAction() {
                                public Object run() {
                                    return new BaseQueryTimeoutEnforcer();
                                }});
                        }
                    }
                }
            }
            else {
                String[] args = {"Statement.setQueryTimeout"};
                throw connection.exceptions.getException(6003, args);
            }
        }
    }


    public final ResultSet getResultSet() throws SQLException
    {
        synchronized (synchronizer)
        {
            // check  error conditions
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            // if statement is not in the executed state then return null
            if (state != STATE_EXECUTED)
                return null;

            commonGetNextResultSet();

            // return last resultSet if there is one, otherwise return null
            if (!currentResultSets.empty())
                return (ResultSet) currentResultSets.peek();
            else
                return null;
        }
    }

    public final void setCursorName(String name) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);
            String   args[];
            args = new String[1];
            args[0] =  "Statement.setCursorName";
            throw(connection.exceptions.getException(6003, args));
        }
    }

    public final void setEscapeProcessing(boolean enable) throws SQLException
    {}

    ///////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////

    public final int getFetchDirection() throws SQLException
    {
        return fetchDirection;
    }
    public final void setFetchDirection(int direction) throws SQLException
    {
        String[] args = new String[1];
        switch (direction)
        {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                fetchDirection = direction;
                break;
            default:
                args[0] = "setFetchDirection";
                throw exceptions.getException(6002, args);
        }
    }

    public final int getResultSetType() throws SQLException
    {
        synchronized(synchronizer) {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            return resultSetScrollType;
        }
    }
    public final int getResultSetConcurrency() throws SQLException
    {
        synchronized(synchronizer) {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            return resultSetConcurrency;
        }
    }

    /** Method setLongDataCacheSize.
     * @param newCacheSize int
     * @throws SQLException
     */
    public final void setLongDataCacheSize(int newCacheSize)
    throws SQLException
    {
        //Set the instance var
        longDataCacheSize = newCacheSize;
        implStatement.setLongDataCacheSize(newCacheSize);

    }

    /** Method getLongDataCacheSize.
     * @return int - the longdata cache size
     */
    public final int getLongDataCacheSize()
    throws SQLException
    {
        // -2 means not set on the statement, so fall back to the connect property
        if (longDataCacheSize >= -1 )
            return longDataCacheSize;

        String conProp =
            connection.connectProps.get("longDataCacheSize");
        if (conProp != null) {
        	try {
        		return Integer.parseInt(conProp);
        	} catch(Exception ignore){
        		return 0;
        	}
        } else
            return 0;  //default

    }

    public final SQLWarning getWarnings() throws SQLException
    {
        synchronized (synchronizer)
        {
            SQLWarning  warning;
            warning = warnings.get();
            return warning;
        }
    }

    public final void clearWarnings() throws SQLException
    {
        synchronized (synchronizer)
        {
            warnings.clear();
        }
    }

    public void close( ) throws SQLException
    {
        synchronized (synchronizer) 
        {
            commonTransitionToState(STATE_CLOSED);
        }
    }

    final void validateNotNegativeParameter(String methodName, int value) throws SQLException
    {
        if(value < 0)
        {
            String[] args = new String[1];
            args[0] = methodName;
            throw exceptions.getException(6002, args);
        }
    }

    final void validateInExecutedState() throws SQLException
    {
        // check if in executed state
        if (state != STATE_EXECUTED)
            throw   exceptions.getException(6014);
    }

    public boolean execute( String   sql ) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            // do common state transition, moves to unprepared state
            commonTransitionToState(STATE_UNPREPARED);

            // validate sql into a common state
            commonValidateSQL(sql);

            // do SQL pre-processing
            preProcessSQL(sql);

            // do executeInternal that can be shared with PreparedStatement and CallableStatement
            return executeInternal();
        }
    }

    /**
     * executeInternal - the main execute method, called once the SQL has been
     *                   processed in preProcessSQL
     * 
     * @return boolean - true if result is ResultSet
     * @throws SQLException
     */
    protected final boolean executeInternal() throws SQLException
    {
        clearBatchInternal();

        try {
            // do normal execution
            commonExecute();
        } catch(SQLException sqle) {
            postProcessExceptionFromCommonExecute(sqle);
            Object[] downgradeResults = downgradeAndRetryExecute(sqle, 0);
            return ((Boolean)downgradeResults[0]).booleanValue();
        }

        return (currentResultType == 2);
    }

    protected boolean postProcessExceptionFromCommonExecute(SQLException sqle) throws SQLException
    {
        try{
            int tmpDirFlag = 0;

            if(sqle.getMessage().indexOf("SOCKETTIMEOUT") != -1)
            {
                //send a cancel request for this active statement (1 = cancel after a socket timeout)
                if(sendCancelRequest(1))
                {
                    int queryTimeoutSetting = queryTimeout;
                    String cancelTimeoutValue = connection.connectProps.get("enableCancelTimeout");
                    if(cancelTimeoutValue == null || cancelTimeoutValue.equalsIgnoreCase("false"))
                        queryTimeoutSetting = 0;

                    connection.implConnection.setCancelResponsePending(connection,
                        implStatement,
                        queryTimeoutSetting);
                }

                //query has timed out
                sqle = exceptions.getException(6085, "HYT00");
                throw sqle;
            }

            if(sqle.getMessage().indexOf("ELLEFEN1") != -1)
            {
                connection.close();
                state = STATE_CLOSED;
                throw exceptions.getException(6099, "08000");
            }

            // a query timeout is neither downgraded nor retried
            if(sqle.getSQLState().equals("HYT00"))
            {
                throw sqle;
            }

            if(sqle.getSQLState().equals("HY008"))
            {
                if(timeoutEnforcerCanceledExecution)
                {
                    // the cancel came from the query timeout
                    sqle = exceptions.getException(6085, "HYT00");
                }
                throw sqle;
            }

            // if the driver was not in manual txn mode before the execute then
            // make sure manualTxnWorkStarted is reset to false
            if(!preExecuteManualTxnWorkStarted)
                connection.manualTxnWorkStarted = false;

            if(sqle.getSQLState().equals("TMPDIR"))
            {
                // a missing temporary directory must not be hidden behind an empty result set
                tmpDirFlag =  1;
            }

            // only database metadata queries can fall back to an empty result set
            if(databaseMetaDataResultSet == 0 )
            {
                return false;
            }

            if(tmpDirFlag != 0 || !connection.implConnection.exposeEmptyDBMDResultSetOnExecutionError())
            {
                // rethrow the message with a general error state, keeping the chained exceptions
                SQLException sqle2  = null;

                SQLException nextSqle = sqle.getNextException();

                sqle2 = new SQLException(sqle.getLocalizedMessage(),
                    "HY000");

                sqle2.setNextException(nextSqle);

                throw sqle2;
            }

            generateEmptyDatabaseMetaDataResultSet = true;
            currentResultType = 2;
            return true;
        }
        finally
        {
            // stop the query timeout without changing the state
            postImplExecute(false);
        }
    }

    private Object[] downgradeAndRetryExecute(SQLException sqle1, int catch_type) throws SQLException
    {
        //try to downgrade concurrency or scrolling and re-execute
        if(!downgradeScrolling())
        {
            if(!downgradeConcurrency())
            {
                throw sqle1;
            }
            else
            {
                // new concurrency strategy needs the scrolling strategy determined again
                scrollingStrategy = SS_NOT_SET;
                determineScrollingStrategy();
            }
        }

        //change our state to UNPREPARED
        commonTransitionToUnpreparedState(false);

        //repeat the SQL process (and do not catch any errors)
        //pass in logical SQL
        preProcessSQL(implStatement.sql.getOriginal());

        // catch_type 0 retries execute(), 1 retries executeQuery()
        Object[] downgradeResults = new Object[1];

        switch(catch_type)
        {
            case 0:  // execute()
                // retry execute again... do not catch any errors
                downgradeResults[0] = new Boolean(executeInternal());
                break;
            case 1:  // executeQuery()
                // retry execute again... do not catch any errors
                downgradeResults[0] = executeQueryInternal();
                break;
        }

        return downgradeResults;
    }

    /**
     * Moves the concurrency strategy one step down, if possible.
     *
     * @return boolean true if we downgraded concurrency, false otherwise
     */
    protected final boolean downgradeConcurrency()
    {
        boolean bDowngraded = false;
        switch(concurrencyStrategy)
        {
            case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
                concurrencyStrategy = CS_READONLY;
                bDowngraded = true;
                break;
            case CS_FRWK_ADD_ROWID:
                concurrencyStrategy = CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE;
                bDowngraded = true;
                break;
            default:
                break;
        }

        return bDowngraded;
    }

    final void preProcessSQL(String sql) throws SQLException
    {
        numberOfColumnsInBaseTable = 0;
        tableSpecification = null;

        determineConcurrencyStrategy();
        determineScrollingStrategy();

        BaseSQL newSQL;

        if(autoGeneratedKeysRequested)
        {
            // drop the request if the statement cannot return generated keys
            newSQL = new BaseSQL(sql,
                4,
                connection.implConnection.quotingChar,
                connection.implConnection.intoIsOptional,
                getEscapeTranslator(sql),
                exceptions);

            if(!newSQL.isStatementSuitableForAutoGeneratedKeys())
                autoGeneratedKeysRequested = false;
        }
        else
        {
            newSQL = new BaseSQL(sql,
                                 getRequiredSQLProcessing(sql),
                                 connection.implConnection.quotingChar,
                                 connection.implConnection.intoIsOptional,
                                 getEscapeTranslator(sql),
                                 exceptions);
        }

        // concurrency section of strategy
        setupConcurrency(newSQL);

        // first part of scrolling
        setupScrollingNoAlteringExposedMetaData(newSQL);

        // finally prepare the SQL
        prepareSQL(newSQL, false);

        // we must prepare the statement with the altered rowID information...
        setupScrollingMayAlterExposedMetaData(newSQL);
    }

    void prepareSQL(BaseSQL sql, boolean describe) throws SQLException
    {
        if(describe)
        {
            commonTransitionToUnpreparedState(false);

            // passes autogeneratedkeys requested flag
            implStatement.setAutoGeneratedKeysRequested(autoGeneratedKeysRequested);

            implStatement.setSQL(sql);
            implStatement.prepare(null);
            commonTransitionToState(STATE_PREPARED);
        }
        else
        {
            // passes autogeneratedkeys requested flag
            implStatement.setAutoGeneratedKeysRequested(autoGeneratedKeysRequested);

            implStatement.setSQL(sql);
        }
    }

    private void determineConcurrencyStrategy() throws SQLException
    {
        boolean locDetermineConcurrency = true;

        if (concurrencyStrategy == CS_NOT_SET)
        {
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
            {
                locDetermineConcurrency = false;
                concurrencyStrategy = CS_READONLY;
            }
            else
            {
                locDetermineConcurrency = true;
                concurrencyStrategy = CS_NATIVE;
            }
        }
        // determine if the implStatement supports the concurrency strategy
        while(locDetermineConcurrency)
        {
            switch (concurrencyStrategy)
            {
                case CS_FRWK_ADD_ROWID:
                    if (implStatement.getRowIdColumnName() == null)
                        concurrencyStrategy = CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE;
                    else
                        locDetermineConcurrency = false;
                    break;

                case CS_NATIVE:
                    if (implStatement.supportsUpdates())
                        locDetermineConcurrency = false;
                    else
                        concurrencyStrategy = CS_FRWK_ADD_ROWID;
                    break;

                case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
                case CS_READONLY:
                    // no need to change
                    locDetermineConcurrency = false;
                    break;

            }
        }
    }

    private void determineScrollingStrategy() throws SQLException
    {
        boolean locDetermineScrolling = true;

        if (scrollingStrategy == SS_NOT_SET)
        {
            if (resultSetScrollType == ResultSet.TYPE_FORWARD_ONLY)
            {
                scrollingStrategy = SS_FORWARD_ONLY;
            }
            else if (resultSetScrollType == ResultSet.TYPE_SCROLL_INSENSITIVE)
            {
                scrollingStrategy = SS_NATIVE_INSENSITIVE;
            }
            else
                if (resultSetScrollType == ResultSet.TYPE_SCROLL_SENSITIVE)
                {
                    scrollingStrategy = SS_NATIVE_SENSITIVE;
                }
        }

        while (locDetermineScrolling)
        {
            switch (scrollingStrategy)
            {
                case SS_FORWARD_ONLY:
                case SS_FRWK_INSENSITIVE :
                    locDetermineScrolling = false;
                    break;

                case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID :
                case SS_FRWK_SENSITIVE_ADD_ROWID :
                    // the sensitive emulation needs a rowID column
                    if (implStatement.getRowIdColumnName() != null)
                    {
                        locDetermineScrolling = false;
                    }

                    break;

                case SS_NATIVE_INSENSITIVE :
                    // check if native capability can perform request
                    if (implStatement.supportsScrolling(ResultSet.TYPE_SCROLL_INSENSITIVE))
                        locDetermineScrolling = false;
                    break;

                case SS_NATIVE_SENSITIVE :
                    // check if native capability can perform request
                    if (implStatement.supportsScrolling(ResultSet.TYPE_SCROLL_SENSITIVE))
                        locDetermineScrolling = false;
                    break;
            }

            if (locDetermineScrolling)
            {
                locDetermineScrolling = downgradeScrolling();
            }
            else
            {
                // scrolling strategy found so exit loop
                break;
            }
        }
    }

    private boolean downgradeScrolling()
    {
        boolean locDowngradeScrolling = true;

        switch (scrollingStrategy)
        {
            case SS_FORWARD_ONLY:
                // unable to downgrade any further
                locDowngradeScrolling = false;
                break;
            case SS_FRWK_SENSITIVE_ADD_ROWID:
            case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
                scrollingStrategy = SS_NATIVE_INSENSITIVE;
                break;
            case SS_FRWK_INSENSITIVE:
                scrollingStrategy = SS_FORWARD_ONLY;
                break;
            case SS_NATIVE_INSENSITIVE:
                scrollingStrategy = SS_FRWK_INSENSITIVE;
                break;
            case SS_NATIVE_SENSITIVE:
                scrollingStrategy = SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID;
                break;
            default:
                break;
        }

        return locDowngradeScrolling;
    }

    private int getRequiredSQLProcessing(String sql) throws SQLException
    {
        int processSQL;

        // check if need to force concurrency processing
        switch(concurrencyStrategy)
        {
            case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
            case CS_FRWK_ADD_ROWID:
                processSQL = 4;
                break;
            default:
                // otherwise just return driver required processing value
                processSQL = implStatement.getRequiredSQLProcessing(sql);
                break;
        }

        // now check if need to force scrolling sensitivity processing
        if (processSQL != 4)
        {
            switch (scrollingStrategy)
            {
                case SS_FRWK_SENSITIVE_ADD_ROWID:
                case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
                    processSQL = 4;
                    break;
                default:
                    break;
            }
        }

        return processSQL;
    }

    private void setupConcurrency(BaseSQL newSQL) throws SQLException
    {
        // don't need to perform setup if concurrency is not emulated
        if (concurrencyStrategy != CS_FRWK_ADD_ROWID && concurrencyStrategy != CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE)
            return;

        // this method is only entered if we are emulating an updatable resultSet
        tableSpecification = newSQL.getSingleTableFromSpecification(true);
        tableSpecificationForUpdatableRSEmulation = newSQL.getSingleTableFromSpecification(false);

        // first check if the SELECT statement is a single table and doesn't contain an aggregate
        // function, group by, having, set operation, or a select distinct as in these cases
        // emulating our updatable resultSet is not possible
        if (tableSpecification == null ||
            newSQL.hasAggregateOrParameterInSelectList(connection.implConnection.getAggregateFunctions()) ||
            newSQL.hasGroupBy() ||
            newSQL.hasHaving() ||
            newSQL.hasSetOperation() ||
            newSQL.hasSelectDistinct())
        {
            concurrencyStrategy = CS_READONLY;
        }
        else
        {
            // depending on the concurrencyStrategy, rowID or all searchable columns
            // must be appended to the selectlist of the SQL statement ...
            if (concurrencyStrategy == CS_FRWK_ADD_ROWID)
                addRowIdToSelectList(newSQL);
            else
                if (concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE)
                    addAllSearchableColumnsToSelectList(newSQL);
        }
    }

    /**
     * addAllSearchableColumnsToSelectList: called from setupConcurrency when concurrencyStrategy is CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE
     *
     * @param  newSQL the new BaseSQL, that has gone through initial escape processing
     * @return boolean true if the searchable columns were appended to the select list
     * @throws SQLException
     */
    private boolean addAllSearchableColumnsToSelectList(BaseSQL newSQL) throws SQLException
    {
        boolean result = false;
        int index;
        int commaCount = 0;
        StringBuffer sbRemainder;

        commaCount = newSQL.getSelectColumnSpecificationCount() - 1;

        UtilVectorUnsynced vBase = newSQL.getSelectColumnSpecification(commaCount);

        if(!newSQL.selectColumnSpecificationContainsValue(vBase, "*"))
        {
            int vBaseSize = vBase.size();

            StringBuffer    stringBufferSelect;
            stringBufferSelect = new StringBuffer();

            for (index = 0; index < vBaseSize; index++)
            {
                stringBufferSelect.append((String)vBase.elementAt(index));
            }

            stringBufferSelect.append(", ");

            sbRemainder = getColumnList(tableSpecification, newSQL, true);
            stringBufferSelect.append(sbRemainder.toString());

            newSQL.setSelectColumnSpecification(commaCount, stringBufferSelect.toString());
            result = true;
        }

        return result;
    }

    /**
     *  Add the RowId to the select list of query.
     *
     * @param  newSQL the new BaseSQL, that has gone through initial escape processing
     * @exception SQLException
     */
    private void addRowIdToSelectList(BaseSQL newSQL) throws SQLException
    {
        int index;

        String rowIdExpr = implStatement.getRowIdColumnName();

        // get last entry in vector
        int commaCount = newSQL.getSelectColumnSpecificationCount() - 1;
        UtilVectorUnsynced vBase = newSQL.getSelectColumnSpecification(commaCount);

        // a lone star that cannot be followed by another column is expanded to the column list
        if ((commaCount == 0) && newSQL.selectColumnSpecificationContainsValue(vBase, "*")
                                                    && !connection.implConnection.supportsSelectStarCommaColumn())
        {
            StringBuffer sbRemainder = getColumnList(tableSpecification, newSQL, false);
            sbRemainder.append(", ");
            sbRemainder.append(rowIdExpr);

            newSQL.setSelectColumnSpecification(commaCount, sbRemainder.toString());
        }
        else
        {
            int vBaseSize = vBase.size();
            StringBuffer stringBufferSelect = new StringBuffer();
            for (index = 0; index < vBaseSize; index++)
            {
                stringBufferSelect.append((String)vBase.elementAt(index));
            }

            stringBufferSelect.append(", ");
            stringBufferSelect.append(rowIdExpr);

            newSQL.setSelectColumnSpecification(commaCount, stringBufferSelect.toString());
        }
    }

    private void setupScrollingNoAlteringExposedMetaData(BaseSQL newSQL) throws SQLException
    {
        if (concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE &&
            scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID)
        {
            // sensitive scrolling needs rowIDs, so downgrade to an insensitive strategy
            downgradeScrolling();

            determineScrollingStrategy();
        }
        else
            if (scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID)
            {
                // this method is only entered if we are emulating a sensitive scrollable resultSet
                // first check if the SELECT statement is a single table
                tableSpecification = newSQL.getSingleTableFromSpecification(true);
                originalSelectList = newSQL.getSelectList();

                if (tableSpecification == null || originalSelectList == null ||
                    newSQL.hasAggregateOrParameterInSelectList(connection.implConnection.getAggregateFunctions()) ||
                    newSQL.hasGroupBy() ||
                    newSQL.hasHaving() ||
                    newSQL.hasSetOperation() ||
                    newSQL.hasSelectDistinct())
                {
                    // sensitive scrolling is not possible, downgrade to an insensitive strategy
                    downgradeScrolling();

                    determineScrollingStrategy();
                }
                else
                {
                    if (newSQL.hasOrderBy())
                    {
                        // add the rowID
                        if (concurrencyStrategy != CS_FRWK_ADD_ROWID)
                            addRowIdToSelectList(newSQL);

                        // with an order by, the rowID is added to the select list instead of replacing it
                        scrollingStrategy = SS_FRWK_SENSITIVE_ADD_ROWID;
                    }
                }
            }
    }

    private void setupScrollingMayAlterExposedMetaData(BaseSQL newSQL) throws SQLException
    {
        if (scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID)
        {
            if (state == STATE_UNPREPARED)
            {
                // need to prepare the statement...
                prepareSQL(newSQL, true);
            }

            // first describe the query so that we can see what it looks like
            describeColumns();

            // now we must replace the originalSelectList into the SQL
            originalSelectList = newSQL.getSelectList();
            newSQL.replaceSelectListWithString(implStatement.getRowIdColumnName());

            implStatement.setSQL(newSQL); // reset the SQL statement with the new (rowID only) selectList
            implStatement.prepare(null);

            implStatement.describeColumns(null);

            // mark that the rowID column is to be hidden
            implStatement.prepareExecuteMode = 1;
        }
    }

    private boolean expandSelectStar(BaseSQL newSQL) throws SQLException
    {
        try
        {
            implStatement.setSQL(newSQL);
            implStatement.prepare(null);
            commonTransitionToState(STATE_PREPARED);
            BaseColumns selectColumns = implStatement.describeColumns(null);
            int columnCount = selectColumns.count(1);
            StringBuffer sbList = new StringBuffer();
            for(int index = 1; index <= columnCount; index++)
            {
                if(index != 1)
                    sbList.append(", ");
                sbList.append(selectColumns.get(index).name);
            }
            newSQL.setSelectColumnSpecification(0, sbList.toString());
        }
        catch(SQLException sqle)
        {
            return false;
        }

        return true;
    }

    private StringBuffer getColumnList(String tableSpecification, BaseSQL orig, boolean searchableOnly) throws SQLException
    {
        BaseSQL columnSQL = new BaseSQL("select * from " +
                                tableSpecification +
                                " where 0=1",
                                orig);

        // need to describe to get the column names
        int colCount;
        int index;
        BaseImplResultSet   implResultSet = null;
        BaseColumns vBase = null;
        int numFound = 0;

        try
        {
            implStatement.setSQL(columnSQL);
            implStatement.execute();

            implStatement.getNextResultType();
            implResultSet = implStatement.getNextResultSet();
            implResultSet.setImplStatement(implStatement);

            vBase = implStatement.describeColumns(null);
            colCount = vBase.count(1);

            StringBuffer buffer = new StringBuffer();
            BaseColumn column;

            for (index = 1; index <= colCount; index++)
            {
                column = vBase.get(index);

                // when only searchable columns are wanted, skip the others
                if (searchableOnly &&
                    column.isSearchable != BaseColumn.SEARCHABLE &&
                    column.isSearchable != BaseColumn.EXCEPT_LIKE)
                    continue;

                if (numFound > 0)
                    buffer.append(", ");

                buffer.append(connection.getMetaData().getIdentifierQuoteString());
                buffer.append(vBase.get(index).name);
                buffer.append(connection.getMetaData().getIdentifierQuoteString());

                numFound++;
            }

            numberOfColumnsInBaseTable = numFound;

            return buffer;
        }
        finally
        {
            if(implResultSet != null)
            {
                implResultSet.close();
            }

            implStatement.setSQL(orig);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // METHODS (JAVA LEVEL ONLY)
    ///////////////////////////////////////////////////////////////////////

    protected final void commonValidateSQL(String sql) throws SQLException
    {
        // null or empty string
        if (sql == null)
            throw   exceptions.getException(6018);
        if (sql.equals("")) {
            throw   exceptions.getException(6036, new String[] {"0", "0", "0"}, "42000");
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // METHODS (INTERFACE)
    ///////////////////////////////////////////////////////////////////////

    final boolean getNextResultType() throws SQLException
    {
        boolean retbool = false;

        // call next result on underlying implStatement
        currentResultType = implStatement.getNextResultType();

        // set up local variables
        switch (currentResultType)
        {
            case 1:
                currentRowsAffectedCount = ROWS_AFFECTED_NONE;
                retbool = false;
                break;

            case 2:
                // a result set is available
                retbool = true;
                break;

            case 3:
                retbool = false;
                break;
        }

        return retbool;
    }

    public ResultSet executeQuery( String   sql ) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            // do common state transition, moves to unprepared state
            commonTransitionToState(STATE_UNPREPARED);

            // validate sql into a common state
            commonValidateSQL(sql);

            // do SQL pre-processing
            preProcessSQL(sql);

            return executeQueryInternal();
        }
    }

    /**
     * executeQueryInternal
     * 
     * @return ResultSet
     * @throws SQLException
     */
    protected final ResultSet executeQueryInternal() throws SQLException
    {
        clearBatchInternal();

        try {
            // do normal execution
            commonExecute();
        } catch(SQLException sqle) {
            if (!postProcessExceptionFromCommonExecute(sqle)) {
                Object[] downgradeResults = downgradeAndRetryExecute(sqle, 1);
                return (ResultSet)downgradeResults[0];
            }
        }

        // skip update counts that come before the result set
        while (currentResultType == 3)
        {
            // just a warning
            warnings.add(6084);
            getNextResultType();
        }

        switch (currentResultType)
        {
            case 1:
                // they are expecting a resultset but there is none
                throw exceptions.getException(6012);
            case 2:
                commonGetNextResultSet();
                break;
        }

        // return the last resultSet if it exists
        if (!currentResultSets.empty())
        {
            if (databaseMetaDataResultSet != 0)
            {
                ((BaseResultSet)currentResultSets.peek()).databaseMetaDataResultSet = true;
            }

            return (ResultSet)currentResultSets.peek();
        }
        else
            return null;
    }

    final void commonExecute() throws SQLException
    {
        if(emulatedDatabaseMetaDataResultSet())
        {
            // the emulated metadata result set is built locally, nothing is executed
            currentResultType = 2;
            return;
        }
        else
        {
            preImplExecute();

            // execute the statement (may be the result of a execute... or executeBatch())
            if(nativeBatchExecute)
                implStatement.executeBatch();
            else
                implStatement.execute();

            // stop the query timeout and enter the executed state
            postImplExecute(true);
        }
    }

    void preImplExecute() throws SQLException
    {
        // clear warnings from previous states
        warnings.clear();

        //Get to know upfront whether driver was in manual txn mode or not so that
        //if query times out we know whether manualTxnWorkStarted should be reset to false or not.
        preExecuteManualTxnWorkStarted = connection.finalizeTxnMode(true);

        executeState = EXECUTE_STATE_EXECUTING;


        if(queryTimeout != 0)
        {
            if(queryTimeoutSocket != null)
            {
                try
                {
                    //see if this was a canceled operation
                    if(connection.implConnection.cancelPending)
                    {
                        connection.implConnection.socketActivityPostCancel();
                    }

                    //timeout on read
                    queryTimeoutSocket.setSoTimeout(queryTimeout*1000);
                }
                catch(SocketException se)
                {
                    String[] args = new String[1];
                    args[0] = se.getMessage();
                    throw exceptions.getException(6105, args, "08001");
                }
            }
            else if(queryTimeoutEnforcer != null)
            {
                queryTimeoutEnforcer.startTimeoutPeriod(this, queryTimeout);
            }
        }
    }

    void postImplExecute(boolean isPrivilegedPath) throws SQLException
    {
        //tell statement to enter the executed state
        if(isPrivilegedPath)
            commonTransitionToState(STATE_EXECUTED);

        executeState = EXECUTE_STATE_IDLE;

        if(queryTimeout != 0)
        {
            if(queryTimeoutSocket != null)
            {
                try
                {
                    //reset timeout
                    queryTimeoutSocket.setSoTimeout(0);
                }
                catch(SocketException se)
                {
                    //do nothing
                }
            }
            else if(queryTimeoutEnforcer != null)
            {
                queryTimeoutEnforcer.resetTimeoutPeriod();
            }
        }
    }

    /**
     * @param closeType 1 closes the current result set, 2 keeps it by caching it, 3 closes all result sets
     * @param clearColumns if true wipes out the currentColumns, otherwise they are left alone
     * @exception SQLException
     */
    protected final void closeCurrentResults(int closeType, boolean clearColumns) throws SQLException
    {
        // reset currentRowsAffectedCount so that can re-get the nextRowsAffectedCount
        currentRowsAffectedCount = ROWS_AFFECTED_UNINITIALIZED;

        try
        {
            if (!currentResultSets.empty())
            {
                switch (closeType)
                {
                    case 3:
                        while (!currentResultSets.empty())
                            ((BaseResultSet)currentResultSets.peek()).close();
                        break;

                    case 2:
                        // need to cache off the current resultset before moving to the next result
                        BaseResultSet topResultSet =
                            (BaseResultSet)currentResultSets.peek();
                        BaseImplResultSet oldRS =
                            topResultSet.implResultSet;

                        int columnNum = 0;

                        if ((oldRS.getColumnAccess() == 1)
                            || (topResultSet.lastColumnAccessed == -1)) {
                            columnNum =  topResultSet.lastColumnAccessed;
                        }

                        boolean wasCached =
                            oldRS.setupForNextResultSetInMultipleResult(columnNum);

                        if (!wasCached) {
                            // the result set could not cache itself, so wrap it in an insensitive
                            // result set that does
                            BaseImplResultSetClientSideInsensitive replacementRS =
                                    new BaseImplResultSetClientSideInsensitive(connection);
                            replacementRS.setImplStatement(implStatement);
                            replacementRS.setSubResultSet(oldRS);
                            replacementRS.setColumns(currentColumns);

                            int maxLongDataFieldCacheSize = connection.implConnection.getMaxLongDataFieldCacheSize();
                            replacementRS.setMaxLongDataFieldCacheSize(maxLongDataFieldCacheSize != 0 ?  maxLongDataFieldCacheSize : maxFieldSize);

                            topResultSet.implResultSet = replacementRS;
                            replacementRS.setWarnings(topResultSet.warnings);

                            replacementRS.setupForNextResultSetInMultipleResult(columnNum);

                        }

                        break;

                    case 1:
                        ((BaseResultSet)currentResultSets.peek()).close();
                        break;
                }
            }
        }
        finally
        {
            // need to clear currentColumns so that those aren't around if re-describing needs to happen
            if (clearColumns)
                currentColumns = null;
        }
    }

    private void commonGetNextResultSet() throws SQLException
    {
        if(currentResultType != 2)
        {
            return;
        }

        BaseImplResultSet implResultSet = null;
        implResultSet = generateEmptyDatabaseMetaDataResultSet ?
                        (BaseImplResultSet)new BaseImplResultSetClientSideEmpty() :
                        getNextImplResultSet();

        // the empty result set needs no describe
        if (!generateEmptyDatabaseMetaDataResultSet && implResultSet != null)
        {
            describeColumns();
        }

        implResultSet = chainInServiceImplResultSets(implResultSet);

        try {
            currentResultSets.push(new BaseResultSet(this, currentColumns, implResultSet));
        } catch(SQLException sqe) {
            if (!postProcessExceptionFromCommonExecute(sqe))
                currentResultSets.push((downgradeAndRetryExecute(sqe, 1)[0]));
        } finally {
            currentResultType =  0;
        }

        BaseResultSet topResultSet = (BaseResultSet)currentResultSets.peek();

        topResultSet.setMaxFieldSize(maxFieldSize);

        if (topResultSet.getConcurrency() != resultSetConcurrency)
        {
            warnings.add(6047);
        }

        if (topResultSet.getType() != resultSetScrollType)
        {
            warnings.add(6046);
        }
    }

    private BaseImplResultSet chainInServiceImplResultSets(BaseImplResultSet implResultSet)
        throws SQLException
    {
        BaseImplResultSetClientSideFilter
            filterImplResultSet = null;

        BaseImplResultSetService
            sorterImplResultSet = null;

        BaseImplResultSet chainedImplResultSet =
            implResultSet;

        if(chainedImplResultSet instanceof BaseImplResultSetClientSideEmpty)
        {
            // bypass buffering of emptyDBMDResultSet
            return chainedImplResultSet;
        }

        // add support for filtered Result Sets
        if (filterDescriptor != null && !(filterDescriptor.allRestrictionsSatified()))
        {
            filterImplResultSet = new BaseImplResultSetClientSideFilter();

            filterImplResultSet.setImplStatement(implStatement);
            filterImplResultSet.setSubResultSet(chainedImplResultSet);
            filterImplResultSet.setColumns(currentColumns);
            filterImplResultSet.setFilterCriteria(filterDescriptor);

            chainedImplResultSet = filterImplResultSet;
        }

        if (sortDescriptor != null && !(sortDescriptor.getSatisfied()))
        {
            // the sorter works on an insensitive result set
            sorterImplResultSet = new BaseImplResultSetClientSideInsensitive(connection);
            sorterImplResultSet.setImplStatement(implStatement);
            sorterImplResultSet.setSubResultSet(chainedImplResultSet);
            sorterImplResultSet.setColumns(currentColumns);

            BaseImplResultSetService insensitiveRS =
                    sorterImplResultSet;

            BaseImplResultSetClientSideSorter sorter = new BaseImplResultSetClientSideSorter();
            sorter.setImplStatement(implStatement);
            sorter.setSubResultSet(insensitiveRS);
            sorter.setColumns(currentColumns);
            sorter.setSortCriteria(sortDescriptor);
            chainedImplResultSet = sorter;
        }

        if (scrollingStrategy == SS_NATIVE_SENSITIVE &&
            implResultSet.getScrollType() != ResultSet.TYPE_SCROLL_SENSITIVE)
        {
            // not natively sensitive, fall back to framework insensitive
            warnings.add(6046);
            scrollingStrategy = SS_FRWK_INSENSITIVE;
        }

        if (scrollingStrategy == SS_NATIVE_INSENSITIVE &&
            implResultSet.getScrollType() == ResultSet.TYPE_FORWARD_ONLY)
        {
            // not natively scrollable, fall back to framework insensitive
            scrollingStrategy = SS_FRWK_INSENSITIVE;
        }

        // only need to set up the service chain if the chosen scrolling strategy is FRWK
        if (scrollingStrategy == SS_FRWK_INSENSITIVE)
        {
            // don't set up another insensitive result set if one already exists
            if (sorterImplResultSet == null)
            {
                int val = Integer.parseInt(connection.connectProps.get("insensitiveResultSetBufferSize"));

                // a negative value selects the memory based emulation
                if (val < 0)
                {
                    sorterImplResultSet = new BaseImplResultSetClientSideInsensitiveMemory();
                }
                else
                {
                    // create buffer/file based emulation; the property is in KB
                    sorterImplResultSet = new BaseImplResultSetClientSideInsensitive(val * 1024, connection);
                }

                sorterImplResultSet.setImplStatement(implStatement);
                sorterImplResultSet.setSubResultSet(chainedImplResultSet);
                sorterImplResultSet.setColumns(currentColumns);

                chainedImplResultSet = sorterImplResultSet;
            }
        }
        else
            if (scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID ||
                scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID)
            {
                int count = 1;

                if (scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID)
                {
                    // if we added a rowid to our selectList then we should hide it
                    count = currentColumns.count(0);
                }

                // here we must create a sensitiveImplResultSet wrapper
                BaseImplResultSetClientSideSensitive sensitiveImplResultSet =
                    new BaseImplResultSetClientSideSensitive(connection,
                                                         tableSpecification,
                                                         originalSelectList,
                                                         implStatement.getRowIdColumnName(),
                                                         count);
                sensitiveImplResultSet.setImplStatement(implStatement);
                sensitiveImplResultSet.setSubResultSet(chainedImplResultSet);
                sensitiveImplResultSet.setColumns(currentColumns);

                chainedImplResultSet = sensitiveImplResultSet;
            }

        if ((concurrencyStrategy == CS_FRWK_ADD_ROWID ||
             concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE))
        {
            BaseImplResultSetClientSideUpdatable updatableImplResultSet =
                    new BaseImplResultSetClientSideUpdatable(connection,
                                                     tableSpecificationForUpdatableRSEmulation,
                                                     currentColumns,
                                                     connection.getMetaData().getIdentifierQuoteString());
            updatableImplResultSet.setImplStatement(implStatement);
            updatableImplResultSet.setSubResultSet(chainedImplResultSet);

            chainedImplResultSet = updatableImplResultSet;
        }

        // take also the maxFieldSize of the statement into account
        if(sorterImplResultSet != null) {
            int maxLongDataFieldCacheSize = connection.implConnection.getMaxLongDataFieldCacheSize();
            sorterImplResultSet.setMaxLongDataFieldCacheSize(maxLongDataFieldCacheSize != 0 ?  maxLongDataFieldCacheSize : maxFieldSize);
        }

        return chainedImplResultSet;
    }

    protected final void describeColumns() throws SQLException
    {
        int findRowIDColumn;

        if (currentColumns == null ||
            ((databaseMetaDataResultSet == 0) && (implStatement.sql.getType() != 1)))
        {
            currentColumns = implStatement.describeColumns(null);
            if (currentColumns == null)
                return;

            findRowIDColumn = -1;

            // if concurrency or scrolling is set to FRWK_ADD_ROWID then a rowID
            // should exist as the last column and so setKey must be set.
            if (concurrencyStrategy == CS_FRWK_ADD_ROWID || scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID)
            {
                // determine how many columns are in the currentColumns set.
                findRowIDColumn = currentColumns.count(0);
                currentColumns.markColumnsAsKeyStartingAt(findRowIDColumn, true);
            }
            else
                if (concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE)
                {
                    if (numberOfColumnsInBaseTable == 0)
                    {
                        // no base table columns were added, so mark all the columns as the key
                        currentColumns.markColumnsAsKeyStartingAt(1, false);
                    }
                    else
                    {
                        findRowIDColumn = currentColumns.count(1);
                        // mark the appended base table columns as hidden keys
                        currentColumns.markColumnsAsKeyStartingAt(findRowIDColumn-numberOfColumnsInBaseTable+1, true /* hidden */);
                    }

                }
        }
        else
             // a non-emulated database metadata result set is described against its columns
             if (databaseMetaDataResultSet != 0 && !emulatedDatabaseMetaDataResultSet())
             {
                 currentColumns = implStatement.describeColumns(currentColumns);
             }
    }

    public int executeUpdate( String   sql ) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            // do common state transition, moves to unprepared state
            commonTransitionToState(STATE_UNPREPARED);

            // validate sql into a common state
            commonValidateSQL(sql);

            // do SQL pre-processing
            preProcessSQL(sql);

            return executeUpdateInternal();
        }
    }

    /**
     * executeUpdateInternal - main execution method for executeUpdate and executePreparedStatementUpdate. 
     *                         preProcessSQL should be called before this method.
     *
     * @return int - the update count
     * @throws SQLException
     */
    protected int executeUpdateInternal() throws SQLException
    {
        int rowCount = -1;

        clearBatchInternal();

        boolean getNext = false;

        try {
            // do normal execution
            commonExecute();
        } catch(SQLException sqle) {
            postProcessExceptionFromCommonExecute(sqle);
            throw sqle;
        }

        // skip result sets that come before the update count
        while (currentResultType != 3
                && currentResultType != 1)
        {
            getNext = true;

            warnings.add(6083);
            getNextResultType();
        }

        if (currentResultType == 3)
        {
            rowCount = commonGetUpdateCount();
        }
        else
        {
            // only result sets were returned
            if (getNext)
                throw exceptions.getException(6013);
        }

        // no update count is reported as 0
        if (rowCount == -1)
            rowCount = 0;

        return rowCount;
    }

    public final int getUpdateCount() throws SQLException
    {
        synchronized (synchronizer)
        {
            if (state != STATE_EXECUTED)
            {
                return -1;
            }

            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            // check state of current types
            switch (currentResultType)
            {
                case 0:
                case 1:
                case 2:
                    currentRowsAffectedCount = ROWS_AFFECTED_NONE;
                    break;

                case 3:
                    if(currentRowsAffectedCount == ROWS_AFFECTED_UNINITIALIZED)
                        currentRowsAffectedCount = commonGetUpdateCount();

                    break;
            }

            // return current row affected count
            return currentRowsAffectedCount;
        }
    }

    /**
     * commonGetUpdateCount
     *
     * returns the rows affected count of the current result.
     * @exception SQLException
     */
    private int commonGetUpdateCount() throws SQLException
    {
        int rowsAffectedCount = ROWS_AFFECTED_NONE;

        switch (currentResultType)
        {
            case 1:
            case 2:
                rowsAffectedCount = ROWS_AFFECTED_NONE;
                break;

            case 3:
                rowsAffectedCount = implStatement.getNextRowsAffectedCount();
                break;
        }

        return rowsAffectedCount;
    }

    public int[] executeBatch() throws SQLException
    {
        int[] updateCnts = null;
        synchronized (synchronizer)
        {
        try
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            // do common state transition, moves to unprepared state
            commonTransitionToState(STATE_UNPREPARED);

            // check if batch sql actually exists
            if (batchSQL == null || batchSQL.batchSize() == 0)
            {
                return new int[0];
            }

            if (implStatement.supportsBatchStatements() && !overrideNativeBatchSupport())
            {
                implStatement.setSQL(batchSQL);
                nativeBatchExecute = true;

                try {
                    commonExecute();
                } catch(SQLException sqle) {
                    // exception will be set in a BatchUpdateException and thrown upwards
                    nativeBatchExecute = false;
                    postProcessExceptionFromCommonExecute(sqle);
                    throw sqle;
                }

                updateCnts = implStatement.getBatchRowsAffectedCount();
            }
            else
            {
                updateCnts = executeBatchEmulation(null);
            }
        }
        catch (SQLException sqle)
        {
            if(sqle instanceof BatchUpdateException)
                throw (BatchUpdateException)sqle;
            else
                throw new BaseBatchUpdateException(sqle, new int[0]);
        }
        finally
        {
            clearBatchInternal();
        }
        }

        if(updateCnts == null)
            throw new BaseBatchUpdateException(exceptions.getException(6090), new int[0]);

        return updateCnts;
    }

    /**
     * Helper method to determine whether to override native batch support in 
     * favor of driver emulation.  Emulation is used when the connection's batch
     * is not JDBC compliant and either CTS incompatible options are not exposed
     * or the "batchPerformanceWorkaround" property is set to false.
     */
    protected final boolean overrideNativeBatchSupport()
    {
        boolean override = false;

        // If batching is not JDBC compliant
        if (!connection.getBatchIsJDBCCompliant()) {
            if(!BaseClassUtility.exposeCtsIncompatibleOptions()){
                override = true;
            } else{
                String batchPerformanceWorkaround = connection.connectProps.get("batchPerformanceWorkaround");

                if (batchPerformanceWorkaround != null && batchPerformanceWorkaround.equalsIgnoreCase("false"))
                    // Then always override
                    override = true;
            }
        }

        return override;
    }

    /**
     * executeBatchEmulation -
     * Executes the batch without native batch support, either as one concatenated
     * statement or one statement at a time, and returns the rowsAffected counts.
     * @return int[]
     * @exception SQLException
     */
    protected final int[] executeBatchEmulation(UtilVectorUnsynced pIDs) throws SQLException
    {
        if(implStatement.useStatementConcatenationForBatchEmulation(pIDs))
        {
            return (executeAllStatementsAtOnce());
        }
        else
        {
            return (executeOneStatementAtATime());
        }
    }

    /**
     * executeOneStatementAtATime -
     * Should only be called by executeBatchEmulation()
     * @return int[]
     * @exception SQLException
     */
    protected int[] executeOneStatementAtATime() throws SQLException
    {
        int                 i = 0;
        int                 bSize;
        int[]               updateCntArr;

        bSize = batchSQL.batchSize();
        updateCntArr = new int[bSize];

        try
        {
            for (; i < bSize; i++)
            {
                batchSQL.nextBatchStatement();
                implStatement.setSQL(batchSQL);

                commonTransitionToState(STATE_UNPREPARED);

                // finally do the single execution and check the return value
                try {
                    // do normal execution
                    commonExecute();
                } catch(SQLException sqle) {
                    postProcessExceptionFromCommonExecute(sqle);
                    throw sqle;
                }

                switch (currentResultType)
                {
                    case 0:
                        updateCntArr[i] = Statement.SUCCESS_NO_INFO;
                        break;

                    case 1:
                        updateCntArr[i] = 0;
                        break;

                    case 2:
                        // a batch statement must not return a result set
                        throw exceptions.getException(6053);

                    case 3:
                        updateCntArr[i] = implStatement.getNextRowsAffectedCount();
                        break;
                }
            }
        }
        catch (SQLException sqle)
        {
            // report the update counts of the statements that succeeded
            int[] succeededCounts = new int[i];

            for (int i2 = 0; i2 < i; i2++)
                succeededCounts[i2] = updateCntArr[i2];

            throw new BaseBatchUpdateException(sqle, succeededCounts);
        }

        return (updateCntArr);
    }

    /**
     * executeAllStatementsAtOnce -
     * Should only be called by executeBatchEmulation()
     * @return int[]
     * @exception SQLException
     */
    protected int[] executeAllStatementsAtOnce() throws SQLException
    {
        int bSize;
        bSize = batchSQL.batchSize();

        if (bSize == 0)
            return (new int [0]);

        // create string buffer
        StringBuffer    batchSB = new StringBuffer();

        // concatenate the statements with the statement separator
        for (int i = 0; i < bSize; i++)
        {
            batchSQL.nextBatchStatement();

            if (i != 0)
            {
                batchSB.append(implStatement.getStatementSeparator());
            }

            batchSB.append(batchSQL.getFormatted());
        }

        // form sql query that was originally accumulated in batch
        String batchSQLStr = batchSB.toString();

        commonTransitionToState(STATE_UNPREPARED);

        BaseSQL newSQL;

        newSQL = new BaseSQL(batchSQLStr,
                                    implStatement.getRequiredSQLProcessing(batchSQLStr),
                                    connection.implConnection.quotingChar,
                                    connection.implConnection.intoIsOptional,
                                    connection.getEscapeTranslator(),
                                    exceptions);

        implStatement.setSQL(newSQL);

        try
        {
            // do normal execution
            commonExecute();
        }
        catch (SQLException sqle)
        {
            postProcessExceptionFromCommonExecute(sqle);
            throw sqle;
        }

        return (constructUpdateCountArray(bSize));
    }

    protected final int[] constructUpdateCountArray(int bSize) throws BaseBatchUpdateException
    {
        int[] currentCount = new int[bSize];
        boolean seenNothingExpected = false;
        int i = 0;

        try {
        while (currentResultType != 1)
        {
            switch (currentResultType)
            {
                case 2:
                    // a batch statement must not return a result set
                    throw exceptions.getException(6053);

                case 3:
                    if ( ( currentCount.length > i ) )
                    {
                        currentCount[i++] = implStatement.getNextRowsAffectedCount();
                    }
                    else
                        // more update counts than statements
                        seenNothingExpected = true;
                    break;
            }

            currentResultType = implStatement.getNextResultType();
        }
        } catch(SQLException _sqe) {
            throw new BaseBatchUpdateException(_sqe, new int[0]);
        }

        if (seenNothingExpected)
        {
            for (int j = 0; j < bSize; j++)
            {
                currentCount[j] = -2;
            }
        }

        return (currentCount);
    }

    public final boolean getMoreResults() throws SQLException
    {
        return getMoreResults(3);
    }

    public void addBatch(String sql) throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            // create batchSQL object if first time
            if (batchSQL == null)
            {
                batchSQL = new BaseSQL(
                                                   connection.implConnection.quotingChar,
                                                   connection.implConnection.intoIsOptional,
                                                                               null,
                                                                               exceptions);
            }

            BaseEscapeTranslator trans = getEscapeTranslator(sql);

            if (trans != null)
            {
                // give the batchSQL objects the same escapeTranslator
                batchSQL.setEscapeTranslator(trans);
            }

            batchSQL.addToBatch(sql, implStatement.getRequiredSQLProcessing(sql));
        }
    }

    public void clearBatch() throws SQLException
    {
        synchronized (synchronizer)
        {
            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            clearBatchInternal();
        }
    }

    /**
     * Clear the internal batchSQL.  This is called by executeBatch(),
     * clearBatch() and the internal execute methods to make sure the batch
     * is clear if the user forgets to clear it and then executes.
     */
    void clearBatchInternal() throws SQLException
    {
        if (batchSQL != null)
            batchSQL.clearBatch();
    }

    public final void cancel() throws SQLException
    {
        if(connection != null && connection.implConnection != null)
        {
            if(connection.implConnection.supportsCancel())
            {
                try
                {
                    // 0 = cancel requested by the user
                    sendCancelRequest(0);
                }
                catch(SQLException sqle)
                {
                    if(sqle.getMessage().compareTo("SOCKETTIMEOUT") == 0)
                    {
                        sqle = exceptions.getException(6107, "08S01");
                    }
                    throw sqle;
                }
            }
            else
            {
                String[] args = {"Statement.cancel"};
                throw connection.exceptions.getException(6003, args);
            }
        }
        else
            throw   exceptions.getException(6009);
    }

    /**
     * Attempts to cancel this statement
     */
    private boolean sendCancelRequest(int cancelRequestType) throws SQLException
    {
        synchronized(cancelSyncObject)
        {
            if(isCancelPending)
            {
                // a cancel is already in progress
                return false;
            }
            isCancelPending = true;
        }


        boolean cancelIsWorking = false;

        try
        {
            if(state != STATE_CLOSED)
            {
                if(connection.implConnection != null)
                {
                    if(executeState == EXECUTE_STATE_EXECUTING)
                    {
                        cancelIsWorking = implStatement.cancelWithStatus(cancelRequestType);
                    }
                    else if(cancelRequestType == 0)
                    {
                        // not executing: optionally discard all pending results
                        String cancelBehaviorValue = connection.connectProps.get("cancelBehavior");
                        if(cancelBehaviorValue != null && cancelBehaviorValue.equals("1"))
                        {
                            synchronized (synchronizer)
                            {
                                while(getMoreResults() || getUpdateCount() != -1);
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            synchronized(cancelSyncObject)
            {
                isCancelPending = false;
            }
        }

        return cancelIsWorking;
    }

    ///////////////////////////////////////////////////////////////////////
    // METHODS (DRIVER LEVEL ONLY)
    ///////////////////////////////////////////////////////////////////////

    /** Creates the implStatement and applies the current fetch size,
     *  max field size and max rows to it.
     *
     *  @exception SQLException   If error occurs during statement creation
     **/
    private final void setupImplStatement() throws SQLException
    {
        implStatement =
            connection.implConnection.createImplStatement(resultSetScrollType, resultSetConcurrency);

        // do implementation specific setup
        implStatement.setup(connection.implConnection, warnings);

        // do initial set up of fetchSize, maxFieldSize and maxRows
        implStatement.setFetchSize(resultSetFetchSize);
        implStatement.setMaxFieldSize(maxFieldSize);
        implStatement.setMaxRows(maxRows);
    }

     /** Initializes and returns escape translator.
     */
    private BaseEscapeTranslator getEscapeTranslator(String strSQL) throws SQLException
    {


        if (escapeTranslator == null && strSQL.indexOf('{')!=-1) {
            escapeTranslator = connection.getEscapeTranslator();
            if (escapeTranslator != null) {
                escapeTranslator.setWarnings(warnings);
                escapeTranslator.setExceptions(exceptions);
            }
            implStatement.setEscapeTranslator(escapeTranslator);
        }
        // reset translator set implStatement
        if (escapeTranslator != null)
        {
            escapeTranslator.reset();
            escapeTranslator.setImplStatement(implStatement);
        }

        return escapeTranslator;
    }

    public final BaseImplResultSet getNextImplResultSet()
    throws SQLException
    {
        BaseImplResultSet readyTempImpleResultSet = null;

        if(emulatedDatabaseMetaDataResultSet())
        {
            readyTempImpleResultSet = getEmulatedDatabaseMetaDataImplResultSet();
        }
        else
        {
            int scrollType =
                implStatement.getNextResultSetType();

            readyTempImpleResultSet =
                implStatement.
                    implConnection.getCachedImplResultSet(scrollType);

            if (readyTempImpleResultSet == null) {
                readyTempImpleResultSet =
                    implStatement.getNextResultSet(scrollType);
            } else {
                implStatement.setupNextResultSet(scrollType, readyTempImpleResultSet);
            }
        }

        if(readyTempImpleResultSet != null)
        {
            readyTempImpleResultSet.setImplStatement(implStatement);
        }

        return readyTempImpleResultSet;
    }

    //called by BaseResultSet when it is closing
    protected final void resultSetClosed(BaseResultSet resultSet)
    {
        currentResultSets.removeElement(resultSet);

        // a database metadata statement is closed together with its result set
        if(databaseMetaDataResultSet != 0)
        {
            try
            {
                close();
            }
            catch (SQLException sqle)
            {
            }
        }
    }

    private BaseImplResultSet getEmulatedDatabaseMetaDataImplResultSet()
    throws SQLException
    {
        BaseImplResultSet readyTempImpleResultSet = null;

        switch(databaseMetaDataResultSet)
        {
            case 2:
                readyTempImpleResultSet = (BaseImplResultSet)databaseMetaDataResultSetInfo;
                break;

            case 3:
                readyTempImpleResultSet = new BaseTypeInfoImplResultSet((BaseTypeInfos)databaseMetaDataResultSetInfo);
                break;

            case 4:
                readyTempImpleResultSet = new BaseTableTypesImplResultSet((BaseTableTypes)databaseMetaDataResultSetInfo);
                break;

            case 17:
            case 19:
            case 20:
            case 21:
                readyTempImpleResultSet = new BaseImplResultSetClientSideEmpty();
                break;
        }

        // what ever impleResulSet we have give a common place to get the parent
        readyTempImpleResultSet.setImplStatement(implStatement);

        return readyTempImpleResultSet;
    }

    private boolean emulatedDatabaseMetaDataResultSet()
    {
        // emulated result sets either carry local info or are always empty
        if(databaseMetaDataResultSetInfo == null &&
            databaseMetaDataResultSet != 17 &&
            databaseMetaDataResultSet != 19 &&
            databaseMetaDataResultSet != 20 &&
            databaseMetaDataResultSet != 21)
        {
            return false;
        }

        return true;
    }

    public final boolean getMoreResults( int current ) throws SQLException
    {
        boolean locReturnValue = false;

        synchronized (synchronizer)
        {
            if (state != STATE_EXECUTED)
                return false;

            if (implStatement == null || connection.implConnection == null)
                throw exceptions.getException(6009);

            closeCurrentResults(current, true);

            currentColumns = null;

            locReturnValue = getNextResultType();

            if (currentResultType != 1)
                multipleResultsReturned = true;
        }
        return  locReturnValue;
    }

    /**
     * Returns a ResultSet object containing the auto-generated key(s) that were
     * made by this Statement object. If the statement did not request
     * auto-generated keys an exception is thrown; if the engine describes no
     * key columns an empty result set is returned.
     */
    public final ResultSet getGeneratedKeys() throws SQLException
    {
        if (implStatement == null || connection.implConnection == null)
            throw   exceptions.getException(6009);

        BaseResultSet result = null;

        // auto-generated keys must have been requested
        if(!autoGeneratedKeysRequested)
        {
            String[] args = {"Statement.getGeneratedKeys"};
            throw exceptions.getException(6093, args);
        }

        // describe columns that hold automatically generated keys
        BaseColumns columns =
            implStatement.describeAutoGeneratedKeyColumns();

        BaseImplResultSet implRS = null;
        if (columns != null) {
            implRS =
                implStatement.getAutoGeneratedKeyResultSet();
        } else {
            columns = new BaseColumns();
            // empty result set
            implRS = new BaseImplResultSetClientSideEmpty();
        }

        // turn into regular result set
        if (implRS != null)
            result = new BaseResultSet(this, columns, implRS);

        if (result == null)
            throw exceptions.getException(6093);

        return result;
    }

    /**
     * Various method overloading of "execute" methods for PreparedStatement,
     * Statement an CallableStatement. These are the method definitions:
     *
     *          executeUpdate(String sql, int autoGeneratedKeys)
     *          executeUpdate(String sql, int[] columnIndexes)
     *          executeUpdate(String sql, String[] columnNames)
     *          execute(String sql, int autoGeneratedKeys)
     *          execute(String sql, int[] columnIndexes)
     *          execute(String sql, String[] columnNames)
     */
    public int executeUpdate( String sql, int autoGeneratedKeys ) throws SQLException
    {
        if (implStatement == null || connection.implConnection == null)
            throw   exceptions.getException(6009);

        int result = 0;
        String[] args;

        if(autoGeneratedKeys == Statement.NO_GENERATED_KEYS)
        {
            result = executeUpdate(sql);
        }
        else if(autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
        {
            if(connection.getMetaData().supportsGetGeneratedKeys())
            {
                // do common state transition, moves to unprepared state
                commonTransitionToState(STATE_UNPREPARED);

                // set the state in the base statement
                autoGeneratedKeysRequested = true;

                // validate sql into a common state
                commonValidateSQL(sql);

                // do SQL pre-processing
                preProcessSQL(sql);

                // execute
                result = executeUpdateInternal();
            }
            else
            {
                // not supported
                args = new String[1];
                args[0] = "Statement.executeUpdate";
                throw exceptions.getException(6003, args);
            }
        }
        else
        {
            // invalid param
            args = new String[1];
            args[0] = "Statement.executeUpdate";
            throw exceptions.getException(6069, args);
        }

        return result;
    }

    public final int executeUpdate( String sql, int[] autoGeneratedKeysIndexArray ) throws SQLException
    {
        if (implStatement == null || connection.implConnection == null)
            throw   exceptions.getException(6009);

        if(!connection.getMetaData().supportsGetGeneratedKeys() ||
            (connection.workarounds & 1) <= 0)
        {
            // not supported
            String[] args = new String[1];
            args[0] = "Statement.executeUpdate(String, int[])";
            throw exceptions.getException(6003, args);
        }

        if(autoGeneratedKeysIndexArray == null)
        {
            String[] args = new String[1];
            args[0] = "Statement.executeUpdate(String, int[])";
            throw exceptions.getException(6069, args);
        }

        if(autoGeneratedKeysIndexArray.length != 1)
        {
            String[] args = new String[1];
            args[0] = "indexes";
            throw exceptions.getException(6118, args);
        }

        return executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public final int executeUpdate( String sql, String[] autoGeneratedKeysColumnNameArray ) throws SQLException
    {
        if (implStatement == null || connection.implConnection == null)
            throw   exceptions.getException(6009);

        if(!connection.getMetaData().supportsGetGeneratedKeys() ||
            (connection.workarounds & 1) <= 0)
        {
            // not supported
            String[] args = new String[1];
            args[0] = "Statement.executeUpdate(String, String[])";
            throw exceptions.getException(6003, args);
        }

        if(autoGeneratedKeysColumnNameArray == null)
        {
            String[] args = new String[1];
            args[0] = "Statement.executeUpdate(String, String[])";
            throw exceptions.getException(6069, args);
        }

        if(autoGeneratedKeysColumnNameArray.length != 1)
        {
            String[] args = new String[1];
            args[0] = "names";
            throw exceptions.getException(6118, args);
        }

        return executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public boolean execute( String sql, int autoGeneratedKeys ) throws SQLException
    {
        if (implStatement == null || connection.implConnection == null)
            throw   exceptions.getException(6009);

        boolean result = false;
        String[] args;

        if(autoGeneratedKeys == Statement.NO_GENERATED_KEYS)
        {
            result = execute(sql);
        }
        else if(autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
        {
            if(connection.getMetaData().supportsGetGeneratedKeys())
            {
                // do common state transition, moves to unprepared state
                commonTransitionToState(STATE_UNPREPARED);

                // set the state in the base statement
                autoGeneratedKeysRequested = true;

                // validate sql into a common state
                commonValidateSQL(sql);

                // do SQL pre-processing
                preProcessSQL(sql);

                // execute
                result = executeInternal();
            }
            else
            {
                // not supported
                args = new String[1];
                args[0] = "Statement.execute";
                throw exceptions.getException(6003, args);
            }
        }
        else
        {
            // invalid parameter
            args = new String[1];
            args[0] = "Statement.execute";
            throw exceptions.getException(6069, args);
        }

        return result;
    }

    public final boolean execute( String sql, int[] autoGeneratedKeysIndexArray ) throws SQLException
    {
        if (implStatement == null || connection.implConnection == null)
            throw   exceptions.getException(6009);

        if(!connection.getMetaData().supportsGetGeneratedKeys() ||
            (connection.workarounds & 1) <= 0)
        {
            // not supported
            String[] args = new String[1];
            args[0] = "Statement.execute(String, int[])";
            throw exceptions.getException(6003, args);
        }

        if(autoGeneratedKeysIndexArray == null)
        {
            String[] args = new String[1];
            args[0] = "Statement.execute(String, int[])";
            throw exceptions.getException(6069, args);
        }

        if(autoGeneratedKeysIndexArray.length != 1)
        {
            String[] args = new String[1];
            args[0] = "indexes";
            throw exceptions.getException(6118, args);
        }

        return execute(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public final boolean execute( String sql, String[] autoGeneratedKeysColumnNameArray ) throws SQLException
    {
        if (implStatement == null || connection.implConnection == null)
            throw   exceptions.getException(6009);

        if(!connection.getMetaData().supportsGetGeneratedKeys() ||
            (connection.workarounds & 1) <= 0)
        {
            // not supported
            String[] args = new String[1];
            args[0] = "Statement.execute(String, String[])";
            throw exceptions.getException(6003, args);
        }

        if(autoGeneratedKeysColumnNameArray == null)
        {
            String[] args = new String[1];
            args[0] = "Statement.execute(String, String[])";
            throw exceptions.getException(6069, args);
        }

        if(autoGeneratedKeysColumnNameArray.length != 1)
        {
            String[] args = new String[1];
            args[0] = "names";
            throw exceptions.getException(6118, args);
        }

        return execute(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public final int getResultSetHoldability() throws SQLException
    {
        return connection.getHoldability();
    }   // end getResultSetHoldability()

    // JDBC 4 methods this driver does not support: 6009 when closed, else 6003.
    SQLException notSupported(String method) { return isClosed() ? exceptions.getException(6009) : exceptions.getException(6003, new String[] {method}); }
    public boolean isClosed() { return state == STATE_CLOSED || implStatement == null || connection.implConnection == null; }
    public boolean isPoolable() throws SQLException { throw notSupported("Statement.isPoolable"); }
    public void setPoolable(boolean poolable) throws SQLException { throw notSupported("Statement.setPoolable"); }
    public Object unwrap(Class iface) throws SQLException { throw notSupported("Statement.unwrap"); }
    public boolean isWrapperFor(Class iface) throws SQLException { throw notSupported("Statement.isWrapperFor"); }
    public void closeOnCompletion() throws SQLException { throw notSupported("Statement.closeOnCompletion"); }
    public boolean isCloseOnCompletion() throws SQLException { throw notSupported("Statement.isCloseOnCompletion"); }

}   // End Statement Class
