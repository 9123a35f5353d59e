/*
 * Defines integer codes for this driver's local messages, each a fixed offset from a shared
 * negative base, alongside the inherited base message support.
 */
package macromedia.jdbc.informix;

import macromedia.jdbc.base.BaseLocalMessages;

public class InformixLocalMessages extends BaseLocalMessages {
    private static String footprint =
        "$Revision:   3.7.1.0  $";

	/**
	 * Codes count upward from this base, so MUST_PROVIDE_SERVER is -50000 and
	 * UNSUPPORTED_TYPE_WITH_NAME is -49993.
	 */
	private static int myMessageBegin = -50000;

// Current messages (keep in same order)
	public static final int MUST_PROVIDE_SERVER  		= myMessageBegin + 0;
	public static final int MUST_PROVIDE_USER    		= myMessageBegin + 1;
	public static final int UNKNOWN_HOST          		= myMessageBegin + 2;
	public static final int UNSUPPORTED_TYPE  			= myMessageBegin + 3;
	public static final int ROW_TRUNCATED       		= myMessageBegin + 4;
	public static final int CANNOT_CLOSE_SOCKET			= myMessageBegin + 5;
	public static final int MUST_PROVIDE_PORTNUMBER		= myMessageBegin + 6;
	/**
	 * Offsets run from 0 to 7 with no gaps.
	 */
	public static final int UNSUPPORTED_TYPE_WITH_NAME	= myMessageBegin + 7;
}
