package tunein.model.profile;

import tunein.model.common.ProfileGuideItem;
import tunein.model.common.Properties;

/**
 * The guide item of a profile, with its properties (user info and profile flags).
 */
public class ProfileItem extends ProfileGuideItem {

    public Properties getProperties() {
        return mProperties;
    }
}
