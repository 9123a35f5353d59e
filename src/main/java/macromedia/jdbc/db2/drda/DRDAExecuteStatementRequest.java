package macromedia.jdbc.db2.drda;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2ImplResultSet;
import macromedia.jdbc.db2.DB2ImplStatement;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * An object to handle a DRDA execute statement request
 * 
 */
public class DRDAExecuteStatementRequest extends DRDAStatementRequest {
	private static String footprint = "$Revision:   3.32.1.0  $";

	/** The actual impl statement that created this execute request */
	public DB2ImplStatement implStmt;

	/** procedure name that was sent by client */
	public String spName;

	/**
	 * the executingBatch flag tells us whether a batch was actually submitted
	 */
	public boolean executingBatch;

	/**
	 * the processingSQLCAforPrepare flag tells us if we are currently yet
	 * processing a sqlCA for a prepare so we should ignore the result
	 */
	public boolean processingSQLCAforPrepare;

	/**
	 * the lastBatchStatement flag is set when the user has finished adding
	 * statements to add to a batch
	 */
	public boolean lastBatchStatement;

	/**
	 * The numRowsAffected for statements that are part of a batch execution
	 */
	public int[] updateCounts;

	/**
	 * count of update counts
	 */
	public int currentUpdateCount;

	/**
	 * current exception count set when a sql exception occurs with one of the
	 * batch statements
	 */
	public int currentExceptionCount;

	/**
	 * flag to indicate we are caching the results of this request into a paged
	 * temp buffer
	 */
	boolean cachingResults;

	/**
	 * flag to indicate whether or not this cached result set has more data
	 * available
	 */
	boolean cachedRS_moreData;

	/**
	 * flag to indicate whether or not this cached result set has a cursor that
	 * is open
	 */
	boolean cachedRS_isCursorOpen;

	/**
	 * the query protocol as read from the reply
	 */
	public short queryProtocol;
	
	/**
     * DRDAExecuteStatementRequest Constructor
     * 
     * @param implConn
     *            the DB2ImplConnection object.
     * @param comm
     *            the DRDACommunication object.
     * @param reader
     *            the DRDA reader for responses.
     * @param writer
     *            the DRDA writer for requests.
     * @param implStmt
     *            the statement making the drda flow
     * @param originalCsn
     * 			       the original csn this request will use
     */
	public DRDAExecuteStatementRequest(DB2ImplConnection implConn,
			DRDACommunication comm, DRDAByteOrderedDataReader reader,
			DRDAByteOrderedDataWriter writer, DB2ImplStatement implStmt, DRDAPkgNamCsn originalCsn) {
		super(implConn, comm, reader, writer, originalCsn);
		this.implStmt = implStmt;
	}

	/** Summary: set this request's state to prepared state 
     *
     *  Description: Override parent method so we can reset the 
     *               batch execution flags.
    */
	public void setToPrepared() throws SQLException {
		super.setToPrepared();
		executingBatch = false;
		lastBatchStatement = true;
		updateCounts = null;
		currentUpdateCount = 0;
		currentExceptionCount = 0;
	}

	/**
     * Write the EXCSQLSTT portion
     * 
     * @param numRefs
     *            the number of previous DRDA requests
     * @throws SQLException
     *             if an error occurs sending to DB2
     */
	public void writeEXCSQLSTT(int numRefs) throws SQLException {
		try {
			int drdaType, codePoint;
			boolean hasParameters = false;
			if (parameterDescriptions != null && numParams > 0) {
				hasParameters = true;
			}
			
	      	if (numRefs == 1 && implConn.isXAImplConn && implConn.inLocalTransaction && implConn.comm.useBetaXAImplementation) {
	      		numRefs++;
	                // send an XA state object ahead of the statement
			        int sqlcagrpStart = writer.writePacketHeader((short) 1, (short) 0x40, numRefs++);
			        int objdssStart = writer.writeCodePoint((short) 0x1055);

					writer.writeInt16(5); //length of this field
					writer.writeInt16(0x1187); //code point
					writer.writeInt8(9);
					
					writer.writeInt16(8);
					writer.writeInt16(0x1801);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(0x1903);
					writer.writeInt32(0);

	                writer.writeCodePointLength(objdssStart);
	                writer.writePacketLength(sqlcagrpStart);	        		
	      	}

			int sqlstatStart;
			if (hasParameters) {
				sqlstatStart = writer.writePacketHeader((short) 1, (short) 0x50,
						numRefs);
			} else {
				if (!implConn.inAutoCommit || !implConn.inLocalTransaction || !chainCommit || isStoredProcedure)
				    sqlstatStart = writer.writePacketHeader((short) 1, (short) 0, numRefs);
				else // a commit is chained after this request
				    sqlstatStart = writer.writePacketHeader((short) 1, (short) 0x40, numRefs++);
			}

			int sqlstatCodePoint = writer.writeCodePoint((short) 0x200B);

			// Write the package name, consistency token, section number
			writer.writePKGNAMCSN(packageConsistencyToken);

			writer.writeInt16(5);
			writer.writeInt16(0x2111);
			if (lobLocParam != null || (hasParameters && isStoredProcedure)) {
				writer.writeInt8(0xF1); 
			} else {
				writer.writeInt8(0xF0); 
			}
			
			// Write the stored procedure specific parameters
			if (isStoredProcedure) {
				if ( !comm.enableRealStoredProcPrepare ) {
					drdaType = writer.writeCodePoint((short) 0x2138);
					writer.writeString(this.spName);
					writer.writeCodePointLength(drdaType);
				}

				writer.writeInt16(5); // length of field
				writer.writeInt16(0x2105);
				writer.writeInt8(0xF1);

				writer.writeInt16(8);
				writer.writeInt16(QRYBLKSZ);
				if (comm.SQLAMLevel < 7) {
					writer.writeInt32(Short.MAX_VALUE); // 32767
				} else {
					writer.writeInt32(Short.MAX_VALUE);  // 32767
				}

				writer.writeInt16(6);
				writer.writeInt16(0x2140);
				writer.writeInt16(0xFFFF);

				writer.writeInt16(5);
				writer.writeInt16(0x2142);
				writer.writeInt8(0xE0);
				
			}

			writer.writeCodePointLength(sqlstatCodePoint);
			writer.writePacketLength(sqlstatStart);

			if (hasParameters) {
				int sqlDaStart;

				if (implConn.inAutoCommit && implConn.inLocalTransaction
						&& chainCommit && !isStoredProcedure)
					sqlDaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs++);
				else if (executingBatch && !lastBatchStatement)
					sqlDaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs++);
				else
					sqlDaStart = writer.writePacketHeader((short) 3, (short) 0, numRefs++);

				int sqlDaCodePoint = writer.writeCodePoint((short) 0x2412);

				// Write the descriptor and the data
				codePoint = writer.writeCodePoint((short) 0x0010);
				writeFDODSC(false);
				writer.writeCodePointLength(codePoint);

				codePoint = writer.writeCodePoint((short) 0x147A);
				writeFDODTA();
				writer.writeCodePointLength(codePoint);

				writer.writeCodePointLength(sqlDaCodePoint);

				if (lobInsertPos != 0) {
					writer.writeNewPacketHeaderWithLen(sqlDaStart, (short) 3, (short) 0x50, --numRefs);
				} else {
					writer.writePacketLength(sqlDaStart);
				}

				if (lobInsertPos != 0) {
					for (int ii = 0; ii < lobInsertPos; ii++) {
						// setup the send

						int extdtaStart = -1;
						if (implConn.inAutoCommit && implConn.inLocalTransaction
								&& chainCommit && !isStoredProcedure) {
							if (ii == lobInsertPos - 1) { // IS last one
								extdtaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs++);
							} else { // NOT last one
								extdtaStart = writer.writePacketHeader((short) 3, (short) 0x50, numRefs);
							}
						} else {
							if (ii == lobInsertPos - 1) { // IS last one
								if (executingBatch && !lastBatchStatement) {
									extdtaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs);
								} else {
									extdtaStart = writer.writePacketHeader((short) 3, (short) 0, numRefs);
								}
							} else {
								extdtaStart = writer.writePacketHeader((short) 3, (short) 0x50, numRefs); // NOT
																						// last
							}
						}

						BaseParameter param = inputParams[lobColumns[ii] - 1].baseParam;

						long totalXDTALength = 0;
						totalXDTALength = ((BaseInputStreamWrapper) param
								.getObject()).determineLength();

						if (totalXDTALength <= 32753) {
							if (comm.SQLAMLevel < 7) {
								writer.writeInt16((int) totalXDTALength + 4);
								int goBackPos = writer.currentBufferInsertPosition;
								writer.currentBufferInsertPosition = extdtaStart;
								writer.writeInt16((int) totalXDTALength + 4 + 6);
								writer.currentBufferInsertPosition = goBackPos;
								writer.writeInt16(0x146C);
							} else {
								// adding a null byte if object is null
								writer.writeInt16((int) totalXDTALength + 5);
								int goBackPos = writer.currentBufferInsertPosition;
								writer.currentBufferInsertPosition = extdtaStart;
								writer.writeInt16((int) totalXDTALength + 5 + 6);
								writer.currentBufferInsertPosition = goBackPos;
								writer.writeInt16(0x146C);
								if (param.isNull())
									writer.writeInt8(0xFF);
								else
									writer.writeInt8(0x00);
							}
						} else {
							// adding a null byte if object is null
							writer.writeInt16(0x8008); // length marker
														// followed by a
														// 4 byte length
							int goBackPos = writer.currentBufferInsertPosition;
							writer.currentBufferInsertPosition = extdtaStart;
							writer.writeInt16(0xFFFF); // continued
														// segment
							writer.currentBufferInsertPosition = goBackPos;
							writer.writeInt16(0x146C);
							if (comm.SQLAMLevel < 7) {
								writer.writeInt32((int) totalXDTALength);
							} else {
								writer.writeInt32((int) totalXDTALength + 1);
								if (param.isNull())
									writer.writeInt8(0xFF);
								else
									writer.writeInt8(0x00);
							}
						}
						if (totalXDTALength <= 32753) {
							writer.writeStream(
									(BaseInputStreamWrapper) param.getObject(),
									(int) totalXDTALength);
						} else {
							// the data is sent in chained segments
							int indicator = 0;

							if (comm.SQLAMLevel >= 7)
								indicator = 32752;
							else
								indicator = 32753;
							writer.writeStream(
									(BaseInputStreamWrapper) param.getObject(),
									indicator);
							// write anything ready to go
							writer.send();
							totalXDTALength -= indicator;
							while (totalXDTALength > 32765) {
								writer.writeInt16(0xFFFF); // need to write
															// this for each
															// chained
															// segment
								writer.writeStream((BaseInputStreamWrapper) param
										.getObject(), 32765);
								totalXDTALength -= 32765;
								writer.send();
							}
							writer.writeInt16((int) totalXDTALength + 2);
							writer.writeStream(
									(BaseInputStreamWrapper) param.getObject(),
									(int) totalXDTALength);
						}
					}
				}
			}
			// chain the commit
			if (implConn.inAutoCommit && implConn.inLocalTransaction
				&& chainCommit && !isStoredProcedure) {
                if (implConn.isXAImplConn && implConn.comm.useBetaXAImplementation) {
                    // send an XA state object to end the local transaction
                    sqlstatStart = writer.writePacketHeader((short) 1, (short) 0, numRefs);
                    int objdssStart = writer.writeCodePoint((short) 0x1055);

					writer.writeInt16(5); //length of this field
					writer.writeInt16(0x1187); //code point
					writer.writeInt8(3);
					
					writer.writeInt16(8);
					writer.writeInt16(0x1801);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(0x1903);
					writer.writeInt32(0x10000000);

                    writer.writeCodePointLength(objdssStart);
                    writer.writePacketLength(sqlstatStart);
                }
                else {
                    sqlstatStart = writer.writePacketHeader((short) 1, (short) 0, numRefs);
                    sqlstatCodePoint = writer.writeCodePoint((short) 0x200E);
                    writer.writeCodePointLength(sqlstatCodePoint);
                    writer.writePacketLength(sqlstatStart);
                }
			}
			
		} catch (Exception e) {
			try {
				writer.empty();
			} catch (UtilException ue) {
				// if utilexception, there are no bytes to flush just bail
			}
			if (e instanceof UtilException) {
				throw comm.exceptions.getException(e);
			} else {
				throw (SQLException) e;
			}
		}
	}

	/**
     * Write the EXCSQLIMM portion, used when a statement is being excuted
     * immediately
     * 
     * @param sql
     *            the sql to execute
     * @param numRefs
     *            the number of previous DRDA requests
     * @throws SQLException
     *             if an error occurs sending to DB2
     */
	public void writeEXCSQLIMM(String sql, int numRefs) throws SQLException {
		try {
			numRefs++;
			/*
			 * Send an XA state object if this is the first request and XA is
			 * in a local transaction with the beta XA implementation in use
			 */
			if (numRefs == 1 && implConn.isXAImplConn
					&& implConn.inLocalTransaction
					&& implConn.comm.useBetaXAImplementation) {
				int sqlcagrpStart = writer.writePacketHeader((short) 1, (short) 0x40, numRefs++);
				int objdssStart = writer.writeCodePoint((short) 0x1055);

					writer.writeInt16(5); //length of this field
					writer.writeInt16(0x1187); //code point
					writer.writeInt8(9);
					
					writer.writeInt16(8);
					writer.writeInt16(0x1801);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(0x1903);
					writer.writeInt32(0);

                writer.writeCodePointLength(objdssStart);
                writer.writePacketLength(sqlcagrpStart);
			}
			int sqlstatStart = writer.writePacketHeader((short) 1, (short) 0x50, numRefs);
			int sqlstatCodePoint = writer.writeCodePoint((short) 0x200A);

			// Write the package name, consistency token, section number
			writer.writePKGNAMCSN(packageConsistencyToken);

			writer.writeInt16(5);
			writer.writeInt16(0x2105);
			writer.writeInt8(0xF1);

			writer.writeCodePointLength(sqlstatCodePoint);
			writer.writePacketLength(sqlstatStart);

			int sqlDaStart, sqlDaCodePoint;
			if (implConn.inAutoCommit && implConn.inLocalTransaction
					&& chainCommit) {
				sqlDaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs++);
			} else if (executingBatch && !lastBatchStatement) {
				sqlDaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs++);
			} else {
				sqlDaStart = writer.writePacketHeader((short) 3, (short) 0, numRefs);
			}

			sqlDaCodePoint = writer.writeCodePoint(SQLSTT);
      if (comm.SQLAMLevel >= 7) {
        writer.writeInt8(0);
				writer.writeEncodedStringWithLength32(sql, comm.MultiByteClientTransliterator);
        writer.writeInt8(0xFF);
      }
      else if(comm.serverType == 2){
        writer.writeInt16(0);
        writer.writeEncodedStringWithLength16(sql, comm.SingleByteClientTransliterator);
      }
      else{
        writer.writeEncodedStringWithLength16(sql, comm.MultiByteClientTransliterator);
        writer.writeInt16(0);
      }

			writer.writeCodePointLength(sqlDaCodePoint);
			writer.writePacketLength(sqlDaStart);

			if (implConn.inAutoCommit && implConn.inLocalTransaction
					&& chainCommit) {
				// chain the commit
				if (implConn.isXAImplConn && implConn.comm.useBetaXAImplementation) {
					// send an XA state object to end the local transaction
					sqlstatStart = writer.writePacketHeader((short) 1, (short) 0, numRefs);
					int objdssStart = writer.writeCodePoint((short) 0x1055);

					writer.writeInt16(5); //length of this field
					writer.writeInt16(0x1187); //code point
					writer.writeInt8(3);
					
					writer.writeInt16(8);
					writer.writeInt16(0x1801);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(0x1903);
					writer.writeInt32(0x10000000);

					writer.writeCodePointLength(objdssStart);
					writer.writePacketLength(sqlstatStart);
				}
				else {
					sqlstatStart = writer.writePacketHeader((short) 1, (short) 0, numRefs);
					sqlstatCodePoint = writer.writeCodePoint((short) 0x200E);
					writer.writeCodePointLength(sqlstatCodePoint);
					writer.writePacketLength(sqlstatStart);
				}
			}

		} catch (Exception e) {
			try {
				writer.empty();
			} catch (UtilException ue) {
				// if utilexception, there are no bytes to flush just bail
			}
			if (e instanceof UtilException) {
				throw comm.exceptions.getException(e);
			} else {
				throw (SQLException) e;
			}
		}
	}
	/**
     * Write the EXCSQLSET portion, used to set various connection properties on the server
     * 
     * @param setStatement
     *            the sql to execute
     * @param numRefs
     *            the number of previous DRDA requests
     * @throws SQLException
     *             if an error occurs sending to DB2
     */
	public void writeEXCSQLSET(String setStatement, int numRefs) throws SQLException {
		try {
			numRefs++;
			
			if (numRefs == 1 && implConn.isXAImplConn && implConn.inLocalTransaction) {
				int sqlcagrpStart = writer.writePacketHeader((short) 1, (short) 0x40, numRefs++);
				int objdssStart = writer.writeCodePoint((short) 0x1055);

					writer.writeInt16(5); //length of this field
					writer.writeInt16(0x1187); //code point
					writer.writeInt8(9);
					
					writer.writeInt16(8);
					writer.writeInt16(0x1801);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(0x1903);
					writer.writeInt32(0);

                writer.writeCodePointLength(objdssStart);
                writer.writePacketLength(sqlcagrpStart);
			}

			int sqlstatStart = writer.writePacketHeader((short) 1, (short) 0x50, numRefs);
			int sqlstatCodePoint = writer.writeCodePoint((short) 0x2014);

			// Write the package name, consistency token, section number
			writer.writePKGNAMCSN(packageConsistencyToken);

			writer.writeCodePointLength(sqlstatCodePoint);
			writer.writePacketLength(sqlstatStart);

			int sqlDaStart, sqlDaCodePoint;
			if (implConn.inAutoCommit && implConn.inLocalTransaction
					&& chainCommit) {
				sqlDaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs++);
			} else if (executingBatch && !lastBatchStatement) {
				sqlDaStart = writer.writePacketHeader((short) 3, (short) 0x40, numRefs++);
			} else {
				sqlDaStart = writer.writePacketHeader((short) 3, (short) 0, numRefs);
			}

			sqlDaCodePoint = writer.writeCodePoint(SQLSTT);
			if (comm.SQLAMLevel >= 7) {
				writer.writeInt8(0);
				writer.writeEncodedStringWithLength32(setStatement, comm.SingleByteClientTransliterator);
				writer.writeInt8(0xFF);
			} else {
				writer.writeInt16(0);
				writer.writeEncodedStringWithLength16(setStatement, comm.SingleByteClientTransliterator);
			}

			writer.writeCodePointLength(sqlDaCodePoint);
			writer.writePacketLength(sqlDaStart);

			if (implConn.inAutoCommit && implConn.inLocalTransaction && chainCommit) {
				// chain the commit
				if (implConn.isXAImplConn) {
					// send an XA state object to end the local transaction
					sqlstatStart = writer.writePacketHeader((short) 1, (short) 0, numRefs);
					int objdssStart = writer.writeCodePoint((short) 0x1055);

					writer.writeInt16(5); //length of this field
					writer.writeInt16(0x1187); //code point
					writer.writeInt8(3);
					
					writer.writeInt16(8);
					writer.writeInt16(0x1801);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(0x1903);
					writer.writeInt32(0x10000000);

					writer.writeCodePointLength(objdssStart);
					writer.writePacketLength(sqlstatStart);
				}
				else {
					sqlstatStart = writer.writePacketHeader((short) 1, (short) 0, numRefs);
					sqlstatCodePoint = writer.writeCodePoint((short) 0x200E);
					writer.writeCodePointLength(sqlstatCodePoint);
					writer.writePacketLength(sqlstatStart);	
				}
			}

		} catch (Exception e) {
			try {
				writer.empty();
			} catch (UtilException ue) {
				// if utilexception, there are no bytes to flush just bail
			}
			if (e instanceof UtilException) {
				throw comm.exceptions.getException(e);
			} else {
				throw (SQLException) e;
			}
		}
	}

	/**
	 * Process response codepoints after an execute request
	 * 
	 * @param codePointLength
	 *            the length of the codepoint data
	 * @param codePoint
	 *            the type of codepoint coming in
	 * @param warnings
	 *            the Warnings object to add any warnings if warnings are
	 *            generated
	 * @return boolean false if result sets were cached while opening the
	 *         query, otherwise true or the result of the parent method
	 */
	public boolean processCodePoint(int codePointLength, int codePoint,
			BaseWarnings warnings) throws SQLException {
		try {
			switch (codePoint) {

			case 0x0010:
				processFDODSC(codePointLength, true);
				return true;

			case 0x2102: // query protocol
				queryProtocol = reader.readInt16();
				return true;

			case 0x2139: //number of result sets
				numResultSets = codePointLength / 68; // divide by sizeof(PKGNAMCSN)
				packageNameCsnList = new DRDAPkgNamCsn[numResultSets];
				for (int i = 0; i < numResultSets; i++) {
					reader.readAndDiscardBytes(4);
					String pkgNam = reader.readEncodedString(18, comm.defaultCCSIDTransliterator);
					String pkgCid = reader.readEncodedString(18, comm.defaultCCSIDTransliterator);
					String pkgNum = reader.readEncodedString(18, comm.defaultCCSIDTransliterator);
					String pkgRVT = reader.readEncodedString(8, comm.transliteratorPool.getTransliteratorForCodePage("1252"));
					short pkgCsn = reader.readInt16();

					packageNameCsnList[i] = new DRDAPkgNamCsn(pkgNam, pkgCid, pkgNum, pkgCsn, pkgRVT);
				}
				return true;

			case 0x2115:
				// discard the unused byte
				reader.getByte();
				return true;

			case 0x2205: {
				if (numResultSets >= 1) {
					resultSetArray = new DB2ImplResultSet[numResultSets];
					createResultSetCaches(warnings);
				}

				isCursorOpen = true;
				moreData = true;
				resultType = 2;

				if (numResultSets >= 1) {
					// the result sets have been cached, stop processing here
					return false;
				}
			}
				break;

			case 0x147A:
				int endPosition = reader.readPosition + codePointLength;
				processSQLCA(warnings);
				updateParameterData();
				for (int index = 0, size = storedProcedureParams.size(); index < size; index++) {
					DRDAParameter drdaParam = (DRDAParameter) storedProcedureParams.get(index);
					if (drdaParam.hasExtendedData
							&& !drdaParam.readExtendedData)
						processEXTDTAParam(drdaParam, false);
				}
				break;

			case 0x2218:
				// for now we just read this
				reader.readAndDiscardBytes(codePointLength);
				break;

			case 0x2219:
			case 0x2413:
				break;

			case 0x240B:
				processSQLCINRD();
				break;

			case SQLCARD:
				if (executingBatch && currentUpdateCount < updateCounts.length) {
					// execute of update via a batch
					processSQLCA(warnings);

					if (processingSQLCAforPrepare) {
						// reset this flag and skip the result
						processingSQLCAforPrepare = false;
					} else {
						if (exception != null && (currentExceptionCount == 0 || currentExceptionCount < numExceptions) ) {
							currentExceptionCount++;
							updateCounts[currentUpdateCount++] = Statement.EXECUTE_FAILED;
						} else {
							updateCounts[currentUpdateCount++] = numRowsAffected;
						}
					}
				} else if (cachingResults) {
					queryDataEndPosition = 0;

					processSQLCA(warnings);

					if (!moreData) {
						isCursorOpen = false;
						cachedRS_isCursorOpen = false;
						cachedRS_moreData = false;
					}
				} else {
					return super.processCodePoint(codePointLength, codePoint, warnings);
				}
				break;

			case 0x240E:
				reader.readAndDiscardBytes(codePointLength);
				break;

			case 0x241A:
				processFDODSC(codePointLength, false);
				break;

			default:
				return super.processCodePoint(codePointLength, codePoint, warnings);

			}
		} catch (UtilException ue) {
			throw comm.exceptions.getException(ue);
		}
		return true;
	}

	/**
	 * Create in-memory cached buffers for the result sets of a SP
	 * 
	 * @param warnings
	 * @throws UtilException
	 * @throws SQLException
	 */

	private void createResultSetCaches(BaseWarnings warnings)
			throws UtilException, SQLException {
		cachingResults = true;
		cachedRS_isCursorOpen = true;
		cachedRS_moreData = true;

		// common chunk of bytes fetched for buffering actual data without
		// reallocating that
		byte[] chunk = new byte[32800];

		// first, cache the result sets
		for (int i = 0; i < numResultSets; i++) {
			UtilPagedTempBuffer buffer = new UtilPagedTempBuffer();
			int insertPosition = 0;
			boolean queryDataFound = true;

			while (queryDataFound && !reader.atEndOfReply()) {
				int codeptLength = reader.readInt16();

				short codePoint = reader.readInt16();
				codeptLength -= 4;

				switch (codePoint) {
				case QRYINSID:
					// query instance id of this result set
					packageNameCsnList[i].queryInstanceId = new byte[codeptLength];
					reader.readBytes(packageNameCsnList[i].queryInstanceId, 0, codeptLength);
					break;
				case QRYDTA:
					insertPosition = cacheCodePoint(codeptLength + 4, QRYDTA,
							buffer, insertPosition, chunk, false);
					boolean foundBoundary = false;
					boolean noMoreData = reader.getRemainingBytes() == 0;

					while (!foundBoundary && !noMoreData) {
						int innerCodeptLen = reader.readInt16();
						short innerCodePoint = reader.readInt16();

						switch (innerCodePoint) {
						case 0x2205:
							foundBoundary = true;
							break;
						case QRYDTA:
							insertPosition = cacheCodePoint(innerCodeptLen,
									innerCodePoint, buffer, insertPosition,
									chunk, true);
							break;
						default:
							insertPosition = cacheCodePoint(innerCodeptLen,
									innerCodePoint, buffer, insertPosition,
									chunk, false);
							break;
						}

						if (reader.getRemainingBytes() == 0)
							noMoreData = true;
					}

					queryDataFound = false;
					break;
				case 0x2205:
					queryDataFound = false;
					break;
				default:
					// process any other codepoint
					processCodePoint(codeptLength, codePoint, warnings);
					break;
				}
			}

			resultSetArray[i] = new DB2ImplResultSet(this, comm);
			resultSetArray[i].makeResultSetCached(buffer, insertPosition,
					columnDescriptions, parameterDescriptions,
					packageNameCsnList[i], true, cachedRS_isCursorOpen,
					cachedRS_moreData);

			resultSetArray[i].setImplStatement(implStmt);
			columnDescriptions = null;

			cachedRS_isCursorOpen = true;
			cachedRS_moreData = true;
		}
		cachingResults = false;
	}

	/**
	 * Used to cache a codepoint and its data
	 * 
	 * @param codeptLength
	 *            the length of the codepoint
	 * @param codePoint
	 *            the code point key itself
	 * @param buffer
	 *            the current buffer we are using as the cache
	 * @param position
	 *            position in the current buffer to insert data
	 * @param chunk
	 *            common chunk of bytes used for data caching
	 * @param useInputCodePoints
	 *            true to cache only the data without the length and codepoint
	 * @return the new insert position after writing this codepoint into the byte
	 *         buffer
	 * @throws UtilException
	 */
	private final int cacheCodePoint(int codeptLength, int codePoint,
			UtilPagedTempBuffer buffer, int position, byte[] chunk,
			boolean useInputCodePoints) throws UtilException {

		int longLength = 0;
		if ((short) codeptLength == (short) 0x8008) {
			longLength = reader.readInt32();
		}

		else if ((short) codeptLength == (short) 0x8004) {
			longLength = reader.queryDataLength;
		}

		if (!useInputCodePoints) {
			// send the length back out as two bytes, even if it was actually
			// four, since that's all the length allowed
			buffer.write(position++, (byte) (codeptLength >>> 8 & 0xFF));
			buffer.write(position++, (byte) (codeptLength >>> 0 & 0xFF));
			// send the codepoint back
			buffer.write(position++, (byte) (codePoint >>> 8 & 0xFF));
			buffer.write(position++, (byte) (codePoint >>> 0 & 0xFF));
			if (longLength != 0) {
				buffer.write(position++, (byte) (longLength >>> 24));
				buffer.write(position++, (byte) (longLength >>> 16));
				buffer.write(position++, (byte) (longLength >>> 8));
				buffer.write(position++, (byte) (longLength));
			}
		}

		// for reading all of the data for this code point in chunks
		int dataBytesLeftToRead = 0;
		int lengthOfCodePoint = 0;

		if (longLength != 0)
			lengthOfCodePoint = longLength;
		else
			lengthOfCodePoint = codeptLength - 4;

		dataBytesLeftToRead = lengthOfCodePoint;

		while (dataBytesLeftToRead > 0) {
			int numBytesRead = reader.readBytes(chunk, 0, Math.min(
					chunk.length, dataBytesLeftToRead));
			buffer.write(position, chunk, 0, numBytesRead);
			position += numBytesRead;
			dataBytesLeftToRead -= numBytesRead;
		}

		return position;
	}

	/**
     * Update the column descriptions from the execute response
     * 
     * @param openSubsection
     *            if the DRDA data was read was an open subsection
     * @throws UtilException
     *             if an I/O error occurs
     */
	public void updateColumnDescriptions(int openSubsection)
			throws UtilException {
		int count = columnDescriptions.count(0);
		for (int i = 0; i < count; i++) {

			// skip three extra bytes before every 84th column
			if ((i % 84 == 0) && i != 0) {
				reader.readAndDiscardBytes(3);
			}

			DRDAColumn drdaColumn = (DRDAColumn) columnDescriptions
					.get(i + 1);
			drdaColumn.fdocaType = reader.getByte();

			if (implConn.charSetFor65535 != null
					&& !"".equals(implConn.charSetFor65535))
				drdaColumn.type = drdaUtil.Drda2JdbcType(drdaColumn.fdocaType,
						true, false);
			else
				drdaColumn.type = drdaUtil.Drda2JdbcType(drdaColumn.fdocaType,
						false, false);

			if (drdaColumn.fdocaType % 2 == 0) {
				drdaColumn.isNullable = ResultSetMetaData.columnNoNulls;
			} else {
				drdaColumn.isNullable = ResultSetMetaData.columnNullable;
			}
			switch (drdaColumn.type) {
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				drdaColumn.setLongDataBuffer();
			case Types.BINARY:
				drdaColumn.fdocaLen = reader.readInt16();
				drdaColumn.precision = drdaColumn.fdocaLen;
				drdaColumn.displaySize = 2 * drdaColumn.fdocaLen;
				break;
			case Types.LONGVARCHAR:
				drdaColumn.setLongDataBuffer();

			default:

				drdaColumn.fdocaLen = reader.readInt16();
				drdaColumn.precision = drdaColumn.fdocaLen;
				drdaColumn.displaySize = drdaColumn.fdocaLen;
				drdaColumn.fdocaScale = 0;
				drdaColumn.scale = drdaColumn.fdocaScale;
				drdaColumn.transliterator = comm.SingleByteServerTransliterator;
				if (drdaColumn.type == Types.TIMESTAMP)
					drdaColumn.scale = 6;
				break;

			case Types.NUMERIC:
			case Types.DECIMAL:
				drdaColumn.precision = reader.getByte();
				drdaColumn.scale = reader.getByte();
				drdaColumn.displaySize = drdaColumn.precision + 3;
				drdaColumn.fdocaLen = (drdaColumn.precision / 2) + 1;
				break;

			case Types.INTEGER:
				drdaColumn.fdocaLen = reader.readInt16();
				drdaColumn.precision = 10;
				drdaColumn.displaySize = 11; // always have a sign
				break;

			case Types.SMALLINT:
				drdaColumn.fdocaLen = reader.readInt16();
				drdaColumn.precision = 5;
				drdaColumn.displaySize = 6; // always have a sign
				break;

			case Types.FLOAT:
			case Types.DOUBLE:
				drdaColumn.fdocaLen = reader.readInt16();
				drdaColumn.precision = 15;
				drdaColumn.displaySize = drdaColumn.precision + 7;
				break;

			case Types.REAL:
				drdaColumn.fdocaLen = reader.readInt16();
				drdaColumn.precision = 7;
				drdaColumn.displaySize = drdaColumn.precision + 6;
				break;
			}
		}
	}
}
