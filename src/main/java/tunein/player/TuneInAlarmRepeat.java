/*
 * Names the days an alarm repeats on, each with a distinct power-of-two value, and converts in
 * both directions between those values, the constants and java.util.Calendar day numbers.
 */
package tunein.player;

import java.util.Calendar;

public enum TuneInAlarmRepeat {

    None(0),
    Sunday(1),
    Monday(2),
    Tuesday(4),
    Wednesday(8),
    Thursday(16),
    Friday(32),
    Saturday(64);

    private int value;

    TuneInAlarmRepeat(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Matches exactly one constant; a combined value such as Monday|Wednesday (2|8 = 10), or any
     * unknown number, returns None.
     */
    public static TuneInAlarmRepeat fromInt(int i) {
        for (TuneInAlarmRepeat r : TuneInAlarmRepeat.values()) {
            if (r.value() == i) return r;
        }
        return None;
    }

    /**
     * The enum values differ from Calendar's 1 to 7 numbering past Monday, e.g. Wednesday (8) maps
     * to Calendar.WEDNESDAY (4); None maps to 0, which is no Calendar day.
     */
    public int toCalendarDayOfWeek() {
        if (value == Sunday.value) {
            return Calendar.SUNDAY;
        } else if (value == Monday.value) {
            return Calendar.MONDAY;
        } else if (value == Tuesday.value){
            return Calendar.TUESDAY;
        } else if (value == Wednesday.value) {
            return Calendar.WEDNESDAY;
        } else if (value == Thursday.value) {
            return Calendar.THURSDAY;
        } else if (value == Friday.value) {
            return Calendar.FRIDAY;
        } else if (value == Saturday.value) {
            return Calendar.SATURDAY;
        } else {
            return 0;
        }
    }

    /**
     * Any number outside Calendar.SUNDAY to Calendar.SATURDAY yields None.
     */
    public static TuneInAlarmRepeat fromCalendarDayOfWeek(int value) {
        if (value == Calendar.SUNDAY) {
            return Sunday;
        } else if (value == Calendar.MONDAY) {
            return Monday;
        } else if (value == Calendar.TUESDAY) {
            return Tuesday;
        } else if (value == Calendar.WEDNESDAY) {
            return Wednesday;
        } else if (value == Calendar.THURSDAY) {
            return Thursday;
        } else if (value == Calendar.FRIDAY) {
            return Friday;
        } else if (value == Calendar.SATURDAY) {
            return Saturday;
        } else {
            return None;
        }
    }
}
