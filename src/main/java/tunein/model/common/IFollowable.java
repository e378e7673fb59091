package tunein.model.common;

/**
 * An item that can be followed (saved as a preset).
 */
public interface IFollowable {
    boolean canFollow();

    String getGuideId();

    String getToken();
}
