/** Stand-in for mediarouter-v7's MediaRouteControllerDialogFragment: shows the selected route and can stop casting to it. */
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

public class MediaRouteControllerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getContext());
        // Only a title and one button; mediarouter-v7's controller also offers volume and
        // disconnect controls.
        return new AlertDialog.Builder(getContext())
                .setTitle(router.getSelectedRoute().getName())
                .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.selectRoute(router.getDefaultRoute());
                    }
                })
                .create();
    }
}
