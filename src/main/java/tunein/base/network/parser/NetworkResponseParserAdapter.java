package tunein.base.network.parser;

import com.android.volley.NetworkResponse;

/**
 * Parses with another parser, then converts that result (U) into the delivered type (T).
 */
public abstract class NetworkResponseParserAdapter<T, U> implements NetworkResponseParser<T> {
    private final NetworkResponseParser<U> mParser;

    protected NetworkResponseParserAdapter(NetworkResponseParser<U> parser) {
        mParser = parser;
    }

    protected abstract T convert(U unit);

    @Override
    public T parse(NetworkResponse response) {
        return convert(mParser.parse(response));
    }
}
