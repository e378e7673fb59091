package tunein.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads form fields and files in one multipart POST, on its own thread; the outcome goes to the
 * listener.
 */
public class MultiPartRequest {
    private final String mUrl;
    private final List<String[]> mPostParams = new ArrayList<>();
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

    public void doRequest() {
        throw new UnsupportedOperationException("not written yet");
    }
}
