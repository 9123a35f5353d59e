/*
 * Each factory only calls the matching constructor, so any UtilException from it, such as a failed
 * library load, reaches the caller unchanged.
 */
package macromedia.util;

/**
  Creates security contexts: type 2 through the native Windows
  authentication library, type 4 through Kerberos (JGSS).
*/

public class UtilSecurityContextCreator {

public static UtilSecurityContext createType2SecurityContext(String servicePrincipal, String loadLibraryPath)
	throws UtilException {

	return new UtilType2SecurityContext(servicePrincipal, loadLibraryPath);

}

/**
 * This form gives the native library a user name and a mode instead of a service principal.
 */
public static UtilSecurityContext createType2SecurityContext(String user, int mode, String loadLibraryPath)
	throws UtilException {

	return new UtilType2SecurityContext(user, mode, loadLibraryPath);

}

public static UtilSecurityContext createType4SecurityContext(String servicePrincipal) throws UtilException {

	return new UtilType4SecurityContext(servicePrincipal);

}

}
