package tunein.base.model;

import android.net.Uri;

/**
 * A row type stored through one of the app's content providers.
 */
public interface IContentProviderModel {
    Uri getContentUri();

    Uri getContentUri(String selection);
}
