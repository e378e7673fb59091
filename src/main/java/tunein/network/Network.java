/*
 * Opens one HttpURLConnection per call and may post a UTF-8 body. It reads the reply into memory
 * up to a byte cap and wraps it in a NetworkBuffer. Every exception is logged and turned into
 * null, so callers can tell a failure only by the null result.
 */
package tunein.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import tunein.log.LogHelper;

/**
 * Blocking HTTP reads, for callers already off the main thread.
 */
public class Network {
    private static final String LOG_TAG = LogHelper.getTag(Network.class);

    /**
     * Reads at most maxBytes of the URL's body: a GET, or a POST of postData when that is given.
     * Returns null on any failure or an HTTP error status.
     */
    public static NetworkBuffer readData(String url, int timeoutMs, int maxBytes, boolean followRedirects,
                                         String postData, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same value bounds both the connect and each read.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setInstanceFollowRedirects(followRedirects);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Setting doOutput makes HttpURLConnection send a POST; without postData the request
            // stays a GET.
            if (postData != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(postData.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // A status of 400 or more gives null without reading the body. A 3xx that is not
            // followed falls through, and its body is read.
            if (connection.getResponseCode() >= 400) {
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Each read asks for no more than what remains under maxBytes, so the result never
            // exceeds the cap. For example, with maxBytes 10000 the first read takes up to 8192
            // bytes and the next at most 1808. A maxBytes of 0 or less returns an empty buffer
            // without reading.
            while (data.size() < maxBytes && (read = in.read(buffer, 0, Math.min(buffer.length, maxBytes - data.size()))) > 0) {
                data.write(buffer, 0, read);
            }
            in.close();
            return new NetworkBuffer(data.toByteArray());
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "Read failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
