/*
 * Sends a KEEP_ALIVE command to AudioSessionService at once and then every 300000 ms while
 * enabled, through a Handler on the thread that built the manager. startKeepAlives and
 * stopKeepAlives flip mKeepAliveEnabled and post or remove the single self-reposting
 * KeepAliveRunnable; a call that matches the current state does nothing.
 */
package tunein.audio.audiosession;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import tunein.log.LogHelper;

public class AudioSessionKeepAliveManager implements KeepAliveManager {
    private static final String LOG_TAG = LogHelper.getTag(AudioSessionKeepAliveManager.class);
    private final Context mContext;
    private final Handler mHandler;
    private final Runnable mKeepAliveSender;
    private boolean mKeepAliveEnabled;

    public AudioSessionKeepAliveManager(Context context) {
        // The no-argument Handler binds to the creating thread's Looper, so the manager must be
        // built on a thread that has one, and every send runs on that thread.
        mHandler = new Handler();
        mKeepAliveSender = new KeepAliveRunnable();
        mContext = context;
    }

    @Override
    public void startKeepAlives() {
        if (!mKeepAliveEnabled) {
            // Pending runs are cleared before posting, so at most one chain of keep-alives is
            // scheduled.
            mHandler.removeCallbacks(mKeepAliveSender);
            mKeepAliveEnabled = true;
            mHandler.post(mKeepAliveSender);
        }
    }

    @Override
    public void stopKeepAlives() {
        if (mKeepAliveEnabled) {
            mKeepAliveEnabled = false;
            mHandler.removeCallbacks(mKeepAliveSender);
        }
    }

    private class KeepAliveRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Intent keepAliveIntent = AudioSessionIntentFactory.createKeepAliveIntent(mContext);
                mContext.startService(keepAliveIntent);
            } catch (Exception e) {
                // A failed keep-alive is logged instead of crashing
                LogHelper.w(LOG_TAG, "Failed to start keep alive service!", e);
            }
            // Run again in 5 minutes
            mHandler.postDelayed(mKeepAliveSender, 300000);
        }
    }
}
