/*
 * Holds the shared now-playing state, its state adapter and the current audio session, and
 * notifies subscribed observers on request. Observers are held through weak references, so
 * subscribing never keeps a listener alive. Subscribe and unsubscribe change the list under the
 * instance lock, while a broadcast walks a copy taken under that lock. Replacing the state through
 * the setter notifies no one until the next broadcast.
 */
package tunein.nowplaying;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tunein.audio.audiosession.model.AudioSession;

public class NowPlayingAppContext {
    private static final String LOG_TAG = NowPlayingAppContext.class.getSimpleName();
    private final NowPlayingStateAdapter mStateAdapter;
    private NowPlayingAppState mAppState = null;
    /**
     * Entries whose observer was garbage-collected stay here until an unsubscribe call sweeps them
     * out; subscribing the same observer twice adds two entries and so two callbacks per
     * broadcast.
     */
    private ArrayList<WeakReference<INowPlayingObserver>> mObservers = null;
	private AudioSession mTuneInAudio;

	public NowPlayingAppContext(Context context) {
        mStateAdapter = new NowPlayingStateAdapter(context);
        mAppState = new NowPlayingAppState();
        mObservers = new ArrayList<WeakReference<INowPlayingObserver>>();
    }
	
	private void broadcastObservers() {
        // Walking a snapshot lets a callback subscribe or unsubscribe without a
        // ConcurrentModificationException; callbacks run synchronously on the calling thread,
        // outside the lock.
        for(WeakReference<INowPlayingObserver> observerRef : cloneObservers()) {
            INowPlayingObserver observer = observerRef.get();
            if (observer != null) {
                observer.onNowPlayingStateChanged(mAppState);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<WeakReference<INowPlayingObserver>> cloneObservers() {
        synchronized (this) {
            // The shallow copy shares the same WeakReference objects but not the list itself.
            return (ArrayList<WeakReference<INowPlayingObserver>>) mObservers.clone();
        }
    }

    public void broadcastNowPlayingEvent() {
        broadcastObservers();
    }

    public NowPlayingAppState getNowPlayingAppState() {
        return mAppState;
    }

    public NowPlayingStateAdapter getNowPlayingAppStateAdapter() {
        return mStateAdapter;
    }

	public AudioSession getTuneInAudio() {
		return mTuneInAudio;
	}
	
	
	
	public void setNowPlayingAppState(NowPlayingAppState mAppState) {
		this.mAppState = mAppState;
	}

	public void setTuneInAudio(AudioSession mTuneInAudio) {
		this.mTuneInAudio = mTuneInAudio;
	}

	public void subscribeToNowPlayingEvents(INowPlayingObserver observer) {
        synchronized (this) {
            if (observer == null) {
                throw new IllegalArgumentException("observer");
            }

            WeakReference<INowPlayingObserver> observerRef = new WeakReference<NowPlayingAppContext.INowPlayingObserver>(observer);
            mObservers.add(observerRef);
        }
    }

    public void unsubscribeToNowPlayingEvents(INowPlayingObserver observer) {
        synchronized (this) {
            if (observer == null) {
                throw new IllegalArgumentException("observer");
            }
            // Also drops references whose observers have already been collected
            ArrayList<WeakReference<INowPlayingObserver>> observersToRemove = new ArrayList<WeakReference<INowPlayingObserver>>();
            for(WeakReference<INowPlayingObserver> observerRef : mObservers) {
                INowPlayingObserver curObserver = observerRef.get();
                // Matching is by identity, so an equal but distinct observer stays, while every
                // duplicate entry of this observer is removed.
                if (curObserver == null || curObserver == observer) {
                    observersToRemove.add(observerRef);
                }
            }
            if (observersToRemove.size() > 0) {
                mObservers.removeAll(observersToRemove);
            }
        }
    }


    public interface INowPlayingObserver {
        void onNowPlayingStateChanged(NowPlayingAppState appState);
    }
}
