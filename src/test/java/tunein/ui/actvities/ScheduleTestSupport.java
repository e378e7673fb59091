package tunein.ui.actvities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import tunein.alarm.ISystem;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audiosession.AudioSessionService;
import tunein.library.common.TuneIn;

/**
 * What the schedule tests share: a clock the app's alarm managers read (their ISystem) that the
 * tests move forward, firing the AlarmManager alarm that TaskManager keeps for the next task, and
 * the intents the app starts.
 */
class ScheduleTestSupport {
    static final long MINUTE = 60 * 1000L;
    static final long HOUR = 60 * MINUTE;

    final TuneIn app = TuneIn.get();
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    final ShadowApplication shadowApp = shadowOf(app);
    long now = System.currentTimeMillis();
    private boolean mSessionServiceStarted;

    ScheduleTestSupport() {
        ISystem clock = new ISystem() {
            @Override
            public long currentTimeMillis() {
                return now;
            }
        };
        app.getTaskManager().setSystem(clock);
        app.getAlarmClockManager().setSystem(clock);
        app.getScheduledRecordingManager().setSystem(clock);
        app.getSleepTimerManager().setSystem(clock);
    }

    /**
     * Moves the clock to the pending AlarmManager alarm and fires it: its broadcast goes to the
     * receivers the manifest declares for it (Robolectric's own delivery leaves out the filters'
     * data schemes, which these broadcasts carry). As on a device, it arrives a moment after its
     * time. Returns the time it was set for; what was started before is dropped.
     */
    long fireNextAlarm() {
        startedServices();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        now = alarm.triggerAtTime + 1000;
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            throw new AssertionError("No receiver for " + intent);
        }
        for (ResolveInfo receiver : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        return alarm.triggerAtTime;
    }

    List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    Intent startedService(String action) {
        for (Intent intent : startedServices()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The audio service's status broadcast, as AudioSessionService (started once) passes it to the
     * app's session controller.
     */
    void reportStatus(AudioStatus status) {
        if (!mSessionServiceStarted) {
            Robolectric.buildService(AudioSessionService.class).create();
            mSessionServiceStarted = true;
        }
        app.sendBroadcast(new Intent("tunein.audioservice.broadcast.STATUS").putExtra("tunein.audioservice.audioStatus", status));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list in a dialog. */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
