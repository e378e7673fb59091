package tunein.base.network.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Delivers the response body as text, decoded with the charset the headers name.
 */
public class StringResponseParser implements NetworkResponseParser<String> {
    @Override
    public String parse(NetworkResponse response) {
        if (response.data == null) {
            return null;
        }
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }
}
