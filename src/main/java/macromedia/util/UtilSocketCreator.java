package macromedia.util;

import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

/**
  Opens the socket to a database server. With protocol trace properties the
  connected socket is wrapped in a macromedia.jdbcsnoop.SnoopSocket, created
  by reflection through its (Socket, Properties) constructor.
*/

public class UtilSocketCreator {

/**
  @exception UtilException 1018 if the socket cannot be opened or wrapped.
*/

public static Socket getSocket(String host, int port, Properties debugProperties) throws UtilException {

	Socket socket = null;
	try {
		socket = new Socket(host, port);
		if (debugProperties == null)
			return socket;
		return (Socket) Class.forName("macromedia.jdbcsnoop.SnoopSocket")
			.getConstructor(new Class<?>[] {Socket.class, Properties.class})
			.newInstance(new Object[] {socket, debugProperties});
	} catch (Exception e) {
		Throwable cause = (e instanceof java.lang.reflect.InvocationTargetException) ? e.getCause() : e;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		throw new UtilException(1018, String.valueOf(cause));
	}

}

}
