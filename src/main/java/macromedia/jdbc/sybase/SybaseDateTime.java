/*
 * Converts between Java date and time values and the server's native pair of a day count and a
 * count of 1/300-second ticks since midnight. The toNative methods count days from the 1753 base
 * year using the leap and month tables of UtilDateAndTimeFunctions, then subtract BASEBIAS so the
 * result shares the day origin of the days read by toTimestamp and toDate. The validate methods
 * reject years outside 1753 to 9999 before such values are encoded.
 */
package macromedia.jdbc.sybase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseTimestamp;
import macromedia.util.UtilDateAndTimeFunctions;

/**
 * <b>Utility class to convert a date&time to/from local and table format.</b>
 *
 * <br> The native form is a count of days and a count of 1/300 second ticks.
 *
 * <br> This class can be used in a fairly standalone manner. 
 * Everything needed has been left accessible to the public.
 */

public class SybaseDateTime {
    private static String footprint =
        "$Revision:   3.4.1.1  $";


    /**
     * The Sybase database stores a count of 1/300 of a second,
     * so for manipulation purposes the #ticks in a minute is commonly used.
     */
    public static final int NUM_300TH_SECONDS_IN_ONE_MINUTE = 18000;

    /** Error ranges for conversion from Timestamp to bytes */
    private static int BASEYEAR  =  1753;
    private static int MAXYEAR   =  9999;
    private static int BASEBIAS  =  53690;

    public static void validateTimestamp(BaseExceptions ex, BaseTimestamp ts)
        throws SQLException {

        // A null timestamp is accepted without any check.
        if (ts == null)
            return;

        // All that we need to worry about is year b'cause
        // BaseTimestamp will take care of all other stuff
        int year = ts.getYear();

        // Unlike validateDate, no 1900 is added here, so getYear is used as the full year, just as
        // toNativeTimestamp uses it.
        if (year < BASEYEAR || year > MAXYEAR)
        {
            // Year is out-of-range of that which the server can handle.
            throw ex.getException(7011);
        }

    }

    public static void validateDate(BaseExceptions ex, Date d)
        throws SQLException {
        if (d == null)
			return;
		
		// all that we have to worry about is year
		// the java.sql.Date has limits only on year
		// month day are taken care of by 
		// java.sql.date and java.util.calendar/gregoriancalendar

		// java.sql.Date add 1900 to year to get real year
        int year = d.getYear()+1900; 

        if (year < BASEYEAR || year > MAXYEAR)
        {
            // Year is out-of-range of that which the server can handle.
            throw ex.getException(7011);
        }

	}

    /**
     * Main routine to convert the raw date/time values received from the
     * native database to a BaseTimestamp.
     *
     * @param days Days since 1/1/1900
	 * @param ticks Represents 1/300s since midnight
     * @return BaseTimestamp object
     */

    public static BaseTimestamp toTimestamp(int days, int ticks) {
        // Construct only a base year; the day count is carried in the day field

        int seconds = ticks / 300;
        // Each tick is 10/3 ms, and adding 1 before dividing makes tick boundaries land on whole
        // milliseconds: remainder 1 gives (10+1)/3 = 3 ms, remainder 3 gives 31/3 = 10 ms, and
        // remainder 299 gives 997 ms.
        int ms =
            ((ticks - seconds * 300) * 10 + 1) / 3;

        // Seconds since midnight go in whole, up to 86399 for a full day, rather than split into
        // hours and minutes; a days value of 0 maps to day-of-month 1 of January 1900.
        return new BaseTimestamp(1900, 0, days + 1, 0, 0, seconds,
                (ms * 1000000), null);
    }

    /**
     * Converts a time value to Timestamp format. The day is set to
	 * 1/1/1970 as the base day.
     *
     * @param ticks Represents 1/300s since midnight
	 *				
     * @return BaseTimestamp object
     */
    public static BaseTimestamp toTimestamp(int ticks) {
        int seconds = ticks / 300;
        int ms =
            ((ticks - seconds * 300) * 10 + 1) / 3;

        return new BaseTimestamp(1970, 0, 1, 0, 0,
                seconds, (ms * 1000000), null);
    }

     /**
     * Converts a day representation received from the database into a java.sql.Date object.
     * This is broken out as a separate case because this data needs to be separated from 
     * time data.
     *
     * @param days Number of days
     *
     * @return java.sql.Date
     */
    public static Date toDate(int days) {
        // In this deprecated java.sql.Date constructor, year 0 means 1900, and a day-of-month past
        // the month's length rolls forward into later months and years.
        return new Date(0, 0, days + 1); // Calendar 'days of month' are 1>31
    }


    /**
     * Conversion from java.sql.Timestamp to TDS form
     * Returns <days> and <ticks>
	 * Returns ticks = 0 and the next day in case ticks reach a full day (25920000)
     *
     * @param ts (the Timestamp to be converted).
     *
     * @see BaseTimestamp#getNanos
     */
    public static int[] toNativeTimestamp(BaseTimestamp ts) {
        int dateVal = 0;
        int timeVal = 0;

        // Must do pseudo-datediff to find number of days since base year
        int yr = ts.getYear();
        // From here on months run 1 to 12, both as the index into JulianDays and for the
        // after-February leap-day check.
        int mo = ts.getMonth() + 1; // 0 based WRT January
        yr -= BASEYEAR;
        dateVal = yr * 365 + UtilDateAndTimeFunctions.leapCount(yr);
        dateVal += UtilDateAndTimeFunctions.JulianDays[mo];
        dateVal += ts.getDate();
        // The leap day of the timestamp's own year is added only for months after February.
        if ((mo > 2) && (UtilDateAndTimeFunctions.isLeapYear(yr + BASEYEAR))) {
            dateVal++;
        }

        // Subtracting BASEBIAS + 1 moves the 1753-based count onto the day origin used by the days
        // parameter of toTimestamp.
        dateVal -= (BASEBIAS + 1);

        // One hour is 18000 × 60 = 1,080,000 ticks, so a full day is 25,920,000 ticks.
        timeVal = ts.getHours() * NUM_300TH_SECONDS_IN_ONE_MINUTE * 60;
        timeVal += ts.getMinutes() * NUM_300TH_SECONDS_IN_ONE_MINUTE;
        timeVal += ts.getSeconds() * 300;
        // Rounds the nanoseconds to the nearest tick, and the long arithmetic keeps nanos × 300
        // from overflowing an int; for example 999,999,999 ns gives 300 ticks, a whole second.
        timeVal += (int) ((ts.getNanos() * 300L + 500000000L) / 1000000000L);

        // Rounding can reach a full day: 23:59:59.999999999 gives 25,919,700 + 300 = 25,920,000,
        // which becomes tick 0 of the next day.
        if (timeVal >= 25920000) {
            timeVal = 0;
            dateVal++;
        }

        return new int[] {dateVal, timeVal};
    }


    /**
     * Convert (only) the time part of a java.sql.Time to TDS form
     * Returns the number of three-hundredths of seconds since midnight
     *
     * @param time 
     *
     * @return int
     */
    public static int toNativeTime(Time time) {
        
        int timeVal=0;
        
        Calendar cal= Calendar.getInstance();
        cal.setTime(time);
        // Fields are read in the default time zone; only hours, minutes and whole seconds
        // contribute, so the result is always a multiple of 300.
        timeVal=cal.get(Calendar.HOUR_OF_DAY)*NUM_300TH_SECONDS_IN_ONE_MINUTE*60;
        timeVal+=cal.get(Calendar.MINUTE)*NUM_300TH_SECONDS_IN_ONE_MINUTE;
        timeVal+=cal.get(Calendar.SECOND)*300;

        return timeVal;
    }


    /**
     * Convert (only) the date part of a java.sql.Date to TDS form
     * Returns the number of days since 1/1/1900.
     *
     * @param date  date value
     *
     * @return int
     */
    public static int toNativeDate(Date date) {
        int dateVal = 0;
		int yr, mo, day;

        Calendar cal= Calendar.getInstance();
        cal.setTime(date);
        yr=cal.get(Calendar.YEAR);
        mo=cal.get(Calendar.MONTH)+1;  //range is 0=>11
        day=cal.get(Calendar.DATE);  // day in month

        // Must do pseudo-datediff to find number of days since base year
        yr -= BASEYEAR;
        // Same day arithmetic as toNativeTimestamp, applied to the calendar fields of the date.
        dateVal = yr * 365 + UtilDateAndTimeFunctions.leapCount(yr);
        dateVal += UtilDateAndTimeFunctions.JulianDays[mo];
        dateVal += day; 
        if ((mo > 2) && (UtilDateAndTimeFunctions.isLeapYear(yr + BASEYEAR)))
            dateVal++;

        dateVal -= (BASEBIAS + 1);

        return dateVal;
    }

}
