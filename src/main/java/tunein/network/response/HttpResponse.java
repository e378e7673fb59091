package tunein.network.response;

/**
 * A server's reply to an account call, with the alerts it carried.
 */
public class HttpResponse {
    private final String[] mAlerts;

    public HttpResponse(String[] alerts) {
        mAlerts = alerts;
    }

    /**
     * The first alert, or null when there is none.
     */
    public String getFirstAlert() {
        return mAlerts == null || mAlerts.length == 0 ? null : mAlerts[0];
    }
}
