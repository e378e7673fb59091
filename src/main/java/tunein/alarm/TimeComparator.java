/*
 * Compares millisecond timestamps with a 10-second slack, so a value up to 10 s on the wrong side
 * still passes; for example, isGreaterThanOrEqualTo(b - 5000, b) is true.
 */
package tunein.alarm;

public class TimeComparator {

    private static final long DELTA_MILLIS = 10000;

    public static boolean isGreaterThan(long a, long b) {
        return a + DELTA_MILLIS > b;
    }

    public static boolean isGreaterThanOrEqualTo(long a, long b) {
        return a + DELTA_MILLIS >= b;
    }

    public static boolean isLessThan(long a, long b) {
        return a < b + DELTA_MILLIS;
    }

    public static boolean isLessThanOrEqualTo(long a, long b) {
        return a <= b + DELTA_MILLIS;
    }
    
}
