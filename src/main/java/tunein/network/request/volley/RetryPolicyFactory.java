package tunein.network.request.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

/**
 * Retry policies for requests that need other than Volley's default.
 */
public class RetryPolicyFactory {
    /**
     * 1000 * 30 = 30000 ms before the first timeout.
     */
    private static final int SLOW_REQUEST_TIMEOUT_MS = 1000 * 30;

    /**
     * For calls the server may take long to answer: a longer timeout and no retry.
     */
    public static RetryPolicy createSlowRequestPolicy() {
        return new DefaultRetryPolicy(SLOW_REQUEST_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
