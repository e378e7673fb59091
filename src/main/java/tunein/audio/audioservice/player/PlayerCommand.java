package tunein.audio.audioservice.player;

/**
 * A step the player controller runs before or around playback (such as resolving a guide id to
 * streams). A cancelled command reports nothing more.
 */
public abstract class PlayerCommand {

    private boolean mCancelled;

    public abstract void run();

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
