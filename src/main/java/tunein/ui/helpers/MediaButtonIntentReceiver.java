/*
 * Turns hardware media-button presses, such as those from a headset, into playback commands
 * started as a service. Only key-down events of a media-button broadcast are used, and the key
 * code picks one intent from AudioSessionIntentFactory.
 */
package tunein.ui.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.library.common.TuneIn;

public class MediaButtonIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        // The application context must be the TuneIn application class, or this cast fails before
        // any other check.
        TuneIn tunein = (TuneIn)context.getApplicationContext();

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
        {
            return;
        }

        KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null)
        {
            return;
        }

        int action = event.getAction();
        // Acting only on the down event means each press gives one command; the matching up event
        // is ignored.
        if(action == KeyEvent.ACTION_DOWN)
        {
        	Intent playbackIntent = null;
            // Keys with no case, such as next or previous track, leave the intent null, and
            // nothing is started.
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: // toggle play/pause
                	playbackIntent = AudioSessionIntentFactory.createTogglePlayIntent(tunein, 1);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                	playbackIntent = AudioSessionIntentFactory.createStopIntent(tunein);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                	playbackIntent = AudioSessionIntentFactory.createPauseIntent(tunein);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                	playbackIntent = AudioSessionIntentFactory.createResumeIntent(tunein);
                    break;
            }
            
            if(playbackIntent != null)
            {
            	tunein.startService(playbackIntent);
            }
        }
    }
}
