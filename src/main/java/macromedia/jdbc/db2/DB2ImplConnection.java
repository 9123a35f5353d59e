package macromedia.jdbc.db2;

import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.LinkedList;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import macromedia.jdbc.db2.drda.DRDACancelRequest;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAConstants;
import macromedia.jdbc.db2.drda.DRDALoginRequest;
import macromedia.jdbc.db2.drda.DRDATransactionRequest;
import macromedia.util.UtilException;

public class DB2ImplConnection extends BaseImplConnection
{
    private static String footprint = "$Revision:   3.75.1.1  $";

    // Data members
    /**
     * *  dataWriter and dataReader hold the default connection Writer/Reader
     */
    public DRDAByteOrderedDataWriter dataWriter;
    public DRDAByteOrderedDataReader dataReader;

    public DRDACommunication comm;
    private boolean isUDBCompatible;
    public DB2Connection db2Connection;
    public boolean inLocalTransaction, isXAImplConn;
    /**
     * *  DRDA cancel request, kept on its own connection
     */
    DRDACancelRequest cancelRequest;
    public byte[] cancelToken;
    LinkedList implStatements;	// List of ImplStatements for this connection
    public String cancelHost, cancelPort;
    public String databaseName, addToCreateTable, collectionId, packageCollection,
            dynSectionsString;
    public int transactionIsolationLevel;
    public String grantee, grantExecute, replacePackage, packageOwner,
            defaultQualifier, user, password,
            host, port, holdCursor, stripNewlines, alternateID;
    public boolean holdCursorsOverCommit;
    public boolean catalogIncludesSynonyms;
    public String codePageOverride;
    public boolean batchPerformanceWorkaround;
    public String securityMechanism, authenticationMethod, charSetFor65535,
            catalogSchema;
    public boolean useCurrentSchema;
    private boolean sendClientInfo = true;
    public boolean allowImplicitResultSetCloseForXA;
    // For Result set MetaData options
    public int resultSetMetaDataOptions = 0;
    public boolean enableCancelTimeout;
    public boolean autoCommitResults = true;
    public String servicePrincipalName;
    public boolean isKerberosConnection;
    public boolean inAutoCommit;

    /**
     * *  Request objects
     */
    protected DRDATransactionRequest transactionRequest;

    /**
     * *  Login request
     */
    public DRDALoginRequest loginRequest;

    /**
     *  DB2ImplConnection constructor method.
     */
    public DB2ImplConnection(DB2Connection connection)
    {
        quotingChar = '\'';	//db2
        db2Connection = connection;	//This instance of DB2Connection
        implStatements = new LinkedList();	//Create the container for the Statements
    }

    //some access method to the comm object
    public Socket getQueryTimeoutSocket()
    {
        return comm.socket;
    }

    /**
     * *  Opens the connection to the server.
     *
     *  @throws SQLException thrown on I/O error
     */
    public void open() throws SQLException
    {
        inAutoCommit = true;
        transactionIsolationLevel = 2;

        // Start out in a local transaction
        inLocalTransaction = true;
        isXAImplConn = isXAConnection;

        //Set up all the user properties
        collectionId = connectProps.get("collectionId");
        packageCollection = connectProps.get(
                "packageCollection");
        databaseName = connectProps.get("databaseName");
        addToCreateTable = connectProps.get(
                "addtoCreateTable");
        dynSectionsString = connectProps.get(
                "dynamicSections");
        grantee = connectProps.get("grantee");
        grantExecute = connectProps.get("grantExecute");
        replacePackage = connectProps.get("replacePackage");
        packageOwner = connectProps.get("packageOwner");
        defaultQualifier = connectProps.get(
                "defaultQualifier");
        user = connectProps.get("user");
        password = connectProps.get("password");
        host = connectProps.get("serverName");
        port = connectProps.get("portNumber");
        cancelHost = host;	// reset the host and port for the Cancel connection
        cancelPort = port;
        holdCursor = connectProps.get("withholdcursors");
        stripNewlines = connectProps.get(
                "stripNewlines");
        alternateID = connectProps.get("alternateID");
        securityMechanism = connectProps.get(
                "securityMechanism");
        authenticationMethod = connectProps.
                get("authenticationMethod");
        charSetFor65535 = connectProps.get("charSetFor65535");
        catalogIncludesSynonyms = Boolean.valueOf(connectProps.get("catalogIncludesSynonyms")).booleanValue();
        codePageOverride = connectProps.get("codePageOverride");
        catalogSchema = connectProps.get("catalogSchema");
        useCurrentSchema = Boolean.valueOf(connectProps.get("useCurrentSchema")).booleanValue();
        enableCancelTimeout = Boolean.
                valueOf(connectProps.get("enableCancelTimeout")).booleanValue();
        allowImplicitResultSetCloseForXA = Boolean.
	        valueOf(connectProps.get("allowImplicitResultSetCloseForXA")).booleanValue();
        servicePrincipalName = connectProps.get("servicePrincipalName");

        String autoCommitToSet = connectProps.
                get("AutoCommitResults");
        if (autoCommitToSet != null)
        {
            autoCommitResults = Boolean.valueOf(autoCommitToSet).booleanValue();
        }
        resultSetMetaDataOptions =
                Integer.parseInt(
                connectProps.get("resultsetMetaDataOptions"));	//Result Set Meta Data Options 0 - NULLS and nullability is set, 1-Nullability is set but nulls is not
        if (collectionId == null)
        {
            collectionId = packageCollection.toUpperCase();
        }
        else
        {
            // If packageCollection is the default, then set the collection id
            // to what is set for the collectionId.  Otherwise, set the
            //collectionId to set for packageCollection.
            if(packageCollection.equalsIgnoreCase(DRDAConstants.DEFAULT_COLLECTION_ID_PROP) && 
               collectionId != null && !collectionId.equalsIgnoreCase(DRDAConstants.DEFAULT_COLLECTION_ID_PROP) )
            {
              collectionId = collectionId.toUpperCase();
            }
            else
            {
              collectionId = packageCollection.toUpperCase();
            }
        }
        if (BaseClassUtility.exposeCtsIncompatibleOptions())
        {
            batchPerformanceWorkaround = Boolean.
                    valueOf(connectProps.get("batchPerformanceWorkaround")).booleanValue();

            holdCursorsOverCommit = Boolean.valueOf(holdCursor).booleanValue();
        }
        else
        {
            batchPerformanceWorkaround = false;
            holdCursorsOverCommit = true;
        }


        // The addtoCreateTable value must be in all caps
        if (addToCreateTable != null)
        {
            addToCreateTable = addToCreateTable.toUpperCase();
        }

        /**
         * *  If the securityMechanism parameter is "ClearText" then just
         * *  use the authenticationMethod.
         * *
         * *  If both are set to different values and neither is
         * *  "ClearText", the settings are inconsistent.
         */
        if (!securityMechanism.equalsIgnoreCase(authenticationMethod))
        {
            if (securityMechanism.equalsIgnoreCase("ClearText"))
            {
                securityMechanism = authenticationMethod;
            }
            else
            {
                if (!authenticationMethod.equalsIgnoreCase("ClearText"))
                {
                    throw exceptions.getException(7116);
                }
            }
        }

        // Determine if we are trying for a Kerberos login
        isKerberosConnection = securityMechanism.equalsIgnoreCase("kerberos");

        // A user name is required unless Kerberos or client authentication is used
        if (((user == null) || (user.length() == 0)) && !isKerberosConnection
                && !securityMechanism.equalsIgnoreCase("client"))
        {
            throw exceptions.getException(7091);
        }
        // A password is required unless Kerberos or client authentication is used
        if (((password == null) || (password.length() == 0)) && !isKerberosConnection
                && !securityMechanism.equalsIgnoreCase("client"))
        {
            throw exceptions.getException(7092);
        }

        // We need to know if this is a UDB server or not for
        // functions which need that info.
        if (databaseName != null)
        {
            databaseName = databaseName.toUpperCase();
            isUDBCompatible = true;
        }
        else
        {
            // Otherwise the location name must be set
            databaseName = connectProps.get("locationName");
            if (databaseName == null)
            {
                throw exceptions.getException(7083);
            }
            else
            {
                databaseName = databaseName.toUpperCase();
                isUDBCompatible = false;
            }
        }

        // Create the communication object that will handle communications
        comm = new DRDACommunication(this, host, port, exceptions);
        comm.setClientSideTransliteration();
        dataWriter = new DRDAByteOrderedDataWriter(comm, comm.defaultCCSIDTransliterator);
        dataWriter.setToBigEndian();
        dataReader = comm.createReader();
        dataReader.setToBigEndian();

        /** Transaction Request  * */
        transactionRequest = new DRDATransactionRequest(this, comm, dataReader,
                dataWriter);
        /**
         * *  Login  * */
        loginRequest = new DRDALoginRequest(this, comm, dataReader, dataWriter);
        loginRequest.setSecurityMechanism(securityMechanism);

        // XA connections ask for the transaction manager
        if (isXAConnection == true)
        {
            loginRequest.useTXNMGR = true;
        }
        try
        {
            loginRequest.submitRequest();
            loginRequest.processReply(warnings);
        }
        catch (SQLException e)
        {
            try
            {
                if (isXAConnection == true && (comm.supportsXA == false))
                {
                    // Servers at SQLAM level 7 or higher that do not report an
                    // SQL07, DSN07 or V05R01-V05R03 release get the original
                    // error; all others are reported as not supporting XA.
                    if (comm.SQLAMLevel >= 7 && (comm.ServerReleaseLevel == null || ((!comm.ServerReleaseLevel.startsWith("SQL07")) && (!comm.ServerReleaseLevel.startsWith("DSN07")) && (!comm.ServerReleaseLevel.startsWith("V05R01")) && (!comm.ServerReleaseLevel.startsWith("V05R02")) && (!comm.ServerReleaseLevel.startsWith("V05R03")))))
                    {
                        throw e;
                    }
                    else
                    {
                        throw comm.exceptions.getException(7094);
                    }

                }
                else
                // If this is a regular connection then throw
                // the original error.
                {
                    throw e;
                }
            }
            /**
             * *  If the server information is not available, throw the
             * *  original error.
             */
            catch (NullPointerException npe)
            {
                throw e;
            }
        }

        /**
         * *  Decode the response from the login and set the server info.
         */
        comm.setServerInfo();
        // if we connect to UDB but we got v/z/i/400 then error
        // and vice versa
        if (isUDBCompatible)
        {
            if (comm.serverOS == 8 || comm.serverOS == 3)
            {
                throw exceptions.getException(7096);
            }
        }
        else
        {
            if (comm.serverOS == 2 || comm.serverOS == 6 || comm.serverOS == 4 || comm.serverOS == 1 || comm.serverOS == 5)
            {
                throw exceptions.getException(7097);
            }
        }

        // Double check for XA and if we don't support XA then throw it again
        if (isXAConnection == true && (comm.supportsXA == false))
        {
            throw comm.exceptions.getException(7094);
        }
        comm.fixSQLAMLevels();


        checkLicense();
        comm.packageManager.initialize(loginRequest);

        /**
         * *  Check to see if alternateID was set to be used as the table / view
         * *  qualifier and set it if it was. * */
        if (alternateID != null)
        {
            if (comm.serverOS == 3)
            {
                String setAlternateIDString = new String(
                        "SET CURRENT SQLID = '" + alternateID.toUpperCase().replace("'", "''") + "'");
                DB2ImplStatement setAlternateIDStatement = (DB2ImplStatement) createImplStatement(1000, 1003);
                setAlternateIDStatement.setup(this, warnings);
                // Set the alternateID SQL
                setAlternateIDStatement.setSQL(new BaseSQL(
                        setAlternateIDString,
                        0,
                        quotingChar, intoIsOptional, new DB2EscapeTranslator(this),
                        exceptions));
                setAlternateIDStatement.execute();
                setAlternateIDStatement.getNextResultType();
                setAlternateIDStatement.close();
            }
            else
            {
                String setAlternateIDString = new String(
                        "SET CURRENT SCHEMA = '" + alternateID.toUpperCase().replace("'", "''") + "'");
                DB2ImplStatement setAlternateIDStatement = (DB2ImplStatement) createImplStatement(1000, 1003);
                setAlternateIDStatement.setup(this, warnings);
                // Set the alternateID SQL
                setAlternateIDStatement.setSQL(new BaseSQL(
                        setAlternateIDString,
                        0,
                        quotingChar, intoIsOptional, new DB2EscapeTranslator(this),
                        exceptions));
                setAlternateIDStatement.execute();
                setAlternateIDStatement.getNextResultType();
                setAlternateIDStatement.close();
            }
        }
        // Client information is not sent to these server types
        if (comm.serverType == 5 ||
        	    comm.serverType == 2 ||
                        comm.serverType == 3 ||
                               comm.serverType == 1 ||
                                        comm.serverType == 5 ||
                                               comm.serverType == 8)
        {
            sendClientInfo = false;
        }
    }


    // Create the cancel request on its own connection
    public void setUpCancelRequest() throws SQLException
    {
        // Create the communication object that will handle communications
        DRDACommunication cancelComm = new DRDACommunication(this, cancelHost, cancelPort, exceptions);
        cancelComm.setClientSideTransliteration();
        DRDAByteOrderedDataWriter cancelWriter = new DRDAByteOrderedDataWriter(cancelComm, cancelComm.defaultCCSIDTransliterator);
        cancelWriter.setToBigEndian();
        DRDAByteOrderedDataReader cancelReader = cancelComm.createReader();
        cancelReader.setToBigEndian();

        cancelRequest = new
                macromedia.jdbc.db2.drda.DRDACancelRequest(this, cancelComm,
                cancelReader, cancelWriter);
        // If enableCancelTimeout is true, set the socket read timeout for the
        // cancel connection to be same as for the main connection
        if (enableCancelTimeout)
        {
            try
            {
                cancelComm.getSocket().setSoTimeout(comm.getSocket().getSoTimeout());
            }
            catch (SocketException sx)
            {
                throw exceptions.getException(sx);
            }
        }
    }

    protected void checkLicense() throws SQLException
    {
        // check to see if driver Licensed to UDB or zOS and server is
        // of the same type
        try
        {
            Object driverHandle =
                    Class.forName("macromedia.jdbc.db2.DB2License").
                            newInstance();
            if (driverHandle != null)
            {
                int connectToType =
                        ((DB2License) driverHandle).getConnectionType();
                if (connectToType == DB2License.CONNECT_TO_UDB)
                {
                    if (comm.serverOS == 8 || comm.serverOS == 3)
                    {
                        throw exceptions.
                                getException(7042, null, "57015", -923);
                    }
                }
                else
                {
                    if (connectToType == DB2License.CONNECT_TO_MVS)
                    {
                        if (comm.serverOS != 8 && comm.serverOS != 3)
                        {
                            throw exceptions.
                                    getException(7042, null, "57015", -923);
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            // This is ok, it isn't a Licenced driver
        }
        catch (InstantiationException iex)
        {
            throw exceptions.getException(iex);
        }
        catch (IllegalAccessException ex)
        {
            throw exceptions.getException(ex);
        }

    }

    protected void startManualTransactionMode() throws SQLException
    {
        inAutoCommit = false;
    }

    /**
     * * Stop manual transaction mode * * @throws SQLException
     * thrown on I/O error * */
    protected void stopManualTransactionMode() throws SQLException
    {
        // Commit the current transaction first
        commitTransaction();
        // Stop the transaction
        inAutoCommit = true;
    }

    /**
     * * commitTransaction will call the TransactionRequest to commit * the current
     * transaction * * @throws SQLException thrown on I/O
     * error * */
    protected void commitTransaction() throws SQLException
    {
        // If we are an XA connection and the transaction is locally
        // handled, then we will need to COMMIT
        if (isXAConnection && inLocalTransaction)
        {
            // If we are using BETA impl of XA, then we will do the beta one
            // otherwise we do the simple one
            if (comm.useBetaXAImplementation)
            {
                transactionRequest.commitXA();
                transactionRequest.submitRequest();
                transactionRequest.processReply(warnings);
            }
            else
            {
                transactionRequest.submitRequest(1);
                transactionRequest.processReply(warnings);
            }
        }
        else if (!isXAConnection)
        {
            // If we are a regular non-XA transaction just submit a
            // normal commit.
            transactionRequest.submitRequest(1);
            transactionRequest.processReply(warnings);
        }

        // Update package sections used by last commit
        comm.packageManager.updatePackageSections();
    }

    /**
     * *  Rollback the current transaction. *  @throws SQLException thrown on I/O error
     */
    protected void rollbackTransaction() throws SQLException
    {
        // If we are an XA connection and the transaction is locally
        // handled, then we will need to ROLLBACK
        if (isXAConnection && inLocalTransaction)
        {
            // If we are using BETA impl of XA, then we will do the beta one
            // otherwise we do the simple one
            if (comm.useBetaXAImplementation)
            {
                transactionRequest.rollBackXA();
                transactionRequest.submitRequest();
                transactionRequest.processReply(warnings);
            }
            else
            {
                transactionRequest.submitRequest(2);
                transactionRequest.processReply(warnings);
            }
        }
        else if (!isXAConnection)
        {
            // If we are a regular non-XA transaction just submit a
            // normal rollback.
            transactionRequest.submitRequest(2);
            transactionRequest.processReply(warnings);
        }

        // Update package sections used by last rollback
        comm.packageManager.updatePackageSections();
    }

    // Resets the section and cursor state of the statements at the end of
    // a unit of work.
    public void endUnitOfWork(int sqlerm) throws SQLException
    {
        if (implStatements != null)
        {
            int numStatements = implStatements.size();

            for (int i = 0; i < numStatements; i++)
            {
                DB2ImplStatement implStatement =
                        (DB2ImplStatement) implStatements.get(i);
                // Free the section of statements that hold no cursor
                if (implStatement.isCursorSelect == false &&
                        implStatement.isStoredProc == false)
                {
                    if (implStatement.isParameterSetsEmpty())
                    {
                        comm.packageManager.freeThisSectionNumber(
                                implStatement.packageConsistencyToken);

                        if (implStatement.packageConsistencyToken != null)
                        {
                            implStatement.packageConsistencyToken.sectionNumber = 0;
                        }
                    }
                }
                // Cursors that are not held open are closed by the server
                if (implStatement.request != null)
                {
                    if (implStatement.request.isCursorHeldOpen == false)
                    {
                        implStatement.request.isCursorOpen =
                                implStatement.request.isCursorHeldOpen;
                        implStatement.request.moreData =
                                implStatement.request.isCursorHeldOpen;

                        if (implStatement.resultSet != null)
                        {
                            implStatement.resultSet.request.isCursorOpen =
                                    implStatement.resultSet.request.isCursorHeldOpen;
                            implStatement.resultSet.request.moreData =
                                    implStatement.resultSet.request.isCursorHeldOpen;
                        }
                        else if (implStatement.resultSetArray != null)
                        {
                            // Go through and set all the result sets
                            for (int nextresultset = 0; nextresultset < implStatement.request.numResultSets; nextresultset++)
                            {
                                implStatement.resultSetArray[nextresultset].request.isCursorOpen =
                                        implStatement.resultSetArray[nextresultset].request.isCursorHeldOpen;
                                implStatement.resultSetArray[nextresultset].request.moreData =
                                        implStatement.resultSetArray[nextresultset].request.isCursorHeldOpen;

                            }

                        }
                    }
                }
                // On this server type all cursors are closed when
                // sqlerm is 2
                if ((comm.serverType == 5) &&
                        (sqlerm == 2) &&
                        (implStatement.request != null)
                        )
                {
                    implStatement.request.isCursorOpen = false;
                    implStatement.request.moreData = false;
                    if (implStatement.resultSet != null)
                    {
                        implStatement.resultSet.request.isCursorOpen = false;
                        implStatement.resultSet.request.moreData = false;
                    }
                    else if ((implStatement.resultSetArray != null))
                    {
                        // Go through and set all the result sets
                        for (int nextresultset = 0; nextresultset < implStatement.request.numResultSets; nextresultset++)
                        {
                            implStatement.resultSetArray[nextresultset].request.isCursorOpen =
                                    false;
                            implStatement.resultSetArray[nextresultset].request.moreData =
                                    false;
                        }

                    }
                }
            }

        }

    }

    /**
     * *  Factory method to return a new BaseImplStatement instance *  @throws SQLException thrown
     * on I/O error
     */
    protected BaseImplStatement createImplStatement(int resultSetType,
            int concurrencyType) throws SQLException
    {
        DB2ImplStatement implStatement =
                new DB2ImplStatement(this, resultSetType, concurrencyType, exceptions);
        // Set the default holdability from the property value
        implStatement.setCursorHoldability(Boolean.valueOf(holdCursor));
        implStatement.setAddToCreateTable(addToCreateTable);
        DRDAByteOrderedDataReader statementReader = comm.createReader();
        statementReader.setToBigEndian();
        implStatement.setReader(statementReader);
        implStatement.setWriter(dataWriter);
        // add recently created implStatement to the front of the linked list
        implStatements.addFirst(implStatement);
        return implStatement;
    }

    protected int getTransactionIsolation() throws SQLException
    {
        return (transactionIsolationLevel);
    }

    // set one of TRANSACTION_REPEATABLE_READ, etc...
    
    protected void setTransactionIsolation(int level) 
                                    throws SQLException
    {
        switch (level)
        {
            case 0:
                if (comm.serverOS == 8)
                {
                    transactionIsolationLevel = level;
                    break;
                }
                else
                {
                    String info[] =
                    {
                        new String(Integer.toString(level))
                    };
                    throw exceptions.getException(7072, info);
                }
            case 1:
            case 2:
            case 4:
            case 8:
                transactionIsolationLevel = level;
                break;
            default:
                String info[] =
                {
                    new String(Integer.toString(level))
                };
                throw exceptions.getException(7072, info);
        }

    }    


    // Closes the readers and writers and the connection
    public void close() throws SQLException
    {
        try
        {
            if (dataReader != null)
            {
                dataReader.close();
            }
            if (dataWriter != null)
            {
                dataWriter.close();
            }
            if (cancelRequest != null)
            {
                if (cancelRequest.reader != null)
                {
                    cancelRequest.reader.close();
                }
                if (cancelRequest.writer != null)
                {
                    cancelRequest.writer.close();
                }
            }
        }// Append an exception related to UtilExceptions
        catch (UtilException ux)
        {
            throw exceptions.getException(ux);
        }

        comm.close();
    }

    public void reset() throws SQLException
    {
        // commit any changes no matter what, so the state
        // is reflected to match with the server on the next 
        // command.
        commitTransaction();

        // Reset all transliterators
        comm.transliteratorPool.reset();
    }

    public boolean isUDBCompatible()
    {
        return isUDBCompatible;
    }


    /**
     * *  Create a new savepoint with the given name.
     */
    protected void setSavepoint(String savepointName) throws SQLException
    {
        String setSavepointCommand = new String(
                "SAVEPOINT " + savepointName + " ON ROLLBACK RETAIN CURSORS");
        // Create savepoint statement on this connection
        DB2ImplStatement setSavepointStatement =
                (DB2ImplStatement) createImplStatement(1000, 1003);
        setSavepointStatement.setup(this, warnings);
        // Set the SAVEPOINT SQL
        setSavepointStatement.setSQL(new BaseSQL(setSavepointCommand,
                0,
                quotingChar, intoIsOptional, null, exceptions));
        setSavepointStatement.execute();
        setSavepointStatement.getNextResultType();
        setSavepointStatement.close();
    }

    /**
     * *  Release the given savepoint, only on server type 9.
     */
    protected void implicitReleaseSavepoint(String savepointName) throws SQLException
    {
        if (comm.serverType == 9)
        {
            String relSavepointCommand = new String(
                    "RELEASE SAVEPOINT " + savepointName);
            // Create release savepoint statement on this connection
            DB2ImplStatement relSavepointStatement =
                    (DB2ImplStatement) createImplStatement(1000, 1003);
            relSavepointStatement.setup(this, warnings);
            // Set the RELEASE SAVEPOINT SQL
            relSavepointStatement.setSQL(new BaseSQL(
                    relSavepointCommand,
                    0,
                    quotingChar, intoIsOptional, null, exceptions));
            relSavepointStatement.execute();
            relSavepointStatement.getNextResultType();
            relSavepointStatement.close();
        }
    }

    /**
     * *  Release the given savepoint.
     */
    protected void releaseSavepoint(String savepointName) throws SQLException
    {
        String relSavepointCommand = new String(
                "RELEASE SAVEPOINT " + savepointName);
        // Create release savepoint statement on this connection
        DB2ImplStatement relSavepointStatement =
                (DB2ImplStatement) createImplStatement(1000, 1003);
        relSavepointStatement.setup(this, warnings);
        // Set the RELEASE SAVEPOINT SQL
        relSavepointStatement.setSQL(new BaseSQL(
                relSavepointCommand,
                0,
                quotingChar, intoIsOptional, null, exceptions));
        relSavepointStatement.execute();
        relSavepointStatement.getNextResultType();
        relSavepointStatement.close();
    }

    /**
     * *  Roll back to the given savepoint.
     */
    protected void rollbackTransaction(String savepointName) throws SQLException
    {
        String rollbackSavepointCommand = new String(
                "ROLLBACK TO SAVEPOINT " + savepointName);
        // Create rollback savepoint statement on this connection
        DB2ImplStatement rollbackSavepointStatement =
                (DB2ImplStatement) createImplStatement(1000, 1003);
        rollbackSavepointStatement.setup(this, warnings);
        // Set the ROLLBACK SAVEPOINT SQL
        rollbackSavepointStatement.setSQL(new BaseSQL(
                rollbackSavepointCommand,
                0,
                quotingChar, intoIsOptional, null, exceptions));
        rollbackSavepointStatement.execute();
        rollbackSavepointStatement.getNextResultType();
        rollbackSavepointStatement.close();
    }

    /**
     *  Return the database name
     *
     */
    public String getCatalog() throws SQLException
    {
        return databaseName.toUpperCase();
    }

    // does the server support cancel
    public boolean supportsCancel()
    {
        return (comm.supportsCancel);
    }

    // does this type of connection support the use of SELECT *, column
    public boolean supportsSelectStarCommaColumn()
    {
        return false;
    }

    public int getEmptyRowInsertSyntax()
    {
        return (4);
    }

    // does this type of connection support query timeout
    public boolean supportsQueryTimeout()
    {
        return false;
    }


    // Looks in the system catalogs whether the column is generated
    protected void fixupAutoIncrement(BaseColumn foundCol) throws SQLException
    {
        String rc = "";				// return code
        if (foundCol.tableName != null)
        {
            if (comm.serverOS != 8)
            {
                if (comm.serverOS == 3)
                {
                    String tempString = "SELECT DEFAULT FROM SYSIBM.SYSCOLUMNS WHERE TBNAME='" + foundCol.
                            tableName.toUpperCase().replace("'", "''") + "'" +
                            "AND NAME='" +
                            foundCol.name.toUpperCase().replace("'", "''") + "'";
                    DB2ImplStatement tempStatement =
                            (DB2ImplStatement) createImplStatement(1000,
                            1003);
                    tempStatement.setup(this, warnings);
                    tempStatement.setSQL(new BaseSQL(
                            tempString,
                            0,
                            quotingChar, intoIsOptional,
                            new DB2EscapeTranslator(this),
                            exceptions));
                    tempStatement.execute();
                    tempStatement.getNextResultType();
                    BaseImplResultSet foundResultSet =
                            tempStatement.getNextResultSet();
                    foundResultSet.setImplStatement(tempStatement);
                    foundResultSet.setWarnings(warnings);
                    if (foundResultSet.fetchAtPosition(0))
                    {
                        rc = foundResultSet.getData(1, 1).getString(-1, exceptions);
                    }
                    foundResultSet.close();
                    tempStatement.close();
                    if (rc.equalsIgnoreCase("A") || rc.equalsIgnoreCase("D") || rc.equalsIgnoreCase("Y"))
                    {
                        foundCol.isAutoIncrement = true;
                    }
                }
                else
                {
                    // Query the GENERATED column of the catalog
                    String tempString = "SELECT GENERATED" +
                            " FROM SYSIBM.SYSCOLUMNS" +
                            " WHERE TBNAME='" + foundCol.
                            tableName.toUpperCase().replace("'", "''") + "'" +
                            "AND NAME='" + foundCol.name.toUpperCase().replace("'", "''") +
                            "'";
                    DB2ImplStatement tempStatement =
                            (DB2ImplStatement) createImplStatement(1000,
                            1003);
                    tempStatement.setup(this, warnings);
                    tempStatement.setSQL(new BaseSQL(
                            tempString,
                            0,
                            quotingChar, intoIsOptional,
                            new DB2EscapeTranslator(this),
                            exceptions));
                    tempStatement.execute();
                    tempStatement.getNextResultType();
                    BaseImplResultSet foundResultSet =
                            tempStatement.getNextResultSet();
                    foundResultSet.setImplStatement(tempStatement);
                    foundResultSet.setWarnings(warnings);
                    if (foundResultSet.fetchAtPosition(0))
                    {
                        rc = foundResultSet.getData(1, 1).getString(-1, exceptions);
                    }
                    foundResultSet.close();
                    tempStatement.close();
                    if (rc.equalsIgnoreCase("A") || rc.equalsIgnoreCase("D"))
                    {
                        foundCol.isAutoIncrement = true;
                    }
                }
            }
        }

    }

    // Protected method to set name of client application using the connection on the server
    protected String setClientApplicationName(String clientApplicationName) throws SQLException
    {

        String clientName;
        // The value is limited to 255 characters
        if (clientApplicationName.length() > 255)
        {
            clientName = clientApplicationName.substring(0, 255);
        }
        else
        {
            clientName = clientApplicationName;
        }

        // Skip when client info is not sent to this server type
        if (!sendClientInfo) return clientName;

        try
        {
            String setClientString =
                    new String("SET CLIENT APPLNAME '" + clientName.replace("'", "''") + "'");
            DB2ImplStatement setClientStatement =
                    (DB2ImplStatement) createImplStatement(1000, 1003);
            setClientStatement.setup(this, warnings);
            setClientStatement.settingSpecialRegister = true;
            // Set the SQL of setting the client application name
            setClientStatement.setSQL(new BaseSQL(setClientString,
                    0,
                    quotingChar, intoIsOptional, null, exceptions));
            setClientStatement.execute();
            setClientStatement.getNextResultType();
            setClientStatement.close();

        }
        catch (SQLException e)
        {
            // Ignore errors setting client info
        }
        return clientName;

    }

    // Protected method to set name of client computer using the connection on the server
    protected String setClientHostName(String clientHostName) throws SQLException
    {

        String clientHost;
        // The value is limited to 255 characters
        if (clientHostName.length() > 255)
        {
            clientHost = clientHostName.substring(0, 255);
        }
        else
        {
            clientHost = clientHostName;
        }

        // Skip when client info is not sent to this server type
        if (!sendClientInfo) return clientHost;

        try
        {
            String setClientString =
                    new
                    String("SET CLIENT WRKSTNNAME '" + clientHost.replace("'", "''") + "'");
            DB2ImplStatement setClientStatement =
                    (DB2ImplStatement) createImplStatement(1000, 1003);
            setClientStatement.setup(this, warnings);
            setClientStatement.settingSpecialRegister = true;
            // Set the SQL of setting the client host name
            setClientStatement.setSQL(new BaseSQL(setClientString,
                    0,
                    quotingChar, intoIsOptional, null, exceptions));
            setClientStatement.execute();
            setClientStatement.getNextResultType();
            setClientStatement.close();
        }
        catch (SQLException e)
        {
            // Ignore errors setting client info
        }
        return clientHost;
    }

    protected String setClientUser(String clientUser) throws SQLException
    {

        String clientU;
        // The value is limited to 255 characters
        if (clientUser.length() > 255)
        {
            clientU = clientUser.substring(0, 255);
        }
        else
        {
            clientU = clientUser;
        }

        // Skip when client info is not sent to this server type
        if (!sendClientInfo) return clientU;

        try
        {

            String setClientString =
                    new
                    String("SET CLIENT USERID '" + clientU.replace("'", "''") + "'");
            DB2ImplStatement setClientStatement =
                    (DB2ImplStatement) createImplStatement(1000, 1003);
            setClientStatement.setup(this, warnings);
            setClientStatement.settingSpecialRegister = true;
            // Set the SQL of setting the client user
            setClientStatement.setSQL(new BaseSQL(setClientString,
                    0,
                    quotingChar, intoIsOptional, null, exceptions));
            setClientStatement.execute();
            setClientStatement.getNextResultType();
            setClientStatement.close();
        }
        catch (SQLException e)
        {
            // Ignore errors setting client info
        }
        return clientU;
    }

    protected String setClientAccountingInfo(String clientAccountingInfo) throws SQLException
    {

        String clientAccounting;
        // The value is limited to 255 characters
        if (clientAccountingInfo.length() > 255)
        {
            clientAccounting = clientAccountingInfo.substring(0, 255);
        }
        else
        {
            clientAccounting = clientAccountingInfo;
        }

        // Skip when client info is not sent to this server type
        if (!sendClientInfo) return clientAccounting;

        try
        {

            String setClientString =
                    new
                    String("SET CLIENT ACCTNG '" + clientAccounting.replace("'", "''") + "'");
            DB2ImplStatement setClientStatement =
                    (DB2ImplStatement) createImplStatement(1000, 1003);

            setClientStatement.setup(this, warnings);
            setClientStatement.settingSpecialRegister = true;
            // Set the SQL of setting the client accounting info
            setClientStatement.setSQL(new BaseSQL(setClientString,
                    0,
                    quotingChar, intoIsOptional, null, exceptions));
            setClientStatement.execute();
            setClientStatement.getNextResultType();
            setClientStatement.close();
        }
        catch (SQLException e)
        {
            // Ignore errors setting client info
        }
        return clientAccounting;
    }

    // Method to indicate if we support some sort of integrated security
    public boolean supportsIntegratedSecurity()
    {
        return true;
    }

    public boolean requiresUserId()
    {
        return false;
    }
}
