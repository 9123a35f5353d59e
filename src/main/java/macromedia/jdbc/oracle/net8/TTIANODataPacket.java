/*
 * Advanced networking option exchange for NTLM logins (TTC -34, 0xDE).
 * Request: B1 service count 2, the service triplets ANO3Triplet and ANO4Triplet (B2 length and
 * bytes each), then the client token (B4 length and bytes, length 0 when none).
 * Reply: B1 packet type (1 = send the triplets again), then the server token (B4 length and
 * bytes).
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.util.UtilException;

public class TTIANODataPacket extends TTIDataPacket {

    // service id, sub-id, version
    public byte[] ANO3Triplet = { 3, 0, 1 };
    public byte[] ANO3Triplet2 = { 3, 0, 2 };
    public byte[] ANO3Triplet3 = { 3, 0, 3 };
    public byte[] ANO4Triplet = { 4, 0, 1 };
    public byte[] ANO4Triplet2 = { 4, 0, 2 };
    public byte[] ANO4Triplet3 = { 4, 0, 3 };
    public byte[] ANO4Triplet4 = { 4, 0, 4 };

    public int packetType;
    public byte[] clientSecurityToken;
    public byte[] serverSecurityToken;

    public TTIANODataPacket(BaseExceptions exceptions) {
        this.TTCCode = -34;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeByte((byte) 2);
        dc.writeB2((short) ANO3Triplet.length);
        dc.writeBytes(ANO3Triplet, 0, ANO3Triplet.length);
        dc.writeB2((short) ANO4Triplet.length);
        dc.writeBytes(ANO4Triplet, 0, ANO4Triplet.length);
        int n = (clientSecurityToken == null) ? 0 : clientSecurityToken.length;
        dc.writeB4(n);
        if (n > 0) {
            dc.writeBytes(clientSecurityToken, 0, n);
        }
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        packetType = dp.readByte();
        int n = dp.readB4();
        serverSecurityToken = new byte[n];
        dp.readBytes(serverSecurityToken, 0, n);
    }
}
