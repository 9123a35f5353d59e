/*
 * Stand-in for this project's tests: a DRDA proxy on 127.0.0.1 between the DB2 driver and an
 * Apache Derby network server. Replies pass unchanged. In the client's ACCRDB it writes the
 * product id as a Derby client of level 10.3 ("DNC10030") and drops the STTDECDEL and STTSTRDEL
 * parameters, which Derby refuses; every other request passes unchanged.
 * Usage: DB2Proxy listenPort derbyPort
 */
package stubs.db2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DB2Proxy implements Runnable
{
	private static final byte[] PRDID = {(byte) 0xC4, (byte) 0xD5, (byte) 0xC3, (byte) 0xF1, (byte) 0xF0,
		(byte) 0xF0, (byte) 0xF3, (byte) 0xF0};	// "DNC10030" in EBCDIC

	private final ServerSocket listener;
	private final int derbyPort;

	public DB2Proxy(int listenPort, int derbyPort) throws IOException
	{
		listener = new ServerSocket(listenPort, 50, InetAddress.getByName("127.0.0.1"));
		this.derbyPort = derbyPort;
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	public void close() throws IOException
	{
		listener.close();
	}

	public void run()
	{
		while (!listener.isClosed())
		{
			try
			{
				final Socket client = listener.accept();
				final Socket derby = new Socket("127.0.0.1", derbyPort);
				client.setTcpNoDelay(true);
				derby.setTcpNoDelay(true);
				start(() -> pump(derby.getInputStream(), client.getOutputStream()), client, derby);
				start(() -> requests(new DataInputStream(client.getInputStream()), derby.getOutputStream()), client, derby);
			}
			catch (IOException e)
			{
				// listener closed
			}
		}
	}

	interface Job
	{
		void run() throws IOException;
	}

	private static void start(Job job, Socket a, Socket b)
	{
		Thread t = new Thread(() -> {
			try
			{
				job.run();
			}
			catch (IOException e)
			{
			}
			try
			{
				a.close();
				b.close();
			}
			catch (IOException e)
			{
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void pump(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[32768];
		for (int n; (n = in.read(buf)) >= 0;)
		{
			out.write(buf, 0, n);
			out.flush();
		}
	}

	/** Forwards the client's DSSes one by one, rewriting ACCRDB. */
	private static void requests(DataInputStream in, OutputStream out) throws IOException
	{
		byte[] header = new byte[6];
		while (true)
		{
			in.readFully(header);
			int len = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			raw.write(header);
			byte[] body = new byte[(len & 0x7FFF) - 6];
			in.readFully(body);
			raw.write(body);
			boolean more = (len & 0x8000) != 0;
			while (more)
			{
				int seg = in.readUnsignedShort();
				byte[] data = new byte[(seg & 0x7FFF) - 2];
				in.readFully(data);
				raw.write(seg >> 8);
				raw.write(seg);
				raw.write(data);
				more = (seg & 0x8000) != 0;
			}
			byte[] dss = raw.toByteArray();
			if (len < 0x8000 && dss.length >= 10 && (header[3] & 0x0F) == 1 && (dss[8] & 0xFF) == 0x20
				&& (dss[9] & 0xFF) == 0x01)
				dss = rewriteACCRDB(dss);
			out.write(dss);
			out.flush();
		}
	}

	private static byte[] rewriteACCRDB(byte[] dss)
	{
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		int end = 6 + (((dss[6] & 0xFF) << 8) | (dss[7] & 0xFF));
		for (int p = 10; p + 4 <= end;)
		{
			int plen = ((dss[p] & 0xFF) << 8) | (dss[p + 1] & 0xFF);
			int cp = ((dss[p + 2] & 0xFF) << 8) | (dss[p + 3] & 0xFF);
			if (cp == 0x112E && plen == 4 + PRDID.length)
			{
				params.write(dss, p, 4);
				params.write(PRDID, 0, PRDID.length);
			}
			else if (cp != 0x2121 && cp != 0x2120)
				params.write(dss, p, plen);
			p += plen;
		}
		byte[] out = new byte[10 + params.size()];
		System.arraycopy(dss, 0, out, 0, 10);
		System.arraycopy(params.toByteArray(), 0, out, 10, params.size());
		out[0] = (byte) (out.length >> 8);
		out[1] = (byte) out.length;
		out[6] = (byte) ((out.length - 6) >> 8);
		out[7] = (byte) (out.length - 6);
		return out;
	}

	public static void main(String[] args) throws IOException
	{
		new DB2Proxy(Integer.parseInt(args[0]), Integer.parseInt(args[1])).run();
	}
}
