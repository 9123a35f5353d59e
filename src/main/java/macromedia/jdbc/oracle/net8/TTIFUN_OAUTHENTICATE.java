/*
 * Password login in two round trips on one object (function 115).
 * Request: B4 phase (1 = ask for the key, 2 = password), the user (B4 byte length, then the bytes
 * raw when the wire character set is the server's, else as a CLR), B4 flags (32 SYSDBA,
 * 64 SYSOPER, +1 database links). Phase 2 adds the encrypted password, terminal, program, host
 * and OS user, each as VCS.
 * Return parameters: phase 1 B2 key length and the key bytes; phase 2 B2 0.
 */
package macromedia.jdbc.oracle.net8;

import java.net.InetAddress;
import java.sql.SQLException;

import macromedia.util.UtilException;

public class TTIFUN_OAUTHENTICATE extends TTIFUNDataPacket {

    private String user;
    private boolean wireCSmatchesOracleCS;
    private int flags;
    private int phase = 1;
    private byte[] encryptionKey;
    private byte[] encryptedPassword;

    public TTIFUN_OAUTHENTICATE(String user, boolean wireCSmatchesOracleCS, boolean supportLinks, int role) {
        this.TTCCode = 3;
        this.FUNCode = 115;
        this.user = (user == null) ? "" : user;
        this.wireCSmatchesOracleCS = wireCSmatchesOracleCS;
        this.flags = role + (supportLinks ? 1 : 0);
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptedPassword(byte[] encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
        phase = 2;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        dc.writeB4(phase);
        byte[] u = dc.getTransliterator().encode(user);
        dc.writeB4(u.length);
        if (wireCSmatchesOracleCS) {
            dc.writeBytes(u, 0, u.length);
        } else {
            dc.writeCLR(u, 0, u.length);
        }
        dc.writeB4(flags);
        if (phase == 2) {
            String host;
            try {
                host = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                host = "localhost";
            }
            TTIFUN_OJTASTARTEND.writeVCS(dc, encryptedPassword);
            TTIFUN_OJTASTARTEND.writeVCS(dc, dc.getTransliterator().encode("unknown"));
            TTIFUN_OJTASTARTEND.writeVCS(dc, dc.getTransliterator().encode("JDBC Connect Client"));
            TTIFUN_OJTASTARTEND.writeVCS(dc, dc.getTransliterator().encode(host));
            TTIFUN_OJTASTARTEND.writeVCS(dc,
                    dc.getTransliterator().encode(String.valueOf(System.getProperty("user.name"))));
        }
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        byte[] b = new byte[dp.readB2() & 0xFFFF];
        dp.readBytes(b, 0, b.length);
        if (phase == 1) {
            encryptionKey = b;
        }
    }
}
