/*
 * Builds the identity fields an XA connection uses for sync logging. The connection-only
 * constructor leaves every log field unset. The xid constructor fills them from the local host
 * name and address, the current time and the first four bytes of the xid data. getNetName turns
 * the stored address bytes into a 17-byte hexadecimal net name, so it needs the xid constructor to
 * have run first.
 */
package macromedia.jdbc.db2.drda;

import java.net.InetAddress;
import java.util.Calendar;

import javax.transaction.xa.XAException;

import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbcx.db2.DB2Xid;

public class DRDASyncLog
{

	private static String footprint = "$Revision:   3.1.3.0  $";

	String RDBNAM; /* Relational Database Name */
	byte[] LOGNAME; /* Logical Unit Name */
	byte[] LOGTSTMP; /* Log timestamp */
	byte[] CNNTKN; /* Syncpoint Correlation Token */
	byte[] IPADDR; /* local address[4bytes]:port addr[2 bytes]. */
	String TCPHOST; /* Client Host Name */

	DB2ImplConnection implCon;

	// Constructor that only stores the connection.
	public DRDASyncLog(DB2ImplConnection implCon)
	{
		this.implCon = implCon;
	}

	// Constructor that fills in the log fields from the local host,
	// the current time and the given xid.
	public DRDASyncLog(DB2ImplConnection implCon, DB2Xid xid)
		throws Exception
		{
			this.implCon = implCon;

			String hostName = null;

			Calendar cal;

			InetAddress add = java.net.InetAddress.getLocalHost();

			hostName = add.getHostName();
			// RDBNAM always ends up exactly 18 characters: longer host names are cut and shorter
			// ones are padded with spaces, so "db1" gets 15 trailing spaces.
			if (hostName.length() > 18)
				RDBNAM = hostName.substring(0, 18);
			else
			{
				RDBNAM = hostName;
				for (int i = RDBNAM.length(); i < 18; i++)
					RDBNAM += ' '; // Ensure Strings end with ' '
			}
			LOGNAME = RDBNAM.getBytes();

			byte[] day;
			byte[] hour;
			byte[] minute;
			byte[] second;
			byte[] YY;
			byte[] MM;

			// Layout: year in bytes 0-3, then two digits each for month, day, hour, minute and
			// second in bytes 4-13; bytes 14-17 stay zero.
			LOGTSTMP = new byte[18];

			cal = Calendar.getInstance();

			day = Integer.toString(cal.get(Calendar.DATE)).getBytes();
			hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY)).getBytes();
			minute = Integer.toString(cal.get(Calendar.MINUTE)).getBytes();
			second = Integer.toString(cal.get(Calendar.SECOND)).getBytes();
			MM = Integer.toString(cal.get(Calendar.MONTH) + 1).getBytes();
			YY = Integer.toString(cal.get(Calendar.YEAR)).getBytes();

			System.arraycopy(YY, 0, LOGTSTMP, 0, 4);
			// A one-digit field gets a leading '0' so each field fills exactly two bytes; March
			// becomes "03".
			if(MM.length == 1)
			{
				System.arraycopy(new byte[]{'0'}, 0, LOGTSTMP, 4, 1);
				System.arraycopy(MM, 0, LOGTSTMP, 5, 1);
			}
			else
				System.arraycopy(MM, 0, LOGTSTMP, 4, 2);
			if(day.length == 1)
			{
				System.arraycopy(new byte[]{'0'}, 0, LOGTSTMP, 6, 1);
				System.arraycopy(day, 0, LOGTSTMP, 7, 1);
			}
			else				
				System.arraycopy(day, 0, LOGTSTMP, 6, 2);
			if(hour.length == 1)
			{
				System.arraycopy(new byte[]{'0'}, 0, LOGTSTMP, 8, 1);
				System.arraycopy(hour, 0, LOGTSTMP, 9, 1);
			}			
			else
				System.arraycopy(hour, 0, LOGTSTMP, 8, 2);
			if(minute.length == 1)
			{
				System.arraycopy(new byte[]{'0'}, 0, LOGTSTMP, 10, 1);
				System.arraycopy(minute, 0, LOGTSTMP, 11, 1);
			}			
			else
				System.arraycopy(minute, 0, LOGTSTMP, 10, 2);
			if(second.length == 1)
			{
				System.arraycopy(new byte[]{'0'}, 0, LOGTSTMP, 12, 1);
				System.arraycopy(second, 0, LOGTSTMP, 13, 1);
			}
			else			
				System.arraycopy(second, 0, LOGTSTMP, 12, 2);

			byte[] aByte = xid.getData();
			CNNTKN = new byte[4]; // Syncpoint Correlation Token

			// The xid data must hold at least four bytes, or this copy throws out of the
			// constructor.
			System.arraycopy(aByte, 0, CNNTKN, 0, 4);

			IPADDR = new byte[6];

			byte[] localPort = {(new Integer(195)).byteValue(), (new Integer(80)).byteValue()};

			// Bytes 0-3 take the first four bytes of the local address and bytes 4-5 take the two
			// fixed port bytes.
			System.arraycopy(add.getAddress(), 0, IPADDR, 0, 4); //LOCALADR
			System.arraycopy(localPort, 0, IPADDR, 4, 2); //LOCALPORT

			TCPHOST = hostName;

	}

	public byte[] getNetName (DB2ImplConnection implCon)
		throws XAException
		{
			byte[] netName = new byte[17];
			
			Long anInt = null;

			int i;

			StringBuffer buf;
			
			try
			{
				buf = new StringBuffer();
				for (i = 0; i < 4; i++)
				{
					// The byte goes through its decimal string to a Long, and negative values are
					// masked to unsigned, so byte -64 becomes 192 and is written "c0". Values
					// below 16 get a leading zero, so each byte is always two hex digits.
					anInt = (new Long(Byte.toString(IPADDR[i]).toString())); // Byte to int
					if (anInt.intValue() < 0)
						anInt = new Long(anInt.longValue() & 0xFF);
					if (anInt.intValue() < 0x10)
						buf.append('0');
					buf.append(Long.toHexString(anInt.longValue()));
				}
				buf.append('.');
				for (i =4; i < 17; i++)
				{
					// Indices 4 and 5 add the port bytes as hex, and indices 6-16 each add one
					// space, because IPADDR has only six bytes.
					if (i > (IPADDR.length-1))
						buf.append(" ");
					else
					{
						anInt = (new Long(Byte.toString(IPADDR[i]).toString())); // Byte to int
						if (anInt.intValue() < 0)
							anInt = new Long(anInt.longValue() & 0xFF);
						if (anInt.intValue() < 0x10)
							buf.append('0');
						buf.append(Long.toHexString(anInt.longValue()));
					}
				}
				
				// At one byte per character, the copy keeps the first 17 of the 24 characters
				// built: 8 address digits, the dot, 4 port digits and 4 spaces.
				java.lang.System.arraycopy(implCon.comm.SingleByteServerTransliterator.encode(buf.toString()), 0, netName, 0, netName.length);
			}
			catch (Exception e)
			{
				// Any failure, including a never-set IPADDR, is rethrown as an XAException with
				// the original message.
				throw new XAException(e.getMessage());
			}
			return netName;
	}
}
