/*
 * Describes a player layout to the code that renders it. One group of getters names the resource
 * id that fills each role, another picks drawables, and the default-visibility getters give the
 * starting state of optional parts. Some drawable getters also take the current state of a
 * toggling button. The mini player chromes in this document answer only the roles their bar has.
 */
package tunein.nowplaying;

import android.content.Context;

/**
 * Tells a now-playing view adapter the ids of a player layout's views and buttons, the drawables
 * of its buttons, and the default visibility of its parts.
 */
public interface INowPlayingChrome {
    String adjustArtworkUrl(String url, int minSize);

    /**
     * In MiniPlayerChrome this array holds every id that the other getters return.
     */
    int[] getAllViewIds();

    int getButtonViewIdFastForward();

    int getButtonViewIdPlayPause();

    int getButtonViewIdPlayStop();

    int getButtonViewIdPreset();

    int getButtonViewIdRecord();

    int getButtonViewIdRewind();

    int getButtonViewIdStop();

    /**
     * The mini player chromes here return the same array whichever value isDisplayVisible has.
     */
    int[] getButtonViewIds(boolean isDisplayVisible);

    int[] getClickableViewIds(boolean isDisplayVisible);

    int getContainerViewId(int skipButton);

    int getDefaultVisibilityMetadataTitle();

    int getDefaultVisibilitySeekBar();

    int getDefaultVisibilitySubtitle();

    int getDefaultVisibilitySubtitleSecondary();

    int getDefaultVisibilityTitleSecondary();

    int getDrawableIdFastForward(Context context);

    /**
     * The four toggling buttons take their current state so the drawable can match it. The other
     * drawable getters depend only on the Context.
     */
    int getDrawableIdPlayPause(Context context, INowPlayingButtonInfo.ButtonStatePlayPause buttonState);

    int getDrawableIdPlayStop(Context context, INowPlayingButtonInfo.ButtonStatePlayStop buttonState);

    int getDrawableIdPreset(Context context, INowPlayingButtonInfo.ButtonStatePreset buttonState);

    int getDrawableIdRecord(Context context, INowPlayingButtonInfo.ButtonStateRecord buttonState);

    int getDrawableIdRewind(Context context);

    int getDrawableIdSeekBarBackground(Context context);

    int getDrawableIdSeekBarProgress(Context context);

    int getDrawableIdSeekBarProgressSecondary(Context context);

    int getDrawableIdSeekBarThumb(Context context);

    int getDrawableIdSeekBarThumbShadow(Context context);

    int getDrawableIdStop(Context context);

    int getViewIdAlbumArt();

    int getViewIdArtworkBackground();

    /**
     * MiniPlayerChrome serves this role and getViewIdLogo from one view, and returns 0 for
     * whichever role is switched off.
     */
    int getViewIdArtworkPrimary();

    int getViewIdArtworkSecondary();

    int getViewIdArtworkWidget();

    int getViewIdBitrate();

    int getViewIdCodec();

    int getViewIdConnecting();

    int getViewIdDonate();

    int getViewIdError();

    int getViewIdInfinity();

    int getViewIdLoading();

    int getViewIdLoadingWrapper();

    int getViewIdLogo();

    int getViewIdMetadataContainer();

    int getViewIdMetadataContainerPrimary();

    int getViewIdMetadataContainerSecondary();

    int getViewIdMetadataShow();

    int getViewIdMetadataStation();

    int getViewIdMetadataSubtitle();

    int getViewIdMetadataSubtitleSecondary();

    int getViewIdMetadataTitle();

    int getViewIdMetadataTitleSecondary();

    int getViewIdSeekBar();

    int getViewIdSongArtist();

    int getViewIdSongTitle();

    int getViewIdStationLogo();

    int getViewIdStatus();

    int getViewIdStatusWrapper();

    int getViewIdTimeLeft();

    int getViewIdTimePassed();

    int getViewIdWaiting();
}
