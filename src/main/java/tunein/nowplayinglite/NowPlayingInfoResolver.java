package tunein.nowplayinglite;

/**
 * Supplies the title, description and image of what plays to NowPlayingPresenter.
 */
public interface NowPlayingInfoResolver {
    String getTitle();

    String getDescription();

    String getImageUrl();
}
