/*
 * Guide item stored in the ProfileGuide table and reached through the profile_guide_items content
 * URI. It gives itself a random UUID guide id when its own id is missing or has a set
 * two-character form.
 */
package tunein.model.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

import tunein.base.model.IContentProviderModel;
import tunein.data.common.TuneInContentProvider;

public class ProfileGuideItem extends GuideItem implements IContentProviderModel, IFollowable {
    public static final String MEDIA_TYPE = TuneInContentProvider.MEDIA_AUTHORITY_SLASH + "profile_guide_items";

    private static final Uri CONTENT_URI = Uri.parse(TuneInContentProvider.CONTENT_AUTHORITY_SLASH + "profile_guide_items");

    public static final String CREATE_TABLE =
        "CREATE TABLE ProfileGuide" +
        getTableColumns("ProfileGuide");

    public static Uri buildContentUri() {
        return CONTENT_URI;
    }

    public static Uri buildContentUri(String categoryId) {
        return Uri.withAppendedPath(buildContentUri(), categoryId);
    }
    
	@Override
    public Uri getContentUri() {
        return ProfileGuideItem.buildContentUri();
    }

	@Override
    public Uri getContentUri(String id) {
        return ProfileGuideItem.buildContentUri(id);
    }
	
	@Override
	public String getGuideId() {
		// An empty id, or a two-character id whose second character is '0' such as "s0", is
		// replaced. The new UUID is stored in mGuideId, so later calls return the same value.
		if (TextUtils.isEmpty(mGuideId) || (mGuideId.length() == 2 && mGuideId.charAt(1) == '0')) {
			mGuideId = UUID.randomUUID().toString();
		}
		return mGuideId;
	}
	
	@Override
	protected String getPath() {
		return "profile_guide_items";
	}
}
