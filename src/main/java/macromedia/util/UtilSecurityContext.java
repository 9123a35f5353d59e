package macromedia.util;

/**
  One side of an authentication exchange with a server. A null server token
  asks for the first token.
*/

public interface UtilSecurityContext {

	byte[] getSecurityToken(byte[] serverToken) throws UtilException;

	byte[] getSecurityToken2(byte[] serverToken, int flags) throws UtilException;

	void cleanup() throws UtilException;

}
