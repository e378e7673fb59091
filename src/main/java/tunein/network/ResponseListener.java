package tunein.network;

/**
 * Callback pair for a finished request, giving the response code with either the error text or the
 * response body.
 */
public interface ResponseListener {
    public void onError(int responseCode, String responseString);
    public void onResponse(int responseCode, String response);
}
