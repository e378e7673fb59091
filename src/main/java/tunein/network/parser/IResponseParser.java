package tunein.network.parser;

import com.android.volley.NetworkResponse;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.base.network.parser.StringResponseParser;

/**
 * A parser that works on the response body as text.
 */
public interface IResponseParser<T> extends NetworkResponseParser<T> {
    T parse(String response);

    @Override
    default T parse(NetworkResponse response) {
        return parse(new StringResponseParser().parse(response));
    }
}
