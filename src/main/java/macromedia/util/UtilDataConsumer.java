package macromedia.util;

/**
  Destination of bytes for the buffered writers; send() passes the
  bytes on.
*/

public interface UtilDataConsumer {

	public void putByte(byte theByte) throws UtilException;

	public void putArrayOfBytes(byte[] newByteBlock, int startPosition,
		int numBytesToAdd) throws UtilException;

	public void send() throws UtilException;
}
