package macromedia.util;

import com.ellefen.util.UtilType2DLLInterface04;

/**
  Security context over the native Windows authentication library
  (UtilType2DLLInterface04). Fails with UtilException 1037 where the
  library cannot be loaded.
*/

public class UtilType2SecurityContext implements UtilSecurityContext {

	private UtilType2DLLInterface04 dll;

	private long handle;


/** Initializes the library with a service principal name. */

public UtilType2SecurityContext(String servicePrincipal, String loadLibraryPath) throws UtilException {

	dll = new UtilType2DLLInterface04(loadLibraryPath);
	handle = dll.nativeCreate();
	try {
		dll.nativeInitialize(handle, servicePrincipal);
	} catch (Exception e) {
		try { dll.nativeCleanup(handle); } catch (Exception ignored) { }
		throw new UtilException(1038, e.getMessage());
	}

}

/** Initializes the library with a user name and a mode. */

public UtilType2SecurityContext(String user, int mode, String loadLibraryPath) throws UtilException {

	dll = new UtilType2DLLInterface04(loadLibraryPath);
	handle = dll.nativeCreate();
	try {
		dll.nativeInitialize2(handle, user, mode);
	} catch (Exception e) {
		try { dll.nativeCleanup(handle); } catch (Exception ignored) { }
		throw new UtilException(1038, e.getMessage());
	}

}

public byte[] getSecurityToken(byte[] serverToken) throws UtilException {

	try {
		return dll.nativeGetSecurityToken(handle, serverToken);
	} catch (Exception e) {
		throw new UtilException(1038, e.getMessage());
	}

}

public byte[] getSecurityToken2(byte[] serverToken, int flags) throws UtilException {

	try {
		return dll.nativeGetSecurityToken2(handle, serverToken, flags);
	} catch (Exception e) {
		throw new UtilException(1038, e.getMessage());
	}

}

public void cleanup() throws UtilException {

	try {
		dll.nativeCleanup(handle);
	} catch (Exception e) {
		throw new UtilException(1038, e.getMessage());
	}

}

}
