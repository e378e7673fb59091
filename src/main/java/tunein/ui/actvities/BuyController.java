/*
 * Routes a song purchase to a store and reports it. buySong checks the context and isEnabled, then
 * asks getEnabledStore for a store code (1 for Google Play, 2 for Amazon, 0 for none). It passes
 * the call to the matching private method, which starts the purchase and then logs a BUY/SONG
 * analytics event. That event's label depends on whether the tap came from Presets or from
 * anywhere else.
 */
package tunein.ui.actvities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;
import tunein.nowplaying.TuneInAudioStateHelper;
import tunein.partners.amazon.AmazonMP3;
import tunein.partners.google.GooglePlayStore;

public class BuyController {
	private static final String LOG_TAG = BuyController.class.getSimpleName();

	// members
	private TuneInAudioStateHelper mAudioStateHelper = new TuneInAudioStateHelper();

	public enum UISource {
		Presets, NowPlaying, POPUP_MENU
	};

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Builds a buy intent for asin and starts it through the TuneIn application object rather than
	 * the passed context. The event is skipped only when the launch throws
	 * ActivityNotFoundException.
	 */
	private void buySongFromAmazonMP3(Context context, String asin, UISource uiSource) {
		boolean fail = false;
		AmazonMP3 amazonMP3 = new AmazonMP3(context);
		Intent intent = amazonMP3.generateBuyIntent(asin);
		if (intent != null) {
			try {
				TuneIn.get().startActivity(intent);
				fail = false;
			} catch (ActivityNotFoundException e) {
				fail = true;
			}
		}
		if (!fail) {
			// NowPlaying and POPUP_MENU both get the playing label; only Presets gets the preset
			// label.
			String eventType = "playingAmazonTap";
			if (uiSource == UISource.Presets) {
				eventType = "presetAmazonTap";
			}
			new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.BUY, AnalyticsConstants.EventAction.SONG, eventType));
		}
	}

	/**
	 * The event is reported only if GooglePlayStore.buySong returns normally; any exception from
	 * the purchase or the reporting is swallowed.
	 */
	private void buySongFromGooglePlayStore(Context context, String asin, UISource uiSource) {
		try {
			GooglePlayStore.buySong(context, asin);
			String eventType = "playingGoogleTap";
			if (uiSource == UISource.Presets) {
				eventType = "presetGoogleTap";
			}
			new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.BUY, AnalyticsConstants.EventAction.SONG, eventType));
		} catch (Exception e) {
			// purchase failures are ignored
		}
	}

	/**
	 * Amazon is chosen only when its flag is on and Google Play is not usable. With the flags as
	 * set here, the result is 1 when the Play Store is available and 0 otherwise.
	 */
	private int getEnabledStore(Context context) {
		if (!isEnabled()) {
			return 0;
		}
		boolean amzEnabled = false;
		boolean googleEnabled = true;
		boolean useGoogle = googleEnabled && GooglePlayStore.isPlayStoreAvailable(context);
		if (amzEnabled && !useGoogle) {
			return 2; // Amazon
		}
		if (useGoogle) {
			return 1; // Google
		}
		// unknown
		return 0;
	}

	/**
	 * The context must be non-null, while asin is passed on unchecked. A store code of 0 matches
	 * no case, so nothing happens.
	 */
	public void buySong(Context context, String asin, UISource uiSource) {
		if (context == null) {
			throw new IllegalArgumentException("context");
		}
		if (!isEnabled()) {
			return;
		}
		switch (getEnabledStore(context)) {
		case 1: // GooglePlayStore
			buySongFromGooglePlayStore(context, asin, uiSource);
			break;
		case 2: // Amazon
			buySongFromAmazonMP3(context, asin, uiSource);
			break;
		}
	}
}
