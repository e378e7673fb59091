/*
 * Guide item kept in its own EchoStreamGuideItem table. The static block builds that table's
 * CREATE TABLE statement from the columns GuideItem supplies. Its content URI ends in the
 * echo_list_guide_items path, and the selection overloads append to that path.
 */
package tunein.model.common;

import android.net.Uri;

import tunein.base.model.IContentProviderModel;
import tunein.data.common.TuneInContentProvider;

/**
 * Echo list items, stored in their own table.
 */
public class EchoStreamGuideItem extends GuideItem implements IContentProviderModel, IFollowable {

    public static final String CREATE_TABLE;
    public static final String MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "echo_list_guide_items";
    private static final Uri CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "echo_list_guide_items");

    static {
        CREATE_TABLE = "CREATE TABLE EchoStreamGuideItem" + getTableColumns("EchoStreamGuideItem");
    }

    public static Uri buildContentUri() {
        return CONTENT_URI;
    }

    /**
     * The selection is added to the end of the base path, so each selection gets its own URI under
     * echo_list_guide_items.
     */
    public static Uri buildContentUri(final String selection) {
        return Uri.withAppendedPath(buildContentUri(), selection);
    }

    /**
     * Returns the same segment used in CONTENT_URI and MEDIA_TYPE.
     */
    @Override
    protected String getPath() {
        return "echo_list_guide_items";
    }

    @Override
    public Uri getContentUri() {
        return buildContentUri();
    }

    @Override
    public Uri getContentUri(final String selection) {
        return buildContentUri(selection);
    }
}
