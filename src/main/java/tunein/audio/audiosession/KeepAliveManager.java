package tunein.audio.audiosession;

/**
 * Keeps the session service alive while the app listens to the audio session.
 */
public interface KeepAliveManager {

    void startKeepAlives();

    void stopKeepAlives();
}
