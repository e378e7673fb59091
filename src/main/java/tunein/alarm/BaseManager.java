/*
 * Provides shared scheduling and conflict logic for alarm-style managers. The hour-and-minute add
 * works out the next matching moment and passes it on to the date-based add. isConflict expands
 * each schedule into intervals within one week, measured from Sunday 00:00, and reports any
 * overlap. A repeat value is a day bitmask, with bit 0 for Sunday through bit 6 for Saturday, and
 * 0 means a single occurrence.
 */
package tunein.alarm;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseManager {

    private static final long MILLIS_AN_HOUR = 1000 * 60 * 60;
    private static final long MILLIS_A_DAY = MILLIS_AN_HOUR * 24;
    private static final long MILLIS_A_MINUTE = 1000 * 60;

    public abstract void onIntent(Context context, Intent intent);

    /**
     * Clock source; the constructor sets it to wrap System.currentTimeMillis(), and setSystem
     * replaces it.
     */
    protected ISystem mSystem = null;

    protected TaskManager mTaskManager = null;

    public BaseManager(TaskManager taskManager) {
        mTaskManager = taskManager;
        mSystem = new ISystem() {

            @Override
            public long currentTimeMillis() {
                return System.currentTimeMillis();
            }
        };
    }

    public void setSystem(ISystem system) {
        mSystem = system;
    }

    /**
     * Each interval holds start and end millis within the week, where start is the time of day
     * plus whole days. For a Saturday-only repeat (bit 6) at 23:00 lasting two hours, start is 167
     * h and end is 169 h. Because end reaches the 168 h week length, a copy from -1 h to 1 h is
     * appended so it can meet Sunday-morning intervals.
     */
    private List<Interval> buildIntervalList(long date, long durationMillis, int repeat) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int min = c.get(Calendar.MINUTE);
        long start = 0;
        List<Interval> intervals = new LinkedList<>();
        if (repeat == 0) {
            start = hour * MILLIS_AN_HOUR + min * MILLIS_A_MINUTE + (c.get(Calendar.DAY_OF_WEEK) - 1) * MILLIS_A_DAY;
            intervals.add(new Interval(start, start + durationMillis));
        } else {
            for (int day = 0, i = 0; i < 7; ++i, ++day) {
                int mask = 1 << i;
                if ((repeat & mask) != 0) {
                    start = hour * MILLIS_AN_HOUR + min * MILLIS_A_MINUTE + day * MILLIS_A_DAY;
                    intervals.add(new Interval(start, start + durationMillis));
                }
            }
        }
        // Intervals that run past the end of the week also get a copy wrapped to Sunday.
        final long week = 7 * MILLIS_A_DAY;
        // n is read once, so wrapped copies appended during the loop are not checked again.
        for (int n = intervals.size(), k = 0; k < n; ++k) {
            Interval iv = intervals.get(k);
            if (iv.end >= week)
                intervals.add(new Interval(iv.start - week, iv.end - week));
        }
        return intervals;
    }

    private boolean isConflict(Interval a, Interval b) {
        if (TimeComparator.isLessThanOrEqualTo(a.start, b.end) && TimeComparator.isGreaterThanOrEqualTo(a.end, b.start))
            return true;
        return false;
    }

    public long add(Context context, int hourOfDay, int minute, long durationMillis, int repeat, String alarmType, String at, int id) {
        final Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hourOfDay);
        now.set(Calendar.MINUTE, minute);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        if (repeat != 0) {
            long time = now.getTimeInMillis();
            int day_of_week = now.get(Calendar.DAY_OF_WEEK);
            // Moves ahead when today's time has passed or today's bit is off. The loop steps
            // forward day by day, wrapping 7 back to 1, until it reaches the next set bit. From
            // Wednesday (4) with only Monday set, days runs to 5; with only today's bit set, it
            // reaches 7, which is the same day next week.
            if (time < System.currentTimeMillis() || ((1 << (day_of_week - 1) & repeat) == 0)) {
                int days = 0;
                int day = day_of_week, i;
                for (i = 0; i < 7; i++)
                {
                    ++day;
                    if (day > 7)
                        day = 1;
                    ++days;
                    int mask = 1 << (day - 1);
                    if ((repeat & mask) != 0)
                        break;
                }
                now.add(Calendar.DAY_OF_MONTH, days);
            }
        } else {
            // A time equal to now is also pushed a day ahead, so a one-off always lands strictly
            // in the future.
            while (now.getTimeInMillis() <= System.currentTimeMillis())
                now.add(Calendar.DAY_OF_MONTH, 1);
        }
        return add(context, now.getTimeInMillis(), durationMillis, repeat, alarmType, at, id);
    }

    public long add(Context context, long date, long durationMillis, int repeat, String alarmType, String at, int id) {
        return 0;
    }

    /**
     * Every interval of one schedule is checked against every interval of the other, and the first
     * overlap found returns true.
     */
    protected boolean isConflict(long date1, long durationMillis1, int repeat1, long date2, long durationMillis2, int repeat2) {
        List<Interval> intervals1 = buildIntervalList(date1, durationMillis1, repeat1);
        List<Interval> intervals2 = buildIntervalList(date2, durationMillis2, repeat2);
        for (Interval i1 : intervals1)
            for (Interval i2 : intervals2)
                if (isConflict(i1, i2))
                    return true;
        return false;
    }

    private static class Interval {
        public long start;
        public long end;

        public Interval(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
