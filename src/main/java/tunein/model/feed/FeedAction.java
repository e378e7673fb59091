package tunein.model.feed;

/**
 * What a feed entry reports; stored by name, and an unknown name reads back as Unknown.
 */
public enum FeedAction {
    Unknown,
    Prompt
}
