/*
 * Base for the widget providers. It keeps one boolean per concrete provider class in the main
 * settings, keyed by the runtime class's simple name, and sends an analytics event when that
 * provider's first widget is added or its last one is removed. Subclasses share requestUpdate,
 * which asks the audio session controller to refresh the widgets.
 */
package tunein.library.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.audio.audiosession.AudioSessionController;
import tunein.log.LogHelper;
import tunein.model.report.EventReport;
import tunein.settings.SettingsFactory;

public abstract class TuneInWidgetProviderBase extends AppWidgetProvider {
    private final String ACTIVE_SETTING_PREFIX = "widgetprovider.active.";
    private final String LOG_TAG;

    public TuneInWidgetProviderBase(String tag) {
        this.LOG_TAG = tag;
    }

    /**
     * Uses the runtime class, so each subclass gets its own flag and label.
     */
    private String getActiveSettingKey() {
        return "widgetprovider.active." + getClass().getSimpleName();
    }

    private String getWidgetLabel() {
        return "widget." + getClass().getSimpleName();
    }

    private boolean isActive() {
        return SettingsFactory.getMainSettings().readPreference(getActiveSettingKey(), false);
    }

    private void setActive(boolean active) {
        String key = getActiveSettingKey();
        LogHelper.d(this.LOG_TAG, "Setting active=%s %s", Boolean.valueOf(active), key);
        SettingsFactory.getMainSettings().writePreference(getActiveSettingKey(), active);
    }

    public void onDisabled(Context context) {
        LogHelper.d(this.LOG_TAG, "onDisabled()");
        super.onDisabled(context);
        // Clears the flag so that a later add is reported again.
        setActive(false);
        new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.NOW_PLAYING,
                    AnalyticsConstants.EventAction.REMOVE, getWidgetLabel()));
    }

    public void onEnabled(Context context) {
        LogHelper.d(this.LOG_TAG, "onEnabled()");
        super.onEnabled(context);
        // The flag check keeps the ADD event from being sent twice if onEnabled runs while the
        // flag is already set.
        if (!isActive()) {
            new BroadcastEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.NOW_PLAYING,
                        AnalyticsConstants.EventAction.ADD, getWidgetLabel()));
            setActive(true);
        }
    }

    protected void requestUpdate() {
        AudioSessionController.getInstance().widgetRefresh();
    }
}
