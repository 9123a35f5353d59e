package macromedia.util;

/**
  Decorator for a data provider whose data arrives in packets. Subclasses
  read the packet header in signalStartOfPacket and set the packet size
  (header included); getArrayOfBytes never returns more than what is left
  of the current packet. The reply ends after the packet during which a
  subclass sets noMoreDataToRead; reads then throw UtilException 1001
  until the next receive().
*/

public abstract class UtilDepacketizingDataProvider implements UtilDataProvider {

	/** Provider of the packetized bytes. */
	protected UtilDataProvider dataProvider;

	/** Set by a subclass when the current packet is the last of the reply. */
	protected boolean noMoreDataToRead = true;

	/** Size of the current packet, header included. */
	protected int packetSize;

	/** Bytes of the current packet consumed so far, header included. */
	protected int numBytesReadFromCurrentPacket;

	private byte[] discardBuffer;

	public UtilDepacketizingDataProvider(UtilDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	protected void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	/** Read the packet header from dataProvider. */
	protected abstract void signalStartOfPacket() throws UtilException;

	/** Called as soon as the last byte of a packet has been read. */
	protected void signalEndOfPacket() throws UtilException {
		packetSize = 0;
		numBytesReadFromCurrentPacket = 0;
	}

	public int getArrayOfBytes(byte[] bytes, int offset, int numBytes) throws UtilException {
		if (numBytes <= 0)
			return 0;
		while (numBytesReadFromCurrentPacket >= packetSize) {
			if (noMoreDataToRead)
				throw new UtilException(1001);
			signalStartOfPacket();
			if (numBytesReadFromCurrentPacket >= packetSize)
				signalEndOfPacket();
		}
		int n = dataProvider.getArrayOfBytes(bytes, offset,
			Math.min(numBytes, packetSize - numBytesReadFromCurrentPacket));
		numBytesReadFromCurrentPacket += n;
		if (numBytesReadFromCurrentPacket >= packetSize)
			signalEndOfPacket();
		return n;
	}

	/** Read and discard the rest of the current reply. */
	public void empty() throws UtilException {
		if (discardBuffer == null)
			discardBuffer = new byte[512];
		try {
			while (true)
				getArrayOfBytes(discardBuffer, 0, discardBuffer.length);
		}
		catch (UtilException e) {
			if (e.getReason() != 1001)
				throw e;
		}
	}

	/** A new reply is expected. */
	public void receive() throws UtilException {
		noMoreDataToRead = false;
		dataProvider.receive();
	}

	public boolean moreUnbufferedDataToReturn() {
		return !noMoreDataToRead;
	}
}
