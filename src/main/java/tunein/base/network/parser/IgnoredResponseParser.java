package tunein.base.network.parser;

import com.android.volley.NetworkResponse;

/**
 * For requests whose response body nobody reads: always delivers null.
 */
public class IgnoredResponseParser implements NetworkResponseParser<Void> {
    @Override
    public Void parse(NetworkResponse response) {
        return null;
    }
}
