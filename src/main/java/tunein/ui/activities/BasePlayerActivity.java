/*
 * Sets up the shared behaviour of the now-playing screens around the current AudioSession.
 * onCreate reads the autoFollow extra and builds the recording settings helper only when
 * Globals.canRecord() allows it. Alarm and scheduled-recording clicks prefill their dialogs from
 * the next scheduled item, or -1 when there is none. Session and metadata updates both run the
 * one-shot follow and echo steps, so whichever update comes first with the needed data triggers
 * them.
 */
package tunein.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import audio.library.RecordingLibrary;

import tunein.alarm.AlarmClock;
import tunein.alarm.ScheduledRecording;
import tunein.audio.audiosession.model.AudioSession;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.ui.actvities.SettingsRecordings;
import tunein.ui.actvities.TuneInBaseActivity;

import utility.Utils;

/**
 * The base of the now-playing screens: besides the sleep timer of TuneInBaseActivity, they set an
 * alarm for and schedule a recording of the playing item, follow it when a link asks (autoFollow),
 * and open the echo thread that a link asks for.
 */
public abstract class BasePlayerActivity extends TuneInBaseActivity {

    /**
     * Stays null when recording is not allowed, and onScheduledRecordingClick then does nothing.
     */
    private SettingsRecordings settingsRecording;
    /**
     * Cleared after the first follow, so later session updates never follow the station again.
     */
    private boolean mAutoFollow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoFollow = getIntent().getBooleanExtra(IntentFactory.AUTO_FOLLOW, false);

        if (Globals.canRecord()) {
            settingsRecording = new SettingsRecordings() {
                @Override
                public void onChanged() {

                }
            };
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result (an interrupted request) returns before anything else, the call to super
        // included.
        if(grantResults.length == 0) {
            return;
        }

        // Only request code 202 is handled here, and only the first permission is read; a grant
        // refreshes the recording library's storage and then runs the scheduled-recording click
        // again.
        if(requestCode == 202) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RecordingLibrary.getRecordingLibrary().refreshStorage();
                onScheduledRecordingClick();
            } else {
                // Android returns false here after a denial with "don't ask again", so the
                // explanation is shown only in that case.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionExplanation(permissions[0], requestCode, true);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onAlarmClick() {
        if (alarmSettingsDialogHelper != null) {
            AudioSession audioSession = getTuneInAudio();
            AlarmClock alarm = TuneIn.get().getAlarmClockManager().getNextScheduledAlarmClock(getApplicationContext());

            String audioGuideId = null;
            String audioTitle = null;
            if (audioSession != null) {
                audioGuideId = audioSession.getPrimaryAudioGuideId();
                audioTitle = audioSession.getPrimaryAudioTitle();
            } else {
                // Without a session from the controller, for example after a rotation before it
                // has synced again, the guide id and title restored for the alarm are used.
                audioGuideId = onRestoreAlarmGuideId;
                audioTitle = onRestoreAlarmStationTitle;
            }

            // With neither a session id nor a restored one, no alarm dialog opens.
            if (!TextUtils.isEmpty(audioGuideId)) {
                // Each alarm field falls back to -1 when no alarm is scheduled, so the dialog
                // starts unset.
                alarmSettingsDialogHelper.chooseAlarm(this, true, Utils.emptyIfNull(audioGuideId), Utils.emptyIfNull(audioTitle), alarm == null ? -1 : alarm.getRepeat(), alarm == null ? -1 : alarm.getStartUTC(), alarm == null ? -1 : alarm.getDuration(), alarm == null ? -1 : alarm.getVolume());
            }
        }
    }

    protected void onScheduledRecordingClick() {
        AudioSession audioSession = getTuneInAudio();
        if (audioSession != null && settingsRecording != null) {
            if (audioSession.getCanRecord()) {
                // The next scheduled recording prefills repeat, start and duration; with none,
                // each is -1.
                ScheduledRecording recording = TuneIn.get().getScheduledRecordingManager().getNextScheduledRecording(this);

                settingsRecording.scheduleRecording(this, true, Utils.emptyIfNull(audioSession.getPrimaryAudioGuideId()), Utils.emptyIfNull(audioSession.getPrimaryAudioTitle()),
                        (recording == null) ? -1 : recording.getRepeat(),
                        (recording == null) ? -1 : recording.getStartUTC(),
                        (recording == null) ? -1 : recording.getDuration(),
                        true);
            } else {
                // The session exists but cannot be recorded, so the user is told instead of
                // getting a dialog.
                Toast.makeText(this, getString(R.string.recording_not_available_for_this_content), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAudioMetadataUpdate(AudioSession tuneInAudio) {
        super.onAudioMetadataUpdate(tuneInAudio);
        openEchoFromIntent(tuneInAudio);
    }

    @Override
    public void onAudioSessionUpdated(AudioSession tuneInAudio) {
        super.onAudioSessionUpdated(tuneInAudio);
        // A null session is skipped so the follow waits for a real session.
        if (mAutoFollow && tuneInAudio != null) {
            getPresetController().presetWithoutUi();
            mAutoFollow = false;
        }
        openEchoFromIntent(tuneInAudio);
    }

    /**
     * Opened for an echo link or push (KEY_OPEN_ECHO), the screen opens the echo thread of what
     * plays once its echo info has come, and only once.
     */
    private void openEchoFromIntent(AudioSession tuneInAudio) {
        if (tuneInAudio == null || tuneInAudio.getEchoInfo() == null
                || !getIntent().getBooleanExtra(IntentFactory.KEY_OPEN_ECHO, false)) {
            return;
        }
        // Removing the extra makes later metadata or session updates return early, so the echo
        // opens once per intent.
        getIntent().removeExtra(IntentFactory.KEY_OPEN_ECHO);
        getPresetController().echo();
    }
}
