/*
 * The NUMBER codec. NUMBER bytes: zero is the single byte 0x80; otherwise an exponent byte and
 * up to 20 base-100 digits, most significant first, value = sum of d(i) * 100^(e - i).
 * Positive: exponent byte 193 + e, digit bytes d + 1. Negative: exponent byte 62 - e, digit
 * bytes 101 - d, then 102 when fewer than 20 digits. The encoders write VARNUM, a length byte
 * followed by the NUMBER bytes, and return the total (at most 22); the decoders read plain NUMBER
 * bytes. Values are rounded to 38 significant digits; exponents outside -65..62 overflow (7030)
 * or underflow (7031).
 */
package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;

public final class OracleVNU {

    private OracleVNU() {
    }

    public static int convertIntToVNU(byte[] b, int value) {
        return encode(b, BigDecimal.valueOf(value));
    }

    public static int convertLongToVNU(byte[] b, long value) {
        return encode(b, BigDecimal.valueOf(value));
    }

    public static int convertBigDecimalToVNU(byte[] b, BigDecimal value, OracleImplConnection connection,
            BaseExceptions exceptions) throws SQLException {
        int n = encode(b, value);
        if (n < 0) {
            throw exceptions.getException(n == -1 ? 7030 : 7031, "22003");
        }
        return n;
    }

    public static int convertStringToVNU(byte[] b, String value, OracleImplConnection connection,
            BaseExceptions exceptions) throws SQLException {
        BigDecimal d;
        try {
            d = new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw exceptions.getException(7030, "22003");
        }
        return convertBigDecimalToVNU(b, d, connection, exceptions);
    }

    /** Returns the VARNUM length, -1 on overflow, -2 on underflow. */
    private static int encode(byte[] b, BigDecimal value) {
        if (value.signum() == 0) {
            b[0] = 1;
            b[1] = (byte) 0x80;
            return 2;
        }
        boolean negative = value.signum() < 0;
        BigDecimal a = value.abs().round(new MathContext(38)).stripTrailingZeros();
        String digits = a.unscaledValue().toString();
        int intDigits = digits.length() - a.scale();
        if ((intDigits & 1) != 0) {
            digits = "0" + digits;
            intDigits++;
        }
        if ((digits.length() & 1) != 0) {
            digits = digits + "0";
        }
        int e = intDigits / 2 - 1;
        if (e > 62) {
            return -1;
        }
        if (e < -65) {
            return -2;
        }
        int n = digits.length() / 2;
        b[1] = (byte) (negative ? 62 - e : 193 + e);
        for (int i = 0; i < n; i++) {
            int d = Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
            b[2 + i] = (byte) (negative ? 101 - d : d + 1);
        }
        int len = n + 1;
        if (negative && n < 20) {
            b[1 + len++] = (byte) 102;
        }
        b[0] = (byte) len;
        return len + 1;
    }

    private static BigDecimal decode(byte[] b, int off, int len) {
        int e0 = b[off] & 0xFF;
        if (len <= 1 && e0 == 0x80) {
            return BigDecimal.ZERO;
        }
        boolean negative = e0 < 0x80;
        int e = negative ? 62 - e0 : e0 - 193;
        StringBuffer sb = new StringBuffer(negative ? "-" : "");
        int n = 0;
        for (int i = 1; i < len; i++) {
            int v = b[off + i] & 0xFF;
            if (negative && v == 102) {
                break;
            }
            int d = negative ? 101 - v : v - 1;
            sb.append((char) ('0' + d / 10)).append((char) ('0' + d % 10));
            n++;
        }
        if (n == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal d = new BigDecimal(new BigInteger(sb.toString()), 2 * (n - 1 - e));
        // the last digit pair pads an odd count of decimals with a zero
        return d.scale() > 0 ? d.stripTrailingZeros() : d;
    }

    public static long convertVNUToLong(byte[] b, int len, BaseExceptions exceptions) throws SQLException {
        BigDecimal d = decode(b, 0, len);
        if (d.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 || d.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0) {
            throw exceptions.getException(7030, "22003");
        }
        return d.longValue();
    }

    public static String convertVNUToString(byte[] b, int off, int len, int scale, OracleImplConnection connection) {
        BigDecimal d = decode(b, off, len);
        if (d.scale() < 0) {
            d = d.setScale(0);
        }
        if (scale > 0 && d.scale() < scale) {
            d = d.setScale(scale);
        }
        return d.toPlainString();
    }

    public static double convertVNUToDouble(byte[] b, int len) {
        return decode(b, 0, len).doubleValue();
    }
}
