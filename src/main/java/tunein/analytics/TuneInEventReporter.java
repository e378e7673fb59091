/*
 * Builds an event request from a report and hands it to the shared network executor. An optional
 * observer is told of the response, which lets the tracking wrapper count pending reports. Reports
 * for which the factory builds no request are dropped silently.
 */
package tunein.analytics;

import tunein.base.network.INetworkProvider;
import tunein.base.network.request.BaseRequest;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.ReportRequestFactory;

public class TuneInEventReporter implements EventReporter {
    private final INetworkProvider mNetworkProvider;
    private final INetworkProvider.INetworkProviderObserver mOptionalObserver;

    public TuneInEventReporter() {
        this(null);
    }

    /**
     * Package-private so that the tracking wrapper can pass its observer; the public constructor
     * passes null.
     */
    TuneInEventReporter(INetworkProvider.INetworkProviderObserver observer) {
        mNetworkProvider = NetworkRequestExecutor.getInstance(TuneIn.get());
        mOptionalObserver = observer;
    }

    @Override
    public void reportEvent(EventReport report) {
        ReportRequestFactory factory = new ReportRequestFactory();
        BaseRequest request = factory.buildEventRequest(report);

        // A null request means the report is not sent and the observer is never called.
        if(request != null) {
            if(mOptionalObserver != null) {
                mNetworkProvider.executeRequest(request, mOptionalObserver);
            } else {
                mNetworkProvider.executeRequest(request);
            }
        }
    }
}
