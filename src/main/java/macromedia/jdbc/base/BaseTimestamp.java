/*
 * A timestamp as its calendar fields (full year, month from 0, day of month, hours, minutes,
 * seconds, nanoseconds) in the time zone of a calendar, or in the default zone when none is
 * given. Fields out of range are normalised leniently.
 */
package macromedia.jdbc.base;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A timestamp value held as calendar fields.
 */
public class BaseTimestamp {

    private int year, month, date, hours, minutes, seconds, nanos;
    private Calendar calendar;

    /**
     * The fields of ts as seen in the zone of cal (null = default zone).
     */
    public BaseTimestamp(Timestamp ts, Calendar cal) {
        Calendar c = newCalendar(cal);
        c.setTime(ts);
        set(c, cal);
        nanos = ts.getNanos();
    }

    public BaseTimestamp(int year, int month, int date, int hours, int minutes, int seconds, int nanos,
        Calendar cal) {
        Calendar c = newCalendar(cal);
        c.clear();
        c.set(year, month, date, hours, minutes, seconds);
        c.add(Calendar.SECOND, nanos / 1000000000);
        set(c, cal);
        this.nanos = nanos % 1000000000;
    }

    private static Calendar newCalendar(Calendar cal) {
        Calendar c = (cal == null) ? new GregorianCalendar() : (Calendar) cal.clone();
        c.setLenient(true);
        return c;
    }

    private void set(Calendar c, Calendar cal) {
        calendar = cal;
        year = c.get(Calendar.YEAR);
        if (c.get(Calendar.ERA) == GregorianCalendar.BC) {
            year = 1 - year;
        }
        month = c.get(Calendar.MONTH);
        date = c.get(Calendar.DAY_OF_MONTH);
        hours = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
    }

    public int getYear() { return year; }

    /** The month, 0 based. */
    public int getMonth() { return month; }

    public int getDate() { return date; }

    public int getHours() { return hours; }

    public int getMinutes() { return minutes; }

    public int getSeconds() { return seconds; }

    public int getNanos() { return nanos; }

    /**
     * The instant the fields denote in the zone of the calendar given at construction.
     */
    public Timestamp getTimestamp() {
        Calendar c = newCalendar(calendar);
        c.clear();
        c.set(year, month, date, hours, minutes, seconds);
        Timestamp ts = new Timestamp(c.getTimeInMillis());
        ts.setNanos(nanos);
        return ts;
    }
}
