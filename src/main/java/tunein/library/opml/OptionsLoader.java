/*
 * Holds a single process-wide loader that coordinates fetching the app options through
 * OptionsQuery. It tracks one in-flight query and queues listeners that wait for its result.
 * refreshConfig either starts a remote fetch, reports the local cache at once, or joins the query
 * already running. When that query reports its state, the inner OptionsListener runs the Lotame
 * and auto-download checks, then notifies and clears the queued listeners. Listener handling
 * asserts that it runs on the main thread.
 */
package tunein.library.opml;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tunein.ads.LotameManager;
import tunein.ads.LotameSettings;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.offline.autodownload.AutoDownloadManager;
import tunein.utils.AsyncUtil;

public class OptionsLoader 
{
    public static interface OptionsLoaderListener
    {
		void onOptionsLoaded(OptionsQueryEvents.OptionsState state);
	}
	
	/**
	 * Holds the listeners waiting on the current query. The list is replaced on each notification,
	 * so listeners added during callbacks wait for the next query.
	 */
	private List<OptionsLoaderListener> mListeners = new ArrayList<OptionsLoader.OptionsLoaderListener>();
	/**
	 * Non-null only while a remote fetch started by refreshConfig is running; notifyListeners
	 * clears it.
	 */
	private OptionsQuery mOptionsQuery;
	private static OptionsLoader sInstance;
	private static final String LOG_TAG = OptionsLoader.class.getSimpleName();
	
	private OptionsLoader()
	{
		
	}
	
	/**
	 * With no ad id, the Lotame audiences are cleared; otherwise requests are made with that id.
	 * Nothing happens while Lotame is disabled.
	 */
	private void callLotameIfNecessary()
	{
		if(LotameSettings.isEnabled())
		{
			String id = TuneIn.getAdId();
			if(TextUtils.isEmpty(id))
				LotameSettings.setAudiences(null);
			else
				new LotameManager().makeRequests(id);
		}
	}
	
	private void checkAutoDownloadsIfNecessary()
	{
		if(AutoDownloadManager.getInstance().shouldCheckForAutoDownloads())
		{
			AutoDownloadManager.getInstance().checkForAutoDownloads();
		}
	}
	
	public static OptionsLoader getInstance() 
	{
		// Locking on the class makes concurrent first callers receive the same instance.
		synchronized(OptionsLoader.class)
		{
			if(sInstance == null)
				sInstance = new OptionsLoader();
			return sInstance;
		}
	}
	
	
	private void notifyListeners(OptionsQueryEvents.OptionsState state)
	{
		AsyncUtil.assertOnMainThread();
		// The list is swapped and the query cleared before any callback runs. A listener that
		// calls refreshConfig therefore starts a new query instead of joining the finished one.
		// One listener's exception is logged and the remaining listeners are still called.
		List<OptionsLoaderListener> tmp = mListeners;
		mListeners = new ArrayList<OptionsLoader.OptionsLoaderListener>();
		mOptionsQuery = null;
		for(OptionsLoaderListener l : tmp)
		{
			try
			{
				l.onOptionsLoaded(state);
			}
			catch(Exception e)
			{
				Log.e(LOG_TAG, "Failed notify", e);
			}
		}
	}
	
	private class OptionsListener implements OptionsQueryEvents
	{

		@Override
		public void onOptionsState(OptionsQuery optionsQuery, OptionsQueryEvents.OptionsState optionsState)
		{
			// The ad and auto-download checks run before listeners are told the new state.
			callLotameIfNecessary();
			checkAutoDownloadsIfNecessary();
			notifyListeners(optionsState);
		}
		
	}

	public void forceRefreshOnEnvironmentChange(String deviceId)
	{
		// This query bypasses mOptionsQuery and is given no OptionsListener, so queued listeners
		// are not told of its result.
		new OptionsQuery(deviceId, null, 0, true).fetch();
	}

	public void forceRefreshConfigOnDeepLinkEntry(String deviceId)
	{
		// With nothing in flight, a forced fetch starts now. Otherwise a listener is queued that
		// forces another fetch after the running query finishes, instead of just sharing that
		// query's result.
		if(mOptionsQuery == null)
		{
			refreshConfig(true, deviceId);
		}
		else
		{
			mListeners.add( new OptionsLoaderListener() 
			{
				String deviceId;
				// init stores the device id on the anonymous listener and returns it, so it can be
				// created and added in one expression.
				OptionsLoaderListener init(String deviceId)
				{
					this.deviceId = deviceId;
					return this;
				}
				
				@Override
				public void onOptionsLoaded(OptionsQueryEvents.OptionsState state)
				{
					refreshConfig(true, deviceId);
				}
			}.init(deviceId));
		}
	}

	public void refreshConfig(boolean force, String deviceId, int retry, OptionsLoaderListener l)
	{
		AsyncUtil.assertOnMainThread();
		boolean fireLocalCache = false;
		if(mOptionsQuery == null)
		{
			OptionsQuery tmp = new OptionsQuery(deviceId, new OptionsListener(), retry, force);
			// force skips the check; otherwise shouldFetchAppConfigRemote decides. If no fetch
			// starts, no query is kept and the caller's listener is not queued.
			if(force || tmp.shouldFetchAppConfigRemote())
			{
				LogHelper.d(LOG_TAG, "Fetching remote");
				mOptionsQuery = tmp;
				if(l!= null)
					mListeners.add(l);
				mOptionsQuery.fetch();
			}
			else
			{
				LogHelper.d(LOG_TAG, "Fetching cached");
				fireLocalCache = true;
			}
		}
		else
		{
			LogHelper.d(LOG_TAG, "Query in progress, adding listener only");
			if(l!= null)
				mListeners.add(l);
		}
		// In the cached path the listener is called synchronously with LOCAL_CACHE, before this
		// method returns.
		if(fireLocalCache && l!= null)
		{
			l.onOptionsLoaded(OptionsQueryEvents.OptionsState.LOCAL_CACHE);
		}
		
	}

	public void refreshConfig(boolean force, String deviceId)
	{
		refreshConfig(force, deviceId, 0, null);
	}

	/**
	 * This has no effect once notifyListeners has swapped the list out, because the listener is no
	 * longer in the current list.
	 */
	public void removeListener(OptionsLoaderListener l)
	{
		AsyncUtil.assertOnMainThread();
		mListeners.remove(l);
	}



}
