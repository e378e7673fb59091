/*
 * Keeps a table from a view's resource id to the ids that its up, down, left and right D-pad focus
 * should move to, and applies that table to a view on request. Callers register ids with
 * registerResourceId first, then pass each view to setViewDpadDirections; a view registered after
 * that needs the call again.
 */
package utility;

import android.util.SparseArray;
import android.view.View;

public class DPadNavigation {
    private final SparseArray<Directions> directionMap = new SparseArray<>();

    public void registerResourceId(int viewResourceId, int topResourceId, int bottomResourceId, int leftResourceId, int rightResourceId) {
        // Arguments are reordered to match the Directions constructor, which takes left, top,
        // right, bottom; registering the same view id again replaces its entry.
        directionMap.put(viewResourceId, new Directions(leftResourceId, topResourceId, rightResourceId, bottomResourceId));
    }

    public void setViewDpadDirections(View view) {
        int resourceId = view.getId();
        if (resourceId != 0) {
            Directions directions = directionMap.get(resourceId);
            if (directions != null) {
                if (directions.top != 0) {
                    view.setNextFocusUpId(directions.top);
                }
                if (directions.bottom != 0) {
                    view.setNextFocusDownId(directions.bottom);
                }
                if (directions.left != 0) {
                    view.setNextFocusLeftId(directions.left);
                }
                if (directions.right != 0) {
                    view.setNextFocusRightId(directions.right);
                }
            }
        }
    }

    private class Directions {
        public final int bottom;
        public final int left;
        public final int right;
        public final int top;

        public Directions(int left, int top, int right, int bottom) {
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
        }
    }
}
