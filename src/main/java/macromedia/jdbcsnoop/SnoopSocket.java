package macromedia.jdbcsnoop;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * A socket that wraps the connected socket of a driver and writes a hex dump of
 * every byte sent and received. Consecutive bytes in one direction form one
 * block, printed when the direction changes, before a read and on close.
 * The debug properties (upper-cased names, see
 * BaseConnectionProperties.getSocketDebugProperties) choose where it goes:
 * DDTDBG.PROTOCOLTRACEFILE names a file the dump is appended to;
 * DDTDBG.PROTOCOLTRACESCOPE=true, or no file, opens the Snoop Scope window
 * (never on a headless machine); DDTDBG.PROTOCOLTRACEEBCDIC=true shows the
 * text column as EBCDIC instead of ASCII.
 */
public class SnoopSocket extends Socket {

	/**The wrapped socket and its streams, used by the Snoop streams.*/
	private Socket realSocket;
	InputStream realInputStream;
	OutputStream realOutputStream;

	private SnoopInputStream snoopInputStream;
	private SnoopOutputStream snoopOutputStream;

	private PrintWriter traceFile;
	private SnoopScope snoopScope;
	private Charset textCharset = StandardCharsets.ISO_8859_1;

	/**Bytes of the block not printed yet, and their direction (1 sent, 2 received, 0 none).*/
	private ByteArrayOutputStream block = new ByteArrayOutputStream();
	private int blockDirection = 0;
	/**Number of bytes sent in all, and where in them the current sent block starts.*/
	private long bytesSent = 0;
	private long blockStart = 0;
	/**Sent byte ranges printed as a replacement text: {start, end} and the text.*/
	private ArrayList omittedRanges = new ArrayList();
	private ArrayList omittedTexts = new ArrayList();

	public SnoopSocket(Socket realConnectedSocket, Properties debugProperties)
			throws IOException {
		realSocket = realConnectedSocket;
		realInputStream = realSocket.getInputStream();
		realOutputStream = realSocket.getOutputStream();
		snoopInputStream = new SnoopInputStream(this);
		snoopOutputStream = new SnoopOutputStream(this);

		String fileName = debugProperties.getProperty("DDTDBG.PROTOCOLTRACEFILE");
		if (fileName != null)
			traceFile = new PrintWriter(new FileWriter(fileName, true));
		if (("true".equalsIgnoreCase(debugProperties.getProperty("DDTDBG.PROTOCOLTRACESCOPE")) || fileName == null)
				&& !GraphicsEnvironment.isHeadless())
			snoopScope = SnoopScope.start(false);
		if ("true".equalsIgnoreCase(debugProperties.getProperty("DDTDBG.PROTOCOLTRACEEBCDIC")))
			textCharset = Charset.forName("Cp037");

		println("Snoop: " + realSocket + " opened " + new Date());
		flushTrace();
	}

	/**
	 * Notes bytes that went through one of the Snoop streams.
	 * @param direction 1 for bytes sent, 2 for bytes received.
	 */
	synchronized void logBytes(int direction, byte[] b, int offset, int length) {
		if (direction != blockDirection) {
			printBlock();
			blockDirection = direction;
			blockStart = bytesSent;
		}
		block.write(b, offset, length);
		if (direction == 1)
			bytesSent += length;
	}

	/**
	 * Called before every read: the bytes sent so far are a complete request,
	 * so they are printed before the client waits for the reply.
	 */
	synchronized void attemptingRead() {
		if (blockDirection == 1) {
			printBlock();
			blockDirection = 0;
		}
	}

	/**
	 * Prints replacement instead of the length bytes at position in the sent
	 * block being written, or in the next one when the last bytes were received.
	 */
	public synchronized void doNotLogBytesInSendStream(int position, int length, String replacement) {
		long start = ((blockDirection == 1) ? blockStart : bytesSent) + position;
		omittedRanges.add(new long[] {start, start + length});
		omittedTexts.add(replacement);
	}

	/**Prints what is left and ends the trace.*/
	public synchronized void cleanup() {
		printBlock();
		blockDirection = 0;
		println("Snoop: " + realSocket + " closed " + new Date());
		if (traceFile != null)
			traceFile.close();
		traceFile = null;
		snoopScope = null;
	}

	/**Prints the pending block as lines of offset, 16 bytes in hex and their text.*/
	private void printBlock() {
		if (blockDirection == 0 || block.size() == 0)
			return;
		byte[] b = block.toByteArray();
		block.reset();
		println((blockDirection == 1 ? "Sent " : "Received ") + b.length + " bytes:");
		int from = 0;
		if (blockDirection == 1) {
			for (int i = 0; i < omittedRanges.size(); i++) {
				long[] range = (long[]) omittedRanges.get(i);
				int start = (int) Math.max(range[0] - blockStart, from);
				int end = (int) Math.min(range[1] - blockStart, b.length);
				if (start >= end)
					continue;
				printHex(b, from, start);
				if (range[0] - blockStart >= 0)
					println("      [" + omittedTexts.get(i) + "]");
				from = end;
			}
			for (int i = omittedRanges.size() - 1; i >= 0; i--) {
				if (((long[]) omittedRanges.get(i))[1] <= blockStart + b.length) {
					omittedRanges.remove(i);
					omittedTexts.remove(i);
				}
			}
		}
		printHex(b, from, b.length);
		flushTrace();
	}

	private void printHex(byte[] b, int from, int to) {
		for (int line = from; line < to; line += 16) {
			int end = Math.min(line + 16, to);
			StringBuffer s = new StringBuffer();
			String offset = Integer.toHexString(line);
			s.append("0000".substring(Math.min(offset.length(), 4))).append(offset).append("  ");
			for (int i = line; i < line + 16; i++) {
				if (i < end) {
					s.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
				} else {
					s.append("  ");
				}
				s.append(i == line + 7 ? "  " : " ");
			}
			String text = new String(b, line, end - line, textCharset);
			s.append(' ');
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				s.append((c >= 0x20 && c < 0x7f) ? c : '.');
			}
			println(s.toString());
		}
	}

	private void println(String s) {
		if (traceFile != null)
			traceFile.println(s);
		if (snoopScope != null)
			snoopScope.println(s);
	}

	private void flushTrace() {
		if (traceFile != null)
			traceFile.flush();
	}

	public InputStream getInputStream() {
		return snoopInputStream;
	}

	public OutputStream getOutputStream() {
		return snoopOutputStream;
	}

	public void close() throws IOException {
		cleanup();
		realSocket.close();
	}

	public void setSoTimeout(int timeout) throws java.net.SocketException {
		realSocket.setSoTimeout(timeout);
	}

	public int getSoTimeout() throws java.net.SocketException {
		return realSocket.getSoTimeout();
	}

	public void setReceiveBufferSize(int size) throws java.net.SocketException {
		realSocket.setReceiveBufferSize(size);
	}

	public void setSendBufferSize(int size) throws java.net.SocketException {
		realSocket.setSendBufferSize(size);
	}

	public InetAddress getInetAddress() {
		return realSocket.getInetAddress();
	}

	public InetAddress getLocalAddress() {
		return realSocket.getLocalAddress();
	}

	public int getLocalPort() {
		return realSocket.getLocalPort();
	}
}
