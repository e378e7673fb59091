package tunein.network.requestfactory;

import android.content.ContentProviderOperation;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.parser.NetworkResponseParser;
import tunein.model.common.ProfileGuideItem;
import tunein.model.profile.Profile;
import tunein.model.profile.ProfileItem;

/**
 * Turns a profile reply into the operations that store its properties and guide items in the
 * app's content provider.
 */
public class ProfileV2Parser implements NetworkResponseParser<ArrayList<ContentProviderOperation>> {
    private final GsonResponseParser<Profile> mProfileParser = new GsonResponseParser<>(Profile.class);
    private final boolean mIsMe;

    public ProfileV2Parser(boolean isMe) {
        mIsMe = isMe;
    }

    /**
     * The profile's guide item replaces the stored one with its guide id, and its profile
     * properties replace the row of that parent id. One's own profile is stored under the id "me",
     * which is how it is read back.
     */
    @Override
    public ArrayList<ContentProviderOperation> parse(NetworkResponse response) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Profile profile = mProfileParser.parse(response);
        if (profile == null || profile.getItem() == null) {
            return operations;
        }

        ProfileItem item = profile.getItem();
        if (mIsMe) {
            item.setGuideId("me");
        }
        String guideId = item.getGuideId();
        operations.add(ContentProviderOperation.newInsert(ProfileGuideItem.buildContentUri())
                .withValues(item.getContentValues()).build());

        tunein.model.profile.properties.Profile properties = item.getProperties() == null || item.getProperties().profile == null
                ? new tunein.model.profile.properties.Profile() : item.getProperties().profile;
        properties.setParentGuideId(guideId);
        operations.add(ContentProviderOperation.newDelete(tunein.model.profile.properties.Profile.buildContentUri())
                .withSelection("parent_id=?", new String[]{guideId}).build());
        operations.add(ContentProviderOperation.newInsert(tunein.model.profile.properties.Profile.buildContentUri())
                .withValues(properties.getContentValues()).build());
        return operations;
    }
}
