/*
 * Guide item for the main feed, stored in the FeedGuide table. The static block builds that
 * table's CREATE TABLE statement from GuideItem's columns. Its content URIs use the
 * feed_guide_items path, which differs from the table name.
 */
package tunein.model.common;

import android.net.Uri;

import tunein.base.model.IContentProviderModel;
import tunein.data.common.TuneInContentProvider;

/**
 *
 * An item in the main feed.
 *
 */
public class FeedGuideItem extends GuideItem implements IContentProviderModel, IFollowable {

    public static final String CREATE_TABLE;
    public static final String MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "feed_guide_items";
    private static final Uri CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "feed_guide_items");

    static {
        CREATE_TABLE = "CREATE TABLE FeedGuide" + getTableColumns("FeedGuide");
    }

    public static Uri buildContentUri() {
        return CONTENT_URI;
    }

    /**
     * The selection is added to the end of the feed_guide_items path, giving one URI per
     * selection.
     */
    public static Uri buildContentUri(final String selection) {
        return Uri.withAppendedPath(buildContentUri(), selection);
    }

    @Override
    protected String getPath() {
        return "feed_guide_items";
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
