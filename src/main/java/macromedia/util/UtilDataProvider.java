package macromedia.util;

/**
  Source of bytes for the buffered readers. getArrayOfBytes returns at
  least one byte or throws UtilException(1001) at the end of the data.
*/

public interface UtilDataProvider {

	public int getArrayOfBytes(byte[] bytesToReturn, int startPosition,
		int numBytesRequested) throws UtilException;

	public void empty() throws UtilException;

	public void receive() throws UtilException;

	public boolean moreUnbufferedDataToReturn();
}
