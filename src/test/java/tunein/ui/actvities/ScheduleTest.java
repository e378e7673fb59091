/*
 * Tests the alarm clock, sleep timer and rescheduling through the app's own settings dialogs,
 * alarm screen and broadcasts. A ScheduleTestSupport provides the clock value, fires alarms and
 * reads started services and activities. Field initialisers take the app's alarm manager and build
 * a settings activity for each test object, so every test starts from a new activity on its own
 * application. Conflicts between alarms and scheduled recordings are checked both when a new alarm
 * is saved and when one is turned off, and each fired alarm is checked through the guide id,
 * config and alarm id of its tune intent. One test changes the default time zone, which is
 * restored after every test.
 */
package tunein.ui.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import tunein.alarm.AlarmClock;
import tunein.alarm.AlarmClockManager;
import tunein.audio.audioservice.AudioService;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.library.R;
import tunein.library.common.Globals;

/**
 * Alarm clock (job 18), sleep timer (job 19) and rescheduling (job 21), from the screens and
 * receivers the app declares, with the alarm managers' clock and the AlarmManager moved by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Action of the intent that starts a tune; the tests find the fired alarm's tune by it.
     */
    private static final String TUNE = "tunein.audio.audiosession.TUNE";
    /**
     * Captured when the test object is made, before any test changes the zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final ScheduleTestSupport t = new ScheduleTestSupport();
    private final AlarmClockManager mAlarms = t.app.getAlarmClockManager();
    /**
     * Initialisers run in declaration order, so t exists before mAlarms and mActivity use its
     * application.
     */
    private final TuneInSettings mActivity = Robolectric.buildActivity(TuneInSettings.class).setup().get();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /**
     * Confirms the dialog, then idles so the save's posted work runs before any assertion.
     */
    private static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScheduleTestSupport.idle();
    }

    /**
     * Alarm for s1, 15 minutes long at volume 80; these numbers return in the assertions on the
     * config and on the stop time.
     */
    private AlertDialog chooseAlarm(long time) {
        mActivity.alarmSettingsDialogHelper.chooseAlarm(mActivity, true, "s1", "Station One", 0, time, 15 * t.MINUTE, 80);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The alarm id travels in the tune config's extras; Bundle.getLong gives 0 when the key is
     * absent.
     */
    private static long alarmIdOf(Intent tune) {
        return ((TuneConfig) tune.getParcelableExtra("tuneConfig")).getExtras().getLong(AlarmClockManager.KEY_ALARM_CLOCK_ID);
    }

    @Test
    public void alarmPlaysItsStationWithFadeInAndOpensTheAlarmScreen_snoozeBringsItBack() {
        // A scheduled recording holds 3 h from now, so an alarm at that time is refused.
        t.app.getScheduledRecordingManager().add(t.app, t.now + 3 * t.HOUR, t.HOUR, 0, "s9", "Recorded Station", 50);
        // The alarm from now+3h to now+3h15 overlaps the recording from now+3h to now+4h, so the
        // conflict toast shows and nothing is scheduled.
        save(chooseAlarm(t.now + 3 * t.HOUR));
        assertEquals(t.app.getString(R.string.settings_recordings_alarm_conflict), ShadowToast.getTextOfLatestToast());
        assertFalse(mAlarms.isScheduled(t.app));

        // Now+1h to now+1h15 ends before the recording starts, so this one is saved.
        save(chooseAlarm(t.now + t.HOUR));
        AlarmClock first = mAlarms.getNextScheduledAlarmClock(t.app);
        // fireNextAlarm returns the trigger time, which must be the alarm's own start.
        assertEquals(first.getStartUTC(), t.fireNextAlarm());
        Intent tune = t.startedService(TUNE);
        TuneConfig config = tune.getParcelableExtra("tuneConfig");
        assertEquals("s1", tune.getStringExtra("guideId"));
        assertTrue(config.isVolumeFadeIn());
        assertEquals(80, config.getSessionVolume());
        assertEquals(60, config.getAlarmPlayerFailoverSeconds());
        assertEquals(first.getAlarmClockId(), alarmIdOf(tune));
        Intent screen = t.shadowApp.getNextStartedActivity();
        assertEquals(AlarmClockActivity.class.getName(), screen.getComponent().getClassName());

        // Snooze: the played alarm goes, a second one comes 9 minutes on and plays the same way.
        Robolectric.buildActivity(AlarmClockActivity.class, screen).setup().get().findViewById(R.id.snooze).performClick();
        // Snooze must give a new alarm id, and its expected time is counted from t.now, not from
        // the fired alarm's start.
        AlarmClock snoozed = mAlarms.getNextScheduledAlarmClock(t.app);
        assertNotEquals(first.getAlarmClockId(), snoozed.getAlarmClockId());
        assertEquals(t.now + 9 * t.MINUTE, t.fireNextAlarm());
        tune = t.startedService(TUNE);
        assertEquals(snoozed.getAlarmClockId(), alarmIdOf(tune));
        // The alarm screen's intent must carry the snoozed id; the -1 default would fail the
        // check.
        assertEquals(snoozed.getAlarmClockId(), t.shadowApp.getNextStartedActivity().getLongExtra("ALARM_CLOCK_ID", -1));

        // It plays (the service reports the session it tuned), and its end stops it 15 minutes on.
        AudioStatus playing = new AudioStatus();
        playing.setState(AudioStatus.State.PLAYING);
        // Extras copied from the tune config identify the playing session as the alarm's, after
        // which the next alarm is its end at start+15 min, which stops playback.
        playing.setExtras(((TuneConfig) tune.getParcelableExtra("tuneConfig")).getExtras());
        t.reportStatus(playing);
        assertEquals(snoozed.getStartUTC() + 15 * t.MINUTE, t.fireNextAlarm());
        assertNotNull(t.startedService(AudioService.ACTION_STOP));
    }

    @Test
    public void anAlarmRunningPastSaturdayMidnightIntoASundayRecordingIsRefused() {
        Calendar saturday = Calendar.getInstance();
        // Starts a day ahead and walks to the first Saturday: on a Friday that is tomorrow, and on
        // a Saturday it walks on to the next one, six days later.
        saturday.setTimeInMillis(t.now + 24 * t.HOUR);
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            saturday.add(Calendar.DATE, 1);
        }
        saturday.set(Calendar.HOUR_OF_DAY, 23);
        saturday.set(Calendar.MINUTE, 55);
        // The 15 minute alarm at 23:55 runs into the recording at 00:05 on Sunday.
        t.app.getScheduledRecordingManager().add(t.app, saturday.getTimeInMillis() + 10 * t.MINUTE, t.HOUR, 0, "s9", "Recorded Station", 50);
        save(chooseAlarm(saturday.getTimeInMillis()));
        assertEquals(t.app.getString(R.string.settings_recordings_alarm_conflict), ShadowToast.getTextOfLatestToast());
        assertFalse(mAlarms.isScheduled(t.app));
    }

    @Test
    public void turningOffAnAlarmOrRecordingThatOverlapsTheOtherCancelsIt() {
        // Alarm and recording are added directly at the same start; saving the alarm dialog with
        // enabled false must cancel the alarm.
        mAlarms.add(t.app, t.now + 3 * t.HOUR, 15 * t.MINUTE, 0, "s1", "Station One", 80);
        t.app.getScheduledRecordingManager().add(t.app, t.now + 3 * t.HOUR, t.HOUR, 0, "s9", "Recorded Station", 50);
        mActivity.alarmSettingsDialogHelper.chooseAlarm(mActivity, false, "s1", "Station One", 0, t.now + 3 * t.HOUR, 15 * t.MINUTE, 80);
        save((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(mAlarms.isScheduled(t.app));

        mAlarms.add(t.app, t.now + 3 * t.HOUR, 15 * t.MINUTE, 0, "s1", "Station One", 80);
        // Write permission is granted before the recording dialog opens, as RecordingsTest does
        // before each test.
        t.shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new SettingsRecordings() {
            @Override
            public void onChanged() {
            }
        }.scheduleRecording(mActivity, false, "s9", "Recorded Station", 0, t.now + 3 * t.HOUR, t.HOUR, true);
        save((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(t.app.getScheduledRecordingManager().isScheduled(t.app));
    }

    @Test
    public void stoppingARepeatingAlarmKeepsItForItsNextDay() {
        // The repeat value 0x7F sets the seven low bits; after a stop, the same id must come back
        // due one calendar day after it fired.
        long id = mAlarms.add(t.app, t.now + t.HOUR, 15 * t.MINUTE, 0x7F, "s1", "Station One", 80);
        long firedAt = t.fireNextAlarm();
        Robolectric.buildActivity(AlarmClockActivity.class, t.shadowApp.getNextStartedActivity()).setup().get()
                .findViewById(R.id.stop).performClick();
        assertNotNull(t.startedService(AudioService.ACTION_STOP));
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(firedAt);
        // Calendar.add of one DATE keeps the wall-clock time across a daylight-saving change,
        // where adding 24 hours would not.
        nextDay.add(Calendar.DATE, 1);
        assertEquals(id, mAlarms.getNextScheduledAlarmClock(t.app).getAlarmClockId());
        assertEquals(nextDay.getTimeInMillis(), t.alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void alarmDialogRowsShowTheirValuesAndOpenTheirEditors() {
        AlertDialog dialog = chooseAlarm(t.now + t.HOUR);
        ListView rows = (ListView) dialog.findViewById(R.id.dialog_list);
        // The rows come straight from the adapter: row 0 describes the station and row 4 the
        // volume as "80%".
        View enable = rows.getAdapter().getView(0, null, rows);
        View volume = rows.getAdapter().getView(4, null, rows);
        assertEquals("Station One", ((TextView) enable.findViewById(R.id.settings_alarm_description)).getText().toString());
        assertEquals("80%", ((TextView) volume.findViewById(R.id.settings_alarm_description)).getText().toString());
        // Tapping the volume row must open a further dialog, its editor.
        ScheduleTestSupport.clickRow(rows, 4);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItFires() {
        mActivity.onSleepClick();
        ListView durations = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_list);
        // The index of the 15-minute row differs between dev and other builds; both must give the
        // 15 minutes asserted below.
        ScheduleTestSupport.clickRow(durations, Globals.isDev() ? 1 : 0);
        assertEquals(15 * t.MINUTE, t.app.getSleepTimerManager().getRemaining(t.app));
        // The system alarm must sit exactly 15 minutes after t.now.
        assertEquals(t.now + 15 * t.MINUTE, t.alarms.peekNextScheduledAlarm().triggerAtTime);
        t.fireNextAlarm();
        assertNotNull(t.startedService(AudioService.ACTION_STOP));
        assertFalse(t.app.getSleepTimerManager().isScheduled(t.app));
    }

    @Test
    public void bootAndZoneChangeScheduleTheAlarmAgain() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Globals.hasUtcOffsetChanged();
        // Alarm at 07:00 local time in UTC; its UTC start is kept for comparison after the boot.
        mAlarms.add(t.app, 7, 0, 15 * t.MINUTE, 0, "s1", "Station One", 80);
        long start = mAlarms.getNextScheduledAlarmClock(t.app).getStartUTC();

        // A reboot loses the system's alarms; the boot broadcast sets the next one again.
        t.alarms.getNextScheduledAlarm();
        // The getNextScheduledAlarm just above takes the alarm off the shadow AlarmManager, unlike
        // peek, so only the boot broadcast can put it back.
        t.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduleTestSupport.idle();
        assertEquals(start, t.alarms.peekNextScheduledAlarm().triggerAtTime);

        // In a new zone the alarm keeps its 07:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        // In GMT+02:00 the UTC start must move so that local time still reads 07:00, and the
        // system alarm must follow it.
        t.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ScheduleTestSupport.idle();
        AlarmClock moved = mAlarms.getNextScheduledAlarmClock(t.app);
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(moved.getStartUTC());
        assertEquals(7, local.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, local.get(Calendar.MINUTE));
        assertEquals(moved.getStartUTC(), t.alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
