/*
 * Reacts to system broadcasts for time, time-zone and boot events by rescheduling alarms and
 * recordings through the TuneIn singleton. Time and time-zone broadcasts reach both managers only
 * when the UTC offset check reports a change. Boot completion schedules everything afresh.
 */
package tunein.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

/**
 * Broadcast receiver for overall system configuration changes.
 */
public class AlarmSystemConfigReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = LogHelper.getTag(AlarmSystemConfigReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(LOG_TAG, "onReceive: %s", intent);
        // Any other action matches no case, so it is only logged above.
        switch (intent.getAction()) {
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
                checkTimeChange(context);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                initAlarmsOnBoot();
                break;
        }
    }

    private void checkTimeChange(Context context) {
        // Both the alarm clock manager and the scheduled recording manager are notified, in that
        // order, and only when Globals.hasUtcOffsetChanged() returns true.
        if (Globals.hasUtcOffsetChanged()) {
            LogHelper.d(LOG_TAG, "UtcOffsetChanged()");
            TuneIn.get().getAlarmClockManager().onSystemTimeChanged(context);
            TuneIn.get().getScheduledRecordingManager().onSystemTimeChanged(context);
        }
    }

    private void initAlarmsOnBoot() {
        LogHelper.d(LOG_TAG, "Init alarms on boot");
        //Set alarm and recordings every time the device is booted
        TuneIn.get().scheduleAlarmsAndRecordings();
    }
}
