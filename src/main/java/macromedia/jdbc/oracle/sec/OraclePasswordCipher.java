/*
 * The password cipher of the login (TTIFUN_OAUTHENTICATE); the server holds the same scheme.
 * verifier: the first 8 bytes of SHA-1(UPPER(user) followed by UPPER(password)), encoded
 *    as UTF-8 when nls is set, else ISO-8859-1.
 * sessionKey: DES-CBC decryption (IV 0) of the server's 8-byte key under the verifier.
 * encrypt: DES-CBC encryption (IV 0) of data whose length is a multiple of 8, without padding.
 * The server sends DES-CBC(verifier, random session key) as its key, decrypts the password
 * and compares it.
 */
package macromedia.jdbc.oracle.sec;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OraclePasswordCipher {

    public byte[] verifier(String user, String password, boolean nls) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] h = md.digest((user + password).toUpperCase().getBytes(nls ? "UTF-8" : "ISO-8859-1"));
            byte[] v = new byte[8];
            System.arraycopy(h, 0, v, 0, 8);
            return v;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] sessionKey(byte[] verifier, byte[] serverKey) {
        return des(Cipher.DECRYPT_MODE, verifier, serverKey);
    }

    public byte[] encrypt(byte[] key, byte[] data) {
        return des(Cipher.ENCRYPT_MODE, key, data);
    }

    private static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
