/*
 * Shows the home screen as a view-model list loaded from the home request, and can reload it when
 * the user comes back after a pause. The refresh switch is stored in the main settings under
 * "refreshHome", so every instance shares it. onPause sets a deadline on the elapsed-realtime
 * clock, and onResume checks it through shouldRefresh before calling the base class.
 */
package tunein.fragments.home;

import android.os.SystemClock;

import tunein.base.network.request.BaseRequest;
import tunein.controllers.TooltipController;
import tunein.fragments.browse.ViewModelFragment;
import tunein.library.R;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.network.requestfactory.ViewModelRequestFactory;
import tunein.settings.SettingsFactory;

/**************************************************************************************************************************************
 *	Home fragment.
 **************************************************************************************************************************************/

public class HomeFragment extends ViewModelFragment
{
	// Interfaces
	public interface HideTooltipListener
	{
		/**
		 * The host activity implements this, and onResume calls it only when the tooltip
		 * controller reports the value "H".
		 */
		public void hideTooltip();
	}

	// Members
	private long mNextRefreshTime = 0;

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Static
	//////////////////////////////////////////////////////////////////////////////////////////////

	// Refresh
	public static boolean isRefreshEnabled()
	{
		// Reads false when the preference was never written, so refresh stays off until
		// setRefreshEnabled(true) is called.
		boolean isEnabled = SettingsFactory.getMainSettings().readPreference("refreshHome", false);
		return isEnabled;
	}

	// Fragment
	public static HomeFragment newInstance()
	{
		return new HomeFragment();
	}

	// Refresh
	public static void setRefreshEnabled(boolean enabled)
	{
		SettingsFactory.getMainSettings().writePreference("refreshHome", enabled);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Implementation
	//////////////////////////////////////////////////////////////////////////////////////////////

	// Refresh
	private boolean shouldRefresh()
	{
		// The zero check stops the first resume from refreshing, since any current time is greater
		// than zero.
		if(isRefreshEnabled() && mNextRefreshTime != 0)
		{
			long currentTime = SystemClock.elapsedRealtime();

			// Example: paused at 100000 ms sets the deadline to 130000. Resuming at 140000
			// refreshes, and resuming at 120000 does not.
			if(currentTime > mNextRefreshTime)
			{
				// If resuming and our computed refresh time has elapsed, refresh the screen
				return true;
			}
		}

		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Overrides
	//////////////////////////////////////////////////////////////////////////////////////////////

	// ViewModelFragment
	@Override
	protected String getAdScreenName()
	{
		return "Home";
	}

	@Override
	protected String getNoConnectionText()
	{
		return getResources().getString(R.string.no_connection_text_home);
	}

    @Override
    protected BaseRequest<IViewModelCollection> getRequest()
    {
        ViewModelRequestFactory factory = new ViewModelRequestFactory();
        return factory.buildHomeRequest();
    }

	// Fragment
	@Override
	public void onPause()
	{
		super.onPause();

		// So screen gets refreshed after 30 seconds. Only refresh if pref is enabled
		long currentTime = SystemClock.elapsedRealtime();

		// The deadline moves only after the old one has passed. A second pause at 120000 keeps the
		// deadline at 130000.
		if(currentTime > mNextRefreshTime)
		{		
			mNextRefreshTime = currentTime + 30000L;
		}	
	}

	// Fragment
	@Override
	public void onResume()
	{
		// If refresh has been enabled, refresh the browse
		if(shouldRefresh())
		{
			// This runs before super.onResume, so the reload starts before the base class resumes.
			onRefresh();
		}

		// Check the tooltip
		if (getActivity() instanceof HideTooltipListener)
		{
			HideTooltipListener listener = (HideTooltipListener) getActivity();
			final String showTooltipView = TooltipController.getShowTooltipView();
			if ("H".equals(showTooltipView))
			{
				listener.hideTooltip();
			}
		}

		super.onResume();
	}
}
