package tunein.nowplayinglite;

/**
 * Supplies seek bar values to NowPlayingPresenter, in whole seconds. tryResetSeekBar checks
 * getShouldReset before zeroing the bar. updateSeekBar uses canSeek to show the thumb and isFinite
 * to show the remaining label.
 */
public interface NowPlayingSeekBarResolver {
    /**
     * Whether this stream is seekable. This is used to show or hide the seek thumb.
     *
     * @return True if you can seek within the stream, otherwise false.
     */
    boolean canSeek();

    /**
     * Returns the number of seconds that are buffered.
     *
     * @return Seconds that have been buffered.
     */
    int getBufferedSeconds();

    /**
     * The maximum of the seek bar in seconds. If the stream is finite, this is the stream duration.
     * Otherwise it is a fixed buffer size.
     *
     * @return The maximum of the seek bar in seconds.
     */
    int getDurationSeconds();

    /**
     * Returns the maximum internal buffer duration in seconds.
     *
     * @return Returns the maximum internal buffer duration in seconds.
     */
    int getMaxBufferedSeconds();

    /**
     * Returns the minimum internal buffer duration in seconds.
     *
     * @return The minimum internal buffer duration in seconds.
     */
    int getMinBufferedSeconds();

    /**
     * Returns a string representation of the time played thus far.
     *
     * @return A string representation of the time played thus far.
     */
    String getProgressLabel();

    /**
     * The number of seconds currently played.
     *
     * @return Returns the number of seconds currently played.
     */
    int getProgressSeconds();

    /**
     * Returns a string representation of the time remaining.
     *
     * @return The string representation of the time remaining.
     */
    String getRemainingLabel();

    /**
     * Given an offset in seconds, returns a formatted string representing that time.
     *
     * @param secs The offset seconds.
     * @return A formatted string representing that time offset.
     */
    String getSeekLabel(int secs);

    /**
     * If the seek bar should be reset to a default state, returns true, otherwise false.
     *
     * @return If the seek bar should be reset to a default state, returns true, otherwise false.
     */
    boolean getShouldReset();

    /**
     * Whether the current stream is finite.
     *
     * @return Whether the current stream is finite.
     */
    boolean isFinite();
}
