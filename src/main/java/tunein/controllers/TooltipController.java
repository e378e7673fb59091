/*
 * Stores two tooltip preferences in the main settings: a string of view ids, read back as empty
 * when unset, and a dismissed flag, read back as false when unset.
 */
package tunein.controllers;

import tunein.settings.SettingsFactory;

public class TooltipController {
    /**
     * Both keys live in the shared main settings, so every reader sees each write.
     */
    private static final String SHOW_TOOLTIP = "subsequentTooltipView";
    private static final String TOOLTIP_DISMISSED = "tooltipDismissed";

    public static String getShowTooltipView() {
        return SettingsFactory.getMainSettings().readPreference(SHOW_TOOLTIP, "");
    }

    public static boolean isTooltipDismissed() {
        return SettingsFactory.getMainSettings().readPreference(TOOLTIP_DISMISSED, false);
    }

    public static void setShowTooltipView(String validIds) {
        SettingsFactory.getMainSettings().writePreference(SHOW_TOOLTIP, validIds);
    }

    public static void setTooltipDismissed(boolean dismissed) {
        SettingsFactory.getMainSettings().writePreference(TOOLTIP_DISMISSED, dismissed);
    }
}
