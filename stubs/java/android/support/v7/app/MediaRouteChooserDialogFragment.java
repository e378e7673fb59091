/** Stand-in for mediarouter-v7's MediaRouteChooserDialogFragment: a list of the routes; picking one selects it. */
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector mSelector;

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getContext());
        // Lists every route, the default one included, and ignores mSelector; mediarouter-v7 shows
        // only enabled non-default routes matching the selector.
        final List<MediaRouter.RouteInfo> routes = router.getRoutes();
        String[] names = new String[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        return new AlertDialog.Builder(getContext())
                .setTitle("Cast to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.selectRoute(routes.get(which));
                    }
                })
                .create();
    }
}
