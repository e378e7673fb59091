package tunein.views.chromecast;

import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Makes the route chooser and controller dialogs that the cast button opens.
 */
public class CastMediaRouteDialogFactory extends MediaRouteDialogFactory {
}
