/*
 * Exercises BaseData's value conversions through its JDBC-style getters, checking successful
 * results and the error codes of refused conversions. Each case builds a BaseData from a type code
 * and a value, then calls one getter with a shared BaseExceptions. That BaseExceptions supplies
 * the SQLException thrown when a conversion fails.
 */
package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class BaseDataTest {

	/**
	 * Expects the call to throw a SQLException and compares its vendor error code rather than its
	 * message text.
	 */
	private static void refused(int code, Executable call) {
		SQLException e = assertThrows(SQLException.class, call);
		assertEquals(code, e.getErrorCode());
	}

	// The main branches of the JDBC conversion table, as ResultSet and CallableStatement getters use them.
	@Test
	void conversions() throws Exception {
		BaseExceptions ex = new BaseExceptions("Base");
		// The padded string shows that surrounding spaces do not stop the numeric reads, and the
		// same value also reads as true.
		BaseData s = new BaseData(10, " 42 ", null);
		assertEquals(42, s.getInteger(ex));
		assertEquals(42L, s.getLong(ex));
		assertEquals(42.0, s.getDouble(ex));
		assertTrue(s.getBoolean(ex));
		// The scale argument of 2 pads 42.5 to 42.50; BigDecimal.equals also compares scale, so
		// 42.5 would not match.
		assertEquals(new BigDecimal("42.50"), new BaseData(7, new Double(42.5), null).getBigDecimal(2, ex));
		assertEquals("12345678901", new BaseData(5, new Long(12345678901L), null).getString(-1, ex));
		// A limit of 3 leaves the integer's text whole, while the next check shows the same limit
		// cutting a string value to its first three characters.
		assertEquals("12345", new BaseData(4, new Integer(12345), null).getString(3, ex));
		assertEquals("abc", new BaseData(10, "abcde", null).getString(3, ex));
		assertEquals(7, new BaseData(new Short((short) 7), null).getInteger(ex));
		assertEquals("1", new BaseData(9, Boolean.TRUE, null).getString(-1, ex));
		assertFalse(new BaseData(10, "false", null).getBoolean(ex));

		// A leap day with full nanoseconds checks that the fraction survives the round trip and
		// that the date and time parts split correctly.
		Timestamp ts = Timestamp.valueOf("2024-02-29 13:14:15.123456789");
		BaseData t = new BaseData(13, new BaseTimestamp(ts, null), null);
		assertEquals(ts, t.getTimestamp(ex).getTimestamp());
		assertEquals(Date.valueOf("2024-02-29"), t.getDate(ex));
		assertEquals(Time.valueOf("13:14:15"), t.getTime(ex));
		assertEquals(ts.toString(), t.getString(-1, ex));
		assertEquals(ts, new BaseData(10, ts.toString(), null).getTimestamp(ex).getTimestamp());
		assertEquals(Timestamp.valueOf("2024-02-29 00:00:00"),
				new BaseData(11, Date.valueOf("2024-02-29"), null).getTimestamp(ex).getTimestamp());
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar plus2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
		// The same wall-clock fields read in UTC give an instant two hours later than when read in
		// GMT+02:00, so the millisecond difference is 7200000.
		assertEquals(2 * 3600000L, t.getTimestamp(utc, ex).getTimestamp().getTime()
				- t.getTimestamp(plus2, ex).getTimestamp().getTime());
		// Sybase passes a day count as the day and seconds since midnight
		BaseTimestamp lenient = new BaseTimestamp(1900, 0, 366, 0, 0, 86399, 0, null);
		// Day 366 of January 1900 rolls over into 1 January 1901, because 1900 has 365 days. The
		// 86399 seconds normalise to 23:59:59, and month index 0 stays January.
		assertEquals(1901, lenient.getYear());
		assertEquals(0, lenient.getMonth());
		assertEquals(1, lenient.getDate());
		assertEquals(23, lenient.getHours());

		BaseData b = new BaseData(2, new byte[] { 1, (byte) 0xAB }, null);
		// Each byte is written as two uppercase hex digits, and parsing accepts lowercase hex on
		// the way back.
		assertEquals("01AB", b.getString(-1, ex));
		assertArrayEquals(new byte[] { 1, (byte) 0xAB }, new BaseData(10, "01ab", null).getBytes(-1, ex));
		// Both streams get -1 as the length and are checked only on their first character.
		InputStream ascii = new BaseData(10, "xyz", null).getASCIIStream(-1, null, ex, true);
		assertEquals('x', ascii.read());
		Reader r = new BaseData(15, new ByteArrayInputStream("hi".getBytes()), null)
				.getCharacterStreamReader(-1, null, ex, true);
		assertEquals('h', r.read());
		assertEquals("hello", new BaseData(18, new java.io.StringReader("hello"), null).getString(-1, ex));
		assertEquals(Integer.valueOf(5), new BaseData(10, "5", null).getObject(4, -1, null, ex));

		// a null converts to null/0 where the table allows it
		BaseData n = new BaseData(null);
		// setNull takes a type code. A primitive getter cannot return null, so the integer read
		// gives 0 while the string read gives null.
		n.setNull(4);
		assertEquals(0, n.getInteger(ex));
		assertNull(n.getString(-1, ex));
		assertTrue(n.isNull());
	}

	// 6008 for conversions the table lacks (also for a null unless convertNull is 0), 6024 for values that do not convert.
	@Test
	void refusals() throws Exception {
		final BaseExceptions ex = new BaseExceptions("Base");
		final BaseData i = new BaseData(4, new Integer(70000), null);
		// 70000 is a valid int but exceeds the short maximum of 32767, so getShort fails with
		// 6024. getDate, getBytes and getBlob have no conversion from an integer at all and fail
		// with 6008.
		refused(6008, () -> i.getDate(ex));
		refused(6008, () -> i.getBytes(-1, ex));
		refused(6008, () -> i.getBlob(null, ex));
		refused(6008, () -> new BaseData(11, Date.valueOf("2020-01-01"), null).getInteger(ex));
		refused(6024, () -> i.getShort(ex));
		refused(6024, () -> new BaseData(10, "abc", null).getInteger(ex));
		refused(6024, () -> new BaseData(10, "2020-13-45x", null).getDate(ex));
		refused(6024, () -> new BaseData(7, new Double(Double.NaN), null).getBigDecimal(ex));
		// Under a type code whose values cannot become integers, as the Date case above shows, a
		// null is still refused instead of giving 0 as in conversions.
		final BaseData nullDate = new BaseData(11, null, null);
		refused(6008, () -> nullDate.getInteger(ex));
	}
}
