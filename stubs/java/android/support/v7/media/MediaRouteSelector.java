/** Stand-in for mediarouter-v7's MediaRouteSelector: the control categories a route must offer. */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return new ArrayList<>(mControlCategories);
    }

    public static final class Builder {
        private final List<String> mControlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            // Accepts a null category, which mediarouter-v7's Builder rejects with
            // IllegalArgumentException.
            if (!mControlCategories.contains(category)) {
                mControlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(mControlCategories));
        }
    }
}
