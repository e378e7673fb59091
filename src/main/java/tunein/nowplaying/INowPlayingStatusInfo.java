package tunein.nowplaying;

/**
 * What the now-playing screen shows about the state: the status and loading texts and which status
 * images show.
 */
public interface INowPlayingStatusInfo {
    String getLoading();

    String getStatus();

    boolean isConnectingVisible();

    boolean isErrorImageVisible();

    boolean isLoadingVisible();

    boolean isStatusVisible();

    boolean isStatusWrapperVisible();

    boolean isWaitingImageVisible();
}
