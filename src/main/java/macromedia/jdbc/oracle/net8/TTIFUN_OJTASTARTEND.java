/*
 * Starts or ends an XA branch (function 103).
 * Request: B1 operation (1 start, 2 end), B4 flags, B4 timeout, B4 format id, VCS global
 * transaction id, VCS branch qualifier.
 * Return parameters: B4 XA result, VCS branch context. xaRet is -1 until a reply sets it.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

import macromedia.util.UtilException;

public class TTIFUN_OJTASTARTEND extends TTIFUNDataPacket {

    public int xaRet = -1;
    private byte operation;
    private int timeout;
    private int flags;
    private Xid xid;
    private byte[] context;

    public TTIFUN_OJTASTARTEND() {
        this.TTCCode = 3;
        this.FUNCode = 103;
    }

    public void setInfo(byte operation, int timeout, int flags, Xid xid) {
        this.operation = operation;
        this.timeout = timeout;
        this.flags = flags;
        this.xid = xid;
        xaRet = -1;
    }

    public byte[] getContext() {
        return context;
    }

    static void writeVCS(OracleDataConsumer dc, byte[] b) throws UtilException {
        int n = (b == null) ? 0 : b.length;
        dc.writeB4(n);
        if (n > 0) {
            dc.writeCLR(b, 0, n);
        }
    }

    static void writeXid(OracleDataConsumer dc, Xid xid) throws UtilException {
        dc.writeB4(xid.getFormatId());
        writeVCS(dc, xid.getGlobalTransactionId());
        writeVCS(dc, xid.getBranchQualifier());
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeByte(operation);
        dc.writeB4(flags);
        dc.writeB4(timeout);
        writeXid(dc, xid);
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        xaRet = dp.readB4();
        context = dp.readVCS();
    }
}
