package tunein.base.network.parser;

import com.android.volley.NetworkResponse;

/**
 * Turns a raw Volley response into the type a request delivers. Runs on Volley's network thread;
 * an exception thrown here becomes a parse error of the request.
 */
public interface NetworkResponseParser<T> {
    T parse(NetworkResponse response);
}
