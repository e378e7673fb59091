/*
 * Turns a response body into an object of the given class. The body is first decoded to text by a
 * StringResponseParser, using the charset the headers name, and that text is then handed to Gson.
 */
package tunein.base.network.parser;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;

/**
 * Reads a JSON body into an object of the given class with Gson.
 */
public class GsonResponseParser<T> implements NetworkResponseParser<T> {
    private final Class<? extends T> mClass;
    private final Gson mGson;
    private final StringResponseParser mStringParser = new StringResponseParser();

    public GsonResponseParser(Class<? extends T> clazz) {
        this(clazz, new Gson());
    }

    public GsonResponseParser(Class<? extends T> clazz, Gson gson) {
        mClass = clazz;
        mGson = gson;
    }

    @Override
    public T parse(NetworkResponse response) {
        // A response with no body decodes to null text, and Gson's fromJson returns null for null
        // text rather than failing.
        return mGson.fromJson(mStringParser.parse(response), mClass);
    }
}
