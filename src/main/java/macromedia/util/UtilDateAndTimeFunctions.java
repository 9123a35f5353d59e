package macromedia.util;

/**
  Calendar arithmetic for the day counts of Sybase dates, which count
  from the base year 1753.
*/

public class UtilDateAndTimeFunctions {

	/** Days before each month (1 to 12) in a year that is not a leap year. */
	public static final int[] JulianDays =
		{0, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

	private static final int BASEYEAR = 1753;

	public static boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/** Number of leap years among the numYears years from 1753 on. */
	public static int leapCount(int numYears) {
		return leapYearsUpTo(BASEYEAR - 1 + numYears) - leapYearsUpTo(BASEYEAR - 1);
	}

	private static int leapYearsUpTo(int year) {
		return year / 4 - year / 100 + year / 400;
	}
}
