package tunein.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import tunein.library.common.TuneIn;
import tunein.model.common.FeedGuideItem;
import tunein.model.common.ProfileGuideItem;

/**
 * Writes changed columns of stored guide items, by guide id, into the content provider's guide
 * item tables.
 */
public class GuideItemController {
    /**
     * Updates the rows of the given guide ids in each of contentUris, or, when that is null, in
     * the feed and profile guide item tables.
     */
    public int updateGuideItems(String[] guideIds, ContentValues values, Uri[] contentUris) {
        if (contentUris == null) {
            contentUris = new Uri[] { FeedGuideItem.buildContentUri(), ProfileGuideItem.buildContentUri() };
        }
        String[] placeholders = new String[guideIds.length];
        Arrays.fill(placeholders, "?");
        String selection = "guide_id IN (" + TextUtils.join(",", placeholders) + ")";
        ContentResolver resolver = TuneIn.get().getContentResolver();
        int updated = 0;
        for (Uri uri : contentUris) {
            updated += resolver.update(uri, values, selection, guideIds);
        }
        return updated;
    }
}
