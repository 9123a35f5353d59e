package macromedia.jdbcx.db2;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2Connection;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import macromedia.jdbc.db2.drda.DRDASyncRequest;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.util.UtilVectorUnsynced;

//----------------------------------------------------------------------------- 
//The DB2ImplXAResource class implements the XAResource object.
//
//----------------------------------------------------------------------------- 

public class DB2ImplXAResource extends BaseImplXAResource {


    /**
     * CVS-Version Specifier
     */
    private static String footprint = "$Revision:   3.12.2.0  $";
    BaseConnection connection;
    DB2ImplConnection implConn;
    DRDASyncRequest request;
    int timeout;
    private BaseWarnings warnings;
    private UtilVectorUnsynced suspendedXids;

    public DRDAByteOrderedDataWriter writer;
    public DRDAByteOrderedDataReader reader;

    public DB2ImplXAResource(BaseConnection c) {
        connection = c;
        implConn = ((DB2Connection)c).implCon;
        suspendedXids = new UtilVectorUnsynced();
        reader = implConn.comm.createReader();
        reader.setToBigEndian();
        writer = implConn.dataWriter;
        warnings = implConn.warnings;
        request = new DRDASyncRequest(implConn, implConn.comm, reader, writer);
    }

    //-----------------------------------------------------------------------------
    // open()
    //
    // 1.  No setup is needed for this connection.
    //
    //-----------------------------------------------------------------------------
    protected void open() throws SQLException {

    }

    //-----------------------------------------------------------------------------
    // start()
    // 
    // 1.  If the xid is being resumed, then remove it from the suspended list
    //
    // 2.  Create a DB2Xid from the xid that was passed in.
    //
    // 3.  Send the flow to the server and get the reply.
    //
    //----------------------------------------------------------------------------- 	
    protected void start(Xid x,
			 int flags)
	throws XAException {

        synchronized(connection) {	
            try {
                // If the flag is resume, the xid is no longer suspended
                if (flags == XAResource.TMRESUME) {
                    for (int i = 0; i < suspendedXids.size(); i++) {
                        if (suspendedXids.elementAt(i).equals(x)) {
                            suspendedXids.remove(i);
                        }
                    }
                }

                implConn.inLocalTransaction = false;
                DB2Xid newxid = new DB2Xid(x);
                request.start(newxid, flags);
                request.submitRequest();
                request.processReply(warnings);
                checkXAStatus();
            } catch (SQLException e) {

                throw new XAException(implConn.exceptions.getException(7100).getMessage());
            }
        }
    }

    //----------------------------------------------------------------------------- 
    // rollback()
    //
    // 1.  Format the xid as a DB2Xid.
    //
    // 2.  Send the rollback flow to the server and check the XA status of
    //     the reply.
    //
    //----------------------------------------------------------------------------- 	
    protected void rollback(Xid x) throws XAException {

        synchronized(connection) {
            try {
                request.rollBack(new DB2Xid(x));
                request.submitRequest();
                request.processReply(warnings);
                checkXAStatus();
                implConn.inLocalTransaction = true;
            } catch (SQLException e) {
                throw new XAException(implConn.exceptions.getException(7101).getMessage());
            }
        }

    }

    //----------------------------------------------------------------------------- 
    // commit()
    //
    // 1.  Format the xid as a DB2Xid.
    //
    // 2.  Send the commit flow to the server and check the XA status of
    //     the reply.
    //
    //----------------------------------------------------------------------------- 	
    protected void commit(Xid x,
			  boolean onePhase)
	throws XAException {

        synchronized(connection) {
            try {
                request.commit(new DB2Xid(x), onePhase);
                request.submitRequest();
                request.processReply(warnings);
                checkXAStatus();
                implConn.inLocalTransaction = true;
            } catch (SQLException e) {
                throw new XAException(implConn.exceptions.getException(7102).getMessage());
            }
        }
    } 

    //----------------------------------------------------------------------------- 
    // recover()
    //
    // 1.  Send the recover flow to the server.
    //
    // 2.  Return the xids recovered from the reply.
    //
    //----------------------------------------------------------------------------- 
    protected Xid[] recover(int flags)  throws XAException { 

        synchronized(connection) {
            try {
                request.recover();
                request.submitRequest();
                request.processReply(warnings);
            } catch (SQLException e) {
                throw new XAException(implConn.exceptions.getException(7099).getMessage());
            }
            return request.recoveredXids;
        }
    }

    //----------------------------------------------------------------------------- 
    // prepare()
    //
    // 1.  Format the xid as a DB2Xid.
    //
    // 2.  Send the prepare flow to the server and return the XA status of
    //     the reply.
    //
    //----------------------------------------------------------------------------- 	
    protected int prepare(Xid x)  throws XAException {

        int retVal = 0;
        synchronized(connection) {
            try {
                request.prepareToCommit(new DB2Xid(x));
                request.submitRequest();
                request.processReply(warnings);
                retVal = request.xaStatus;
            } catch (SQLException e) {
                throw new XAException(e.getMessage());
            }
        }
        return retVal;
    } 



    protected void end(Xid x,
		       int flags)
	throws XAException {

        synchronized(connection) {
            try {
                if (!isXidSuspended(x)) {

                    if (flags == XAResource.TMSUSPEND) {
                        suspendedXids.add(new DB2Xid(x));
                    }
                    implConn.inLocalTransaction = true;
                    request.end(new DB2Xid(x), flags);
                    request.submitRequest();
                    request.processReply(warnings);

                    checkXAStatus();
                } else {
                    if (flags == XAResource.TMSUCCESS || flags == XAResource.TMFAIL) {
                        // Just remove the suspended xid
                        for (int i = 0; i < suspendedXids.size(); i++) {
                            if (suspendedXids.elementAt(i).equals(x)) {
                                suspendedXids.remove(i);
                            }
                        }
                    }
                }
            } catch (SQLException e) {

                throw new XAException(implConn.exceptions.getException(7103).getMessage());
            }
        }
    }

    protected void forget(Xid x)
	throws XAException {
        throw new XAException(XAException.XAER_PROTO);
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

    /** 
     * Determine if the input Xid has been suspended
     *
     * Called from end().
     */ 

    private final boolean isXidSuspended(Xid xid) {

        boolean isSuspended = false;

        for (int i = 0; i < suspendedXids.size(); i++) {
            if (suspendedXids.elementAt(i).equals(xid)) {
                isSuspended = true;
            }
        }

        return isSuspended;
    }

    /** 
     * Take action based on the xaStatus
     *
     * Called from the various XAResource methods
     */ 

    private final void checkXAStatus() throws XAException {

        switch (request.xaStatus) {
        case 99 :
            // Status 99 only adds a warning
            warnings.add(7111);
        case XAResource.XA_OK :
            break;
        default :
            throw new XAException(request.xaStatus);
        }
    }
}
