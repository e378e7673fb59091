/*
 * Content-provider model that exposes one clear_everything URI. Both getContentUri overloads
 * ignore the selection and return the same constant.
 */
package tunein.model.common;

import android.net.Uri;

import tunein.base.model.IContentProviderModel;
import tunein.data.common.TuneInContentProvider;

public class ClearAllFMData implements IContentProviderModel {

    public static final String MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "clear_everything";
    private static final Uri CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "clear_everything");

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public Uri getContentUri(String selection) {
        return CONTENT_URI;
    }
}
