package macromedia.util;

import java.net.Socket;

/**
  Forwards calls to a macromedia.jdbcsnoop.SnoopSocket by reflection, so
  that this package does not depend on the snoop package. For any other
  socket the calls do nothing.
*/

public class UtilSnoopIndirection {

/** Finishes the protocol trace of the socket. */

public static void cleanup(Socket socket) throws UtilException {

	invoke(socket, "cleanup", new Class<?>[0], new Object[0]);

}

/**
  Asks the trace to print replacement instead of the length bytes that
  will be sent from position in the send buffer.
*/

public static void doNotLogBytesInSendStream(Socket socket, int position, int length, String replacement)
	throws UtilException {

	invoke(socket, "doNotLogBytesInSendStream", new Class<?>[] {int.class, int.class, String.class},
		new Object[] {Integer.valueOf(position), Integer.valueOf(length), replacement});

}

private static void invoke(Socket socket, String name, Class<?>[] types, Object[] args) throws UtilException {

	if (socket == null || !socket.getClass().getName().equals("macromedia.jdbcsnoop.SnoopSocket"))
		return;
	try {
		socket.getClass().getMethod(name, types).invoke(socket, args);
	} catch (Exception e) {
		Throwable cause = (e instanceof java.lang.reflect.InvocationTargetException) ? e.getCause() : e;
		throw new UtilException(1018, String.valueOf(cause));
	}

}

}
