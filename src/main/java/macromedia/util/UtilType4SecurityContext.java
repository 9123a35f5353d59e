package macromedia.util;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
  Kerberos security context (JGSS). The credentials are those of the
  current JAAS Subject, or of the ticket cache when
  javax.security.auth.useSubjectCredsOnly is false.
*/

public class UtilType4SecurityContext implements UtilSecurityContext {

	private static final String KERBEROS_OID = "1.2.840.113554.1.2.2";

	private static final String KERBEROS_PRINCIPAL_NAME_OID = "1.2.840.113554.1.2.2.1";

	private GSSContext context;


public UtilType4SecurityContext(String servicePrincipal) throws UtilException {

	try {
		GSSManager manager = GSSManager.getInstance();
		context = manager.createContext(
			manager.createName(servicePrincipal, new Oid(KERBEROS_PRINCIPAL_NAME_OID)),
			new Oid(KERBEROS_OID), null, GSSContext.DEFAULT_LIFETIME);
	} catch (GSSException e) {
		throw new UtilException(1038, e.getMessage());
	}

}

/** Returns the principal name of the current Kerberos login, or "" if there is none. */

public static String getPrincipalName() {

	try {
		return GSSManager.getInstance().createCredential(null, GSSCredential.DEFAULT_LIFETIME,
			new Oid(KERBEROS_OID), GSSCredential.INITIATE_ONLY).getName().toString();
	} catch (GSSException e) {
		return "";
	}

}

public byte[] getSecurityToken(byte[] serverToken) throws UtilException {

	byte[] token = (serverToken == null) ? new byte[0] : serverToken;
	try {
		return context.initSecContext(token, 0, token.length);
	} catch (GSSException e) {
		throw new UtilException(1038, e.getMessage());
	}

}

public byte[] getSecurityToken2(byte[] serverToken, int flags) throws UtilException {

	return getSecurityToken(serverToken);

}

public void cleanup() throws UtilException {

	try {
		context.dispose();
	} catch (GSSException e) {
		throw new UtilException(1038, e.getMessage());
	}

}

}
