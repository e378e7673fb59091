/*
 * Resolves feature names to resource ids taken from the current theme: each known name maps to one
 * theme attribute, and ThemeUtils.getThemedResource reads it against the given context, with
 * defaultId passed along. getProvidedFeatureNames advertises the names, and getResourceId walks an
 * if/else chain in which the first matching branch returns. A name with no branch falls through to
 * the base provider. The two browse-content themes add a second step that can replace the resolved
 * style with a phone style. Feature enablement is left entirely to the base class.
 */
package tunein.services.featureprovider.providers;

import android.content.Context;

import tunein.base.featureprovider.AbstractFeatureProvider;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.ui.helpers.ThemeUtils;

public class ResourceUtilsFeatureProvider extends AbstractFeatureProvider {

    /**
     * A new array is built on each call. It must stay in step with the branches of getResourceId,
     * because a listed name without a branch, such as the notification skip-back entry, is
     * answered by the base class rather than by a theme attribute.
     */
    @Override
    public String[] getProvidedFeatureNames() {
        return new String[]{

                "FeatureProvider.Activitiy.Layouts.ListItemGroup",

                "FeatureProvider.Activity.Themes.LightTheme",
                "FeatureProvider.Activity.Themes.DarkTransparentListViewTheme",
                "FeatureProvider.Activity.Themes.BrowseContentListViewTheme",
                "FeatureProvider.Activity.Themes.BrowseContentDarkListViewTheme",
                "FeatureProvider.Activity.Themes.BrowsePaneListViewTheme",
                "FeatureProvider.Activity.Themes.DialogBackgroundColorId",
                "FeatureProvider.Activity.Themes.DialogTheme",

                // miniplayer button resource Ids
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonPlay",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStop",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonPause",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStartRecording",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStopRecording",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonAddPreset",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonRemovePreset",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonSkipBack",

                "FeatureProvider.Player.UI.Notification.ResourceIdButtonPlay",
                "FeatureProvider.Player.UI.Notification.ResourceIdButtonStop",
                "FeatureProvider.Player.UI.Notification.ResourceIdButtonPause",
                "FeatureProvider.Player.UI.Notification.ResourceIdButtonStartRecording",
                "FeatureProvider.Player.UI.Notification.ResourceIdButtonStopRecording",
                "FeatureProvider.Player.UI.Notification.ResourceIdButtonAddPreset",
                "FeatureProvider.Player.UI.Notification.ResourceIdButtonRemovePreset",
                "FeatureProvider.Player.UI.Notification.ResourceIdButtonSkipBack",

                // miniplayer seek bar resource Ids
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarBackground",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarProgress",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarProgressSecondary",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarThumb",
                "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarThumbShadow",
        };
    }

    /**
     * Tests the name against each branch in turn and returns at the first match, so adding a
     * feature means adding both a list entry above and a branch here; the context decides which
     * theme the attribute is read from.
     */
    @Override
    public int getResourceId(final String featureName, final int defaultId, final Context context) {

        // The layout key is spelled Activitiy here and in the list, so any rename has to change
        // both places together.
        if (matchesFeatureName(
                featureName, "FeatureProvider.Activitiy.Layouts.ListItemGroup")) {
            // defaultId is handed to getThemedResource unchanged in every branch; this method
            // never substitutes a default of its own.
            return ThemeUtils.getThemedResource(context,
                    R.attr.groupLayout, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Activity.Themes.DialogBackgroundColorId")) {
            // The attribute read here, interestDialogBackground, is named unlike its feature key,
            // so searching for the key alone will not lead to the attribute.
            return ThemeUtils.getThemedResource(context,
                    R.attr.interestDialogBackground, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Activity.Themes.DialogTheme")) {
            return ThemeUtils.getThemedResource(context, R.attr.appDialogTheme, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Activity.Themes.LightTheme")) {
            return ThemeUtils.getThemedResource(context, R.attr.lightListViewTheme, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Activity.Themes.DarkTransparentListViewTheme")) {
            return ThemeUtils.getThemedResource(context, R.attr.darkTransparentListViewTheme, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Activity.Themes.BrowseContentListViewTheme")) {
            // On phones, swap the default theme for its phone version
            int theme = ThemeUtils.getThemedResource(context, R.attr.browseContentListView, defaultId);
            // Only the exact BrowseContent style is swapped: if the theme yields any other style,
            // or the lookup returns a defaultId that differs from it, the value comes back
            // unchanged. The device type is asked only when the style test holds. Example: the
            // resolved id equals R.style.Theme_TuneIn_BrowseContent and getThemedDeviceType
            // returns 0, so the phone BrowseContent style id is returned instead.
            if (theme == R.style.Theme_TuneIn_BrowseContent
                    && DeviceManager.getThemedDeviceType(context) == 0) {
                theme = R.style.Theme_TuneIn_Phone_BrowseContent;
            }
            return theme;
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Activity.Themes.BrowseContentDarkListViewTheme")) {
            // On phones, swap the default theme for its phone version
            int theme = ThemeUtils.getThemedResource(context, R.attr.browseContentDarkListView, defaultId);
            // The dark variant compares against its own dark style and swaps only to the dark
            // phone style, so the light phone style can never come out of this branch.
            if (theme == R.style.Theme_TuneIn_BrowseContent_Dark
                    && DeviceManager.getThemedDeviceType(context) == 0) {
                theme = R.style.Theme_TuneIn_Phone_BrowseContent_Dark;
            }
            return theme;
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Activity.Themes.BrowsePaneListViewTheme")) {
            return ThemeUtils.getThemedResource(context, R.attr.browsePaneListView, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonPlay")) {
            // Each mini player button and seek bar key maps to the attribute with the same final
            // segment, for example ResourceIdButtonPlay to resourceIdButtonPlay.
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonPlay, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStop")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonStop, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonPause")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonPause, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStartRecording")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonStartRecording, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStopRecording")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonStopRecording, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonAddPreset")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonAddPreset, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonRemovePreset")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonRemovePreset, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonSkipBack")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonSkipBack, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarBackground")) {
            // Seek bar entries exist only for the mini player; the list has no notification
            // counterparts for them.
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdSeekBarBackground, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarProgress")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdSeekBarProgress, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarProgressSecondary")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdSeekBarProgressSecondary, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarThumb")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdSeekBarThumb, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarThumbShadow")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdSeekBarThumbShadow, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.Notification.ResourceIdButtonPlay")) {
            // Notification buttons read the attributes ending in JB, not the mini player ones, so
            // the two sets resolve independently even though their keys differ only in the middle
            // segment.
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonPlayJB, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.Notification.ResourceIdButtonStop")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonStopJB, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.Notification.ResourceIdButtonPause")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonPauseJB, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.Notification.ResourceIdButtonStartRecording")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonStartRecordingJB, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.Notification.ResourceIdButtonStopRecording")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonStopRecordingJB, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.Notification.ResourceIdButtonAddPreset")) {
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonAddPresetJB, defaultId);
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.Notification.ResourceIdButtonRemovePreset")) {
            // This is the last branch; any name that gets past here, including the notification
            // skip-back key from the list, is handled by the base provider.
            return ThemeUtils.getThemedResource(context, R.attr.resourceIdButtonRemovePresetJB, defaultId);
        }

        // The base class answers every name not matched above, with the same defaultId and
        // context.
        return super.getResourceId(featureName, defaultId, context);
    }

    /**
     * Overridden only to defer; this provider switches no feature on or off itself.
     */
    @Override
    public boolean isFeatureEnabled(final String featureName, final Context context) {
        return super.isFeatureEnabled(featureName, context);
    }
}
