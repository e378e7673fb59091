package tunein.analytics;

/**
 * A screen that Google Analytics tracks; its own name, when not empty, wins over the config file.
 */
public interface GATrackableScreen {
    String getGAScreenName();
}
