package macromedia.util;

/**
  Data provider over a byte array. Reading past the end of the array
  throws UtilException 1001.
*/

public class UtilByteArrayDataProvider implements UtilDataProvider {

	private byte[] data;
	private int position;

	public UtilByteArrayDataProvider(byte[] data) {
		this.data = data;
	}

	public int getArrayOfBytes(byte[] bytes, int offset, int numBytes) throws UtilException {
		if (numBytes <= 0)
			return 0;
		if (position >= data.length)
			throw new UtilException(1001);
		int n = Math.min(numBytes, data.length - position);
		System.arraycopy(data, position, bytes, offset, n);
		position += n;
		return n;
	}

	/** Discard the rest of the array. */
	public void empty() {
		position = data.length;
	}

	public void receive() {
	}

	public boolean moreUnbufferedDataToReturn() {
		return position < data.length;
	}
}
