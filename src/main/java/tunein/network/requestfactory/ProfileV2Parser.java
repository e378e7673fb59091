package tunein.network.requestfactory;

import android.content.ContentProviderOperation;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;

import tunein.base.network.parser.NetworkResponseParser;

/**
 * Turns a profile reply into the operations that store its properties and guide items in the
 * app's content provider.
 */
public class ProfileV2Parser implements NetworkResponseParser<ArrayList<ContentProviderOperation>> {
    private final boolean mIsMe;

    public ProfileV2Parser(boolean isMe) {
        mIsMe = isMe;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(NetworkResponse response) {
        throw new UnsupportedOperationException("not written yet");
    }
}
