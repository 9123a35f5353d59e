/*
 * Checks the date arithmetic and the string helpers of the util package against the JDK calendar
 * and against fixed expected strings.
 */
package macromedia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

class UtilFunctionsTest {

	/** The day count SybaseDateTime builds from these functions is the number of days since 1900-01-01. */
	@Test
	void sybaseDayCountMatchesCalendar() {
		LocalDate origin = LocalDate.of(1900, 1, 1);
		// Covers every day from 1753-01-01 through 9999-12-31. On the first day yr is 0 and the
		// calendar gives -53690, so the assertion needs leapCount(0) plus JulianDays[1] to be 0.
		for (LocalDate d = LocalDate.of(1753, 1, 1); d.getYear() < 10000; d = d.plusDays(1)) {
			int yr = d.getYear() - 1753;
			int mo = d.getMonthValue();
			int days = yr * 365 + UtilDateAndTimeFunctions.leapCount(yr)
				+ UtilDateAndTimeFunctions.JulianDays[mo] + d.getDayOfMonth();
			// The current year's leap day counts only from March on.
			if (mo > 2 && UtilDateAndTimeFunctions.isLeapYear(d.getYear()))
				days++;
			assertEquals(ChronoUnit.DAYS.between(origin, d), days - (53690 + 1), d.toString());
		}
	}

	@Test
	void stringRules() {
		StringBuffer out = new StringBuffer("x");
		UtilStringFunctions.replaceStringDelimiters("'?-?-?-?.?.?.?'",
			new String[] {"?", "2005", "01", "02", "13", "04", "05", "6"}, out, false);
		assertEquals("x'2005-01-02-13.04.05.6'", out.toString());
		out = new StringBuffer();
		// A value that holds the delimiter is not scanned again, and a delimiter left over once
		// the values run out stays as it is.
		UtilStringFunctions.replaceStringDelimiters("'?.?.?'", new String[] {"?", "a?", "b"}, out, false);
		assertEquals("'a?.b.?'", out.toString());

		assertEquals("O''Brien''''s", UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes("O'Brien''s"));
		assertNull(UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes(null));
	}
}
