package tunein.ui.actvities;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

import tunein.analytics.TrackingBroadcaster;
import tunein.library.common.TuneIn;

/**
 * Comscore and Google Analytics lifecycle listener
 */
public class TrackingLifecycleListener extends EmptyActivityLifecycleListener
{
	/**
	 * Foreground state reaches Comscore through TrackingBroadcaster rather than a direct call.
	 */
	private void sendComscoreEnteredForeground(final Context context)
	{
		// Call Comscore's enteredForeground
		TrackingBroadcaster.notifyOnForegroundEntered(context);
	}

	private void sendComscoreExitedForeground(final Context context)
	{
		// Call Comscore's exitedForeground
		TrackingBroadcaster.notifyOnForegroundExited(context);
	}

	/**
	 * Comscore follows resume and pause, so an activity switch reports exit then entry; Google
	 * Analytics follows start and stop.
	 */
	@Override
	public void onPause(final Activity activity)
	{
		super.onPause(activity);

		// Tell ComScore this activity is no longer in the foreground.
		sendComscoreExitedForeground(activity);
	}

	@Override
	public void onResume(final Activity activity)
	{
		super.onResume(activity);

		// Tell ComScore this activity has returned to the foreground.
		sendComscoreEnteredForeground(activity);
	}

	@Override
	public void onStart(final Activity activity)
	{
		super.onStart(activity);

		// Send tracking to Google Analytics.
		GoogleAnalytics.getInstance(TuneIn.get()).reportActivityStart(activity);
	}

	@Override
	public void onStop(final Activity activity)
	{
		super.onStop(activity);

		// Send tracking to Google Analytics.
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}
}
