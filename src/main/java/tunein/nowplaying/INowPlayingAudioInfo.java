package tunein.nowplaying;

import tunein.player.TuneInStationDonate;

/**
 * What the now-playing screen shows about the audio: titles, artwork and their visibility.
 */
public interface INowPlayingAudioInfo {
    String getArtworkUrlPrimary();

    String getArtworkUrlSecondary();

    TuneInStationDonate getDonateObject();

    String getPrimaryAudioTitle();

    String getPrimaryAudioSubTitle();

    String getSecondaryAudioTitle();

    String getSecondaryAudioSubTitle();

    boolean isDonateVisible();

    boolean isInfinityVisible();

    boolean isTitlePrimaryVisible();

    boolean isSubTitlePrimaryVisible();

    boolean isTitleSecondaryVisible();

    boolean isSubTitleSecondaryVisible();
}
