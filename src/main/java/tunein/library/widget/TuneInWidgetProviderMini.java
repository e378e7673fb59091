/*
 * Provider that only asks for a widget refresh on each update, without the standard provider's
 * options and deletion handling, plus the base's add and remove tracking.
 */
package tunein.library.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import tunein.log.LogHelper;

public class TuneInWidgetProviderMini extends TuneInWidgetProviderBase {
    private static final String LOG_TAG = LogHelper.getTag(TuneInWidgetProviderMini.class);

    public TuneInWidgetProviderMini() {
        super(LOG_TAG);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        requestUpdate();
    }
}
