/*
 * Supplies default answers for a now-playing screen's layout lookups, so a subclass overrides only
 * the pieces its own layout has. Every view and button id getter returns 0, the id-array getters
 * return null, the five default-visibility getters return View.GONE, and adjustArtworkUrl hands
 * the url back unchanged. Each drawable getter that returns an image resolves it through
 * FeatureProviderUtils.getResourceId. It passes a mini-player feature key, a bundled R.drawable id
 * and the context, so the icon for a slot depends on both the key and the bundled drawable.
 */
package tunein.nowplaying;

import android.content.Context;
import android.view.View;

import tunein.library.R;
import tunein.services.featureprovider.FeatureProviderUtils;

/**
 * Declares no abstract methods itself; every method below is a default that a subclass may
 * replace.
 */
public abstract class NowPlayingChrome implements INowPlayingChrome
{
    /**
     * Ignores minSize and returns url exactly as given, so a null url stays null.
     */
    @Override
    public String adjustArtworkUrl(final String url, final int minSize)
    {
        return url;
    }

    /**
     * Returns null rather than an empty array, so iterating the result without a null check would
     * throw.
     */
    @Override
    public int[] getAllViewIds()
    {
        return null;
    }

    /**
     * Zero is the value every id getter here uses for a view the chrome does not define; Android
     * resource ids are never 0, so it cannot collide with a real id.
     */
    @Override
    public int getButtonViewIdFastForward(){
        return 0;
    }

    @Override
    public int getButtonViewIdPlayPause()
    {
        return 0;
    }

    @Override
    public int getButtonViewIdPlayStop()
    {
        return 0;
    }

    @Override
    public int getButtonViewIdPreset(){ return 0; }

    @Override
    public int getButtonViewIdRecord(){ return 0; }

    @Override
    public int getButtonViewIdRewind(){ return 0; }

    @Override
    public int getButtonViewIdStop()
    {
        return 0;
    }

    /**
     * isDisplayVisible is ignored here; a subclass can return different id sets for the visible
     * and hidden display.
     */
    @Override
    public int[] getButtonViewIds(boolean isDisplayVisible)
    {
        return null;
    }

    @Override
    public int[] getClickableViewIds(boolean isDisplayVisible)
    {
        return null;
    }

    /**
     * skipButton is ignored, and 0 is returned for every value.
     */
    @Override
    public int getContainerViewId(int skipButton)
    {
        return 0;
    }

    /**
     * View.GONE also removes the element from layout, so hidden metadata, seek bar and subtitle
     * rows take no space by default.
     */
    @Override
    public int getDefaultVisibilityMetadataTitle() {
        return View.GONE;
    }

    @Override
    public int getDefaultVisibilitySeekBar() {
        return View.GONE;
    }

    @Override
    public int getDefaultVisibilitySubtitle() {
        return View.GONE;
    }

    @Override
    public int getDefaultVisibilitySubtitleSecondary() {
        return View.GONE;
    }

    @Override
    public int getDefaultVisibilityTitleSecondary() {
        return View.GONE;
    }

    @Override
    public int getDrawableIdFastForward(Context context) { return 0; }

    /**
     * Maps the play/pause state to an icon: PLAY gives the play button, PAUSE the pause button,
     * and any other value, null included, falls through to 0.
     */
    @Override
    public int getDrawableIdPlayPause(Context context, INowPlayingButtonInfo.ButtonStatePlayPause buttonState)
    {
        if (buttonState == INowPlayingButtonInfo.ButtonStatePlayPause.PLAY)
        {
            // The same play key and drawable are used for the PLAY state of getDrawableIdPlayStop,
            // so both buttons show one play icon.
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonPlay",
                    R.drawable.button_play, context);
        }
        else if (buttonState == INowPlayingButtonInfo.ButtonStatePlayPause.PAUSE)
        {
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonPause",
                    R.drawable.button_pause, context);
        }
        
        return 0;
    }

    /**
     * Same pattern as play/pause: PLAY shares the play key, STOP shares the key used by
     * getDrawableIdStop, and anything else, including null, returns 0.
     */
    @Override
    public int getDrawableIdPlayStop(Context context, INowPlayingButtonInfo.ButtonStatePlayStop buttonState)
    {
        if (buttonState == INowPlayingButtonInfo.ButtonStatePlayStop.PLAY)
        {
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonPlay",
                    R.drawable.button_play, context);
        }
        else if (buttonState == INowPlayingButtonInfo.ButtonStatePlayStop.STOP)
        {
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStop",
                    R.drawable.button_stop, context);
        }

        return 0;
    }

    /**
     * ADD_PRESET and REMOVE_PRESET each have their own key and drawable, jb_preset and
     * jb_preset_del; other states and null return 0.
     */
    @Override
    public int getDrawableIdPreset(Context context, INowPlayingButtonInfo.ButtonStatePreset buttonState) {
        if (buttonState == INowPlayingButtonInfo.ButtonStatePreset.ADD_PRESET)
        {
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonAddPreset",
                    R.drawable.jb_preset, context);
        }
        else if (buttonState == INowPlayingButtonInfo.ButtonStatePreset.REMOVE_PRESET)
        {
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonRemovePreset",
                    R.drawable.jb_preset_del, context);
        }

        return 0;
    }

    /**
     * START_RECORDING and STOP_RECORDING map to separate keys and drawables; any other state,
     * including null, returns 0.
     */
    @Override
    public int getDrawableIdRecord(Context context, INowPlayingButtonInfo.ButtonStateRecord buttonState) {
        if (buttonState == INowPlayingButtonInfo.ButtonStateRecord.START_RECORDING)
        {
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStartRecording",
                    R.drawable.button_start_recording, context);
        }
        else if (buttonState == INowPlayingButtonInfo.ButtonStateRecord.STOP_RECORDING)
        {
            return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStopRecording",
                    R.drawable.button_stop_recording, context);
        }

        return 0;
    }

    /**
     * Rewind gets a real drawable, looked up under the SkipBack key, while
     * getDrawableIdFastForward returns 0.
     */
    @Override
    public int getDrawableIdRewind(Context context) {
        return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonSkipBack",
                R.drawable.button_rewind, context);
    }

    /**
     * Each of the five seek bar drawables (track, progress, secondary progress, thumb and thumb
     * shadow) has its own key, so any one of them can be restyled alone.
     */
    @Override
    public int getDrawableIdSeekBarBackground(Context context) {
        return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarBackground",
                R.drawable.scrubber_track_holo_light, context);
    }

    @Override
    public int getDrawableIdSeekBarProgress(Context context) {
        return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarProgress",
                R.drawable.scrubber_primary_holo, context);
    }

    @Override
    public int getDrawableIdSeekBarProgressSecondary(Context context) {
        return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarProgressSecondary",
                R.drawable.scrubber_secondary_holo, context);
    }

    @Override
    public int getDrawableIdSeekBarThumb(Context context) {
        return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarThumb",
                R.drawable.seek_thumb, context);
    }

    @Override
    public int getDrawableIdSeekBarThumbShadow(Context context) {
        return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdSeekBarThumbShadow",
                R.drawable.seekbar_thumb_shadow, context);
    }

    /**
     * Shares its key and drawable with the STOP state of getDrawableIdPlayStop, so a standalone
     * stop button and play/stop showing stop look the same.
     */
    @Override
    public int getDrawableIdStop(Context context) {
        return FeatureProviderUtils.getResourceId("FeatureProvider.Player.UI.MiniPlayer.ResourceIdButtonStop",
                R.drawable.button_stop, context);
    }

    /**
     * Every view id getter from here to the end returns 0; a subclass overrides those its layout
     * actually contains.
     */
    @Override
    public int getViewIdAlbumArt(){
        return 0;
    }

    @Override
    public int getViewIdArtworkBackground() {
        return 0;
    }

    @Override
    public int getViewIdArtworkPrimary(){
        return 0;
    }

    @Override
    public int getViewIdArtworkSecondary(){
        return 0;
    }

    @Override
    public int getViewIdArtworkWidget() {
        return 0;
    }

    @Override
    public int getViewIdBitrate(){
        return 0;
    }

    @Override
    public int getViewIdCodec(){ return 0; }

    @Override
    public int getViewIdConnecting()
    {
        return 0;
    }

    @Override
    public int getViewIdDonate(){
        return 0;
    }

    @Override
    public int getViewIdError()
    {
        return 0;
    }

    @Override
    public int getViewIdInfinity(){
        return 0;
    }

    @Override
    public int getViewIdLoading() {
        return 0;
    }

    @Override
    public int getViewIdLoadingWrapper() {
        return 0;
    }

    @Override
    public int getViewIdLogo() {
        return 0;
    }

    @Override
    public int getViewIdMetadataContainer() {
        return 0;
    }

    @Override
    public int getViewIdMetadataContainerPrimary() {
        return 0;
    }

    @Override
    public int getViewIdMetadataContainerSecondary() {
        return 0;
    }

    @Override
    public int getViewIdMetadataShow() { return 0; }

    @Override
    public int getViewIdMetadataStation() {
        return 0;
    }

    @Override
    public int getViewIdMetadataSubtitle() {
        return 0;
    }

    @Override
    public int getViewIdMetadataSubtitleSecondary() {
        return 0;
    }

    @Override
    public int getViewIdMetadataTitle() {
        return 0;
    }

    @Override
    public int getViewIdMetadataTitleSecondary() {
        return 0;
    }

    @Override
    public int getViewIdSeekBar() {
        return 0;
    }

    @Override
    public int getViewIdSongArtist(){
        return 0;
    }

    @Override
    public int getViewIdSongTitle(){
        return 0;
    }

    @Override
    public int getViewIdStationLogo() { return 0; }

    @Override
    public int getViewIdStatus() {
        return 0;
    }

    @Override
    public int getViewIdStatusWrapper() {
        return 0;
    }

    @Override
    public int getViewIdTimeLeft() {
        return 0;
    }

    @Override
    public int getViewIdTimePassed() {
        return 0;
    }

    @Override
    public int getViewIdWaiting()
    {
        return 0;
    }
}
