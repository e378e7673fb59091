/*
 * Home-screen widget provider that answers every update, resize and removal by asking the audio
 * session to refresh the widgets, on top of the add and remove tracking it inherits from its base.
 */
package tunein.library.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import tunein.library.common.Globals;

public class TuneInWidgetProvider extends TuneInWidgetProviderBase {
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = TuneInWidgetProvider.class.getSimpleName();

    public TuneInWidgetProvider() {
        super(LOG_TAG);
    }

    /**
     * Lets subclasses pass their own log tag.
     */
    protected TuneInWidgetProvider(String logTag) {
        super(logTag);
    }

    /**
     * Called when a widget's options, such as its size, change; this callback needs API 16.
     */
    @Override
    @TargetApi(value = 16)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        requestUpdate();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clears the stored host cell sizes for each removed id before the remaining widgets are
        // refreshed.
        for (int appWidgetId : appWidgetIds) {
            Globals.resetWidgetHostCellWidth(appWidgetId);
            Globals.resetWidgetHostCellHeight(appWidgetId);
        }
        requestUpdate();
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        requestUpdate();
    }
}
