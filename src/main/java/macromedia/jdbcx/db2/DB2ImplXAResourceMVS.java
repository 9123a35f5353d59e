package macromedia.jdbcx.db2;

import java.sql.SQLException;
import java.sql.Statement;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.db2.DB2Connection;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import macromedia.jdbc.db2.drda.DRDASyncLog;
import macromedia.jdbc.db2.drda.DRDASyncRequestMVS;
import macromedia.jdbcx.base.BaseImplXAResource;

//----------------------------------------------------------------------------- 
// class  DB2ImplXAResourceMVS
// The DB2ImplXAResourceMVS class implements the XAResource object.
//
//----------------------------------------------------------------------------- 

public class DB2ImplXAResourceMVS extends BaseImplXAResource {


    /**
     * CVS-Version Specifier
     */
    private static String footprint = "$Revision:   3.1.3.0  $";
    BaseConnection connection;
    DB2ImplConnection implConn;
    DRDASyncRequestMVS request;
    int sequenceNumber;
    int timeout;
    byte[] uniqueInstance = null;

    public DRDASyncLog clientSyncLog;
    // Keep track of whether the branch has been prepared.
    private boolean isPrepared;

    public DRDAByteOrderedDataWriter writer;
    public DRDAByteOrderedDataReader reader;

    public DB2ImplXAResourceMVS(BaseConnection c) {
        connection = c;
        implConn = ((DB2Connection)c).implCon;
        sequenceNumber = 0;
        uniqueInstance = new byte[6];
        isPrepared = false;
        reader = implConn.comm.createReader();
        reader.setToBigEndian();
        writer = implConn.dataWriter;
        request = new DRDASyncRequestMVS(implConn, implConn.comm, reader, writer);
    }

    //-----------------------------------------------------------------------------
    // open()
    //
    // 1.  Perform any needed setup for the connection
    //
    //-----------------------------------------------------------------------------
    protected void open() throws SQLException {
        // Currently there is no "OPEN" remote call for remote XA DataSource.
        // To perform any needed initialization, we do the following:
        // (1) write logsync request
        // (2) check DDUOWMAP table on remote database, if not, create it.
        synchronized(connection) {
            try {
                connection.setAutoCommit(false);
                request.writeLogInfoRequest();
                request.submitRequest();
                request.processReply(implConn.warnings);
                checkSystemXATable();
            } catch (XAException e) {
                // An exception occured executing the OPEN call.
                throw new SQLException("XAOpen failed against target Database.");
            }
        }
    }

    // Check the 'System Table DDUOWMAP' on the remote database.  If it
    // is not there, create it.
    protected void checkSystemXATable() throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            stmt.executeQuery("select * from DDUOWMAP where XID = 0").close();
        } catch (SQLException e) {
            if (e.getSQLState().equalsIgnoreCase("42704") == true) {
                stmt.executeUpdate("CREATE TABLE DDUOWMAP(XID VARCHAR(100) FOR BIT DATA, UOW VARCHAR(100) FOR BIT DATA)");
            } else {
                throw e;
            }
        } finally {
            stmt.close();
        }	
    }

    //-----------------------------------------------------------------------------
    // start()
    // 
    // 1.  Get a new UOWID by looking at the ServerSyncLog
    //
    // 2.  Create a DB2Xid from the xid that was passed in
    //
    // 3.  Create a DRDASyncLog associated with the DB2Xid that was created.
    //
    // 4.  Send the flow to the server and wait for the reply
    //
    //----------------------------------------------------------------------------- 	
    protected void start(Xid x,
			 int flags)
	throws XAException {

        synchronized(connection) {	
            try {
                byte[] uowid = getNewUowid();
                DB2Xid newxid = new DB2Xid(x);
                try {
                    // Create a new clientSyncLog for this xid.
                    clientSyncLog = new DRDASyncLog(implConn, newxid);
                } catch (Exception e) {
                    throw new XAException(XAException.XAER_INVAL);
                }
                request.requestNewUOW(uowid, newxid);
                request.submitTimedRequest(3000);
                request.processReply(implConn.warnings);

            } catch (SQLException e) {
                throw new XAException("XAStart failed");
            }
        }
    }

    //----------------------------------------------------------------------------- 
    // rollback()
    //
    // 1.  Format the xid as a DB2Xid.
    //
    // 2.  Roll back the unit of work and clear the prepared state.
    //
    //----------------------------------------------------------------------------- 	
    protected void rollback(Xid x) throws XAException {

        synchronized(connection) {
            // Implementation of rollback is a bit different than XA.
            // Simply rollback the UOW for this global transaction id.
            sequenceNumber++;
            new DB2Xid(x);
            request.rollBackUOW();
            isPrepared = false;
        }
    }

    //----------------------------------------------------------------------------- 
    // commit()
    //
    // 1.  Format the xid as a DB2Xid.
    //
    // 2.  Commit the unit of work if the branch is prepared or this is a
    //     one phase commit, otherwise fail.
    //
    //----------------------------------------------------------------------------- 	
    protected void commit(Xid x,
			  boolean onePhase)
	throws XAException {

        synchronized(connection) {
            // Implementation of commit is a bit different than XA.
            // Simply commit the UOW for this global transaction id.
            sequenceNumber++;
            new DB2Xid(x);
            if (isPrepared == true || onePhase == true) {
                if (onePhase == true) {
                    request.commitUOW(true);
                } else {
                    request.commitUOW(false);
                }
            } else {
                // Must be a COMMIT for a unprepared branch.
                throw new XAException(XAException.XAER_INVAL);
            }
            isPrepared = false;
        }
    } 

    //----------------------------------------------------------------------------- 
    // recover()
    //
    // 1.  Recovery is not supported; no xids are returned.
    //
    //----------------------------------------------------------------------------- 
    protected Xid[] recover(int flags)  throws XAException { 
        return null;
    }

    //----------------------------------------------------------------------------- 
    // prepare()
    //
    // 1.  Send the prepare flow for the current client sync log.
    //
    // 2.  Mark the branch as prepared once the reply has been processed.
    //
    //----------------------------------------------------------------------------- 	
    protected int prepare(Xid x)  throws XAException {

        synchronized(connection) {
            try {
                isPrepared = false;
                request.prepareToCommit(clientSyncLog);
                request.submitRequest();
                request.processReply(implConn.warnings);
                isPrepared = true;
            } catch (SQLException e) {
                throw new XAException(e.getMessage());
            }
        }
        return XAResource.XA_OK; 
    } 

    protected void end(Xid x,
		       int flags)
	throws XAException {
        // Do nothing...
    }

    protected void forget(Xid x)
	throws XAException {
        // Do nothing...
    }

    protected int getTransactionTimeout()
	throws XAException {
        return timeout;
    }

    /*
     * Set the value of Transaction Timeout.
     * Time is specified in seconds
     */

    protected boolean setTransactionTimeout(int seconds)
	throws XAException { 
        if (seconds < 0) {
            throw new XAException(XAException.XAER_INVAL);
        }

        timeout =  seconds;
        return false;
    }

    /*
     * Build the resource manager identification from host, port and
     * database name.
     */

    protected String getRmIdentification()  throws XAException {
        StringBuffer sb = new StringBuffer();
        sb.append(implConn.host);
        sb.append("_");
        sb.append(implConn.port);
        sb.append("_");
        sb.append(implConn.databaseName);
        return sb.toString();
    }

    // Build a 25 byte UOWID: 17 bytes of net name, 6 bytes taken from the
    // current time in hex, and the 2 byte sequence number.
    protected byte[] getNewUowid() throws XAException {
        byte[] newUowid = new byte[25];
        byte[] netName = request.serverSyncLog.getNetName(implConn);
        byte[] longHex = Long.toHexString(System.currentTimeMillis()).getBytes();
        byte seq[] = new byte[2];
        seq[0] = (byte)(sequenceNumber >>> 8 & 0xFF);
        seq[1] = (byte)(sequenceNumber >>> 0 & 0xFF);
        System.arraycopy(longHex, 4, uniqueInstance, 0, 6);
        System.arraycopy(netName, 0, newUowid, 0, 17);
        System.arraycopy(uniqueInstance, 0, newUowid, 17, 6);
        System.arraycopy(seq, 0, newUowid, 23, 2);
        return newUowid;
    }

}
