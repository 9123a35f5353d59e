/*
 * Runs request/reply exchanges with the database server over SQLI for one statement: each public
 * operation clears the shared output buffer, writes numbered packets through the writer, sends
 * them, then reads 16-bit reply tokens until one ends the reply. Reply handling stores what later
 * calls need in fields: statement id and type, column descriptions, error code and SQLSTATE, row
 * count, transaction-level events and fastpath routine data. Fetched rows are copied into
 * tupleBuffer, with each row's length kept in tupleSizes. buildRow then decodes one row at a time
 * into the columns' data, and skipRow steps over rows the caller never built. A describe must
 * arrive (through prepare or execute) before fetch, because describe sizes the buffer and fills
 * columns.
 */
package macromedia.jdbc.informix.sqli;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseTimestamp;
import macromedia.jdbc.informix.InformixColumn;
import macromedia.jdbc.informix.InformixColumns;
import macromedia.jdbc.informix.InformixImplConnection;
import macromedia.jdbc.informix.InformixImplStatement;
import macromedia.jdbc.informix.InformixLocalMessages;
import macromedia.jdbc.informix.InformixParameter;
import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;

//--------------------------------------------------------------

public class InformixSQLIRequest extends InformixSQLIDefine
{
	private static String footprint = "$Revision:   3.19.1.2  $";

	// The SQLI communication class that handles communication with the database.
	protected InformixSQLICommunication comm;

	/**
	 * When set, statement id and type come from and go to this object, and the local stmtId is
	 * only the fallback.
	 */
	protected InformixImplStatement    statement = null;

	public UtilByteOrderedDataReader	reader = null;
	public UtilByteOrderedDataWriter	writer = null;

	/**
	 * Reads decoded rows out of tupleBuffer. fetch rebuilds it after each batch that delivers
	 * rows.
	 */
	protected UtilByteOrderedDataReader tupleReader;

	/**
	 * Row size announced by the last describe. Zero selects the default buffer size in
	 * setupTupleBuffer.
	 */
	private int				estimatedTupleSize = 0;
	public 	byte[] 			tupleBuffer = null; // Buffer contains the row data;
	public 	int				tupleBufferSize = 0;
	public 	int				tupleSizes[] = null;
	/**
	 * Tuple token 14 appends the next row at this offset and then advances it by the row's stated
	 * length, not by the padded length it read.
	 */
	public 	int				tupleWriteOffset;	// Starting write offset.
	/**
	 * numRowsFetched and numRowsProcessed count rows since the last setupTupleBuffer. fetch and
	 * buildRow compare them to tell whether buffered rows remain.
	 */
	public 	int				numRowsFetched = 0;
	public 	int				numRowsProcessed = 0;
	/**
	 * rowsPositionInBuffer indexes tupleSizes for the next row to build or skip. rowsInBuffer is
	 * the number of rows stored by the current batch.
	 */
	public 	int				rowsPositionInBuffer = 0;
	public 	int				rowsInBuffer = 0;

	protected int			defaultTupleBufferSize = 4096;

	/**
	 * Stays true between buildRow and the next fetch, so fetch knows whether it must skip the
	 * current row to keep tupleReader aligned.
	 */
	public boolean			rowIsBuilt;

	public BaseColumns 		columns = null;
	public BaseColumns		paramDescs = null;  // parameter descriptions of fastpath functions

	/**
	 * A value of -1 means no server statement is held, and closeStatement then sends nothing.
	 */
	private int				stmtId = -1;
	private int				stmtType = 0;
	protected int			fetchSize = 0;
	protected boolean		hasError = false;
	protected int			errCode = 0;
	protected String[]		errArgs = null;
	protected String		sqlState = null;
	String					sql = null;

	protected int 			numColumns = 0;
	protected int 			numRows = 0;

	protected InformixParameter parameters[];
	protected int				numInputs = 0;
	protected boolean			randomColumnAccess;

	/**
	 * True after executeImmediate, executeSQL and execute, which makes closeStatement send no
	 * release packets.
	 */
	protected boolean			isAutoRelease = false;
	protected boolean			isDone = false;
	/**
	 * Set when any described column has an extId above zero. fetch then adds the return-type list
	 * to each batch fetch request.
	 */
	protected boolean			hasComplexTypes = false;

	public int					token;

	/**
	 * Cleared once the server reports error -582 and never set back here.
	 */
	public boolean	transSupported = true;

	/**
	 * Filled by reply token 99 and consumed once by handleTransactionChange.
	 */
	protected boolean	transactionLevelChanged = false;
	protected int	transactionLevelEvent = 0;
	protected int	transactionLevelNew = 0;
	protected int	transactionLevelOld = 0;

	/**
	 * Fastpath values read from reply tokens 101, 103 and 104. fastpathFuncState and
	 * fastpathRequest are written back unchanged by packet 104.
	 */
	public int fastpathRoutineHandle;
	public int fastpathReturnParameter;
	public int fastpathNumOfReturnValues;
	public boolean fastpathReturnValuesProcessed;
	public long fastpathFuncState;
	public int fastpathRequest;

	//--------------------------------------------------------------

	public InformixSQLIRequest(
			InformixSQLICommunication	pComm,
			InformixImplStatement		statement)

		{
		comm = pComm;

		this.statement	= statement;

		// The reader and writer belong to the communication object and are shared with every
		// request on it. Writes go into its buffered stream until submitRequest sends them.
		reader = pComm.getReader();
		writer = pComm.getWriter();

		// The connection's fetch buffer size becomes the lower bound on the tuple buffer chosen in
		// setupTupleBuffer.
		defaultTupleBufferSize	= 
		pComm.getImplConnection().fetchBufferSize;
		}

	//--------------------------------------------------------------

	public void processReply() throws SQLException
		{
		boolean		endReplyProcessing = true;

		try
			{
			// Reads one token at a time. processReplyToken reads that token's payload and returns
			// false only for tokens 12, 97 and 103, which end the loop.
			do  {
				token = reader.readInt16();
				endReplyProcessing = processReplyToken(token);
				}
			while (endReplyProcessing);
			}
		//
		// An exception with reason 1001 is masked.
		catch (UtilException e)
			{
			// A UtilException with reason 1001 ends the loop silently, and any error already
			// recorded is still thrown below.
			if (e.getReason() != 1001)
				{
				throw comm.exceptions.getException(e);
				}
			}

		if (hasError)
			{
			// The flag is cleared before throwing so this request object can run another exchange
			// without reporting the old error again.
			hasError = false;

			if (errCode == -582)
			{
				// The request keeps running. Only the flag read by getTransSupported records that
				// this error was seen.
				transSupported = false;
			}

			// Builds the SQLException from the code, message argument and SQLSTATE that
			// handleError stored while tokens were still being read.
			throw comm.exceptions.getException(
				errCode,
				errArgs,
				sqlState,
				errCode);
			}
		}

	//--------------------------------------------------------------
	//
	//	Grow tupleBuffer by increaseBytes bytes while keeping track of the old
	//  content.
	//
	private final void growTupleBuffer(int increaseBytes)
		{
		byte[]	temp = null;
		// The new size is the live content plus the increase, not the old size plus the increase.
		// For example, 300 bytes used and a request of 501 gives 801 bytes.
		int		size = increaseBytes + tupleWriteOffset;

		temp = new byte[size];

		if (tupleWriteOffset > 0)
			{
			// Only the first tupleWriteOffset bytes are copied, because rows past that offset were
			// never stored.
			System.arraycopy(tupleBuffer, 0, temp, 0, tupleWriteOffset);
			}

		tupleBuffer 		= temp;
		tupleBufferSize 	= size;
		}

	//
	//	Grow the array of tuple sizes by 256 entries.
	//
	private final void growTupleSizesArray()
		{
		int[] temp = new int[tupleSizes.length + 256];

		if (rowsInBuffer > 0)
			{
			// Only the first rowsInBuffer lengths are valid for the current batch, so those are
			// the only ones copied.
			System.arraycopy(tupleSizes, 0, temp, 0, rowsInBuffer);
			}

		tupleSizes = temp;
		}

	//--------------------------------------------------------------
	//
	//	This method will return true if more tokens from database need to
	//	be processed. Otherwise it will return false.
	//
	//	If an error token is received, the method will set the error code
	//	and SQL state and continue processing. It is left to the calling method
	//	to actually format an exception based on the error code and the SQL state.
	//
	protected boolean processReplyToken(int token)
		throws SQLException
		{
		int			length;
		boolean 	replyTokenProcessed = false;

		try
			{
			switch (token)
				{
				// Returning false stops the processReply loop.
				case 12 :	// end of reply
					replyTokenProcessed = false;
					break;
				case 8 :	// describe
					handleDescribe();
					replyTokenProcessed = true;
					break;
				case 13 :	// error
					handleError();
					replyTokenProcessed = true;
					break;

				case 14 :	// tuple

					// The 16-bit row size is skipped. The 32-bit length read next decides how many
					// bytes are copied.
					reader.readInt16(); // row size

					//
					// Check to see if enough room in tuple to write the incoming row.
					//
					length = reader.readInt32(); // data len

					// The extra byte leaves room for the padding byte read when the length is odd.
					// Growing by length + 1 guarantees that room.
					if (length + tupleWriteOffset + 1 > tupleBufferSize)
						{
						//
						// Only needed to ensure are using an even read length
						// when reading on the wire.
						//
						growTupleBuffer(length + 1);
						}

					// tupleSizes starts with 256 entries and grows by 256 whenever a batch brings
					// more rows.
					if (rowsInBuffer >= tupleSizes.length)
						growTupleSizesArray();

					try
						{
						/**
						 * The length tells us how many bytes follow, not how much stuff there actually is.
						 * Check if that's an odd number and compensate
						 */

						if (length % 2 == 1)
							{
							reader.readBytes(tupleBuffer, tupleWriteOffset, length + 1);
							}
						else
							{
							reader.readBytes(tupleBuffer, tupleWriteOffset, length);
							}
						}

					catch (Exception e)
						{
						throw comm.exceptions.getException(e);
						}

					// The stored length is what skipRow discards and what buildRow uses as the
					// ceiling for its decoded byte count.
					tupleSizes[rowsInBuffer] = length;

					tupleWriteOffset += length; 	// number of bytes to tuple buffer
					numRowsFetched++;				// total number of rows read in
					rowsInBuffer++; 				// total number of valid rows in buffer

					replyTokenProcessed = true;
					break;

				case 15 :	// done
					// isDone tells fetch that the server has no more rows for this cursor. The
					// first 32-bit field after the 16-bit value becomes the count returned by
					// getRowsAffected.
					isDone = true;
					length = reader.readInt16();
					numRows = reader.readInt32();
					reader.readInt32();
					reader.readInt32();
					replyTokenProcessed = true;
					break;

				// Tokens 55, 73, 84 and 94 have their fixed-size payload read and dropped so the
				// next token starts at the right place.
				case 55 :
					reader.readInt32();
					reader.readInt32();
					replyTokenProcessed = true;
					break;

				case 73 :
					length = reader.readInt16();
					replyTokenProcessed = true;
					break;

				case 84 :
					length = reader.readInt16();
					replyTokenProcessed = true;
					break;

				case 94 :
					length = reader.readInt16();
					reader.readInt64();
					replyTokenProcessed = true;
					break;

				// Token 97 ends the reply without reading any payload.
				case 97 :
					replyTokenProcessed = false;
					break;

				case 99 :	// transaction level change
					// Three 16-bit values arrive in this order: event, new level, old level.
					transactionLevelEvent = reader.readInt16();
					transactionLevelNew = reader.readInt16();
					transactionLevelOld = reader.readInt16();
					transactionLevelChanged = true;
					replyTokenProcessed = true;

					break;

				case 101 :	// fastpath routine handle
					fastpathRoutineHandle = reader.readInt32();
					replyTokenProcessed = true;
					break;

				// This token ends the reply after its 16-bit value is stored.
				case 103 :	// fastpath return parameter
					fastpathReturnParameter = reader.readInt16();
					replyTokenProcessed = false;
					break;

				case 104 :	// fastpath parameter descriptions
				   handleFParam();
				   replyTokenProcessed = true;
				   break;

				// Any other token is treated as having no payload and reading continues. An
				// unknown token that does carry a payload would put the stream out of step.
				default :
					replyTokenProcessed = true;
					break;
				}
			}
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}

		return replyTokenProcessed;
		}

	//--------------------------------------------------------------
	//	Method:		handleError()
	//	Purpose:	Handle error received from server.
	//--------------------------------------------------------------

	private void handleError()
			throws SQLException
		{
		int		i;

		try
			{
			// Reads the error code, the ISAM code and the message size. The message text itself is
			// read by comm.readString, and the size value is not used to read it.
			errCode = reader.readInt16();
			i = reader.readInt16();	// ISAMError
			i = reader.readInt16();	// Size of message string
			// Becomes the only argument passed to the exception factory in processReply.
			errArgs = new String[1];
			errArgs[0] = comm.readString();

			// If error is a warning
			if (errCode == 0 || errCode == -937)
				{
				// Read six bytes that are ignored
				reader.readAndDiscardBytes(6);

				// Read warning message length
				i = reader.readInt16();

				// Read past warning message.
				reader.readAndDiscardBytes(i);
				}

			// Now derive our SQL state
			sqlState = "HY000";

			switch (errCode)
				{
				case -201 :
					sqlState = "42000";
					break;

				case -691 :
				case -391 :
				case -292 :
				case -239 :
					sqlState = "23000";
					break;

				case -206 :
					sqlState = "42S02";
					break;

				case -217 :
				case -352 :
					sqlState = "42S22";
					break;

				case -310 :
					sqlState = "42S01";
					break;

				case -316 :
				case -350 :
					sqlState = "42S11";
					break;

				case -319 :
					sqlState = "42S12";
					break;

				case -328:
					sqlState = "42S21";
					break;

				case -236:
					sqlState = "21S01";
					break;

				case -382:
					sqlState = "21S02";
					break;

				case -580 :
					sqlState = "01006";
					break;

				// Code 100 returns before hasError is set, so processReply throws nothing for it.
				case 100 :
					return;

				case -1213 :
					sqlState = "22018";
					break;

				case -952 :
					sqlState = "28000";
					break;

				default :
					break;
				}

			// Only recorded here. processReply throws after the reply has been fully read, which
			// keeps the input stream aligned for the next request.
			hasError = true;
			}
			catch (UtilException e)
				{
				throw comm.exceptions.getException(e);
				}
		}


	//--------------------------------------------------------------
	//
	//	On an ANSI database in AutoCommit mode, commit when the server
	//	reports a raised transaction level.
	//
	protected void handleTransactionChange()
		throws SQLException
		{
		boolean	hasTransactions;
		boolean isInTranx;

		// The commit below happens only on an ANSI database in auto-commit mode, after token 99
		// was received during the last reply.
		InformixImplConnection thisConn=comm.getImplConnection();

		hasTransactions = thisConn.isAnsiDatabase;
		isInTranx = thisConn.isAutoCommit;

        if (!hasTransactions || !isInTranx)
            return;

		if (!transactionLevelChanged)
			return;

		// Cleared before committing, because commitTransaction runs its own processReply, which
		// may set the flag again.
		transactionLevelChanged = false;

		//
		// Handle transaction change event.
		//
		if (transactionLevelNew > transactionLevelOld)	// Transaction level change to higher.
			{
			commitTransaction(); // Commit implicit transaction.
			}
		}

	//--------------------------------------------------------------
	//
	//	Method:		handleDescribe()
	//	Purpose:	Handle describe information from server.
	//
	private void handleDescribe()
			throws UtilException, SQLException
		{
		short			nameDataLength;
		InformixColumn	newColumn;

		// Fields are read in wire order: statement type, statement id, a 32-bit value that is
		// ignored, estimated tuple size, column count and the total byte length of all column
		// names.
		stmtType = reader.readInt16();
		stmtId = reader.readInt16();

		if (statement != null)
			{
			statement.setStatementType(stmtType);
			statement.setStatementId(stmtId);
			}

		reader.readInt32(); // unused

		// setupTupleBuffer() enlarges the tuple buffer for the estimated tuple size.
		estimatedTupleSize = reader.readInt16();
		numColumns = reader.readInt16();
		nameDataLength = reader.readInt16();

		// Runs before the columns are read, which resets every row counter and sets isDone to
		// false for the statement that was just described.
		setupTupleBuffer();

		// Replaces any earlier descriptions, so buildRow always decodes against the most recent
		// describe.
		columns = new InformixColumns();
		
		newColumn = null;

		InformixImplConnection thisConn = comm.getImplConnection();

		// Columns are stored and looked up from index 1. Each reads its own type block from the
		// stream in order, and analyzeTypeInfo derives the type fields that buildRow and
		// writeReturnType read.
		for (int i = 1; i <= numColumns; i++)
			{
			newColumn = new InformixColumn();
			newColumn.catalogName = thisConn.database;
			newColumn.schemaName = thisConn.username;
			newColumn.readColumnInfo(comm);
			newColumn.analyzeTypeInfo();
			if (newColumn.extId > 0)
				hasComplexTypes = true;
			columns.add(newColumn);
			}				// for()

		//
		// Read all column names from message.  We have to do it this way
		// because the datalength for a string may not equal the actual data
		// length returned from the server unless we use a string reader.
		//
		byte[] b = comm.readBytesForString(nameDataLength);

		// The names arrive after all type blocks as one block of nameDataLength bytes. Each column
		// extracts its own name from that block using the backend transliterator.
		for (int i = 1; i <= numColumns; i++)
			{
			newColumn = (InformixColumn)columns.get(i);
			newColumn.extractColumnName(comm.backendTransliterator, b);
			}
		}				// handleDescribe()

	//--------------------------------------------
	//
	//  executeImmediate()
	//
	public void executeImmediate()
    	throws SQLException
        {
        // Sends a prepare exchange, then a second exchange that uses the statement id returned by
        // the first describe. Auto-release means closeStatement will later send nothing for it.
        isAutoRelease = true;


        try
            {
            comm.bufferedConsumer.clearBuffer();

			// Same packet sequence as prepare(): the SQL text goes with the input count numInputs.
			writePacket(2);
			writePacket(22);
			writePacket(49);
			writePacket(12);
			submitRequest();
			processReply();
			// Packet 4 writes the statement id that handleDescribe just stored on the statement,
			// or the local stmtId when there is no statement.
			writePacket(4);
			writePacket(7);
			writePacket(11);
			writePacket(12);
			submitRequest();
			processReply();

			return;
            }
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}


	//--------------------------------------------------------------
	//
	//	executeSQL()
	//
	public void executeSQL(String sqlStatement)
    	throws SQLException
        {
        // Sends the sql text in a single exchange and then applies any auto-commit transaction
        // handling. sql must not be null, because writePacket(1) writes it.
        isAutoRelease = true;
        sql = sqlStatement;

        try
            {
            comm.bufferedConsumer.clearBuffer();

			writePacket(1);
  			writePacket(22);
    		writePacket(7);
			writePacket(11);
			writePacket(12);
			submitRequest();
			processReply();
			// Must come after processReply, since it uses the level change that processReply
			// recorded.
			handleTransactionChange();
            }
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}

	//--------------------------------------------
	//
	//  prepare
	//
	public void prepare()
    	throws SQLException
        {
		// A prepared statement keeps its server id, so closeStatement must later release it.
		isAutoRelease = false;

        try
            {
            comm.bufferedConsumer.clearBuffer();

			writePacket(2);
			writePacket(22);
			writePacket(49);
			writePacket(12);
			submitRequest();
			processReply();
            }
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}


	//--------------------------------------------
	//
	//  executePrepared
	//
	public void executePrepared()
    	throws SQLException
        {
		isAutoRelease = false;

        try
            {
            comm.bufferedConsumer.clearBuffer();

            // Large objects among the inputs are written before the statement-id packet, ahead of
            // the bound values written by packet 5.
            if (numInputs > 0)
                createSmartBlob();

            writePacket(4);

            // Packet 5 writes all parameter values through bind, so parameters must have been set
            // whenever numInputs is above zero.
            if (numInputs > 0)
                writePacket(5);

            writePacket(7);
			writePacket(12);

            submitRequest();
            processReply();
			handleTransactionChange();
			return;
            }
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}


	//--------------------------------------------------------------
	//
	//	execute()
	//
	public void execute()
    	throws SQLException
        {
        isAutoRelease = true;

        try
            {
            comm.bufferedConsumer.clearBuffer();

			writePacket(1);
  			writePacket(22);
    		writePacket(7);
			writePacket(11);
			writePacket(12);

            submitRequest();

			processReply();

			// Taken before handleTransactionChange, because a commit runs another processReply
			// that could replace this.stmtType through a describe token.
			int stmtType = this.stmtType;

			handleTransactionChange();

			//
			// After statement type 1 the connection sets up its transliteration
			// for use with subsequent communication.
			//
			if (stmtType == 1)
				comm.getImplConnection().setupTransliteration();

			}
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}

	//--------------------------------------------------------------

	public boolean fetch()
    	throws SQLException,
				UtilException
    	{
		//
		//	If there are unprocessed rows left, skip them.
		//
		if (numRowsFetched != numRowsProcessed && rowIsBuilt == false)
			skipRow();

		rowIsBuilt = false;

		// More buffered rows remain, so no round trip is needed and the caller can call buildRow.
		if (numRowsProcessed < numRowsFetched) // rows still in buffer to process
			return true;

		//
		//	Read more data if neccessary.
		// 
		tupleWriteOffset = 0;
		rowsInBuffer = 0;
		rowsPositionInBuffer = 0;

		comm.bufferedConsumer.clearBuffer();
		writePacket(4);

		if (hasComplexTypes)
			writeReturnType();

		// Packet 9 asks for up to tupleBufferSize bytes of rows.
		writePacket(9);
		writePacket(12);

		submitRequest();
		processReply();

		if (numRowsProcessed < numRowsFetched) // rows still in buffer to process
			{
			// Wraps the refilled buffer from offset 0. The transliterator is set again because
			// this is a new reader.
			tupleReader = new UtilByteOrderedDataReader(new UtilByteArrayDataProvider(tupleBuffer));

			if (comm.backendTransliterator != null)	
				tupleReader.setTransliterator(comm.backendTransliterator);
			}

		//
		//  If the server is not done yet, assume it can send us more data.
		//
		return (numRowsProcessed < numRowsFetched) ? true : !isDone;
  		}

	//--------------------------------------------------------------

	public void startTransaction()
    	throws SQLException
    	{
        try
            {
            comm.bufferedConsumer.clearBuffer();

            // Each transaction call is a single exchange: its packet type followed by packet 12.
            writePacket(35);
            writePacket(12);
            submitRequest();
            processReply();
            }
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}

	//--------------------------------------------------------------

	public void commitTransaction()
    	throws SQLException
    	{
        try
            {
            comm.bufferedConsumer.clearBuffer();

            writePacket(19);
            writePacket(12);
            submitRequest();
            processReply();
            }
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}

	//--------------------------------------------------------------

	public void rollbackTransaction()
    	throws SQLException
    	{
        try
            {
            comm.bufferedConsumer.clearBuffer();

            writePacket(20);
            writePacket(12);
            submitRequest();
            processReply();
            }
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}

	//--------------------------------------------------------------

	public void closeCursor()
   		throws SQLException
    	{
        // Nothing to do.
    	}

	//--------------------------------------------------------------

	public void closeStatement()
    	throws SQLException
    	{
		closeCursor();

		// Auto-released statements are never closed on the server.
		if (isAutoRelease)
			return;

		//
		//	Without a statement object the locally stored stmtId is used.
		//
		if (statement != null)
			{
			// An id of -1 means the server holds no statement to release.
			if (statement.getStatementId() == -1)
				return;
			}
		else if (stmtId == -1)
			return;

		try
			{
			comm.bufferedConsumer.clearBuffer();

    	    writePacket(4);
    	    writePacket(11);
    	    writePacket(12);
			submitRequest();
			processReply();
			}
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
			//
			// Error -258 raised from the server is ignored here.
			catch (SQLException e) 
			{
				// Error -258 from the release is ignored, and the ids are still reset to -1 below.
				if (e.getErrorCode() != -258)
					throw e;
			} 

		// Both ids are reset so that a second call returns early.
		if (statement != null)
			statement.setStatementId(-1);

		stmtId = -1;
		}

	//--------------------------------------------------------------

	public void closeConnection()
    	throws SQLException
    	{
		try
			{
			comm.bufferedConsumer.clearBuffer();

			// Packet type 84 and then 12 are written directly without writePacket, and the reply
			// is read.
			writer.writeInt16(84);
			writer.writeInt16(12);
			submitRequest();
			processReply();

			// Packet type 56 is sent last and no reply is read for it.
			writer.writeInt16(56);
			submitRequest();
			}
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
    	}

	//--------------------------------------------------------------

	private void bind()
    	throws SQLException,
				UtilException
    	{
		// Writes every parameter value into the current request, in parameter order.
		InformixParameter.writeAllParameters(parameters, comm);
		}

	//--------------------------------------------------------------

	private void createSmartBlob()
    	throws SQLException,
				UtilException
    	{
		// Writes any large-object parameters to the server before the execute packets.
		InformixParameter.writeLobs(parameters, comm);
		}

	//--------------------------------------------------------------

	public void submitRequest()
    	throws SQLException
    	{
        try
            {
            // Sends everything buffered since the last clearBuffer as one request.
            writer.send();
    	    }
 		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
    	    }
    	}

	//--------------------------------------------------------------

	public void writePacket(int packetType)
    	throws SQLException,
				UtilException
    	{
		// Every packet starts with its 16-bit type. The switch then writes any payload that type
		// needs.
		writer.writeInt16(packetType);

		switch (packetType)
			{
			case 1 :		// SQL statement request
				writer.writeInt16(0);
				comm.writeString(sql);
				break;

			case 2 : // Prepare SQL statement request
				// The prepare packet carries the input count, and both this packet and packet 1
				// write the sql text through comm so it is transliterated.
				writer.writeInt16(numInputs);
				comm.writeString(sql);
				break;

			case 3 :
				UtilDebug.assert_(
								"writePacket: " +
								"packet type " + packetType + " " +
								"should be defined in sub class.", false);
				break;

			case 4 :		// SQL statement id
				// The statement object's id takes precedence over the local stmtId.
				if (statement != null)
					writer.writeInt16(statement.getStatementId());
				else
					writer.writeInt16(stmtId);

				break;

			case 5 : // Bind host variables for execute.
				bind();
				break;

			case 6 :
			case 7 :
			case 10 :
			case 11 :
			case 12 :
			case 15 :
			case 19 :
			case 22 :
			case 35 :
			case 43 :
			case 49 :
			case 56 :
			case 84 :
			case 101 :
			case 102 :
				// No more data
				break;

			case 9 :		// Batch fetch request
				// Buffer size written as a 16-bit value. setupTupleBuffer caps it at 32767, so it
				// fits.
				writer.writeInt16(tupleBufferSize);
				writer.writeInt16(0);
				break;

			case 20 :		// Rollback work request
				writer.writeInt16(0);
				break;

			case 104 :		// fastpath parameters
				// Echoes the two values handleFParam read from reply token 104, followed by three
				// fixed bytes.
				writer.writeInt64(fastpathFuncState);
				writer.writeInt32(fastpathRequest);
				byte[] bi = new byte[3];

				bi[0] = 0x00;
				bi[1] = 0x01;
				bi[2] = 0x01;
				writer.writeBytes(bi);
				break;

			default: UtilDebug.assert_(
								"writePacket: " +
								"packet type " + packetType + " " +
								"is not recognized.", false);
			}
		}

	/**
	 * Writes a routine lookup request but neither clears the buffer nor sends it. The caller must
	 * clear the buffer before and call submitRequest after. The reply's token 101 stores the
	 * handle in fastpathRoutineHandle.
	 */
	public void writeGetRoutine(String routineName, boolean isSPL)
    	throws SQLException,
				UtilException
    	{
		writer.writeInt16(101);

		int ln = routineName.length();

		writer.writeInt16(ln);
		writer.writeString(routineName);

		//pad if necessary
		if (ln % 2== 1)  writer.writeInt8 (0);

		if (isSPL)
  			writer.writeInt16(1);
  		else
			writer.writeInt16(0);
		}

	/**
	 * Clears the buffer and writes the execute header only. The parameter values and the send are
	 * left to the caller.
	 */
	public void writeExecuteFastPath(int routineHandle, int paramNum, boolean isSPL) throws SQLException, UtilException
		{
		comm.bufferedConsumer.clearBuffer();
		writer.writeInt16(102);
		writer.writeInt32(routineHandle);
		writer.writeInt16(paramNum);
		if (isSPL)
			writer.writeInt16(1);
		else
			writer.writeInt16(0);
		}

	//--------------------------------------------------------------

	protected void writeReturnType()
    	throws UtilException,
				SQLException
    	{
		// Writes type 100 and then the return-type list: a 16-bit 1, the column count, and for
		// each column its native type, owner and name for columns with extId above zero, and its
		// 32-bit qualifier.
		writePacket(100);
	    writer.writeInt16(1);
	    writer.writeInt16(numColumns);

		InformixColumn column;

	    for (int i = 1; i <= numColumns; i++)
    		{
	    	column = (InformixColumn)columns.get(i);
    		writer.writeInt16(column.nativeType);
    		if (column.extId > 0){

    			writer.writeStringWithLength16(column.typeOwner);
    			// Owner and name strings are each padded to an even length in the same way as
    			// routine names.
    			if (column.typeOwner.length() % 2== 1)  writer.writeInt8 (0);
    			writer.writeStringWithLength16(column.typeName);
    			if (column.typeName.length() % 2== 1)  writer.writeInt8 (0);
    		}
     		writer.writeInt32(column.qualifier);
    		}
		}

	//--------------------------------------------------------------

	public void setInputParameterCount(int n)
		{
		numInputs = n;
		}

	//--------------------------------------------------------------

	public void setInputParameters(InformixParameter[] parameters)	
		{
		this.parameters = parameters;
		}

	//--------------------------------------------------------------

	public int getRowsAffected()
		{
		return numRows;
		}

	//--------------------------------------------------------------

	public int getNumberOfColumns()
		{
		return numColumns;
		}

	//--------------------------------------------------------------

	public void setFetchSize(int n)
		{
		fetchSize = n;
		}

	//--------------------------------------------------------------

	public void buildRow()
		throws SQLException
		{
		// A built row is not decoded twice. fetch clears the flag before the next row.
		if (rowIsBuilt)
			return;

		int row_len = 0;

		// Decoded byte count is checked against this length after each column.
		int tupleSize = tupleSizes[rowsPositionInBuffer];

		try
			{
			numColumns = columns.count(0);

		    for (int i = 1; i <= numColumns; i++)
    			{
    			InformixColumn column = (InformixColumn) columns.get(i);

				switch (column.nativeType)
					{
					case 0 :
					case 15 :
						{
						// A fixed-width character column takes exactly qualifier bytes. A value
						// whose first character is code 0 becomes SQL NULL.
						String temp = tupleReader.readString(column.qualifier);

						if (temp.charAt(0) == 0) {
							column.data = null;
						} else {
							column.data = temp;
						}
						row_len += column.qualifier;
						break;
						}

					case 5 :
					case 8 :
						{
						// The qualifier holds precision in its high byte and scale in its low
						// byte. For precision 5 and scale 2, the size is (5 + 3) / 2 = 4 bytes:
						// one exponent byte and three base-100 digit bytes.
						int		precision = column.qualifier >> 8;
						int		scale = column.qualifier & 0xFF;
						int		numDecimalBytes;

						if (scale % 2 == 1)
							{
							numDecimalBytes = (precision + 4) / 2;
							}
						else
							{
							numDecimalBytes = (precision + 3) / 2;
							}

						int firstByte = (int)tupleReader.readUnsignedInt8();
						numDecimalBytes--;
						row_len++;

						// A first byte of zero marks NULL. The remaining bytes are still read so
						// the next column starts at the right place.
						if (firstByte == 0) // Null column is passed.
							{
							column.data = null;
							tupleReader.readAndDiscardBytes(numDecimalBytes);
							row_len += numDecimalBytes;
							break;
							}
						//
						// The high bit of the first byte indicates the sign of the value
						// 1=positive, 0=negative
						//
						int sign = ((firstByte & 0x80) == 0) ? -1 : 1;

						//
						// The exponent is calculated from the remaining seven bits using excess 64 notation.  The
						// ordinary exponent is found by subtracting 64 from that value
						//
						int exponent = firstByte & 0x7F;
						if (sign < 0)
							{
							// For negative values the exponent bits are stored complemented. For
							// example, a first byte of 0x3D gives 0x3D ^ 0x7F = 66, so the
							// exponent is 2.
							exponent ^= 0x7F;
							}
						exponent -= 64;

						StringBuffer valueBuf = new StringBuffer(numDecimalBytes*2+1);

						int valueScale = 0;
						boolean hasValueScale = false;

						for (int j = 0; j<numDecimalBytes; j++)
							{
							int tempByte = (int)tupleReader.readUnsignedInt8();

							//
							//	Remember the position of the last non-zero digit of the mantissa
							//	(the complement of a negative value ends in the same zero digits)
							//
							int tempByteHighNibble = tempByte / 10;
							// Each byte holds one base-100 digit pair, for example 23 yields the
							// digits 2 and 3. valueScale records the index of the last nonzero
							// decimal digit.
							int tempByteLowNibble = tempByte % 10;

							if (tempByteLowNibble != 0) {
								valueScale = j*2+1;
								hasValueScale = true;
							} else if (tempByteHighNibble != 0) {
								valueScale = j*2;
								hasValueScale = true;
							}

							if (sign < 0)
								{
								tempByte = 99 - tempByte;
								}

							valueBuf.append(tempByte / 10);
							valueBuf.append(tempByte % 10);
							}

						row_len += numDecimalBytes;

						// Example for 123.45: bytes 1, 23 and 45 give the string 012345. Moving
						// the point left by (3 - 2) * 2 = 2 places gives 123.45.
						BigDecimal ds = new BigDecimal(valueBuf.toString());
						// Negative digits were complemented to 99 minus each byte, so 1 is added
						// back. For example, stored bytes 98, 76, 55 give 012344, then 12345,
						// which is negated.
						if (sign < 0)
							ds = ds.add(BigDecimal.valueOf(1)).negate();

						BigDecimal dsr = ds.movePointLeft((numDecimalBytes-exponent)*2);

						if (scale == 255){	//floating case

							// For a floating decimal, the scale counts digits up to the last
							// nonzero one. In the 123.45 example valueScale is 5, so 5 + 1 - 4 =
							// 2.
							int floatingScale = valueScale+1-exponent*2;

							if(floatingScale > 0 && hasValueScale)
								column.data = dsr.setScale(floatingScale, BigDecimal.ROUND_FLOOR);
							else
								column.data = dsr.setScale(0, BigDecimal.ROUND_FLOOR); //case of valueScale == 0 or negative
						} else {
							column.data = dsr.setScale(scale, BigDecimal.ROUND_FLOOR);
						}
						break;
						}

					case 2 :
					case 6 :
						{
						int l = tupleReader.readInt32();
						// The smallest int value, Integer.MIN_VALUE, marks NULL.
						if (l == ~0x7fffffff) // SQNULL check.
							{
							column.data = null;
							}
						else
							column.data = new Integer(l);

						row_len += 4;
						break;
						}

					case 3 :
						{
						long l = tupleReader.readInt64();

						// A float or double whose bits are all ones marks NULL. Any other bit
						// pattern is taken as the value.
						if (l == -1)
							{
							column.data = null;
							}
						else
							column.data = new Double (Double.longBitsToDouble(l));

						row_len += 8;
						break;
						}

					case 4 :
					{
						int l = tupleReader.readInt32();
						if (l == -1)
							{
							column.data = null;
							}
						else
							column.data = new Float (Float.intBitsToFloat(l));

						row_len += 4;
						break;
					}

					case 7 :
						{
						int days = tupleReader.readInt32();
						if (days == ~0x7fffffff) // SQNULL check.
							{
							column.data = null;
							break;
							}

						// convert to days since 1970-01-01
						days -= 25568;
						// The day count becomes milliseconds from 1970-01-01 UTC. Subtracting the
						// zone and DST offsets turns that into local midnight of the same date.
						// For example, with a +1 hour zone, day 0 gives -3,600,000.
						long l = days * 24L * 60L * 60L * 1000L;
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date(l));
						long localTime = l - calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET);
						column.data = new Date(localTime);
						row_len += 4;
						break;
						}

					// Type 9 reads no bytes and is always null.
					case 9 :
						column.data = null;
						break;

					case 17 :
					case 18	:	
						{
							short type = tupleReader.readInt16();

						// The magnitude is the low 32-bit word followed by the high word, and the
						// 16-bit type supplies the sign. For example, type -1 with low word 5
						// gives -5. A type of 0 marks NULL.
						long l = (tupleReader.readUnsignedInt32() +
									((tupleReader.readUnsignedInt32())<<32));

						// type = 0 means NULL.
						if (type == 0)
							{
							column.data = null;
							}
						else
							column.data = new Long(l*type);

						row_len += 10;
						break;
						}

					case 1 :
						{
						short s = tupleReader.readInt16();

						// The smallest short value, -32768, marks NULL.
						if (s == ~0x7fff)
							{ // sqnull value
							column.data = null;
							}
						else
							column.data = new Short(s);

						row_len += 2;
						break;
						}

					case 10 : //DATETIME
						{
						// Takes one header byte plus one byte per two qualifier digits. For
						// example, a qualifier high byte of 14 gives 1 + 15 / 2 = 8 bytes.
						int bytesToRead = 1 + (((column.qualifier >> 8) + 1) / 2);

						int dtInd1 = tupleReader.readUnsignedInt8();

						row_len += bytesToRead;

						int dtYear = 0, dtMonth = 0, dtNano = 0;
						short dtDay = 1, dtHour = 0, dtMinute = 0, dtSecond = 0;

						if (dtInd1 == 0)	// Null data
							{
							column.data = null;
							tupleReader.readAndDiscardBytes(bytesToRead - 1);
							break;
							}

						// The header byte names the field held by the first following byte, and
						// each later byte holds the next lower field. For example, header 199 with
						// 7 data bytes yields century, year, month, day, hour, minute and second.
						int dtd = dtInd1;

						// Each following byte holds the field given by dtd, counting down.
						for (int j = 1; j < bytesToRead; j++, dtd--)
							{
							switch (dtd)
								{
								case 190 :
									dtNano += tupleReader.readUnsignedInt8() * 1000;
									break;

								case 191 :
									dtNano += tupleReader.readUnsignedInt8() * 100000;
									break;

								case 192 :
									dtNano = tupleReader.readUnsignedInt8() * 10000000;
									break;

								case 193 :
									dtSecond = tupleReader.readUnsignedInt8();
									break;

								case 194 :
									dtMinute = tupleReader.readUnsignedInt8();
									break;

								case 195 :
									dtHour = tupleReader.readUnsignedInt8();
									break;

								case 196 :
									dtDay = tupleReader.readUnsignedInt8();
									break;

								case 197 :
									dtMonth = (tupleReader.readUnsignedInt8() - 1);  // java.util.Date month uses 0-based indx.
									break;

								case 198 :
									dtYear += tupleReader.readUnsignedInt8();
									break;

								case 199 :
									dtYear = (tupleReader.readUnsignedInt8() * 100);
									break;

								default :
									tupleReader.readUnsignedInt8(); // skip this one
								}
							}

						// A Time is produced for base type 12, or when every field read lies
						// between 195 and 192. For example, header 195 with 4 bytes gives 195 - 4
						// + 1 = 192.
						if (column.baseDataType == 12 ||
							(dtInd1 <= 195 && dtInd1 - bytesToRead + 1 >= 192))
							{
							column.data = new Time(dtHour, dtMinute, dtSecond);
							}
						else
							{
							column.data = new BaseTimestamp(dtYear, dtMonth, dtDay, dtHour, dtMinute, dtSecond, dtNano, null);
							}
						break;
						}

					case 11 :
					case 12 :
						{
						// 56-byte descriptor of the value
						byte[] b = new byte[56];

				 		// Large objects arrive as a 56-byte descriptor that is kept as raw bytes.
				 		// A descriptor whose first two bytes are zero marks NULL.
				 		tupleReader.readBytes(b, 0, 56);

						if (b[0] == 0 && b[1] == 0)
							{
							column.data = null;
							}
						else
							column.data = b;
						row_len += 56;

						break;
						}

					case 13 :
					case 16 :
								{
									// Reads a one-byte length, the text, then skips the padding up
									// to qualifier bytes. An empty value becomes "" and a single
									// code-0 character becomes NULL. With qualifier 0 nothing is
									// read and data keeps its old value.
									if (column.qualifier > 0)
								{
								int size = tupleReader.readUnsignedInt8();

								String temp = tupleReader.readString(size);

								tupleReader.readAndDiscardBytes(column.qualifier - size);

								if (size == 0)
									{
									column.data = "";
									}
								else if (size == 1 && temp.charAt(0) == 0)
									{
									column.data = null;
									}
								else
									column.data = temp;
								row_len += column.qualifier + 1;
								}
							break;
							}

					case 43 :	 
					{
						// Types 43, 44 and 45 start with a null-flag byte and a 32-bit length. A
						// flag of 1 marks NULL, and for types 43 and 44 no data bytes follow then.
						byte nullFlag = tupleReader.readInt8();
						int dataLength =tupleReader.readInt32();
				 
						if (nullFlag == 1)
							{    //null value
								column.data = null; 
								row_len += 5;
							} else { 
								column.data = tupleReader.readString(dataLength);
								row_len += 5 + dataLength;
							}
							break;
					}
				
					case 44 : 
				
					{
						byte nullFlag = tupleReader.readInt8();
						int dataLength = tupleReader.readInt32();
				 
						if (nullFlag == 1)
							{ //null value
								column.data = null; 
								row_len += 5;
							} else {
								column.data = new byte[dataLength];
								tupleReader.readBytes((byte[]) column.data, 0, dataLength);
								row_len += 5 + dataLength;
							}
						break;
					}			
					 
					case 45 :

					{
						byte nullFlag = tupleReader.readInt8();
						int dataLength =tupleReader.readInt32();
						row_len += 5;

						byte firstByte = 0;
						// Only the first data byte is read, and row_len counts only that byte. It
						// is false when it equals one of three listed byte values, or when the
						// length is zero, and true otherwise.
						if (dataLength > 0) {
							firstByte = tupleReader.readInt8();
							row_len++;
						}

						if (nullFlag == 1) {	//null value
							column.data = null;
						} else if (firstByte == 0x00 || firstByte == 0x46 || firstByte == 0x66)
							column.data = Boolean.FALSE;
						else
							column.data = Boolean.TRUE;
						break;
					}

					default :
						// Any native type not handled above stops the row with an unsupported-type
						// error.
						throw comm.exceptions.getException(InformixLocalMessages.UNSUPPORTED_TYPE, null, "HY000");
					}

				// Decoding more bytes than the server stated for this row means the descriptions
				// and data disagree, so the row is rejected.
				if (row_len > tupleSize)
					throw comm.exceptions.getException(InformixLocalMessages.ROW_TRUNCATED, null, "HY000");
				}

			// Counters advance only after every column decodes. An exception leaves the row
			// unbuilt and not counted.
			rowIsBuilt = true;
			numRowsProcessed++;
			rowsPositionInBuffer++;
			}
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
		}

	//
	//	Skip over the set of bytes that represent a row on the wire.
	//
	public void skipRow()
		throws SQLException
		{
		try
			{
			// Discards exactly the stated row length, so skipping and building consume the same
			// bytes.
			int row_len = tupleSizes[rowsPositionInBuffer];

			tupleReader.readAndDiscardBytes(row_len);
			numRowsProcessed++;
			rowsPositionInBuffer++;
			}
		catch (UtilException e)
			{
			throw comm.exceptions.getException(e);
			}
		}

	public InformixSQLICommunication getSQLICommunication() {
		return comm;
	}

	public boolean getTransSupported()
		{
		return transSupported;
		}

	public void setupTupleBuffer()
		{
		//
		//	Determine amount of memory needed to store incoming data.
		//
		int tempTupleBufferSize;

		// Example with a default of 4096 and estimated size 200: fetchSize 0 gives 4096, fetchSize
		// 100 gives 20000, and fetchSize 500 gives 100000, which is capped to 32767.
		if (estimatedTupleSize == 0)	// For non-select SQL statements.
			tempTupleBufferSize = defaultTupleBufferSize;
		else if (fetchSize == 0)		// Use default algorithm.
			tempTupleBufferSize = Math.max(defaultTupleBufferSize, estimatedTupleSize);
		else							// Fetch a specific number of rows.
			tempTupleBufferSize = Math.max(defaultTupleBufferSize, fetchSize * estimatedTupleSize);

		//
		// The maximum tuple buffer length supported by the server is 32767.  Therefore a larger value for
		// tupleBufferSize would not be used.  The batch fetch will be used to fetch as much data as possible,
		// within the 32767 byte limitation.
		//

		if (tempTupleBufferSize > 32767)
			tempTupleBufferSize = 32767;

		//	If we need a larger buffer, then allocate it.
		if (tempTupleBufferSize > tupleBufferSize)
			{
			tupleBuffer = new byte[tempTupleBufferSize];
			tupleSizes = new int[256];
			tupleBufferSize = tempTupleBufferSize;
			}

		// Resetting all counters and isDone starts a new cursor. Rows left from an earlier
		// describe are dropped.
		tupleWriteOffset = 0;
		numRowsProcessed = 0;
		numRowsFetched = 0;
		rowsInBuffer = 0;
		rowsPositionInBuffer = 0;

		isDone = false;
		}

	private void handleFParam() throws UtilException, SQLException {
		// These two values are stored for packet 104 to send back. The fields after them are read
		// only to keep the reader aligned.
		fastpathFuncState = reader.readInt64();	
		fastpathRequest = reader.readInt32();	
		
		reader.readAndDiscardBytes(3);	// not used
		reader.readInt32();	// not used
		reader.readInt64();	// not used
		reader.readInt32();	// not used
		
		reader.readAndDiscardBytes(2);	// not used

		fastpathNumOfReturnValues = reader.readInt16();

		//Describe (return value columns)
		InformixColumn newColumn;
		// Return-value descriptions replace columns, so buildRow decodes fastpath results with the
		// same code as query rows.
		columns = new InformixColumns();
			newColumn = null;
		int i;
		InformixImplConnection thisConn = comm.getImplConnection();
		for (i = 1; i <= fastpathNumOfReturnValues; i++)
			{
			newColumn = new InformixColumn();
			newColumn.catalogName = thisConn.database;
			newColumn.schemaName = thisConn.username;
			newColumn.readFParamColumnInfo(comm);
			newColumn.analyzeTypeInfo();
			if (newColumn.extId > 0)
				hasComplexTypes = true;
			columns.add(newColumn);
			
			}				// for()
		// Parameter descriptions follow, preceded by their 16-bit count, and are kept apart in
		// paramDescs.
		short psize = reader.readInt16();
		
		// Describe (parameter columns)
		paramDescs = new InformixColumns();
		newColumn = null;
		for (i = 1; i <= psize; i++)
			{
			newColumn = new InformixColumn();
			newColumn.catalogName = thisConn.database;
			newColumn.schemaName = thisConn.username;
			newColumn.readFParamColumnInfo(comm);
			newColumn.analyzeTypeInfo();
			if (newColumn.extId > 0)
				hasComplexTypes = true;
			paramDescs.add(newColumn);
			
			}				// for()
		}
	}
