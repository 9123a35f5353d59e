/*
 * Prepares, commits, rolls back or forgets an XA branch (function 104).
 * Request: B1 operation (1 commit, 2 rollback, 3 prepare, 5 forget), B4 flags, B4 timeout,
 * B4 format id, VCS global transaction id, VCS branch qualifier, VCS branch context.
 * Return parameters: B4 XA result. xaRet is -1 until a reply sets it.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

import macromedia.util.UtilException;

public class TTIFUN_OJTATRAN extends TTIFUNDataPacket {

    public int xaRet = -1;
    private byte operation;
    private int timeout;
    private int flags;
    private byte[] context;
    private Xid xid;

    public TTIFUN_OJTATRAN() {
        this.TTCCode = 3;
        this.FUNCode = 104;
    }

    public void setInfo(byte operation, int timeout, int flags, byte[] context, Xid xid) {
        this.operation = operation;
        this.timeout = timeout;
        this.flags = flags;
        this.context = context;
        this.xid = xid;
        xaRet = -1;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeByte(operation);
        dc.writeB4(flags);
        dc.writeB4(timeout);
        TTIFUN_OJTASTARTEND.writeXid(dc, xid);
        TTIFUN_OJTASTARTEND.writeVCS(dc, context);
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        xaRet = dp.readB4();
    }
}
