/*
 * Reads a server's token-stream reply for one request and writes the request's parameter formats
 * and data into the outgoing stream. processReply reads one token byte at a time and hands it to
 * processReplyToken, which decides by processMode whether to stop at a row format, at a done token
 * or only at the end of the stream. Row format tokens rebuild columnDescriptions and
 * nativeColumns; getRow then moves from row to row, and getColumnDataForRow decodes columns
 * strictly in order through getReturnedValue. Output parameters arrive as param format, params and
 * return value tokens and are stored in params or hiddenOutputParams. The connection-wide comm
 * object holds the reader that owns the input stream and the count of outstanding cancels, which
 * processPendingCancels drains.
 */
package macromedia.jdbc.sybase.tds;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.SocketException;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sybase.SybaseColumn;
import macromedia.jdbc.sybase.SybaseMetaData;
import macromedia.util.UtilByteArray;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDataConversions;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilVectorUnsynced;

/**
 * SybaseTDSRequest.java: Superclass for all request processors.
 * The finished product represents a TDS reply.
 */
public abstract class SybaseTDSRequest extends SybaseTDS {

    private static String footprint = "$Revision:   3.51.1.7  $";

    /**
     * Set by the constructor; when it is 2, a read failure in processReply other than end of
     * stream is reported as error 7016 with SQLState 08001 instead of wrapping the underlying
     * exception.
     */
    int messageType; // Type of TDS message

    /**
     * The communication channel this request is sent and answered over.
     */
    public SybaseTDSCommunication comm;

    /**
     * Holds an exception built while tokens are read, such as a cancel acknowledgement or error
     * 7012 from readMetaData; processReply throws it from its finally block once its loop ends.
     */
    SQLException exception;

    /**
     * JDBC-level descriptions rebuilt by processRowFormat; this code reads them with 1-based
     * indices, so description i matches nativeColumns element i-1.
     */
    BaseColumns columnDescriptions;

    /**
     * SybaseColumn objects in column order, each holding its SybaseMetaData and the decoded value
     * of the current row.
     */
    UtilVectorUnsynced nativeColumns;

    private SybaseTDSParameter[] params;       // The parameters of this request

    /**
     * Only the first numActualParams entries of params are written or searched; zero means the
     * request has no parameters.
     */
    private int numActualParams;

    /**
     * Set from the count in a param format token and raised by one for each return value token;
     * processParams loops up to it, and hiddenOutputParams is sized from it.
     */
    int numOutParams;
    /**
     * Set by a TDS_PARAMFMT2 token and cleared by the first 33-byte numeric value that
     * getReturnedValue decodes afterwards, which then uses the first 16 bytes and discards the
     * other 16.
     */
    boolean processParamFlag = false;

    /**
     * Becomes true once getRow finds no further row; completeRowProcessing skips draining when it
     * is true and then sets it back to false.
     */
    private boolean lastRowReturned;

    /**
     * 0 initially, 2 after a row format with columns, 3 after a done token that ends a count, 1
     * once the reply stream has ended.
     */
    int resultType;    // The type of response we got

    /**
     * -1 means no count has been recorded yet; the done-token branch with zero status bits records
     * a count only while it is still -1.
     */
    int numRowsAffected;
    /**
     * Counts TDS_ROW tokens since the last row format; getRow uses a value above zero to know that
     * a current row still has unread columns in the stream.
     */
    int numRowsFetched;
    /**
     * 1-based index of the last column of the current row already read from the stream; 0 means
     * the row body is still unread.
     */
    int lastColumnProcessedForCurrentRow;
    /**
     * Set only by a database-change environment token.
     */
    String database;

    int returnStatus;  // the return status from TDS_RETURNSTATUS

    // The processMode field can have one of the following three modes:
    public static final short PROCESS_UNTIL_ROW_OR_UPDATECOUNT = 0;
    public static final short PROCESS_UNTIL_ROW = 1;
    public static final short PROCESS_UNTIL_END = 2;
    /**
     * UNTIL_ROW_OR_UPDATECOUNT stops at a row format and at done tokens that carry a count;
     * UNTIL_ROW stops at a row format but reads on past every done token; UNTIL_END stops at
     * neither and reads until the stream ends.
     */
    int processMode;             // The mode the request is processed in

    /**
     * Every value is read in sequence from this reader, so each token body must be consumed
     * completely before the next token byte is read.
     */
    UtilByteOrderedDataReader reader;
    UtilByteOrderedDataWriter writer;

    /**
     * Guards processPendingCancels against re-entry: it calls processReply, which at end of stream
     * calls processPendingCancels again, and the flag turns that inner call into a no-op.
     */
    boolean inProcessPendingCancels;

    // This is used setting up tokens when processing through the reply (below).
    int[] returnValueType = new int[1];

    /**
     * Indicates the hidden output parameters included in the reply.  Since
     * the server doesn't tell us how many output parameters will be returned
     * in advance, we need to adjust the list of parameters as we go.
     */
    SybaseTDSParameter[] hiddenOutputParams;

    /**
     * Indicates whether this request is for a Stored Procedure Call
     */
    private boolean isStoredProcCall;

    /**
     * Indicates the number of long columns per row for current query.
     */
    private int longColumnsCount = -1;

    /**
     * The first call after each row format counts the columns whose isLongColumn() is true and
     * stores the count; later calls for the same columns reuse the stored count instead of walking
     * nativeColumns again. Requires nativeColumns
     * to have been set by a row format.
     */
    public boolean hasLongColumns()
    {
	if( longColumnsCount == -1 )
	{
	    longColumnsCount = 0;
	    for( int i = 0; i < nativeColumns.size(); i ++ )
		if( ( (SybaseColumn)nativeColumns.elementAt( i ) ).isLongColumn() )
		    longColumnsCount ++;
	}
	if( longColumnsCount > 0 )
	    return true;
	else
	    return false;
    }

    /**
     * Starts with no parameters, no column descriptions, no recorded count (-1) and the mode that
     * stops at either a row format or an update count.
     */
    public SybaseTDSRequest(SybaseTDSCommunication comm, 
        UtilByteOrderedDataReader reader,
        UtilByteOrderedDataWriter writer,
        int messageType) {

        this.messageType = messageType;
        this.comm = comm;

        numRowsAffected = -1;
        numRowsFetched = 0;
        lastColumnProcessedForCurrentRow = 0;
        resultType = 0;

        params = null;

        processMode = PROCESS_UNTIL_ROW_OR_UPDATECOUNT;
	// initialize exception to null for processReply();
	exception = null;

        this.reader = reader;
        this.writer = writer;
        inProcessPendingCancels = false;

        columnDescriptions = null;
        lastRowReturned = false;
        numOutParams = 0;
        isStoredProcCall = false;
    }

    /**
     * Sets the isStoredProcCall variable to true or false depending upon
     * whether this is a Stored Procedure Call or not.
     *
     * @param value  This parameter represents True or False
     */
    public void setIsStoredProcCall(boolean value) {
	this.isStoredProcCall = value;
    }

    /**
     * Keeps the caller's array itself; writeParamFormats, writeParamData and getOutputParam read
     * only its first numActualParams entries.
     */
    public void setParams(SybaseTDSParameter params[], int numActualParams) {
	this.params = params;
        this.numActualParams = numActualParams;	
    }

    public void setProcessMode(int processMode) 
    { 
	this.processMode = processMode; 
    }

    public int getNumRowsAffected()
    {
	return numRowsAffected;
    }

    public int getResultType() 
    { 
	return resultType; 
    }

    public String getDatabase() 
    { 
	return database; 
    }

    public int getReturnStatus() 
    { 
	return returnStatus; 
    }

    public BaseColumns getColumnDescriptions() 
    { 
        return columnDescriptions; 
    }

    /**
     * Takes a 1-based JDBC column index and maps it to the 0-based position in nativeColumns.
     */
    public final SybaseColumn getNativeColumn(int columnIndex)
    {
        return (SybaseColumn)nativeColumns.elementAt(columnIndex - 1);
    }

    /**
     * First makes sure the stream has been read up to and including the column, then returns
     * whatever that column now holds: null for SQL NULL, a decoded value, or a buffer or stream
     * for long data.
     */
    public Object getColumnData(int columnIndex, int targetBaseDataType) 
	      throws SQLException{
        getColumnDataForRow(columnIndex, targetBaseDataType);
        // For a column that had already been passed, getColumnDataForRow returns at once and this
        // returns the value kept from the earlier pass.
        return ((SybaseColumn)nativeColumns.get(columnIndex - 1)).data;
    }

    /**
     * This method determines whether or not this request has parameters.
     * @return true of false depending upon the local variable value
     */
    public boolean hasParameters() {
    	if( numActualParams == 0)
    		return false;
    	else
    		return true;
    }

    /**
     * Write the parameter format information on the TDS protocol stream.
     * Nothing is written when there are no parameters.
     */
    public void writeParamFormats() 
	throws UtilException, SQLException {

	if ( numActualParams == 0)
	    return;

	// Starts at 2 for the 16-bit parameter count written after the header, then adds each
	// parameter's format length; for example two parameters with format lengths 10 and 12 give 24.
	int length = 2;

	for ( int i = 0; i < numActualParams; ++i )
		length += params[i].fmtLength; 

	// Use TDS_PARAMFMT2 when wide tables are supported, TDS_PARAMFMT otherwise
	if ( comm.supportsWideTables ){
	    // 	Writing TDS_PARAMFMT2 before parameter information	
		writer.writeInt8(TDS_PARAMFMT2);
	    // 	Writing the length of the parameter information
		writer.writeInt32(length);
	} else{
	    // 	Writing TDS_PARAMFMT before parameter information	
		writer.writeInt8(TDS_PARAMFMT);
	    // 	Writing the length of the parameter information	
		writer.writeInt16(length);
	}	   

	// The count follows the token byte and length, so the header width chosen above must match
	// what the parameters write next.
	writer.writeInt16(numActualParams);

	for (int i = 0; i < numActualParams; ++i ) {
		// Each parameter writes its format in the wide or narrow layout that matches the header
		// token just written.
		params[i].writeFormat(writer, comm.supportsWideTables);
	}
    }

    /**
     * Write the parameter data on the TDS protocol stream.
     * Nothing is written when there are no parameters.
     */
    public void writeParamData() 
	throws UtilException, SQLException {

 	// No TDS_PARAMS token is written at all when the request has no parameters.
 	if ( numActualParams == 0)
	    return;

	writer.writeInt8(TDS_PARAMS);
	for (int i = 0; i < numActualParams; ++i ) {
		// Data goes out in the same order as the formats, since the two are paired by position.
		params[i].writeData(writer);
	}
    }

    /**
     * index is 1-based among output parameters only. Declared parameters flagged isOutput are
     * counted first; if index is beyond them, the slot hiddenOutputParams[index] is used and
     * filled with a new parameter on first access. For example, with two declared output
     * parameters, index 3 maps to hiddenOutputParams[3].
     */
    public SybaseTDSParameter getOutputParam(int index) {

            int counter = 0;

	    for ( int i = 0; i < numActualParams; ++i )
	    {
		SybaseTDSParameter param = params[i];
		if ( param.isOutput )
		{
		    ++counter;
		    if ( counter == index )
		       return param;
		}
	    }

	    // If we get here, then we wanted to return an implicit output
	    // parameter.
	    if ( hiddenOutputParams == null || index >= hiddenOutputParams.length )
	    {
		SybaseTDSParameter[] grown = new SybaseTDSParameter[index + 1];
		if ( hiddenOutputParams != null )
		    System.arraycopy( hiddenOutputParams, 0, grown, 0, hiddenOutputParams.length );
		hiddenOutputParams = grown;
	    }
	    SybaseTDSParameter param = hiddenOutputParams[index];
	    if ( param == null )
	    {
		param = new SybaseTDSParameter(comm.exceptions);
		hiddenOutputParams[index] = param;
	    }
	    return param;

    }

    /**
     * Attempts to go through our input stream and read in all pending data
     * that needs to be processed.  
     * 
     * If we cannot flush everything that needs to be processed, we throw an
     * exception.  We must read in all information into the buffer.
     */
    protected void clearReplyChannel() throws SQLException {

	// Claims the shared input stream for this request; a read failure from emptying the reader or
	// draining cancels becomes an SQLException.
	try {
	    // If another reader currently owns the input stream, its
	    // remaining data has to be buffered before we can read ours.
	    if (comm.currentlyRegisteredReader != null && 
	        comm.currentlyRegisteredReader != reader) {

	        // Try to get all info into memory
	        boolean bufferAllData = false;
	        // Any exception while buffering is treated the same as a false result.
	        try {
	            bufferAllData = comm.currentlyRegisteredReader.bufferAllData();
	        } catch(Exception e) {
	        }
	        // If the other reader could not hold all of its remaining data in memory, this request
	        // cannot take over the stream and error 6091 is raised.
	        if (!bufferAllData) {
	            throw comm.exceptions.getException(6091);
	        }
	    }

	    // Now empty the rest of the current input stream if we need
	    reader.empty();
	    // Cancel replies are drained before ownership is taken, so their tokens are not read as
	    // part of this request's reply.
	    processPendingCancels(null);
	    // From here on processReply and discardReplyBytes compare against this reader to decide
	    // whether to release the stream.
	    comm.currentlyRegisteredReader = reader;
	} catch (UtilException e) {
	    throw comm.exceptions.getException(e);
	}
    }

    /**
     * Outstanding cancels are forgotten when any new request is sent; a cancel request leaves the
     * count as it is, so its acknowledgement can still be matched.
     */
    public void submitRequest() throws SQLException 
    {
	// reset the cancel information when sending anything other than a cancel request
	if ( !(this instanceof SybaseTDSCancelRequest) )
	    comm.cancelInfo.setCancelCount(0);         // reset cancel info
    }

    /**
     * Process the reply from the server by looping through the response
     * and processing each token.
     */
    public void processReply(BaseWarnings warnings) throws SQLException 
    {
        // The loop ends when processReplyToken returns false or when a read throws.
        boolean hasMoreTokens = true;
	byte token;

	try {
	    while (hasMoreTokens) {
		// One signed byte selects the token; processReplyToken then reads that token's body.
		token = reader.readInt8();
		hasMoreTokens = processReplyToken(token, warnings);
	    }
	}
	catch (UtilException e) {
	    // Reason 1001 is treated as the normal end of the reply stream, not as a failure.
	    if (e.getReason() == 1001) {
		// End of the reply stream reached.
		processPendingCancels(warnings);
		// Marks the request finished with no further results and releases the stream if this
		// reader owned it.
		resultType = 1;
		if (comm.currentlyRegisteredReader == reader) {
		    comm.currentlyRegisteredReader = null;
		}
	    }
	    else {
		// Connection-type messages report any other read failure with a fixed error and SQLState
		// 08001.
		if( this.messageType == 2 )
		    throw comm.exceptions.getException(7016, "08001");
		else 
		    throw comm.exceptions.getException(e);
	    }
	}
	finally {
	    // An exception recorded while reading tokens is thrown here even when the loop ended
	    // normally; by Java finally rules it replaces any exception thrown from the catch block
	    // above.
	    if(exception!=null){
		throw exception;
	    }
	}
    }

    /**
     * Sets the process mode and processes the reply from the server.
     */
    public void processReply(short processMode, BaseWarnings warnings) throws SQLException{
    	// Stores the mode for later calls as well, since processMode is a field.
    	this.processMode = processMode;
    	processReply(warnings);
    }

    /**
     * Process individual reply token from the server.
     * Returns true if we should get the next token after processing current one;
     * false if we don't want to process any more reply tokens at this point.
     */
    public boolean processReplyToken(byte token, BaseWarnings warnings) throws SQLException
    {
	String tokenName;

	try {
	    // Each case reads that token's whole body before returning, so the next byte read is the
	    // next token; returning false stops processReply's loop.
	    switch (token) {

	    // The body is read and discarded field by field: a 16-bit length, a 32-bit flag, a name
	    // only when that flag is zero, a type byte, and a 16-bit flag whose bit 0x20 adds one more
	    // 32-bit field.
	    case -125:
		// Length
		reader.readInt16();
		// Flag
		if(reader.readInt32() == 0){
		    // Param Name
		    reader.readString(reader.readInt8());
		}
		// Data Type
		reader.readInt8();
		// Flag
		if((reader.readInt16() & 0x20) != 0){
		    reader.readInt32();
		}
		break;

	    // The two variants differ only in the width of their length prefix; processOrderBy skips
	    // the body.
	    case -87:
	    case 34:
		processOrderBy(token);
		break;

	    case TDS_TABNAME: // currently not saved
		processTabName();
		break;

	    case -82: // Currently not saved
		processControl();
		break;

	    case TDS_COLINFO: // currently not saved
		processColInfo();
		break;

	    case TDS_ENVCHANGE:
		processEnvChange(warnings);
		break;

	    case TDS_ERROR:
	    case TDS_INFO:
	    case -27:
		processErrorToken(token, warnings);
		break;

	    // After the 16-bit length, the first body byte must be 32 or the token is rejected with
	    // error 7009. That byte counts toward the length, so only length - 1 bytes are skipped;
	    // for a length of 5, one byte is checked and four are skipped.
	    case -25: {
		int length = reader.readUnsignedInt16();
		if (reader.readUnsignedInt8() != 32) {
		    tokenName = getNameForTokenType(token);
		    throw comm.exceptions.getException(7009, new String[] {tokenName});
		}
		// skip the rest of the token
		for (int i = 0; i < length - 1; i++) {
		    reader.readUnsignedInt8();
		}
		break;
	    }

	    case TDS_PARAMFMT2:
	    case TDS_PARAMFMT:
		processParamFormat(token);
		break;

	    // Both row format variants build fresh column descriptions; only UNTIL_END keeps reading,
	    // the other modes stop so getRow can read the rows.
	    case -18:
	    case 97:
		processRowFormat(token);
		return (processMode == PROCESS_UNTIL_END ? true : false);

	    case TDS_PARAMS:
		processParams();
		break;

	    case TDS_RETURNVALUE:
		processReturnValue();
		break;

	    case TDS_RETURNSTATUS:
		returnStatus = reader.readInt32(); // status value from procedure
		break;

	    case TDS_DONEPROC:
	    case TDS_DONE:
	    case TDS_DONEINPROC: {
		// All three done tokens share an 8-byte body: 16-bit status bits, 16-bit current command
		// and a 32-bit row count.
		int statusBits = reader.readUnsignedInt16();
		int currentCommand = reader.readUnsignedInt16();
		int numRows = reader.readInt32();

                if ((statusBits & 0x20) != 0) // Attention Acknowledgement
                {
		    // With cancels outstanding, an HY008 exception is chained onto any recorded one and
		    // one cancel is counted as answered; processReply throws it once its loop ends.
		    if( comm.cancelInfo.getCancelCount() > 0 )
		    {
			exception = comm.exceptions.getException
				(exception, 1, 6078, "HY008");
			comm.cancelInfo.decrementCancelCount();
	                return true;
                    }
                    else
                    {
                       reader.receive();
		       return true;
                    }
	        }

	        // In these two modes a done token never stops processing and its count is not
	        // recorded.
	        if (processMode == PROCESS_UNTIL_ROW || 
                    processMode == PROCESS_UNTIL_END)
	        {
	            return true;
                }

                if ((statusBits & 0x10) != 0) // isEndOfRows
		{
	            // A TDS_DONE token, or current command 2, always ends the result with its row
	            // count.
	            if ( token == -3 || currentCommand == 2 ) {
			numRowsAffected = numRows;
			resultType = 3;
			return false;
	            }
	            // peek at the next token to decide
	            try {
			// Peeks one byte and pushes it back so the next read sees it again; the count is kept
			// and processing stops only when the next token is TDS_DONEPROC or TDS_RETURNSTATUS,
			// otherwise reading continues.
			byte firstbyteToCheck = reader.readInt8();
	                reader.pushByte(firstbyteToCheck);
	                if( firstbyteToCheck == -2 ||
		            firstbyteToCheck == 121) {
                            numRowsAffected = numRows;
	                    resultType = 3;
	                    return false;
		        }
	                return true;
	            } catch (UtilException s) {
	                // At end of stream while peeking, the code falls through; the zero-status test
	                // below fails because bit 0x10 is set, so the token returns true and
	                // processReply's next read finds the end.
	                if (s.getReason() != 1001)
			  throw comm.exceptions.getException(s);
	            }
	        }
                // If no rows were returned and we haven't recorded something yet
                // consider this to be an update count.
                if (statusBits == 0 && numRowsAffected == -1) {
		    // Records the count only when the status bits are all zero and no count was recorded
		    // earlier; for example a done token with status 0 and count 3 sets numRowsAffected to
		    // 3 and stops.
		    numRowsAffected = numRows;
		    resultType = 3;
		    return false;
                }
                // Done tokens with other status bits continue to the next token without recording
                // anything.
                break;
	    }

	    // Any token not listed here aborts the reply with error 7009 naming the token.
	    default:
		tokenName = getNameForTokenType(token);
	        throw comm.exceptions.getException(7009, new String[] {tokenName});

	    }

	    return true;
	} catch (UtilException s) {
	    throw comm.exceptions.getException(s);
	}
    }

    /**
     * Reads the next token.
     */
    public void discardNextToken() throws SQLException {
	try {
	    // Reads one token and skips its body without looking at it.
	    byte token = reader.readInt8();
	    short ret;
	    if      (token == -3 ||
		     token == -2 || 
		     token == -1) {
		// Done tokens have no length prefix and a fixed 8-byte body; every other token is assumed
		// to start with a 16-bit length.
		ret = 8;
	    }
	    else {
		ret = reader.readInt16();
	    }
	    reader.readAndDiscardBytes(ret);
	}
	catch (UtilException e) {
	    throw comm.exceptions.getException(e);
	}
    }

    /**
     * Process the error and info tokens when received from the server.
     */
    void processErrorToken(byte type, BaseWarnings warnings) throws SQLException {
	// Error and info tokens share this field layout; every field must be read in this order to
	// stay aligned with the stream, even those that are not used.
	try {
	    reader.readUnsignedInt16();                      // length
	    // Start Read of message
	    int number = reader.readInt32();                 // number
	    reader.readUnsignedInt8();                       // state
	    short severity = reader.readUnsignedInt8();      // severity
	    String sqlstate = reader.readString(
                reader.readUnsignedInt8());                  // sqlstate
	    short status = reader.readUnsignedInt8();        // status
	    reader.readUnsignedInt16();                      // transactionState
	    String message = reader.readString(
                reader.readInt16());                         // message
	    reader.readString(reader.readUnsignedInt8());    // serverName
	    reader.readString(reader.readUnsignedInt8());    // procName
	    reader.readUnsignedInt16();                      // lineNumber

	    // Severity 10 or lower starts out as a warning; the switch below can change both the
	    // SQLState and this choice for specific message numbers.
	    boolean isWarning = (severity <= 10);
	    boolean suppressMessage = false;

	    // Determine the proper SQLState if we have not already
	    // Only provide special cases for the ones when we care
	    switch (number) {
	    case 2714: sqlstate = "42S01"; break; // Table already exists
	    case 207:
	    case 2760:
		       sqlstate = "42S22"; break;
	    case 1913: sqlstate = "42S11"; break; // Index already exists
	    case 208:
	    case 1906:
	    case 3701:
	    case 4902: sqlstate = "42S02"; break;
	    case 4002: sqlstate = "08001"; break;
	    case 4604:
		       sqlstate = "42000"; break;
	    case 213:  // Insert mismatch number of columns
		sqlstate = "21S01"; break;
	    case 233:
	    case 2601:
	    case 546:
		sqlstate = "23000"; break;
	    case 102:
	    case 2812:
	    case 156:
		sqlstate = "42000"; break;
	    case 257:
		sqlstate = "22018";
		break;
	    case 247:
		sqlstate = "22003";
		break;
	    case 1205:
		sqlstate = "40001";
		break;
	    case 3621:
		sqlstate = "HY000";
		// These numbers are always errors, whatever their severity.
		isWarning = false;
		break;
	    case 3624:
		sqlstate = "01004";
		isWarning = false;
		break;

	    case 1805:
	    case 2403:
	    case 2409:
	    case 2411:
	    case 4023:
                // These numbers are always warnings, whatever their severity.
                sqlstate = "01000";
		isWarning = true;
		break;
	    case 4501:
	    case 4502:
		sqlstate = "21S02";
		break;
	    case 4901:
	    case 2705:
	    case 11049:
		sqlstate = "42S21";
		break;
	    case 3606:
		sqlstate = "22003";
		isWarning = false;
		break;
	    case 3607:
		sqlstate = "22012";
		isWarning = false;
		break;
	    case 5701:
	    case 5703:
	    case 5704:
		// these messages are not reported
		suppressMessage = true;
		break;
	    default:
		break;
	    }

            // Message 557 always raises error 7023, before the message itself is reported and even
            // if it would otherwise be a warning.
            if (number == 557)
		throw comm.exceptions.getException(7023);

	    if (!suppressMessage) {
		String errors[] = new String[] {message};

		// For errors raised inside a stored procedure call, the errorBehavior
		// connect property decides whether the error is reported as a warning.
		if(isWarning==false && isStoredProcCall && number!=1105 ){
                    // The errorBehavior property is applied only when the token right after the
                    // error is TDS_DONEINPROC; its 8-byte body is consumed here.
                    String errorBehaviorProp = comm.connection.getConnectProperties().get("errorBehavior");
		    try{
			if(reader.readInt8() == TDS_DONEINPROC){
			    reader.readUnsignedInt16();
			    reader.readUnsignedInt16();
			    reader.readInt32();
			    if(errorBehaviorProp.equalsIgnoreCase( "Warning" )) {
				isWarning = true;
				sqlstate = "01000";
			    }
			    if(errorBehaviorProp.equalsIgnoreCase( "Exception" )) {
				isWarning = false;
				sqlstate = "HY000";                            
			    }
			    if(errorBehaviorProp.equalsIgnoreCase( "RaiseErrorWarning" )) {
				// Message numbers of 17000 and above become warnings, lower numbers errors.
				if( number >= 17000) {
				    isWarning = true;
				    sqlstate = "01000";
				}
				else{
				    isWarning = false;
				    sqlstate = "HY000";
				}		
			    }
			}
		    }
		    catch(UtilException uEx){
			// nothing left to read
		    }
		}

		// Also thrown as an error when no warning chain was supplied, since there is nowhere to
		// add a warning.
		if(!isWarning || warnings == null) {
		    // ZZZZZ is the placeholder SQLState; an error reports it as HY000, a warning below as
		    // 01000.
		    if (sqlstate.equals("ZZZZZ")) { // placeholder sqlstate
			sqlstate = "HY000";
		    }
		    exception = comm.exceptions.getException(null, 
				1, 6001, errors, sqlstate, number);
		    // The rest of the reply is discarded and the stream released before throwing, so the
		    // connection can read the next request's reply; the exception is also kept in the
		    // field for processReply.
		    discardReplyBytes();
		    throw exception;
		}
		if (sqlstate.equals("ZZZZZ")) { // placeholder sqlstate
		    sqlstate = "01000";
		}
		// Add to warning chain
		warnings.add(6001, errors, sqlstate, number);
	    }
	    // With status bit 0x01 set, the two tokens that follow are skipped with discardNextToken.
	    if ((status & 0x01) != 0) {
		discardNextToken();
		discardNextToken();
	    }

	} catch (UtilException s) {
	    throw comm.exceptions.getException(s);
	}
    }

    void processEnvChange(BaseWarnings warnings) throws UtilException {
	// The stored size includes the type byte, hence the subtraction; the size is not used further,
	// since the values carry their own lengths.
	int size = reader.readUnsignedInt16()-1;
	byte type = reader.readInt8();

	String newValue;
	String warningMessage = new String();
	byte length;

	switch (type) {
	case 1:
	    warningMessage += "Database changed";
	    break;
	case 2:
	    warningMessage +=  "Language changed";
	    break;
	case 3:
	    warningMessage +=  "Character set changed";
	    break;
	case 4:
	    warningMessage +=  "Packet size changed";
	    break;
	default:
	    // An unknown type only triggers a debug assertion; its values are still read below so the
	    // stream stays aligned.
	    UtilDebug.assert_("Unexpected ENVCHANGE type", false);
	    break;
	}

	// New and old values each have a one-byte length prefix, read here as a signed byte.
	length = reader.readInt8();
	newValue = reader.readString(length);
	warningMessage += " to " + newValue;

	length = reader.readInt8();
	reader.readString(length); // old value

	// Only database and language changes add a warning; a character set change builds a message
	// but does not report it.
	if ( type == 1) { // database change
	    warnings.add(6001, new String[]{warningMessage});
	    this.database = newValue; // store the new database name
        }
        else if (type == 2) {
            warnings.add(6001, new String[]{warningMessage});
        }
	else if (type == 4) {
	    // A packet size change is applied to the packetizer right away, so later packets use the
	    // size the server announced.
	    comm.packetizer.setPacketSize(Integer.valueOf(newValue));
	}
    }

    /**
     * Reads the metadata of a single column or parameter.
     */
    protected SybaseMetaData readMetaData(byte token)
                             throws UtilException, SQLException
    {
	// Reads one column or parameter description; the field layout before the user type depends on
	// which token is being read.
	SybaseMetaData meta = new SybaseMetaData();

        // Parameter-style tokens start with a name that is skipped; the wide tokens (32 and 97)
        // carry 32-bit status flags, the others 8-bit flags.
        switch (token) {
        case TDS_RETURNVALUE:
        case TDS_PARAMFMT:
            reader.readString(reader.readInt8()); // parameter name
            meta.statusFlags = reader.readUnsignedInt8();
            break;
        case -18:
            meta.statusFlags = reader.readUnsignedInt8();
            break;
        case TDS_PARAMFMT2:
            reader.readString(reader.readInt8()); // parameter name
	    meta.statusFlags = reader.readUnsignedInt32();
	    break;
        case 97:
            meta.statusFlags = reader.readUnsignedInt32();
            break;
        default:
	    String params[] = {getNameForTokenType(token)};
            throw comm.exceptions.getException(7002, params);
        }
	// The user type is read before the native type, and several cases below use it to choose the
	// JDBC type.
	meta.userType = reader.readInt32();
        meta.nativeType = reader.readInt8();

	// Variable-length types read their length prefix here; fixed-size types read nothing more.
	// -109 reads and ignores one byte and then shares the time settings of type 51.
	switch (meta.nativeType) {
            case -109:
                reader.readUnsignedInt8();
                // fall through
	    case 51:
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.TIME;
		meta.precision = 12;
		meta.scale = 3;
		meta.displaySize = 12;
		meta.typeName = "time";
		break;

            // Long types read a 32-bit size that is ignored, then a table name with a 16-bit
            // length prefix, which processRowFormat copies into the column's table name.
            case -82:
            case 34:
            case 35:
                reader.readUnsignedInt32();
                meta.precision = Integer.MAX_VALUE;
		meta.displaySize = Integer.MAX_VALUE;
                meta.tableNameForLongType = reader.readString(reader.readUnsignedInt16());
		meta.isSigned = false;
		meta.isSearchable = 2;
		if(meta.nativeType == 34){
		    meta.sqlType = Types.LONGVARBINARY;
		    meta.isCaseSensitive = false;
		    meta.typeName = "image";
		}
		else if(meta.nativeType == -82){
		    meta.sqlType = Types.LONGVARCHAR;
		    meta.isCaseSensitive = true;
		    meta.typeName = "unitext";
		}
		else{
		    meta.sqlType = Types.LONGVARCHAR;
		    meta.isCaseSensitive = true;
		    meta.typeName = "text";
		}
                break;

            // The 32-bit length becomes both precision and display size; user type 1 means char,
            // 25 nvarchar, anything else text.
            case -81:
                meta.precision = meta.displaySize = reader.readInt32();
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.isCaseSensitive = true;	
		if(meta.userType == 1)
		{
		    meta.sqlType = Types.CHAR;
		    meta.typeName = "char";
		}
		else if(meta.userType == 25)
		{
		    meta.sqlType = Types.VARCHAR;
		    meta.typeName = "nvarchar";
		}
		else
		{
		    meta.sqlType = Types.LONGVARCHAR;
		    meta.typeName = "text";
		}
                break;

            case -73:
            case 65:
		meta.precision = 10;
		meta.scale = 0;
		meta.displaySize = 10;
		meta.sqlType = Types.INTEGER;
		meta.typeName = "unsigned smallint";
		meta.isSigned = false;
		meta.isSearchable = 4;
		break;

            case -69:
            case 66:
		meta.precision = 19;
		meta.scale = 0;
		meta.displaySize = 19;
		meta.sqlType = Types.BIGINT;
		meta.typeName = "unsigned int";
		meta.isSigned = false;
		meta.isSearchable = 4;
		break;

            case -66:
            case 67:
                meta.precision = 20;
                meta.scale = 0;
                meta.displaySize = 20;
                meta.sqlType = Types.DECIMAL;
                meta.typeName = "unsigned bigint";
                meta.isSigned = false;
                meta.isSearchable = 4;
                break;

            case -65:
	    case 57:
		meta.precision = 19;
		meta.scale = 0;
		meta.displaySize = 20;
		meta.isSigned = true;
		meta.isSearchable = 4;
		meta.sqlType = Types.BIGINT;
		meta.typeName = "bigint";
		break;

            // Display size is twice the precision, for example 20 for a precision of 10. User
            // types 34 and 35 also rewrite the native type to -81, so getReturnedValue decodes the
            // value as a string with the UCS-2 transliterator.
            case -31:
                meta.precision = reader.readInt32();
		meta.displaySize = 2*(meta.precision);
		meta.isSigned = false;
		meta.isSearchable = 4;
		if(meta.userType == 34)
		{
		    meta.nativeType = -81;
		    meta.sqlType = Types.CHAR;
		    meta.typeName = "unichar";	    
		}
		else if(meta.userType == 35)
		{                  
		    meta.nativeType = -81;
		    meta.sqlType = Types.VARCHAR;
		    meta.typeName = "univarchar";
		}
		else if(meta.userType == 4)
		{
		    meta.sqlType = Types.VARBINARY;
		    meta.typeName = "varbinary";  
		}
                else if(meta.userType == 3)
		{
		    meta.sqlType = Types.BINARY;
		    meta.typeName = "binary";  
		}
		else
		{
		    meta.sqlType = Types.LONGVARBINARY;
		    meta.typeName = "image";
		}
		break;

	    // User type 3 rewrites the native type to 45, so getReturnedValue pads the value with zero
	    // bytes up to the precision.
	    case 37:
                meta.precision = reader.readUnsignedInt8();
		meta.displaySize = 2*(meta.precision);
		meta.isSigned = false;
		meta.isSearchable = 4;
                if(meta.userType == 3)
		{
		    meta.nativeType = 45;
		    meta.sqlType = Types.BINARY;
		    meta.typeName = "binary";
		}
		else
		{
		    meta.sqlType = Types.VARBINARY;
		    meta.typeName = "varbinary";
		}
                break;

            // The width byte picks the integer type: 1 tinyint, 2 smallint, 4 int or unsigned
            // smallint by user type, 8 bigint or unsigned bigint by user type.
            case 38: {
                short intVarLength = reader.readUnsignedInt8();
		meta.isSearchable = 4;
                if (intVarLength == 1) {
		    meta.isSigned = false;
		    meta.typeName = "tinyint";
		    meta.sqlType = Types.TINYINT;
                }
                else if (intVarLength == 2) {
		    meta.isSigned = true;
		    meta.typeName = "smallint";
		    meta.sqlType = Types.SMALLINT;
                }
                else if (intVarLength == 4) {
		    meta.sqlType = Types.INTEGER;
		    if(meta.userType == 44){
			meta.typeName = "unsigned smallint";
			meta.isSigned = false;
		    }
		    else {
			meta.typeName = "int";
			meta.isSigned = true;		    
		    }
		}
		else if (intVarLength == 8){
		    if (meta.userType == 46)
		    {
			meta.precision = 20;
			meta.scale = 0;
			meta.displaySize = 20;
			meta.sqlType = Types.DECIMAL;
			meta.typeName ="unsigned bigint";
			meta.isSigned = false;
		    }
		    else
		    {
			meta.precision = 19;
			meta.scale = 0;
			meta.displaySize = 20;
			meta.sqlType = Types.BIGINT;
			meta.typeName = "bigint";
			meta.isSigned = true;		    
		    }  
                }
                else
		    UtilDebug.assert_("Unexpected integer length returned", false);
                break;
            }

            // User type 1 rewrites the native type to 47, so getReturnedValue pads the value with
            // blanks to the declared length.
            case 39:
                meta.precision = meta.displaySize = reader.readUnsignedInt8();
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.isCaseSensitive = true;
                if(meta.userType == 1)
		{		       
		    meta.nativeType = 47;
		    meta.sqlType = Types.CHAR;
		    meta.typeName = "char";
		}
		else
		{
		    meta.sqlType = Types.VARCHAR;
		    meta.typeName = "varchar";
		}
                break;

            // Each unsigned width maps to the next wider signed JDBC type so the full unsigned
            // range fits: 2 bytes to INTEGER, 4 to BIGINT, 8 to DECIMAL.
            case 43:
            case 68: {
                short intLength = reader.readUnsignedInt8();
		meta.isSearchable = 4;
		meta.isSigned = false;
		meta.scale = 0;
                if (intLength == 2) {
		    meta.precision = 10;
		    meta.displaySize = 10;
		    meta.typeName = "unsigned smallint";
		    meta.sqlType = Types.INTEGER;
                }
                else if (intLength == 4) {
		    meta.precision = 19;
		    meta.displaySize = 19;
		    meta.sqlType = Types.BIGINT;
		    meta.typeName ="unsigned int";
                }
                else if (intLength == 8) {
		    meta.precision = 20;
		    meta.displaySize = 20;
		    meta.sqlType = Types.DECIMAL;
		    meta.typeName ="unsigned bigint";
                }
                else
		    UtilDebug.assert_("Unexpected integer length returned", false);
                break;
            }

            // Display size is twice the byte length, for example 16 for an 8-byte column.
            case 45:
                meta.precision = reader.readUnsignedInt8();
		meta.displaySize = 2*(meta.precision);
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.BINARY;
		meta.typeName = "binary";
                break;

            case 47:
                meta.precision = meta.displaySize = reader.readUnsignedInt8();
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.isCaseSensitive = true;
		meta.sqlType = Types.CHAR;
		meta.typeName = "char";
                break;

            case 48:
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.TINYINT;
		meta.typeName = "tinyint";
                break;

	    // Reads and ignores one byte, then shares the date settings of type 49.
	    case 123:
		reader.readUnsignedInt8();
		// fall through
            case 49:
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.DATE;
		meta.precision = 10;
		meta.scale = 0;
		meta.displaySize = 10;
		meta.typeName = "date";
 		break;

            case 50:
		meta.displaySize = 1;
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.BIT;
		meta.typeName = "bit";
                break;

            case 52:
		meta.isSigned = true;
		meta.isSearchable = 4;
		meta.sqlType = Types.SMALLINT;
		meta.typeName = "smallint";
                break;

            case 56:
		meta.isSigned = true;	    
		meta.isSearchable = 4;
		meta.sqlType = Types.INTEGER;
		meta.typeName = "int";
                break;

	    case 58:
		meta.displaySize = 19;
		meta.precision = 19;
		meta.scale = 0;
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.TIMESTAMP;
		meta.typeName = "smalldatetime";
                break;

            case 59:
		meta.isSigned = true;
		meta.isSearchable = 4;
		meta.sqlType = Types.REAL;
		meta.typeName = "real";
		break;

            case 60:
                meta.displaySize = 21;
		meta.precision = 19;
		meta.scale = 4;
		meta.isCurrency = true;
		meta.isSigned = true;
		meta.isSearchable = 4;
		meta.sqlType = Types.DECIMAL;
		meta.typeName = "money";
		break;

            case 61:
		meta.displaySize = 23;
		meta.precision = 23;
		meta.scale = 3;
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.TIMESTAMP;
		meta.typeName = "datetime";
                break;

            case 62:
		meta.isSigned = true;
		meta.isSearchable = 4;
		meta.sqlType = Types.FLOAT;
		meta.typeName = "float";
		break;

            // Display size is precision plus one, plus one more when scale is above zero, plus one
            // more when precision equals scale; for example precision 10 and scale 2 give 12, and
            // precision 5 and scale 5 give 8.
            case 106:
                reader.readUnsignedInt8(); // ignored for decimal
                meta.precision = reader.readUnsignedInt8();
                meta.scale = reader.readUnsignedInt8();
                meta.displaySize = meta.precision;
                meta.displaySize++;
                if (meta.scale > 0) {
                    meta.displaySize++;
                }
                if (meta.precision == meta.scale) {
                    meta.displaySize++;
                }
                meta.isSigned = true;
                meta.isSearchable = 4;
                meta.sqlType = Types.DECIMAL;
                meta.typeName = "decimal";
                break;

	    case 108:
                reader.readUnsignedInt8(); // ignored
                meta.precision = reader.readUnsignedInt8();
                meta.scale = reader.readUnsignedInt8();

		// User types 45, 46 and 43 turn a numeric column into unsigned int, unsigned bigint or
		// bigint; anything else stays numeric.
		if(meta.userType == 45)
		{
		    meta.sqlType = Types.BIGINT;
		    meta.typeName = "unsigned int";
		    meta.isSigned = false;
		}
		else if(meta.userType == 46)
		{
		    meta.sqlType = Types.DECIMAL;
		    meta.typeName = "unsigned bigint";
		    meta.isSigned = false;
		}
		else if(meta.userType == 43)
		{
		    meta.sqlType = Types.BIGINT;
		    meta.typeName = "bigint";
		    meta.isSigned = true;
		}
                else
		{
		    meta.sqlType = Types.NUMERIC;
		    meta.typeName = "numeric";
		    meta.isSigned = true;
		}
                // Display size is 1 plus precision, plus 1 when scale is above zero; precision 18
                // and scale 0 give 19, precision 10 and scale 2 give 12.
                meta.displaySize = 1 + meta.precision +
                    (meta.scale > 0 ? 1 : 0);

                meta.isSearchable = 4;
                break;

            case 109: {
                short length = reader.readUnsignedInt8();
		meta.isSigned = true;
		meta.isSearchable = 4;
                // Only lengths 4 and 8 choose a type; other lengths leave the SQL type and name
                // unset.
                if (length == 4) {
		    meta.sqlType = Types.REAL;
		    meta.typeName = "real";
                }
                else if (length == 8) {
		    meta.sqlType = Types.FLOAT;
		    meta.typeName = "float";
                }
		break;
            }

            case 110: {
                short length = reader.readUnsignedInt8();
                meta.scale = 4;  
                meta.isCurrency = true;
		meta.isSigned = true;
		meta.isSearchable = 4;
		meta.sqlType = Types.DECIMAL;
                // Length 4 gives smallmoney, any other length money, both with scale 4.
                if (length == 4) {
		    meta.displaySize = 12;
                    meta.precision = 10;
		    meta.typeName = "smallmoney";
                }
                else {
		    meta.displaySize = 21;
                    meta.precision = 19;
		    meta.typeName = "money";
                }
                break;
            }

            case 111: {
                short lengthInfo = reader.readUnsignedInt8();
		meta.isSigned = false;
		meta.isSearchable = 4;
		meta.sqlType = Types.TIMESTAMP;
		// Length 4 gives smalldatetime and length 8 datetime; other lengths leave precision, scale
		// and name unset.
		if(lengthInfo == 4) {
		    meta.precision = 19;
		    meta.scale = 0;
		    meta.displaySize = 19;
		    meta.typeName = "smalldatetime";
		}
		else if(lengthInfo == 8) {
		    meta.precision = 23;
		    meta.scale = 3;
		    meta.displaySize = 23;
		    meta.typeName = "datetime";
		}
                break;
            }

            case 122:
                meta.displaySize = 12;
		meta.precision = 10;
		meta.scale = 4; 
		meta.isCurrency = true;
		meta.isSigned = true;
		meta.isSearchable = 4;
		meta.sqlType = Types.DECIMAL;
		meta.typeName = "smallmoney";
		break;

            // Any native type not listed aborts with error 7013 carrying the type byte in hex.
            default:
		String typeParams[] = {"0x" + UtilDataConversions.byteToHex(meta.nativeType)};
		throw comm.exceptions.getException(7013, typeParams);
            }
	// Every token but TDS_RETURNVALUE ends the entry with a name-length byte; a non-empty name
	// records error 7012 in the exception field, which processReply throws when its loop ends.
	if (token != -84) {
                short nameLength = reader.readUnsignedInt8();
                if (nameLength > 0) {
                    String colName = reader.readString(nameLength);
                    exception = comm.exceptions.getException(7012, new String[] {colName});
                }
            }
	    return meta;
        }

        /**
         * Process the row format tokens when received from the server.
         */
        void processRowFormat(byte token)
                throws UtilException, SQLException {

	    // The narrow row format has a 16-bit length, the wide one a 32-bit length; both are
	    // skipped because columns are read one by one.
	    if (token == -18) {
                reader.readUnsignedInt16(); // length, we don't need this
            }
            else {
                reader.readUnsignedInt32(); // length, we don't need this
            }

            int colsInRow = reader.readUnsignedInt16();
            // In that case the earlier column descriptions and resultType stay as they were.
            if (colsInRow == 0) { // Possible, server sends this back - we skip it
		return;
	    }

            // Fresh lists replace the old ones, so descriptions from a previous result set do not
            // carry over.
            columnDescriptions = new BaseColumns();
	    nativeColumns = new UtilVectorUnsynced();
	    longColumnsCount = -1;
            // 1-based index of the identity column, or -1 if none; used after the loop to clear
            // the other key flags.
            int autoIncrementNum = -1;

            for (int i = 1; i <= colsInRow; i++) {
                BaseColumn baseColumn = new BaseColumn();
                SybaseColumn sybaseColumn = new SybaseColumn(comm.connection);

                // The narrow form gives only the column name, which is used as the label too;
                // names are read with the character-data transliterator and the default one is
                // restored, since later numeric and metadata reads expect it.
                if (token == -18) {
                    // server can't tell us catalog, table name and schema
                    reader.setTransliterator(comm.transliteratorForCharData);
                    baseColumn.name = reader.readString(
                        reader.readUnsignedInt8());
                    baseColumn.label = baseColumn.name;
                    reader.setTransliterator(
                        comm.transliteratorForDefaultCharset);
                }
                else {
                    // The wide form gives label, catalog, schema, table and name, in that order.
                    reader.setTransliterator(comm.transliteratorForCharData);
                    baseColumn.label = reader.readString(reader.readUnsignedInt8());
		    baseColumn.catalogName =  reader.readString(reader.readUnsignedInt8());
                    baseColumn.schemaName = reader.readString(reader.readUnsignedInt8());
                    baseColumn.tableName = reader.readString(reader.readUnsignedInt8());
                    baseColumn.name = reader.readString(reader.readUnsignedInt8());
                    reader.setTransliterator(
                        comm.transliteratorForDefaultCharset);
                }

                // Here we read in the metadata based on information passed in.
                SybaseMetaData meta = readMetaData(token);
		// Metadata follows the names in the stream, so it must be read after them.
		baseColumn.isCaseSensitive = meta.isCaseSensitive;
		baseColumn.isCurrency = meta.isCurrency;
		baseColumn.isSigned = meta.isSigned;
		baseColumn.isSearchable = meta.isSearchable;
		baseColumn.isCaseSensitive = meta.isCaseSensitive;
		baseColumn.isCurrency = meta.isCurrency;
		baseColumn.typeName = meta.typeName;
		baseColumn.setType(meta.sqlType);

		// Only variable-length, TIMESTAMP and TIME types take display size, precision and scale
		// from the metadata here.
		if(BaseData.isVariableLengthType(meta.sqlType)
                        || meta.sqlType == Types.TIMESTAMP
			|| meta.sqlType == Types.TIME){
		    baseColumn.displaySize = meta.displaySize;
		    baseColumn.precision = meta.precision;
		    baseColumn.scale = meta.scale;
		}
		// For long types the table name carried in the type information replaces the one read with
		// the column names.
		if (meta.tableNameForLongType != null && 
		    meta.tableNameForLongType.length() > 0){
		    baseColumn.tableName = meta.tableNameForLongType;
		}

		sybaseColumn.metaData = meta;		

                // For nullable/ autoincrement
		if((meta.statusFlags & 0x20L) == 0L) {
		    // Status flag 0x20 marks the column as nullable; without it the column is reported as
		    // not nullable.
		    baseColumn.isNullable = 0; // no nulls
                }
                else {
		    baseColumn.isNullable = 1; // nullable
                }

                // Flag 0x40 marks an identity column, which is reported as both auto-increment and
                // key.
                if ((meta.statusFlags & 0x40L) == 0x40L) // identity
		{
                    baseColumn.isAutoIncrement = true;
                    baseColumn.isKey = true;
                    autoIncrementNum = i;
                    // Cut the name off at an embedded NUL character
                    int termEnd = baseColumn.name.indexOf( '\0' );
                    // The name is cut at the first NUL character; for example "id" followed by NUL
                    // and more bytes becomes "id".
                    if ( termEnd != -1 )
			baseColumn.name = baseColumn.name.substring( 0, termEnd );
                }
		else if ( ( meta.statusFlags & 2L ) == 2L ) // key
                {
		    // Flag 2 marks a key column that is not an identity.
		    baseColumn.isAutoIncrement = false;
		    baseColumn.isKey = true;
                }
                else {
		    baseColumn.isAutoIncrement = false;
		    baseColumn.isKey = false;
                }

		// Flag 1 marks a hidden column.
		if((meta.statusFlags & 1L) == 0L) { // hidden
		    baseColumn.isHidden = false;
                }
		else {
		    baseColumn.isHidden = true;
                }

		// For creating label.
		if(baseColumn.label == null || baseColumn.label.length() == 0) {
		    // The wide form can send an empty label, in which case the column name is used.
		    baseColumn.label = baseColumn.name;
                }

                // default for jdbc
		baseColumn.isReadOnly = false;
		baseColumn.isWritable = true;
		baseColumn.isDefinitelyWritable = false;

		columnDescriptions.add(baseColumn);
		nativeColumns.addElement(sybaseColumn);
            }

	    // The new result is a row result, and no rows of it have been fetched yet.
	    resultType = 2;
            numRowsFetched = 0;

            // This needs to come after all the columns are processed
            // because we don't know which column (if any) may be the auto 
            // increment column.
            if (autoIncrementNum > 0) {
                // An identity column becomes the only key: for example if column 1 has the key
                // flag and column 2 is the identity, column 1's key flag is cleared.
                for (int i = 1; i <= colsInRow; i++) {
                    if (i != autoIncrementNum) {
			columnDescriptions.get(i).isKey = false;
                    }
                }
            }
    }

    void processTabName()
               throws UtilException, SQLException {
        // These tokens are skipped by their 16-bit length.
        int length = reader.readUnsignedInt16(); // We don't need this
	reader.readAndDiscardBytes(length);
    }

    void processColInfo()
                throws UtilException, SQLException {
        int length = reader.readUnsignedInt16(); // We don't need this
	reader.readAndDiscardBytes(length);
    }

    void processControl()
                throws UtilException, SQLException {
        int length = reader.readUnsignedInt16(); // We don't need this
	reader.readAndDiscardBytes(length);
    }

    void processOrderBy(byte token)
                 throws UtilException, SQLException {
        int length;
        // -87 carries a 16-bit length and 34 a 32-bit length; either way the body is skipped.
        if (token == -87) {
            length = reader.readInt16();
        }
        else {
            length = reader.readInt32();
	}
        reader.readAndDiscardBytes(length);
    }

    public boolean getRow(BaseWarnings warnings) throws SQLException 
    {
	/* If a row has already been returned, the columns of the current row
	 * that were not read yet are read off the stream first, so that the
	 * stream is positioned at the start of the next row.
	 */
	try {
	    // Before moving on, the unread columns of the current row are read and dropped, because
	    // the next row starts right after them in the stream.
	    if (numRowsFetched > 0) {
		getColumnDataForRow(0, 0);
	    }
	    byte token = reader.readInt8();
	    boolean getNextToken = true;

	    while (getNextToken) {
		switch (token) {
		// The row body is not read here; getColumnDataForRow reads its columns on demand.
		case -47: { // TDS_ROW
		    lastColumnProcessedForCurrentRow = 0;
		    numRowsFetched++;
		    lastRowReturned = false;
		    return true;
		}

		// Result rows with alternate names are not handled and raise error 7017.
		case -89: // TDS_ALTNAME
		    throw comm.exceptions.getException(7017);

		    // Skippable tokens between rows are passed over and the next token is read.
		    case -87:
		    case 34:
			processOrderBy(token);
			token = reader.readInt8();
			break;

		    case -82: // Currently not saved
		    {
			processControl();
			token = reader.readInt8();
			break;
		    }
		    case TDS_TABNAME: // currently not saved
		    {
			processTabName();
			token = reader.readInt8();
			break;
		    }

		    case TDS_COLINFO: // currently not saved
		    {
			processColInfo();
			token = reader.readInt8();
			break;
		    }

		    case -27:
		    {
			// An error token ends row fetching; processErrorToken throws if the message is an
			// error.
			processErrorToken(token, warnings);
			getNextToken = false;
			break;
		    }

		    case TDS_DONE:
		    case TDS_DONEINPROC: {
			int status = reader.readUnsignedInt16();
			reader.readUnsignedInt16(); // current command, not needed
			// The count in the done token replaces any earlier numRowsAffected.
			numRowsAffected = reader.readInt32();

                        // Unlike processReplyToken, a cancel acknowledgement here throws HY008 at
                        // once.
                        if ((status & 0x20) != 0 && comm.cancelInfo.getCancelCount() > 0) // Attention Acknowledgement
			{
			    exception = comm.exceptions.getException
				    (exception, 1, 6078, "HY008");
			    comm.cancelInfo.decrementCancelCount();
			    throw exception;
			}

                        // Peek at the next token; at the end of the stream
                        // process the rest of the reply.
                        try {
			    // Peeks one byte and pushes it back; when nothing can be read, processReply reads
			    // whatever remains of the reply.
			    byte nxtTok = reader.readInt8();
			    reader.pushByte(nxtTok);
                        }
                        catch (UtilException s) {
                            processReply(warnings);
                        }

			getNextToken = false;
                        break;
		    }

		    default: {
			String params[] = {getNameForTokenType(token)};
			throw comm.exceptions.getException(7002, params);
		    }
		}
	    }
	    // Reached after a done or error token; completeRowProcessing relies on this flag.
	    lastRowReturned = true;
	    return false;
	} catch (UtilException e) {
	    // The end of the reply stream is treated as the end of the rows; any other read failure
	    // is reported to the caller.
	    lastRowReturned = true;
	    if (e.getReason() != 1001)
		throw comm.exceptions.getException(e);
	    return false;
	}
    }

    /**
     * Gets the data for the specified column of the current row, reading
     * every not yet processed column before it.
     * If columnIndex = 0, gets all the columns of the current row.
     */
    public void getColumnDataForRow(int columnIndex, int targetBaseDataType) throws SQLException {
	// If we are requesting a column that has already been processed
	// simply return the value of that column
	if(0 < columnIndex && columnIndex <= lastColumnProcessedForCurrentRow) {
	    // Columns are read in order from the stream, so an index at or below the last one read was
	    // already decoded and is not read again.
	    return;
	}

	int numCols = nativeColumns.size();
	// Index 0 means every remaining column; for example with 2 columns read and column 5
	// requested, columns 3, 4 and 5 are read.
	int end = columnIndex == 0 ? numCols : columnIndex;

	for(int i = lastColumnProcessedForCurrentRow + 1; i <= end; i++)
	{
	    SybaseColumn sybCol = (SybaseColumn) nativeColumns.elementAt(i-1);
            BaseColumn baseCol = columnDescriptions.get(i);
	    SybaseMetaData meta = sybCol.metaData;

	    // Long columns are read as text pointer and length first, then handled by the cache policy
	    // below.
	    if(sybCol.isLongColumn()) {
		// Data buffered for an earlier row is dropped when the column asked for it.
		if(sybCol.resetLongDataAtNextFetch) {
		    sybCol.longData = null;
		}
		sybCol.resetLongDataAtNextFetch = false;

		try{
		    // A zero status byte means NULL; otherwise status plus 8 bytes are skipped before the
		    // 32-bit data length, for example 24 bytes for a status of 16.
		    short status = reader.readUnsignedInt8();
		    if (status == 0) {
			sybCol.data = null;
		    }
		    else {
			reader.readAndDiscardBytes(status + 8);
			int byteLength = reader.readInt32();

			// A length of -1 or 0 is returned as null data.
			if (byteLength == 0xFFFFFFFF || byteLength == 0) {
			    sybCol.data = null; // Read 0 length
			}
			else {
			    // -1: discard the data, > 0: cache it, 0: read it on demand
			    int maxCacheSize;

			    // The first match decides: skipping a whole row discards; a configured cache size
			    // buffers; a column passed on the way to another column discards; target types 19
			    // and 20 buffer up to 2048; otherwise a stream is returned for reading on demand.
			    if(columnIndex == 0)
				maxCacheSize = -1;
			    else if (comm.maxMemoryPerLongDataCache > 0)
				// User has set a cache size so use it
				maxCacheSize = comm.maxMemoryPerLongDataCache;
			    else if(columnIndex != i)
				maxCacheSize = -1;
			    else if(targetBaseDataType == 19 || targetBaseDataType == 20)
				maxCacheSize = 2048;
			    else
				maxCacheSize = 0;

			    // Discarded data is gone for this row, and since the column counts as read, asking
			    // for it later returns its null data.
			    if (maxCacheSize == -1) {
				sybCol.data = null;
				reader.readAndDiscardBytes(byteLength);
			    }
			    else if (maxCacheSize > 0) {
				UtilPagedTempBuffer pb
				    = sybCol.getLongDataContainer(maxCacheSize);
				// The container is emptied first, so only this row's bytes are kept; base data
				// type -1 marks data held in that buffer.
				pb.truncate();
				pb.write(0L, reader.getDataProvider(), byteLength);
				sybCol.data = pb;
				sybCol.baseDataType = -1;
			    }
			    else {
				// Load it on demand from server
				switch(sybCol.metaData.nativeType){
				case -82:
				case 35:
				    reader.setTransliterator(comm.transliteratorForCharData);
				    if (targetBaseDataType == 15)
				    {
					sybCol.data = reader.getAsciiStream(byteLength); 
					sybCol.baseDataType = 15;
				    }
				    else
				    {
					sybCol.data = reader.getReader(byteLength);
					sybCol.baseDataType = 18;
				    }
				    reader.setTransliterator(comm.transliteratorForDefaultCharset);
				    break;
				case 34:
				    sybCol.data = reader.getInputStream(byteLength);
				    sybCol.baseDataType = 14;
				    break;
				default:
				    break;
				}
			    }
			}
		    }
		}
		catch(UtilException e) {
		    throw comm.exceptions.getException(e);
		}
	    }
	    else {
		// Reset to -1 so a case that sets no type leaves -1 behind.
		returnValueType[0] = -1;
		sybCol.setData(getReturnedValue(returnValueType, (short) meta.nativeType, meta.userType, baseCol.precision, baseCol.scale), returnValueType[0]);
	    }
	    // Counts each column as read, whatever path it took, so the next call starts at the next
	    // column.
	    lastColumnProcessedForCurrentRow++;                      
	}
    }

    /**
     * Appends spaces until the string grows by needed characters; for example "ab" with needed 3
     * gives "ab   ", and zero or a negative needed returns the original.
     */
    String addBlanks(String orig,int needed) {
	String s = orig;
	if(needed > 0){
	    StringBuffer b = new StringBuffer(needed);
	    while(needed>0){
		b.append(' ');
		needed--;
	    }
	    s = s.concat(b.toString());
	}
	return s;
    }

    /**
     * Reads a value from the server depending upon the nativeType of the column
     * or parameter and stores its base data type in returnType[0].
     */
    Object getReturnedValue( int[] returnType, short nativeType, int userType, int precision, int scale) 
			throws SQLException {

	// Each case reads exactly the bytes of one value; a zero or null length leaves returnData null
	// while still setting the base data type.
	try {
	    Object returnData = null;
	    int length;
	    short uC;
	    byte[] buf;

	    switch(nativeType) {
	    // A one-byte length, then that many raw bytes, reported with the same base data type as
	    // time.
	    case -109:
		uC = reader.readUnsignedInt8();
		if (uC != 0x00) {
		    buf = new byte[uC];
		    reader.readBytes(buf, 0, uC);
		    returnData = buf;
		}
		returnType[0] = 107;
		break;

	    // A 32-bit length precedes the value; -1 and 0 both mean null.
	    case -31:
	    case -81:
		if ( nativeType == -81 )
		    returnType[0] = 10; // string
		else
		    returnType[0] = 2;  // binary

		length = reader.readInt32();
		if (length != 0xFFFFFFFF && length != 0) {
		    if ( nativeType == -81 )
		    {
			// User types 34 and 35 are decoded with the UCS-2 transliterator; type 34 is padded by
			// precision minus the byte length, for example 10 blanks for precision 20 and length
			// 10.
			if (userType == 34 || userType == 35 ) 
			{
			    reader.setTransliterator(comm.ucs2Transliterator);
			    returnData = reader.readString(length);
			    reader.setTransliterator(
				comm.transliteratorForDefaultCharset);
			    if(userType == 34) {
				returnData = this.addBlanks((String)returnData, 
							    precision - length);
			    }
			}
			else
			{
			    reader.setTransliterator(comm.transliteratorForCharData);
			    returnData = reader.readString(length);
			    reader.setTransliterator(
				comm.transliteratorForDefaultCharset);
			}
		    }
		    else
		    {
			buf = new byte[length];
			reader.readBytes(buf, 0, length);
			returnData = buf;
		    }
		}
		break;

            case 47:
            case 39:
                // One-byte length; type 47 is padded to its precision, for example "abc" with
                // precision 10 gets 7 blanks.
                uC = reader.readUnsignedInt8(); // 1 byte length
		if (uC != 0x00) {
		    reader.setTransliterator(comm.transliteratorForCharData);
                    returnData = reader.readString(uC);
		    reader.setTransliterator(comm.transliteratorForDefaultCharset);
		    if(nativeType == 47) {
			returnData = this.addBlanks((String)returnData,precision-uC);
		    }
		}
		returnType[0] = 10; // string
		break;

            // The array is sized to the precision and the bytes not sent are zero; for example 5
            // bytes with precision 8 gives 3 trailing zero bytes.
            case 45:
                uC = reader.readUnsignedInt8(); 
		if (uC != 0x00) {
		    buf = new byte[precision];
		    reader.readBytes(buf, 0, uC);
		    for(int j=uC;j<precision;j++) 
			buf[j] = 0x00;
		    returnData = buf;
		}
		returnType[0] = 2; // binary
                break;

	    case 37:
                uC = reader.readUnsignedInt8(); 
		if (uC != 0x00) {
		    buf = new byte[uC];
		    reader.readBytes(buf, 0, uC);
		    returnData = buf;
		}
		returnType[0] = 2; // binary
		break;

            // Type 61 is always 8 bytes, 58 always 4, and 111 reads its length; 8 bytes report
            // base type 104 and any other length 105.
            case 58:
            case 111:
	    case 61: 
		if(nativeType == 111) {
		    uC = reader.readUnsignedInt8(); // Length
		}
		else if(nativeType == 61)
		    uC = 8;  // length is always 8
                else 
		    uC = 4;  // length is always 4

		if (uC != 0x00) {
		    buf = new byte[uC];
		    reader.readBytes(buf, 0, uC);
		    returnData = buf ;
		}
		if (uC == 8)
		    returnType[0] = 104;
		else
		    returnType[0] = 105;
		break;

            // The 8 bytes are read as an unsigned big-endian number; for example eight 0xFF bytes
            // give 18446744073709551615 with scale 0.
            case -66:
            case 67: {
		buf = new byte[8];
		reader.readBytes(buf, 0, 8);
		returnData = new BigDecimal(new BigInteger(1,buf), 0);
		returnType[0] = 8; // numeric
		break;
	    }

	    case -65:
	    case 57:
		returnData = new Long(reader.readInt64());
		returnType[0] = 5; // long
                break;

            case 48:
		// The unsigned byte is widened to a Short so 255 stays positive.
		returnData = new Short(reader.readUnsignedInt8());
		returnType[0] = 3; // short
                break;
            case 52:
		returnData = new Short(reader.readInt16());
		returnType[0] = 3; // short
                break;
            case 50:
		// Any nonzero byte is true.
		returnData = new Boolean(reader.readInt8()!=0);
		returnType[0] = 9; // boolean
                break;
            case 56:
		returnData = new Integer(reader.readInt32());
		returnType[0] = 4; // integer
                break;
            case -69:
            case 66: {
                // The unsigned 32-bit value is held in a Long so values above 2147483647 stay
                // positive.
		returnData = new Long(reader.readUnsignedInt32());
		returnType[0] = 5; // long
		break;
	    }
            case -73:
            case 65:
		returnData = new Integer(reader.readUnsignedInt16());
		returnType[0] = 4; // integer
                break;

	    case 38:
                // The length byte picks the width; 0, the null case, or any other length leaves
                // the value null with base type 3.
                switch(reader.readUnsignedInt8()) { //Length
                case 0x01:
		    returnData = new Short(reader.readUnsignedInt8());
		    returnType[0] = 3;
                    break;
                case 0x02:
		    returnData = new Short(reader.readInt16());
		    returnType[0]  = 3;
                    break;
                case 0x04:
		    returnData = new Integer(reader.readInt32());
		    returnType[0] = 4;
                    break;
		case 0x08:
		    returnData = new Long(reader.readInt64());
		    returnType[0] = 5;
		    break;
                default:
		    returnType[0] = 3;
		    break;
                }
                break;

	    case 43:
	    case 68:
                // Each unsigned width is held in the next wider Java type, so 2 bytes become
                // Integer, 4 bytes Long and 8 bytes BigDecimal.
                switch(reader.readUnsignedInt8()) { //Length
		case 0x01:
		    returnData = new Short(reader.readUnsignedInt8());
		    returnType[0] = 3;
		    break;
		case 0x02:
		    returnData = new Integer(reader.readUnsignedInt16());
		    returnType[0] = 4;
		    break;
		case 0x04:
		    returnData = new Long(reader.readUnsignedInt32());
		    returnType[0] = 5;
		    break;
		case 0x08: {
		    buf = new byte[8];
		    reader.readBytes(buf, 0, 8);
		    BigInteger unsignedInt = new BigInteger(1,buf);
		    returnData = new BigDecimal(unsignedInt, 0);
		    returnType[0] = 8;
		    break;
		}
		default:
		    returnType[0] = 3;
		    break;
		}
		break;

	    // The raw 4 bytes are returned for later conversion.
	    case 49:
		buf = new byte[4];
		reader.readBytes(buf, 0, 4);
		returnData = buf;
		returnType[0] = 106;
		break;

	    case 51:
		buf = new byte[4];
		reader.readBytes(buf, 0, 4);
		returnData = buf;
		returnType[0] = 107;
		break;

            case 59: {
		returnData = new Float(reader.readIEEE32BitFloat());
		returnType[0] = 6; // float
		break;
	    }

            // The two 4-byte halves are joined into one 8-byte two's-complement unscaled value;
            // for example an unscaled 123456 with scale 4 gives 12.3456.
            case 60: {
                buf = new byte[4];
                byte buf1[] = new byte[4];
		reader.readBytes(buf, 0, 4);
		reader.readBytes(buf1, 0, 4);
                BigInteger unscaledMoney = new BigInteger(
                    UtilByteArray.concatenate(buf, buf1));
		returnData = new BigDecimal(unscaledMoney, scale);
		returnType[0] = 8; // numeric
		break;  
	    }

            // The 4 bytes are a two's-complement unscaled value, scaled by the column scale.
            case 122: {
                buf = new byte[4];
		reader.readBytes(buf, 0, 4);
                BigInteger unscaledSmallMoney = new BigInteger(buf);
		returnData = new BigDecimal(unscaledSmallMoney, scale);
		returnType[0] = 8; // numeric
		break;  
	    }

            // Length 8 is read as two halves like money, length 4 like smallmoney, and length 0
            // gives null.
            case 110: {
                short uC2 = reader.readUnsignedInt8(); 

                if (uC2 != 0) {
                    BigInteger moneyBuf;
                    if (uC2 == 8) {
                        buf = new byte[4];
                        byte buf4[] = new byte[4];
                        reader.readBytes(buf, 0, 4);
			reader.readBytes(buf4, 0, 4);
			moneyBuf = new BigInteger(UtilByteArray.concatenate
                             (buf, buf4));
                    }
                    else {
                        buf = new byte[4];
                        reader.readBytes(buf, 0, 4);
			moneyBuf = new BigInteger(buf);
                    }
		    returnData = new BigDecimal(moneyBuf, scale);
		}
		returnType[0] = 8; // numeric
		break;
	    }

	    case 62: {
		returnData = new Double(reader.readIEEE64BitDouble());
		returnType[0] = 7; // double
                break;
	    }

	    // Length 4 is a float and 8 a double; any other length gives null with base type 6.
	    case 109: {
                short uC2 = reader.readUnsignedInt8();
                if ( uC2 == 4 ) {
		    returnData = new Float(reader.readIEEE32BitFloat());
		    returnType[0] = 6;
                }
		else if( uC2 == 8 ) {
		    returnData = new Double(reader.readIEEE64BitDouble());
		    returnType[0] = 7;
		}
		else {
		    returnType[0] = 6;
                }
                break;
	    }

	    // The length byte counts the sign byte, and sign 1 means negative; for example length 3,
	    // sign 1, bytes 0x01 0x00 and scale 2 give -2.56.
	    case 106:
	    case 108:
		length = reader.readUnsignedInt8();
		if (length != 0) {
		    short sign = reader.readUnsignedInt8();
		    --length; // sign doesn't count in numeric length

		    // A 32-byte magnitude is handled specially; shorter magnitudes are read whole below.
		    if (length == 32) {
			// After a wide parameter format only the first 16 bytes carry the value; the second 16
			// are skipped and the flag is cleared for the next value.
			if(processParamFlag) {
			    buf = new byte[16];
			    reader.readBytes(buf, 0, 16);
			    BigInteger numberBig1 = new BigInteger
				( (sign == 1 ? -1 : 1), buf);
			    returnData = new BigDecimal(numberBig1, scale);
			    reader.readAndDiscardBytes(16);
			    processParamFlag = false;
			}
			else if (precision <= 38) {
			    // If the first 16 bytes are all zero the value is taken from the next 16;
			    // otherwise those next 16 bytes are skipped.
			    buf = new byte[16];
			    reader.readBytes(buf, 0, 16);
			    // If the first 16 bytes are all zero, the value is
			    // taken from the next 16 bytes.
			    boolean hasData = false;
			    for(int c = 15; c >= 0; c--) {
				if (buf[c] != 0x00) {
				    hasData = true;
				    break;
				}
			    }

			    if(hasData){
				reader.readAndDiscardBytes(16);
			    }
			    else{
				reader.readBytes(buf, 0, 16);
			    }
			    BigInteger numberBig1 = new BigInteger
				((sign == 1 ? -1 : 1), buf);
			    returnData = new BigDecimal(numberBig1, scale);
			}
			else {
			    // Above precision 38 all 32 bytes form the magnitude.
			    buf = new byte[length];
			    reader.readBytes(buf, 0, length);
			    BigInteger numberBig = new BigInteger
				((sign == 1 ? -1 : 1), buf);
			    returnData = new BigDecimal(numberBig, scale);
			}
		    }
		    else {
			buf = new byte[length];
			reader.readBytes(buf, 0, length);
			BigInteger numberBig = new BigInteger
			    ((sign == 1 ? -1 : 1), buf);
			returnData = new BigDecimal(numberBig, scale);
		    }
		}
		returnType[0] = 8; // numeric
		break;

	    case 123:
		uC = reader.readUnsignedInt8();
		if (uC != 0x00) {
		    buf = new byte[uC];
		    reader.readBytes(buf, 0, uC);
		    returnData = buf;
		}
		returnType[0] = 106;
		break;

	    // Any unknown native type aborts with error 7013 carrying the type byte in hex.
	    default:
		String params[] = {"0x"+UtilDataConversions.byteToHex((byte) nativeType)};
		throw comm.exceptions.getException(7013, params);
	    }
	    return returnData;

	}
        catch (UtilException s) {
	    throw comm.exceptions.getException(s);
        }
    }

    /** 
     * processes TDS_PARAMFMT or TDS_PARAMFMT2.
     */
    void processParamFormat(byte token)
                     throws SQLException {

	try {
            switch (token) {
            // The length after the token is read and ignored; only the wide format sets
            // processParamFlag.
            case TDS_PARAMFMT:
                reader.readInt16();
                break;
            case TDS_PARAMFMT2:
                reader.readInt32();
                processParamFlag = true;
                break;
            default:
                break;
            }
            // The count decides how many metadata entries follow and how many values processParams
            // will read.
            numOutParams = reader.readInt16();
            // One extra slot so that 1-based output indices can be used directly.
            hiddenOutputParams = new SybaseTDSParameter[numOutParams + 1];

	    for (int i = 1; i <= numOutParams; ++i) {
                // Metadata is matched in order to declared output parameters first and then to
                // hidden ones through getOutputParam.
                getOutputParam(i).metaDataForOutputValue = readMetaData(token);
	    }
	}
        catch (UtilException s) {
	    throw comm.exceptions.getException(s);
        }
    }

    void processReturnValue()
                throws SQLException {

	try {
            // The 16-bit token length is not needed because the metadata and value are read field
            // by field.
            reader.readInt16();

            // Each return value token fills the next output index after those already counted, so
            // its value lands in that output parameter.
            SybaseTDSParameter param = 
                getOutputParam(++numOutParams);

            // Read as a return value token, so no trailing name byte is expected.
            SybaseMetaData meta = readMetaData((byte) -84);
	    param.metaDataForOutputValue = meta;

	    returnValueType[0] = -1;
	    param.data = getReturnedValue(returnValueType, 
                              (short) meta.nativeType, 
                              meta.userType,
			      meta.precision,
			      meta.scale);
	    // The base data type decoded alongside the value is kept with the parameter for later
	    // conversion.
	    param.baseDataType = returnValueType[0];

	}
        catch (UtilException s) {
	    throw comm.exceptions.getException(s);
        }
    }

    public void completeRowProcessing(BaseWarnings warnings) throws SQLException {
        // Read off the remaining rows so that the tokens of the next
	// result can be read.
	if(resultType == 2 && 
	   lastRowReturned == false) {
	    boolean hasMoreRows = true;
	    while (hasMoreRows) {
		try {
		    hasMoreRows = getRow(warnings);
		} catch (Exception e) {
		    // Any exception ends the draining silently.
		    hasMoreRows = false;
		}
	    }
	    // Reset so the next row result starts as not finished.
	    lastRowReturned = false;
	}
    }

    void processParams() throws SQLException {
	// Values arrive in the same order as the param format's metadata, which processParamFormat
	// stored in each parameter beforehand.
	for (int i = 1; i <= numOutParams; ++i) {

	    SybaseTDSParameter param = getOutputParam(i);

            SybaseMetaData meta = param.metaDataForOutputValue;

            returnValueType[0] = -1;
            param.data =  getReturnedValue(returnValueType, 
                          (short) meta.nativeType,
                          meta.userType,
                          meta.precision,
			  meta.scale);
            param.baseDataType = returnValueType[0];
	}
    }

    /**
     * Flushes out the current reply by reading and discarding the
     * remaining bytes, and releases the input stream if this request owns it.
     */
    public void discardReplyBytes() {
	// Read failures are ignored; the stream is released only if this reader owned it.
	try {
	    reader.empty();
	    processPendingCancels(null);
	    if (comm.currentlyRegisteredReader == reader)
		comm.currentlyRegisteredReader = null;
	}
	catch (UtilException s) {
	}
    }

    /**
     * Used in error messages; unknown tokens are shown as "0x" plus their hex value.
     */
    public String getNameForTokenType(byte token)
    {
	switch (token)
	{
		case -92:
			return "TDS_TABNAME";
		case -91:
			return "TDS_COLINFO";
		case -89:
			return "TDS_ALTNAME";
		case -86:
			return "TDS_ERROR";
		case -85:
			return "TDS_INFO";
		case -84:
			return "TDS_RETURNVALUE";
		case -83:
			return "TDS_LOGINACK";
		case -47:
			return "TDS_ROW";
		case -45:
			return "TDS_ALTROW";
		case -41:
			return "TDS_PARAMS";
		case -29:
			return "TDS_ENVCHANGE";
		case -20:
			return "TDS_PARAMFMT";
		case -3:
			return "TDS_DONE";
		case -2:
			return "TDS_DONEPROC";
		case -1:
			return "TDS_DONEINPROC";
		case 32:
			return "TDS_PARAMFMT2";
		case 101:
			return "TDS_MSG";
		case 120:
			return "TDS_OFFSET";
		case 121:
			return "TDS_RETURNSTATUS";
		default:
			return "0x"+UtilDataConversions.byteToHex(token);
	}
    }

    public void processPendingCancels(BaseWarnings warnings)
    {
	// Skipped when already running, since the processReply call below can come back here at end of
	// stream.
	if( !inProcessPendingCancels )
	{
	    inProcessPendingCancels = true;
	    // be sure to read off any tokens the server sends because of
	    // a cancel request
	    int oldTimeout = 0;
	    while( comm.cancelInfo.getCancelCount() > 0 )
	    {
		byte intialTok;
		try {
		    // The timeout is set to 2000 milliseconds while waiting, so a cancel reply that never
		    // comes cannot block forever; the old timeout is restored after the first token is
		    // read.
		    oldTimeout = comm.getSocket().getSoTimeout();
		    comm.getSocket().setSoTimeout( 2000 );
		    reader.receive();
		    intialTok = reader.readInt8();
		    comm.getSocket().setSoTimeout( oldTimeout );    
		}
		catch( UtilException e )
		{
		    // give up on the pending cancels
		    comm.cancelInfo.setCancelCount(0);
		    // Any read failure gives up on every outstanding cancel and restores the old timeout.
		    try
		    {
			comm.getSocket().setSoTimeout( oldTimeout );
		    }
		    catch(SocketException se )
		    {
		    }
		    inProcessPendingCancels = false;
		    return;
		}
		catch( SocketException se )
		{
		    return;
		}
		try{
		    // A done token with the attention bit counts one cancel as answered; the rest of that
		    // reply is processed too when the token does not stop processing.
		    boolean handleNext = processReplyToken(intialTok,warnings);
		    if( handleNext )
			processReply(warnings);
		}
		catch( SQLException sqlexceptionvar ){
		    // While processing Pending Cancels we expect to get a 
		    // HY008 exception only. Any other Sql exception is
		    // an unexpected event and hence we need to reset cancel count.
		    if(!sqlexceptionvar.getSQLState().equals("HY008")){
			comm.cancelInfo.setCancelCount( 0 );
		    }
		}
	    }
	    // Cleared once no cancels are outstanding, so the next call drains again.
	    inProcessPendingCancels = false;
	}
    }
}
