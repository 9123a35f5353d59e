/*
 * Works out which user parameters of a stored-procedure call are return values or output
 * parameters and records the native type name the server reports for each. describeOuputParams
 * scans the formatted SQL token by token through a state machine that counts parameter positions
 * and builds the procedure name. Once a name ends, it runs sp_sproc_columns for that procedure and
 * reads one result row per counted parameter, in order. The open request is shared state: each row
 * read advances it, and it is discarded before the next call or when scanning ends.
 */
package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.base.BaseSQLScanner;
import macromedia.jdbc.base.BaseSQLToken;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSExecuteRequest;
import macromedia.jdbc.sqlserver.tds.TDSRPCParameter;
import macromedia.util.UtilVectorUnsynced;

public class SQLServerCallAnalyzer {
  private static String footprint = "$Revision:   3.5.1.0  $";

  /**
   * Used to wrap any SQLException from describeOuputParams into error 7021, with the procedure
   * name as its argument.
   */
  public macromedia.jdbc.base.BaseExceptions exceptions;

  /**
   * BaseSQL object that manages SQL strings.
   */
  private macromedia.jdbc.base.BaseSQL sql;

  /**
   * Parameters specified by the user.
   */
  UtilVectorUnsynced userParameters;

  /**
   * Whether the return parameter of the call is left out of the
   * parameter ordinals.
   */
  boolean ignoreReturnParam;

  /**
   * The current SQLServer connection.
   */
  TDSConnection conn;

  /**
   * The reader that handles the TDS packets sent by SQLServer.
   */
  SQLServerByteOrderedDataReader reader;

  /**
   * The writer that handles the TDS packets sent to SQLServer.
   */
  SQLServerByteOrderedDataWriter writer;

  /**
   * Request used to run sp_sproc_columns against the server.
   */
  TDSExecuteRequest request;

  /**
   * Code for an unknown parameter type.
   */
  static final int SQL_PARAM_TYPE_UNKNOWN = 0;

  /**
   * Code for an input parameter
   */
  static final int SQL_PARAM_TYPE_INPUT = 1;

  /**
   * Code for an output parameter
   */
  static final int SQL_PARAM_TYPE_OUTPUT = 2;

  /**
   * Code for a result set column
   */
  static final int SQL_RESULT_COL = 3;

  /**
   * Code for an RPC output parameter
   */
  static final int SQL_PARAM_OUTPUT = 4;

  /**
   * Code for an RPC return value parameter
   */
  static final int SQL_RETURN_VALUE = 5;



  /**
   * SQLServerCallAnalyzer constructor.
   */
  public SQLServerCallAnalyzer (macromedia.jdbc.base.BaseExceptions exceptions,
                                TDSConnection conn,
                                SQLServerByteOrderedDataReader reader,
                                SQLServerByteOrderedDataWriter writer,
                                BaseSQL sql,
                                UtilVectorUnsynced userParameters,
                                boolean ignoreReturnParam) {
    this.exceptions = exceptions;
    this.conn = conn;
    this.reader = reader;
    this.writer = writer;
    this.sql = sql;
    this.userParameters = userParameters;
    this.ignoreReturnParam = ignoreReturnParam;
  }

  class ParameterInfo {
    public boolean returnParameter;
    public String nativeTypeName;
    public int callOrdinal;
    public String callName;

    public ParameterInfo (boolean returnParameter,
                          String nativeTypeName,
                          int callOrdinal,
                          String callName) {
      this.returnParameter = returnParameter;
      this.nativeTypeName = nativeTypeName;
      this.callOrdinal = callOrdinal;
      this.callName = callName;
    }
  }

  /**
   * Parses the call statement to determine the ordinals of the parameters
   * and asks the server, through sp_sproc_columns, for the native types of
   * the parameters it reports as return values or output parameters.
   */
  protected void describeOuputParams () throws SQLException {
    // Token-driven state machine: each token selects an action and the
    // next state. States 11 (error) and 12 (done) end the loop.

    String actualProcName = "";

    // actualProcName is declared before this try so the catch below can still report the name
    // built so far.
    try {
      // states

      int state = 1;
      // Assigned in every branch of the state switch, including default, so it is always set
      // before the action switch.
      int nextState;

      // actions
      final int doNothing = 10;
      // These must stay final with constant initializers because they are used as case labels in
      // the action switch; all ten values are distinct.
      final int initParams = 1;
      final int queryBackend = 2;
      final int queryBackendNoInc = 3;
      final int incOrdinalAndQuery = 4;
      final int incOrdinal = 5;
      final int sawReturnParam = 6;
      final int appendNameToActualProcName = 7;
      final int appendToActualProcName = 8;
      final int incOrdinalNoQuery = 9;
      int action;

      // var
      boolean seenReturnParam = false;
      // One-based ordinal of the last user parameter counted; setParamType subtracts one to index
      // userParameters.
      int rpcOrdinal = 0;

      BaseSQLScanner scanner = new BaseSQLScanner();
      scanner.setup (sql.getFormatted(), '\'', '"');

      // States 11 and 12 both end the loop; reaching 11 stops the analysis without an exception,
      // so parameters not yet matched keep their previous native type.
      while ((state != 12) && (state != 11)) {
        BaseSQLToken tok = scanner.getNextToken();

        // Type-17 tokens are dropped before the state switch, so they never change the state, the
        // ordinal or the name.
        if (tok.type == 17)
          continue;

        switch (state) {
        // Type-8 tokens seen before any execute keyword still advance the ordinal, so parameters
        // earlier in the batch keep their positions in userParameters.
        case 1:
          if ((tok.type == 9) &&
              (tok.value.equalsIgnoreCase ("execute") ||
               tok.value.equalsIgnoreCase ("exec"))) {
            action = initParams;
            nextState = 2;
          }
          else if ((tok.type == 9) &&
                   (tok.value.equalsIgnoreCase ("dd_exec"))) {
            tok.value = "exec"; // mutate the token to allow handling below
            action = initParams;
            nextState = 2;
          }
          else if (tok.type == 8) {
            action = incOrdinal;
            nextState = 1;
          }
          else if (tok.type == 6) {
            action = doNothing;
            nextState = 12;
          }
          else {
            action = doNothing;
            nextState = 1;
          }
          break;

        // Right after execute: a type-9 or type-4 token starts the name, while a type-8 token
        // marks a return parameter that must be followed by a type-7 token (state 3) before the
        // name (state 4).
        case 2:
          if ((tok.type == 9) ||
              (tok.type == 4)) {
            action = appendToActualProcName;
            nextState = 5;
          }
          else if (tok.type == 8) {
            action = sawReturnParam;
            nextState = 3;
          }
          else {
            action = doNothing;
            nextState = 11;
          }
          break;

        case 3:
          if (tok.type == 7) {
            action = doNothing;
            nextState = 4;
          }
          else {
            action = doNothing;
            nextState = 11;
          }
          break;

        case 4:
          if ((tok.type == 9) ||
              (tok.type == 4)) {
            action = appendToActualProcName;
            nextState = 5;
          }
          else {
            action = doNothing;
            nextState = 11;
          }
          break;

        // Inside the name, type-5 and type-15 tokens extend it (states 6 and 7); any token that
        // ends the name triggers the sp_sproc_columns query.
        case 5:
          if (tok.type == 6) {
            action = queryBackendNoInc;
            nextState = 12;
          }
          else if ((tok.type == 9) &&
                   (tok.value.equalsIgnoreCase ("execute") ||
                    tok.value.equalsIgnoreCase ("exec"))) {
            action = queryBackend;
            nextState = 2;
          }
          else if (tok.type == 5) {
            action = appendToActualProcName;
            nextState = 6;
          }
          else if (tok.type == 15) {
            action = appendToActualProcName;
            nextState = 7;
          }
          else if (tok.type == 8) {
            action = incOrdinalAndQuery;
            nextState = 9;
          }
          else {
            action = queryBackendNoInc;
            nextState = 10;
          }
          break;

        case 6:
          if ((tok.type == 9) ||
              (tok.type == 4)) {
            action = appendToActualProcName;
            nextState = 5;
          }
          else if (tok.type == 5) {
            action = appendToActualProcName;
            nextState = 6;
          }
          else {
            action = doNothing;
            nextState = 11;
          }
          break;

        // After a type-15 token only a type-16 token is accepted, and the append action below also
        // rejects it unless its value parses as an integer.
        case 7:
          if (tok.type == 16) {
            action = appendNameToActualProcName;
            nextState = 8;
          }
          else {
            action = doNothing;
            nextState = 11;
          }
          break;

        case 8:
          if (tok.type == 6) {
            action = queryBackendNoInc;
            nextState = 12;
          }
          else if ((tok.type == 9) &&
                   (tok.value.equalsIgnoreCase ("execute") ||
                    tok.value.equalsIgnoreCase ("exec"))) {
            action = queryBackend;
            nextState = 2;
          }
          else if (tok.type == 8) {
            action = incOrdinalAndQuery;
            nextState = 9;
          }
          else {
            action = queryBackendNoInc;
            nextState = 10;
          }
          break;

        // States 9 and 10 follow a query that is already open, so further type-8 tokens read more
        // rows from it; a new execute keyword starts the next call.
        case 9:
          if (tok.type == 6) {
            action = doNothing;
            nextState = 12;
          }
          else if ((tok.type == 9) &&
                   (tok.value.equalsIgnoreCase ("execute") ||
                    tok.value.equalsIgnoreCase ("exec"))) {
            action = initParams;
            nextState = 2;
          }
          else {
            action = doNothing;
            nextState = 10;
          }
          break;

        case 10:
          if (tok.type == 6) {
            action = doNothing;
            nextState = 12;
          }
          else if ((tok.type == 9) &&
                   (tok.value.equalsIgnoreCase ("execute") ||
                    tok.value.equalsIgnoreCase ("exec"))) {
            action = initParams;
            nextState = 2;
          }
          else if (tok.type == 8) {
            action = incOrdinalNoQuery;
            nextState = 9;
          }
          else {
            action = doNothing;
            nextState = 10;
          }
          break;

        default:
          action = doNothing;
          nextState = state;
        }

        // Runs after the state switch so an action can still override nextState, as
        // appendNameToActualProcName does.
        switch (action) {
        case doNothing:
          break;

        case incOrdinal:
          rpcOrdinal++;
          break;

        // Example with ignoreReturnParam false and a return parameter seen: the ordinal is 1, so
        // the first row is matched to user parameter 1, then the ordinal becomes 2 and the next
        // row goes to parameter 2. Without a return parameter the first row is skipped instead,
        // keeping rows and ordinals aligned.
        case incOrdinalAndQuery:
          queryBackendForParamDescriptions (actualProcName);

          if ((ignoreReturnParam == false) && (seenReturnParam == true)) {
            setParamType (rpcOrdinal);
          }
          else {
            skipRow();
          }
          rpcOrdinal++;
          setParamType (rpcOrdinal);
          break;

        // The query is already open, so only the next row is read for the next parameter.
        case incOrdinalNoQuery:
          rpcOrdinal++;
          setParamType (rpcOrdinal);
          break;

        // When the return parameter is ignored the ordinal is not advanced, so user parameter 1
        // lines up with the first procedure parameter.
        case sawReturnParam:
          if (ignoreReturnParam == false) {
            rpcOrdinal++;
          }
          seenReturnParam = true;
          break;

        // Resets the per-call state and discards any unread reply from an earlier call, so rows
        // from one procedure are not read against the next.
        case initParams:
          seenReturnParam = false;
          actualProcName = "";

          if (request != null) {
            // If there was a previous execute, discard it.
            request.discardReplyBytes ();

            request = null;
          }

          break;

        // The name was ended by another execute keyword with no parameters between, so only the
        // first row is consumed before the request is dropped and the name cleared.
        case queryBackend:
          queryBackendForParamDescriptions (actualProcName);

          if ((ignoreReturnParam == false) && (seenReturnParam == true)) {
            setParamType (rpcOrdinal);
          }
          else {
            skipRow();
          }

          actualProcName = "";

          if (request != null) {
            // If there was a previous execute, discard it.
            request.discardReplyBytes ();

            request = null;
          }

          break;

        // The request stays open so that states 9 and 10 can read further rows from it.
        case queryBackendNoInc:
          queryBackendForParamDescriptions (actualProcName);

          if ((ignoreReturnParam == false) && (seenReturnParam == true)) {
            setParamType (rpcOrdinal);
          }
          else {
            skipRow();
          }

          break;

        // A non-numeric value sends the machine to the error state instead of extending the name.
        case appendNameToActualProcName:
          try {
            Integer.parseInt (tok.value);
            actualProcName += tok.value;
          }
          catch (Exception e) {
            nextState = 11;
          }
          break;

        case appendToActualProcName:
          actualProcName += tok.value;
          break;
        }
        state = nextState;
      }

      // If there was a previous execute, discard it.
      if (request != null) {
        request.discardReplyBytes();
        request = null;
      }

    }
    catch (SQLException e) {
      throw exceptions.getException (e, 0, 7021, new String [] {actualProcName});
    }
  }

  /**
   * Set up and issue the sp_sproc_columns SPROC to get parameter metadata.
   *
   * @param actualProcName String name of the procedure.
   *
   */
  private void queryBackendForParamDescriptions (String actualProcName) throws SQLException {
    request = new TDSExecuteRequest(conn, reader, writer);
    // Single quotes in the name are doubled so the name stays inside the string literal of the
    // generated statement.
    request.setSQL("sp_sproc_columns @procedure_name = '" + actualProcName.replace("'", "''") + "'");
    request.submitRequest (null);
    request.processReply (1, null);
  }

  /**
   * Get the row of the result from sp_sproc_columns.
   *
   */
  private void skipRow() throws SQLException {
    // Reads and drops one row, so that the next getRow call lines up with the next parameter.
    request.getRow (null);
  }

  private void setParamType (int ordinal) throws SQLException {
    // When no row is left the parameter is left unchanged.
    if (request.getRow (null)) {
      request.getColumnDataForRow (7, 10);

      // Column 5 of the row holds the parameter type code compared with the constants above.
      int paramType = request.getColumn (5).data.getIntegerNoConvert ();

      // Record the type name the server reports for return values and output parameters
      if (paramType == SQL_RETURN_VALUE || paramType == SQL_PARAM_TYPE_OUTPUT) {
        // The ordinal is one-based; ordinal 2 maps to index 1 of userParameters.
        TDSRPCParameter param = (TDSRPCParameter) userParameters.get (ordinal - 1);

        param.serverReportedNativeType = request.getColumn (7).data.getStringNoConvert ();
      }
    }
  }
}
