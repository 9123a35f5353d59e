package com.ellefen.util;

import macromedia.util.UtilException;

/**
 * A type 2 DLL Authentication interface library jni wrapper.
 */
public class UtilType2DLLInterface04 {
	private static String footprint = "$Revision:   1.2.1.1  $";

	static boolean loaded = false; // loaded can only ever go from false to
									// true!!

	private static final String type2DLLName = "DDJDBCAuth04";

	private static final String type2DLL64Name = "DDJDBC64Auth04";

	private static final String type2DLLx64Name = "DDJDBCx64Auth04";

	/**
	 * Creates a new UtilType2DLLInterface04 object, loading the library if it
	 * has not already been loaded. The library is searched for in the
	 * "java.library.path" unless a non-empty library path is passed.
	 * 
	 * @param libPath
	 *            a non-empty library path to find the interface library in
	 * @exception UtilException
	 *                if the library cannot be loaded
	 */
	public UtilType2DLLInterface04(String libPath) throws UtilException {
		if (!loaded) {
			try {
				if (libPath != null && libPath.length() != 0) {
					if (libPath.endsWith(java.io.File.separator)) {
						System.load(libPath + getLibraryName() + ".dll");
					} else {
						System.load(libPath + java.io.File.separatorChar
								+ getLibraryName() + ".dll");
					}
				} else {
					System.loadLibrary(getLibraryName());
				}
				loaded = true;
			} catch (Error e) {
				throw new UtilException(
						1037, getLibraryName()
								+ ".dll");
			}
		}
	}

	/**
	 * @return the name of the library to be loaded
	 */
	public String getLibraryName() {
		if (System.getProperty("os.arch").equals("ia64")) {
			return type2DLL64Name;
		} else if (System.getProperty("os.arch").equals("amd64")) {
			return type2DLLx64Name;
		} else {
			return type2DLLName;
		}
	}

	/**
	 * Creates a handle to the Authentication library.
	 * 
	 * @return the handle
	 */
	public native long nativeCreate();

	public native void nativeInitialize2(long nativeHandle, String namePass,
			int clientLCID) throws Exception;

	/**
	 * Initializes the Authentication library.
	 * 
	 * @param nativeHandle
	 *            handle to the library
	 * @param namepass
	 *            combined user name and password
	 * @exception Exception
	 *                if initialisation fails
	 */
	public native void nativeInitialize(long nativeHandle, String namepass)
			throws Exception;

	/**
	 * Gets the authentication token to pass to the server.
	 * 
	 * @param nativeHandle
	 *            handle to the Authentication library
	 * @param serverToken
	 *            token returned by the server
	 * @return the authentication token to pass to the server
	 * @exception Exception
	 *                if the exchange fails
	 */
	public native byte[] nativeGetSecurityToken(long nativeHandle,
			byte[] serverToken) throws Exception;

	public native byte[] nativeGetSecurityToken2(long nativeHandle,
			byte[] serverToken, int length) throws Exception;

	/**
	 * Cleans up the Authentication library.
	 * 
	 * @param nativeHandle
	 *            handle to the Authentication library
	 * @exception Exception
	 *                if clean up failed.
	 */
	public native void nativeCleanup(long nativeHandle) throws Exception;
}
