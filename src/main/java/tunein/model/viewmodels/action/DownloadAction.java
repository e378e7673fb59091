package tunein.model.viewmodels.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.base.network.request.BaseRequest;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.network.NetworkRequestExecutor;
import tunein.network.RequestExecutionInfo;
import tunein.network.RequestListener;
import tunein.offline.DownloadApi;
import tunein.offline.OfflineDownloadAllManager;

import utility.NetworkUtil;

/**
 * Starts an offline download for mGuideId. Downloads only proceed over wifi.
 */
public class DownloadAction extends BaseViewModelAction {
    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfflineDownloadAllManager downloadAllManager = OfflineDownloadAllManager.getInstanceForProgram(mGuideId);

                // Without a button update listener a tap does nothing, because every path below
                // reports back through it.
                if(mButtonUpdateListener != null) {
                    //if no network or not wifi
                    if(!NetworkUtil.isConnected() || !NetworkUtil.isConnectionTypeWifi()) {
                        showDownloadWiFiOnlyDialog();
                    }

                    // we are connected via wifi
                    else {
                        // Check the state before we trigger request to download. The current state should never
                        // be released or deleting
                        if(downloadAllManager.isReleased() || downloadAllManager.isCurrentlyDeleting()) {
                            // just re-enable the button
                            mButtonUpdateListener.revertActionClicked();
                        }
                        else {
                            startDownload();
                        }
                    }
                }
            }
        };
    }

    /**
     * Downloads are only allowed over wifi.
     * @return is the download button enabled for this view model action?
     */
    @Override
    public boolean isEnabled() {
        // Disabled whenever the current connection is not wifi, including when there is no
        // connection at all.
        return NetworkUtil.isConnectionTypeWifi();
    }

    private void onDownloadFailedToStart() {
        // Reverts the button and also shows the failure toast.
        onDownloadFailedToStart(true);
    }

    /**
     * revert only decides whether the toast is shown. The in-flight download is always cancelled,
     * the button reverted and a DOWNLOAD/FAIL event reported with the guide id and item token.
     */
    private void onDownloadFailedToStart(boolean revert) {
        OfflineDownloadAllManager downloadAllManager = OfflineDownloadAllManager.getInstanceForProgram(mGuideId);

        //revert the button to bring it back to normal state
        downloadAllManager.cancelInFlightDownload(true);
        mButtonUpdateListener.revertActionClicked();

        if(revert) {
            Toast.makeText(TuneIn.get(), TuneIn.get().getResources().getString(R.string.offline_download_failed_to_start),
                    Toast.LENGTH_SHORT).show();
        }

        BroadcastEventReporter reporter = new BroadcastEventReporter();
        EventReport report = EventReport.create(AnalyticsConstants.EventCategory.FEATURE,
                AnalyticsConstants.EventAction.DOWNLOAD, AnalyticsConstants.EventLabel.FAIL).withGuideId(mGuideId).withItemToken(mItemToken);
        reporter.reportEvent(report);
    }

    private void showDownloadWiFiOnlyDialog() {
        // Without a current activity no dialog is shown and onDownloadFailedToStart is not
        // reached.
        if(TuneIn.get().getCurrentActivity() != null) {
            AlertDialog alert = new AlertDialog.Builder(TuneIn.get().getCurrentActivity()).create();
            alert.setMessage(TuneIn.get().getString(R.string.offline_download_only_on_wifi));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, TuneIn.get().getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDownloadFailedToStart(false);
                        }
                    });
            alert.show();
        }
    }

    private void startDownload() {
        // Mark the program in flight before requesting the download
        final OfflineDownloadAllManager downloadAllManager = OfflineDownloadAllManager.getInstanceForProgram(mGuideId);
        // Marked in flight before the request, so onSuccess can tell whether the download was
        // cancelled while the request was pending.
        downloadAllManager.setInFlight();

        BaseRequest request = DownloadApi.buildDownloadRequest(this);
        if (request == null) {
            onDownloadFailedToStart(); // Reverts button, in flight, state, and triggers UI updates
        } else {
            NetworkRequestExecutor.getInstance(TuneIn.get())
                    .executeRequest(request, new RequestListener.Simple<DownloadApi.DownloadResponse>() {

                        @Override
                        public void onSuccess(DownloadApi.DownloadResponse response, RequestExecutionInfo requestExecutionInfo) {
                            // The manager is looked up again for mGuideId when the response
                            // arrives.
                            OfflineDownloadAllManager programDownloadManager =
                                    OfflineDownloadAllManager.getInstanceForProgram(mGuideId);
                            // Download only while the request is still in flight (not cancelled meanwhile)
                            if (programDownloadManager.isInFlight()) {
                                // Requires the button and its action url to be non-null at
                                // response time.
                                programDownloadManager.setLastUrl(mButtonUpdateListener.getViewModelButton().getActionUrl().toString());
                                // The program and topics of the response are stored and their
                                // files handed to the download manager.
                                programDownloadManager.download(response);
                            }
                            // we are no longer in flight
                            else {
                                // No longer in flight: the response is dropped and the button
                                // reverted without a toast.
                                onDownloadFailedToStart(false);
                            }
                        }

                        @Override
                        public void onError(VolleyError error, RequestExecutionInfo requestExecutionInfo) {
                            onDownloadFailedToStart();
                        }
                    }
            );
        }
    }
}
