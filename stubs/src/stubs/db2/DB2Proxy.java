/*
 * Stand-in for this project's tests: a DRDA proxy on 127.0.0.1 between the DB2 driver and an
 * Apache Derby network server. It forwards the client's request chains and Derby's replies, and
 * answers plainly what Derby cannot:
 * - in the client's ACCRDB it writes the product id as a Derby client of level 10.3 ("DNC10030")
 *   and drops the STTDECDEL and STTSTRDEL parameters, which Derby refuses;
 * - to ACCRDBRM it adds an interrupt token (RDBINTTKN) naming the connection;
 * - INTRDBRQS (cancel, sent on a connection of its own) with that token is not forwarded: while a
 *   request of the named connection is running, the proxy answers it with SQLCODE -952
 *   (SQLSTATE 57014) and drops Derby's late reply to it;
 * - Derby has no DB2 catalog schema SYSCAT (and refuses to create a SYS schema), so in statement
 *   text "SYSCAT." becomes "DB2CAT.", where DerbyServer makes the views over Derby's SYS tables;
 *   "SYSCAT.REFERENCES" becomes "DB2CAT.REFERENCE " (padded), as REFERENCES is reserved in Derby;
 * - Derby has no special register CURRENT SERVER: in statement text it becomes what the register
 *   holds, the RDBNAM of the connection's ACCRDB, as a quoted name padded with blanks to the same
 *   length; a name too long for that (over 12 bytes) is left out and Derby refuses the register.
 *   Both are mapped in any case, and only outside string literals.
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
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DB2Proxy implements Runnable
{
	private static final byte[] PRDID = {(byte) 0xC4, (byte) 0xD5, (byte) 0xC3, (byte) 0xF1, (byte) 0xF0,
		(byte) 0xF0, (byte) 0xF3, (byte) 0xF0};	// "DNC10030" in EBCDIC
	private static final byte[] CATALOG = "SYSCAT.".getBytes(StandardCharsets.UTF_8);
	private static final byte[] VIEWS = "DB2CAT.".getBytes(StandardCharsets.UTF_8);
	private static final byte[] REFERENCES = "SYSCAT.REFERENCES".getBytes(StandardCharsets.UTF_8);
	private static final byte[] REFERENCE = "DB2CAT.REFERENCE ".getBytes(StandardCharsets.UTF_8);
	private static final byte[] REGISTER = "CURRENT SERVER".getBytes(StandardCharsets.UTF_8);

	private final ServerSocket listener;
	private final int derbyPort;
	private final Map<ByteBuffer, Session> sessions = new ConcurrentHashMap<>();
	private final AtomicLong tokens = new AtomicLong();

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
				Session s = new Session(client.getOutputStream(), ByteBuffer.allocate(8).putLong(tokens.incrementAndGet()).array());
				sessions.put(ByteBuffer.wrap(s.token), s);
				start(() -> s.replies(new DataInputStream(derby.getInputStream())), client, derby, s);
				start(() -> s.requests(new DataInputStream(client.getInputStream()), derby.getOutputStream()), client,
					derby, s);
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

	private void start(Job job, Socket a, Socket b, Session s)
	{
		Thread t = new Thread(() -> {
			try
			{
				job.run();
			}
			catch (IOException e)
			{
			}
			sessions.remove(ByteBuffer.wrap(s.token));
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

	/** One DSS as sent, continuation segments included. */
	private static byte[] readDSS(DataInputStream in) throws IOException
	{
		byte[] header = new byte[6];
		in.readFully(header);
		int len = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		raw.write(header);
		byte[] body = new byte[(len & 0x7FFF) - 6];
		in.readFully(body);
		raw.write(body);
		for (boolean more = (len & 0x8000) != 0; more;)
		{
			int seg = in.readUnsignedShort();
			byte[] data = new byte[(seg & 0x7FFF) - 2];
			in.readFully(data);
			raw.write(seg >> 8);
			raw.write(seg);
			raw.write(data);
			more = (seg & 0x8000) != 0;
		}
		return raw.toByteArray();
	}

	private static int u16(byte[] b, int at)
	{
		return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
	}

	/** The code point of the first object of a DSS. */
	private static int codePoint(byte[] dss)
	{
		return dss.length >= 10 ? u16(dss, 8) : 0;
	}

	private static boolean chained(byte[] dss)
	{
		return (dss[3] & 0x40) != 0;
	}

	private static void setLength(byte[] b, int at, int len)
	{
		b[at] = (byte) (len >> 8);
		b[at + 1] = (byte) len;
	}

	/** A client connection and its Derby connection. */
	private class Session
	{
		final OutputStream client;
		final byte[] token;
		int running;	// request chains forwarded and not yet answered
		boolean replying, dropReply;
		int correlator;
		byte[] server;	// CURRENT SERVER as a literal of the register's length

		Session(OutputStream client, byte[] token)
		{
			this.client = client;
			this.token = token;
		}

		/** Forwards the client's request chains, each when complete. */
		void requests(DataInputStream in, OutputStream derby) throws IOException
		{
			List<byte[]> chain = new ArrayList<>();
			while (true)
			{
				byte[] dss = readDSS(in);
				if (codePoint(dss) == 0x2001 && dss.length < 0x8000)
				{
					server = currentServer(dss);
					dss = rewriteACCRDB(dss);
				}
				else if (codePoint(dss) == 0x2414)
					mapText(dss);
				if (codePoint(dss) == 0x2003)
				{
					interrupt(dss);
					if (!chain.isEmpty())
						chain.get(chain.size() - 1)[3] &= ~0x40;
				}
				else
					chain.add(dss);
				if (chained(dss) || chain.isEmpty())
					continue;
				synchronized (this)
				{
					running++;
					correlator = u16(dss, 4);
				}
				for (byte[] b : chain)
					derby.write(b);
				derby.flush();
				chain.clear();
			}
		}

		/** Passes Derby's replies on, adding the token to ACCRDBRM and dropping a reply cancelled. */
		void replies(DataInputStream in) throws IOException
		{
			while (true)
			{
				byte[] dss = readDSS(in);
				if (codePoint(dss) == 0x2201 && dss.length < 0x8000)
					dss = addToken(dss);
				synchronized (this)
				{
					replying = true;
					if (!dropReply)
					{
						client.write(dss);
						client.flush();
					}
					if (!chained(dss))
					{
						replying = dropReply = false;
						running--;
					}
				}
			}
		}

		/** Answers the running request of the connection the token names with SQLCODE -952. */
		private void interrupt(byte[] dss) throws IOException
		{
			byte[] token = new byte[u16(dss, 10) - 4];
			System.arraycopy(dss, 14, token, 0, token.length);
			Session target = sessions.get(ByteBuffer.wrap(token));
			if (target != null)
				target.interrupted();
		}

		private synchronized void interrupted() throws IOException
		{
			if (running == 0 || replying || dropReply)
				return;
			// SQLCARD: SQLCAGRP with SQLCODE, SQLSTATE, SQLERRPROC; SQLCAXGRP with SQLERRD and
			// SQLWARN zero, empty RDB name and message tokens; no SQLDIAGGRP
			ByteBuffer b = ByteBuffer.allocate(71);
			b.putShort((short) 71).put((byte) 0xD0).put((byte) 3).putShort((short) correlator);
			b.putShort((short) 65).putShort((short) 0x2408);
			b.put((byte) 0).putInt(-952).put("57014".getBytes(StandardCharsets.US_ASCII))
				.put("DB2PROXY".getBytes(StandardCharsets.US_ASCII));
			b.put((byte) 0).put(new byte[35]).putShort((short) 0).putShort((short) 0).putShort((short) 0);
			b.put((byte) 0xFF);
			client.write(b.array());
			client.flush();
			dropReply = true;
		}

		/**
		 * Maps SYSCAT. and CURRENT SERVER, in any case, in the SQL text of an SQLSTT outside its
		 * string literals. The text follows the object's (extended) length, its null byte and a
		 * 4-byte length.
		 */
		private void mapText(byte[] dss)
		{
			int ll = u16(dss, 6);
			boolean literal = false;
			for (int i = 15 + ((ll & 0x8000) != 0 ? (ll & 0x7FFF) - 4 : 0); i < dss.length; i++)
			{
				byte[] to = matches(dss, i, REFERENCES) ? REFERENCE : matches(dss, i, CATALOG) ? VIEWS
					: matches(dss, i, REGISTER) ? server : null;
				if (dss[i] == '\'')
					literal = !literal;
				else if (!literal && to != null)
				{
					System.arraycopy(to, 0, dss, i, to.length);
					i += to.length - 1;
				}
			}
		}

		private byte[] addToken(byte[] dss)
		{
			int end = 6 + u16(dss, 6);
			byte[] out = new byte[dss.length + 4 + token.length];
			System.arraycopy(dss, 0, out, 0, end);
			setLength(out, end, 4 + token.length);
			setLength(out, end + 2, 0x2103);
			System.arraycopy(token, 0, out, end + 4, token.length);
			System.arraycopy(dss, end, out, end + 4 + token.length, dss.length - end);
			setLength(out, 0, u16(dss, 0) + 4 + token.length);
			setLength(out, 6, u16(dss, 6) + 4 + token.length);
			return out;
		}
	}

	/** True when b holds from at the offset, letters in any case. */
	private static boolean matches(byte[] b, int at, byte[] from)
	{
		for (int k = 0; k < from.length; k++)
			if (at + k >= b.length || Character.toUpperCase((char) b[at + k]) != from[k])
				return false;
		return true;
	}

	/** RDBNAM of an ACCRDB (EBCDIC) as a quoted name padded to the length of REGISTER, or null. */
	private static byte[] currentServer(byte[] dss)
	{
		for (int p = 10, end = 6 + u16(dss, 6); p + 4 <= end; p += u16(dss, p))
			if (u16(dss, p + 2) == 0x2110)
			{
				String name = new String(dss, p + 4, u16(dss, p) - 4, Charset.forName("IBM500")).trim();
				byte[] quoted = ("'" + name + "'").getBytes(StandardCharsets.UTF_8);
				if (quoted.length > REGISTER.length)
					return null;
				byte[] out = Arrays.copyOf(quoted, REGISTER.length);
				Arrays.fill(out, quoted.length, out.length, (byte) ' ');
				return out;
			}
		return null;
	}

	private static byte[] rewriteACCRDB(byte[] dss)
	{
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		int end = 6 + u16(dss, 6);
		for (int p = 10; p + 4 <= end;)
		{
			int plen = u16(dss, p);
			int cp = u16(dss, p + 2);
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
		setLength(out, 0, out.length);
		setLength(out, 6, out.length - 6);
		return out;
	}

	public static void main(String[] args) throws IOException
	{
		new DB2Proxy(Integer.parseInt(args[0]), Integer.parseInt(args[1])).run();
	}
}
