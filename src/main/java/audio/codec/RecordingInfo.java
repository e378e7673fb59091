package audio.codec;

/**
 * What the native decoder reads from a legacy recording file's header.
 */
public interface RecordingInfo {

    String getTitle();

    String getUserTitle();

    String getGuideId();

    /** Duration in milliseconds. */
    int getDuration();

    /** Size of the file in bytes. */
    int getSize();

    boolean getCanRename();
}
