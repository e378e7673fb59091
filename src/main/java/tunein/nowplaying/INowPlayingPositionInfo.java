package tunein.nowplaying;

/**
 * What the now-playing screen shows about the position: the progress bar, its labels, codec and
 * bitrate.
 */
public interface INowPlayingPositionInfo {
    boolean canSeek();

    String getBitrate();

    String getCodec();

    long getProgressCurrent();

    long getProgressMax();

    String getProgressMaxLabel();

    long getProgressMaxSecondary();

    long getProgressMin();

    String getProgressMinLabel();

    long getProgressMinSecondary();

    boolean isBitrateVisible();

    boolean isCodecVisible();

    boolean isProgressMaxLabelVisible();

    boolean isProgressVisible();
}
