/*
 * Builds a multipart/form-data body by hand from queued text fields and file paths. It posts the
 * body with HttpURLConnection inside an AsyncTask and reports the status and body back on the main
 * thread. The background thread reads both queues while writing, so they should be complete before
 * doRequest. mUploadInProgress is set on the calling thread and cleared in onPostExecute, so it
 * spans the whole upload.
 */
package tunein.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tunein.log.LogHelper;

/**
 * Uploads form fields and files in one multipart POST, on its own thread; the outcome goes to the
 * listener.
 */
public class MultiPartRequest {
    private static final String LOG_TAG = LogHelper.getTag(MultiPartRequest.class);

    private final String mUrl;
    /**
     * Each entry is {name, value}.
     */
    private final List<String[]> mPostParams = new ArrayList<>();
    /**
     * Each entry is {field name, MIME type, file path}. The file is opened only while the body is
     * written, so it must still exist then.
     */
    private final List<String[]> mFileUploads = new ArrayList<>();
    private ResponseListener mListener;
    private boolean mUploadInProgress;

    public MultiPartRequest(String url, ResponseListener listener) {
        mUrl = url;
        mListener = listener;
    }

    public void setListener(ResponseListener listener) {
        mListener = listener;
    }

    public void addPostParam(String name, String value) {
        mPostParams.add(new String[]{name, value});
    }

    public void addPostFileUpload(String name, String mimeType, String filePath) {
        mFileUploads.add(new String[]{name, mimeType, filePath});
    }

    public boolean isUploadInProgress() {
        return mUploadInProgress;
    }

    /**
     * Sends the request on a background thread. The listener that is set when it ends hears, on
     * the main thread, onResponse for a 2xx status and onError otherwise (status -1 when no reply
     * came), each with the reply's body.
     */
    public void doRequest() {
        // Set before the task starts, so isUploadInProgress is already true when doRequest
        // returns.
        mUploadInProgress = true;
        new AsyncTask<Void, Void, Void>() {
            // Stays -1 when upload throws before a status is read, and onPostExecute then reports
            // it through onError.
            private int mResponseCode = -1;
            private String mResponse;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    upload();
                } catch (IOException e) {
                    LogHelper.e(LOG_TAG, "Upload failed", e);
                    // The exception message replaces the body, so onError gets it as its text,
                    // which may be null.
                    mResponse = e.getMessage();
                }
                return null;
            }

            private void upload() throws IOException {
                // A random boundary makes a clash with field or file content unlikely. Each part
                // and the closing line use the same value.
                String boundary = UUID.randomUUID().toString();
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                try {
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    try {
                        for (String[] param : mPostParams) {
                            // A part is "--boundary", a Content-Disposition header, a blank line,
                            // then the value as UTF-8 bytes. writeBytes keeps only the low byte of
                            // each char, so the names in these headers should be ASCII.
                            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"\r\n\r\n");
                            out.write(param[1].getBytes(StandardCharsets.UTF_8));
                            out.writeBytes("\r\n");
                        }
                        for (String[] upload : mFileUploads) {
                            File file = new File(upload[2]);
                            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + upload[0]
                                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + upload[1] + "\r\n\r\n");
                            // copy closes the file stream itself, even when the copy fails.
                            copy(new FileInputStream(file), out);
                            out.writeBytes("\r\n");
                        }
                        // The closing delimiter puts "--" after the boundary to end the body.
                        out.writeBytes("--" + boundary + "--\r\n");
                    } finally {
                        // Closing the output ends the request body; the status can only be read
                        // after that.
                        out.close();
                    }

                    mResponseCode = connection.getResponseCode();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // For a status of 400 or more getInputStream throws, so the error stream is
                    // read instead. The error stream may be null when the server sent no body.
                    InputStream in = mResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        copy(in, body);
                    }
                    // A reply with no body gives an empty string here, not null.
                    mResponse = body.toString("UTF-8");
                } finally {
                    // Runs even when writing or reading throws, so the connection is always
                    // released.
                    connection.disconnect();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                mUploadInProgress = false;
                // With no listener the result is dropped, but the flag above has already been
                // cleared.
                if (mListener == null) {
                    return;
                }
                // For example, 201 goes to onResponse, while 302, 404 and -1 go to onError.
                if (mResponseCode >= 200 && mResponseCode < 300) {
                    mListener.onResponse(mResponseCode, mResponse);
                } else {
                    mListener.onError(mResponseCode, mResponse);
                }
            }
        }.execute();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // Only -1 ends the loop; a read of 0 bytes just loops again.
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
