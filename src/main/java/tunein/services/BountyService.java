/*
 * Sends a one-off "bounty" tracking request to the options endpoint. trackUser starts this service
 * with its action, and onStartCommand hands the start id to sendTrackingInfo. Every outcome of the
 * network request then stops the service for that start id. defer only records an incoming link in
 * settings and does not touch the service.
 */
package tunein.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tunein.analytics.CrashReporter;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ErrorInfo;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.OpmlResponseObject;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.AppConfigRequestFactory;
import tunein.network.response.OpmlResponseObserver;
import tunein.settings.OptionsSettings;

public class BountyService extends Service {
	
	private static final String ACTION_TRACK_USER = "bounty.action.track.user";
	
	private static final String TAG = "BountyService";
	
	/**
	 * Tells this service to track a user
	 */
	public static void trackUser(Context context) {
		final Intent intent = new Intent(context, BountyService.class);
		// onStartCommand ignores any intent without this action, so the action is what makes the
		// started service do any work.
		intent.setAction(ACTION_TRACK_USER);
		
		context.startService(intent);
	}

	/**
	 * Keeps an invitation's link as the last used deep link, so the home screen's config refresh
	 * picks it up later. An intent without a link is ignored.
	 */
	public static void defer(Intent intent) {
		if (intent == null || intent.getData() == null) {
			return;
		}
		OptionsSettings.setLastUsedDeepLink(intent.getDataString());
	}

	/**
	 * The observer captures startId so that each callback stops only this start; stopSelf(startId)
	 * leaves the service running if a newer start has arrived since.
	 */
	private void sendTrackingInfo(final int startId)
	{
		final String url = Opml.getOptionsUrl(false, null, null, "bounty"); 

		final BaseRequest request = new AppConfigRequestFactory().buildRequest(url, false);
		
		final OpmlResponseObserver observer = new OpmlResponseObserver() {
			
			@Override
			public void onResponseError(ErrorInfo errorInfo) {
				LogHelper.e(TAG, errorInfo.getErrorMessage(), false);
                stopSelf(startId);
			}
			
			@Override
			public void onOpmlResponseSuccess(OpmlResponseObject opmlResponseObject) {
				LogHelper.d(TAG, "⇢ Successfully sent bounty info");
				stopSelf(startId);
			}
			
			@Override
			public void onOpmlResponseError(OpmlResponseObject opmlResponseObject) {
                LogHelper.e(TAG, opmlResponseObject.getErrorMessage(), false);
				stopSelf(startId);
			}
		};
		
		NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request, observer);
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A synchronous failure while building or queueing the request would get no observer
		// callback and would leave the service running. It is therefore logged, reported and this
		// start is stopped here.
		if (ACTION_TRACK_USER.equals(intent.getAction())) {
            try {
                sendTrackingInfo(startId);
            } catch (Exception e) {
                LogHelper.e(TAG, "⇢ Error sending bounty params to platform: ", e);
                CrashReporter.logException(e);
                stopSelf(startId);
            }
		}
		
		// Not sticky: if the process is killed mid-request, the service is not recreated and the
		// tracking is not retried.
		return START_NOT_STICKY;
	}
}
