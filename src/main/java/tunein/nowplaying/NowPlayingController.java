/*
 * Base for UI pieces that take now-playing state from the app-wide NowPlayingAppContext only while
 * started. onStart and onResume subscribe this object and at once push the current state to
 * onNowPlayingState; onStop, onPause and onDestroy unsubscribe it. The subscribed and active flags
 * change together under the object's lock.
 */
package tunein.nowplaying;

import tunein.library.common.TuneIn;

public abstract class NowPlayingController implements NowPlayingAppContext.INowPlayingObserver
{
    private static final String LOG_TAG = NowPlayingController.class.getSimpleName();
    /**
     * mIsActive gates delivery in onNowPlayingStateChanged; mSubscribed keeps registration from
     * happening twice.
     */
    private boolean mIsActive;
    private boolean mSubscribed = false;

    public NowPlayingController()
    {
        mIsActive = false;
    }

    /**
     * Subscribe to NowPlaying context events.
     */
    private boolean subscribeToNowPlaying()
    {
        // Returns true only for the call that actually subscribed, so repeated onStart calls
        // register once.
        synchronized(this)
        {
            if (!mSubscribed)
            {
                mSubscribed = true;
                mIsActive = true;
                TuneIn.get().getNowPlayingAppContext().subscribeToNowPlayingEvents(this);

                return true;
            }

            return false;
        }
    }

    /**
     * Unsubscribe from NowPlaying context events.
     */
    private boolean unsubscribeToNowPlaying()
    {
        synchronized(this)
        {
            if (mSubscribed)
            {
                mSubscribed = false;
                mIsActive = false;
                TuneIn.get().getNowPlayingAppContext().unsubscribeToNowPlayingEvents(this);

                return true;
            }

            return false;
        }
    }

    public void onDestroy()
    {
        onStop();
    }


    public abstract void onNowPlayingState(NowPlayingAppState npas);

    @Override
    public void onNowPlayingStateChanged(NowPlayingAppState npas)
    {
        // Events arriving after onStop are dropped, because unsubscribing clears mIsActive.
        if (mIsActive)
        {
            onNowPlayingState(npas);
        }
    }

    public void onPause()
    {
        onStop();
    }

    public void onResume()
    {
        onStart();
    }

    public void onStart()
    {
        // Current state is pushed only on a fresh subscription, so a second onStart without onStop
        // delivers nothing.
        if (subscribeToNowPlaying())
        {
            NowPlayingAppContext npac = TuneIn.get().getNowPlayingAppContext();

            NowPlayingAppState npas = npac.getNowPlayingAppState();

            onNowPlayingState(npas);
        }
    }

    public void onStop()
    {
        unsubscribeToNowPlaying();
    }
}
