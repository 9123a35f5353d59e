package macromedia.jdbc.informix;

import java.net.Socket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseTimestampEscape;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLICursorRequest;
import macromedia.jdbc.informix.sqli.InformixSQLILoginRequest;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.util.UtilException;
import macromedia.util.UtilSnoopIndirection;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilTransliterator;

public class InformixImplConnection extends BaseImplConnection {

    /**
     * A string that uniquely identifies this file version. This will be
     * placed into the jar file as a property of the driver implementation
     * classes. The toString() of the connection and statement implementation
     * classes will return this string. The footprint is also printed as a
     * message on the opening of a log file.
     */
    private static String footprint = "$Revision:   3.21.1.1  $";

    InformixConnection connection;        // public connection object
    InformixSQLICommunication comm; // communication stream
    public boolean isAutoCommit = true;   // false if using manual commit
    private static int cursorNumber = 1;  // begin cursor ids at 1
    // Static request created for manual transaction support
    private InformixSQLIRequest staticRequest = null;

    private String host;
    private int port;
    private String server;
    public String database;
    public String username;
    private boolean haveCachedDbaValue;   //remember result from first isDba call
    private boolean isDba;                //remember result from first isDba call
    public String dbDate;            // Format of date columns
    public boolean useDelimitedIdentifier;
    String password;

    /**
     * The name of the Informix_Server as reported by the SQLI Login reply.
     * May not contain the word Informix.
     */
    String databaseProductName = "";

    /**
     * The version of the Informix_Server as reported by the SQLI Login reply.
     */
    String databaseProductVersion = "";

    public boolean isAnsiDatabase;        //Non-zero if this database is and ANSI compliant database
    public boolean transSupported;        //Non-zero if this database supports transactions

    // version info from databaseProductVersion
    public int versionMajor;
    public int versionMinor;
    public int versionNumber;

    //log information
    boolean socketDebugging = false;

    // Code page name used instead of the one read from the GL_COLLATE entry of systables.
    String codePageOverride;  // allow default to be overridden

    // # of rows to fetch for a cursor
    public int fetchBufferSize;

    /**
     * Constructor
     */
    InformixImplConnection(InformixConnection connection) {
        this.connection = connection;
    }

    /**
     * Opens a connection by creating a <code>socket</code> to the server
     * host and port number and logging in.
     */
    public void open() throws SQLException {
        //get the properties
        host = connectProps.get("serverName");
        server = connectProps.get("informixServer");
        database = connectProps.get("databaseName");
        username = connectProps.get("user");
        password = connectProps.get("password");
        dbDate = connectProps.get("dbdate");
        useDelimitedIdentifier = new Boolean(connectProps.get("useDelimitedIdentifier")).booleanValue();

        String portNum = connectProps.get("portNumber");
        // check for required properties
        if (portNum == null || portNum.length() == 0) {
            //if no port number exception
            throw exceptions.getException(InformixLocalMessages.MUST_PROVIDE_PORTNUMBER);
        }
        //cast portnum as an integer and set port nuber
        port = Integer.parseInt(portNum);
        codePageOverride = connectProps.get("codePageOverride");
        fetchBufferSize =
                new Integer(connectProps.get("fetchBufferSize")).shortValue();
        if (server.length() == 0)  //if not Informix_Server name throw exception
        {
            throw exceptions.getException(InformixLocalMessages.MUST_PROVIDE_SERVER);
        } else if (username.length() == 0)  //if no Username throw exception
        {
            throw exceptions.getException(InformixLocalMessages.MUST_PROVIDE_USER);
        }

        //set up socket connection
        Socket mysocket = null;
        Properties socketDebugProps = connectProps.getSocketDebugProperties();
        if (socketDebugProps != null) {
            // Socket debugging has been enabled.
            socketDebugging = true;
        }

        try {
            mysocket = UtilSocketCreator.getSocket(host, Integer.parseInt(portNum), socketDebugProps);
        } catch (Exception e) {
            //unable to get to socketcreator stop here.
            String[] messageTokens =
                    new String[1];
            messageTokens[0] = e.getMessage();  //add in mesasge to exception tokens
            throw exceptions.getException(6001,
                    messageTokens,
                    "08001");

        }

        //create the communications stream
        comm = new InformixSQLICommunication(mysocket, this, socketDebugProps != null);
        try {
            comm.setBackendTransliterator(UtilTransliterator.GetNewTransliterator("ASCII"));
        } catch (Exception e) {
            //nothing
        }

        InformixSQLILoginRequest login =
                new InformixSQLILoginRequest(comm, username, password, server,
                        database, isXAConnection,
                        dbDate,
                        this);

        //log on to server
        login.submitRequest();

        databaseProductName = login.getDatabaseProductName();
        databaseProductVersion = login.getDatabaseProductVersion();

        if (databaseProductVersion.startsWith("9.5")) {
            // Ask the server for its full version string; on failure the login value is kept.
            String fullVersionQuery =
                    "SELECT FIRST 1 DBINFO( 'version', 'major' ) || '.' || DBINFO( 'version', 'minor' ) "
                            + " || '.' || DBINFO( 'version', 'os' ) || DBINFO( 'version', 'level' ) "
                            + "FROM informix.systables";

            try {
                InformixSQLICursorRequest getDBInfo = new InformixSQLICursorRequest(comm, null, fullVersionQuery,
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
                getDBInfo.openCursor();
                if (getDBInfo.fetch()) {
                    getDBInfo.buildRow();
                    InformixColumn theVersion = (InformixColumn) getDBInfo.columns.get(1);
                    databaseProductVersion = (String) theVersion.data;
                }
                getDBInfo.closeCursor();
            } catch (UtilException utilException) {
            }
        }

        isAnsiDatabase = login.getIsAnsiDatabase();
        transSupported = login.getTransSupported();

        int dotmark = databaseProductVersion.indexOf('.');
        int dotmark2 =
                databaseProductVersion.indexOf('.', dotmark + 1);

        try {
            versionMajor = Integer.parseInt(databaseProductVersion.substring(0, dotmark));
        } catch (Exception e) {
            versionMajor = 0;
        }

        try {
            versionMinor = Integer.parseInt(databaseProductVersion.substring(dotmark + 1, dotmark2));
        } catch (Exception e) {
            versionMinor = 0;
        }

        // Create a number padded out a little to allow for later point releases
        versionNumber = versionMajor * 1000 + versionMinor;

        /* If connecting to a specific database than set up the translation.
        */
        if (database.length() > 0) {
            setupTransliteration();
        }

        // This static request created for support of changeCatalog and
        // manual commit and rollback.  It will be destroyed upon closing of
        // the connection.
        staticRequest = new InformixSQLIRequest(comm, null);


        // whip up a metadata record and populate its fields with some stuff
        // we found out while logging in.
        InformixImplDatabaseMetaData meta = new InformixImplDatabaseMetaData();
        meta.databaseName = login.getDatabaseName();
        meta.userName = login.getUsername();

        // version numbers
        meta.databaseMajorVersion = new Integer(versionMajor);
        meta.databaseMinorVersion = new Integer(versionMinor);

        connection.databaseMetaData = meta;
    }

    protected boolean isDba() {
        if (haveCachedDbaValue) {
            return isDba;
        }
        haveCachedDbaValue = true;
        isDba = false;
        try {
            Statement stmt = connection.createStatement();
            StringBuffer sb = new StringBuffer();
            sb.append("select 1 from sysusers where username = '");
            sb.append(username.replace("'", "''"));
            sb.append("' and usertype = 'D'");
            ResultSet rs = stmt.executeQuery(sb.toString());
            if (rs.next()) {
                isDba = true;
            }
            rs.close();
            stmt.close();
        } catch (SQLException se) {
        }
        return isDba;
    }

    /**
     * Set up the transliteration for the connection. The code page name is
     * taken from codePageOverride if set, otherwise from the GL_COLLATE entry
     * of informix.systables. A transliterator for that code page is then
     * installed on the communication stream.
     */
    public void setupTransliteration() throws SQLException {
        String tmpstr = "";
        try {
            if (codePageOverride != null && codePageOverride.length() > 0) {
                tmpstr = codePageOverride;
            } else {
                InformixSQLICursorRequest querySysTables;  //to get the code page name
                querySysTables = new InformixSQLICursorRequest(comm, null, "select site from informix.systables " +
                        "where tabname = \' GL_COLLATE\'",
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
                querySysTables.openCursor();

                if (querySysTables.fetch()) {
                    querySysTables.buildRow();
                    InformixColumn theSite = (InformixColumn) querySysTables.columns.get(1);
                    tmpstr = (String) theSite.data;
                    if (tmpstr != null) {
                        tmpstr = tmpstr.substring(6).trim();
                    }
                }
                querySysTables.closeCursor();
            }
            // set up translator based on codepage names
            comm.setBackendTransliterator(UtilTransliterator.GetNewTransliterator(tmpstr));
        } catch (UtilException e) {
            throw comm.exceptions.getException(e,
                    "08001");
        }
    }

    /**
     * Closes the connection with the server, then the socket.
     */
    public void close() {
        try {
            // Closes connection with the server.
            staticRequest.closeConnection();
            staticRequest =null;
            if (socketDebugging) {
                UtilSnoopIndirection.cleanup(comm.socket);
            }
        }
        catch (Exception e) {
            return;
        }
        finally {
            try {
                comm.close();
            } catch (Exception e1) {

            }
        }
    }

    protected BaseImplStatement createImplStatement(int resultSetType,
                                                    int resultSetConcurrency)
            throws SQLException {
        return
                new InformixImplStatement(this, comm, resultSetType,
                        resultSetConcurrency);
    }

    /**
     * Set the connection to manual transaction commit mode.  Indicated
     * by isAutoCommit set to false.  The method to call is based on
     * the type of database.
     */
    protected void startManualTransactionMode() throws SQLException {
        if (!isAnsiDatabase) {
            staticRequest.startTransaction();
        }
        isAutoCommit = false;
    }

    /**
     * commit a transaction.
     */
    protected void commitTransaction() throws SQLException {
        // based on the request created in statement
        staticRequest.commitTransaction();
        //if not an ANSI compliant database, start new transaction.
        if (!isAnsiDatabase) {
            staticRequest.startTransaction();
        }
    }

    /**
     * rollback transaction
     */
    protected void rollbackTransaction() throws SQLException {
        //based on the connection created request
        staticRequest.rollbackTransaction();
        //if not ANSI compliant database, start new transaction
        if (!isAnsiDatabase) {
            staticRequest.startTransaction();
        }
    }

    /**
     * Called to take connection out of manual commit mode
     */
    protected void stopManualTransactionMode() throws SQLException {
        //Commit all unwritten data
        staticRequest.commitTransaction();
        //No longer in manual commit mode
        isAutoCommit = true;
    }

    /**
     * Return the catalog/database for this Connection
     */
    protected String getCatalog() throws SQLException {
        return database;
    }

    /**
     * Change the catalog/database for this Connection
     */
    protected void setCatalog(String catalog) throws SQLException {
        // set up database to new one.
        String sql = new StringBuffer().append("database ").append(catalog).toString();
        // call the request execute method
        staticRequest.executeSQL(sql);
        database = catalog;
    }

    /**
     * Get the isolation level for the database
     */
    protected int getTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_READ_COMMITTED;  //hardcoded
    }

    /**
     * Set the isolation level for this connection
     */
    protected void setTransactionIsolation(int transactionIsolationLevel) throws SQLException {
        String isolationString = new String("set isolation to ");
        switch (transactionIsolationLevel) {
            case Connection.TRANSACTION_NONE:
                break;
            case Connection.TRANSACTION_READ_COMMITTED:
                isolationString = new StringBuffer().append(isolationString).append("committed read").toString();
                break;
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                isolationString = new StringBuffer().append(isolationString).append("dirty read").toString();
                break;
            case Connection.TRANSACTION_REPEATABLE_READ:
                isolationString = new StringBuffer().append(isolationString).append("repeatable read").toString();
                break;
            case Connection.TRANSACTION_SERIALIZABLE:
                isolationString = new StringBuffer().append(isolationString).append("repeatable read").toString();
                break;
        }
        // call request execute method
        staticRequest.executeSQL(isolationString);
    }

    /**
     * Get the next high cursor number to use.
     *
     * @return the cursornumber to use
     */
    public int getNextCursorId() {
        return cursorNumber++;
    }

    protected String[] getAggregateFunctions() {
        String[] ret = {"avg", "min", "max", "sum", "unique", "range",
                "stdev", "variance", "count"};
        return ret;
    }

    protected boolean supportsRowId() {
        return true;
    }


    /**
     * formatDate formats a Date Time using the property dbDate.
     * A type of Null is returned if dbDate is not set.
     */
    String formatDate(Date inpDate, BaseTimestampEscape timestamp) {
        if (dbDate == null) {
            return null;   //Dbdate environment variable was not set.
        }

        char tmpSeparator; //DBDate separator

        if (dbDate.length() == 5) {
            tmpSeparator = dbDate.charAt(4);
        } else {
            tmpSeparator = '/';
        }
        StringBuffer addDate = new StringBuffer();//create new buffer
        GregorianCalendar greg = null;          // used to get the resolution of input date
        if (inpDate != null) {
            greg = new GregorianCalendar();
            greg.setTime(inpDate);
        } else {
            addDate.append('\''); //No date given: the escape's fields are used, in quotes
        }

        // Go through date format
        char tmpChar;        //temporary character for switch
        for (int x = 0; x < 4; x++) {
            switch (tmpChar = dbDate.charAt(x)) {
                case 'd':
                case 'D':
                    if (greg != null) {
                        tmpChar = (char) greg.get(GregorianCalendar.DAY_OF_MONTH);
                        String day = Integer.toString(tmpChar);
                        // Pad day with a zero.
                        if (day.length() == 1) {
                            day = new StringBuffer().append("0").append(day).toString();
                        }
                        addDate.append(day);
                    } else {
                        addDate.append(timestamp.getDay());
                    }
                    break;

                case 'm':
                case 'M':
                    if (greg != null) {
                        tmpChar = (char) (greg.get(GregorianCalendar.MONTH) + 1);
                        // Pad month with a zero.
                        String month = Integer.toString(tmpChar);
                        if (month.length() == 1) {
                            month = new StringBuffer().append("0").append(month).toString();
                        }
                        addDate.append(month);
                    } else {
                        addDate.append(timestamp.getMonth());
                    }
                    break;
                case 'y':
                case 'Y':
                    int day = 0;
                    String yearFormat = null;
                    if (greg != null) {
                        day = greg.get(GregorianCalendar.YEAR);
                        yearFormat = String.valueOf(day);
                    } else {
                        yearFormat = timestamp.getYear();
                    }
                    x++;
                    // A '2' after the year letter means a two-digit year
                    if (dbDate.charAt(x) == '2') {
                        yearFormat = yearFormat.substring(2);
                    }
                    addDate.append(yearFormat);
                    break;
            }
            // Append seperator character if needed.
            if (x < 3) {
                addDate.append(tmpSeparator);
            }
        }

        if (greg == null) {
            addDate.append('\'');
        }
        return addDate.toString();
    }
}
