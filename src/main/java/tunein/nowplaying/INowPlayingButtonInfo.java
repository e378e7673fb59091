package tunein.nowplaying;

/**
 * Callback provided with the current state of the UI.
 * 
 */
public interface INowPlayingButtonInfo {
  /**
   * 
   * Play/pause button states.
   */
  public enum ButtonStatePlayPause {
    /**
     * Play/pause and play/stop are separate button kinds, and each reports its own state, enabled
     * and visible flags.
     */
    PLAY, PAUSE,
  }

  /**
   * 
   * Play/stop button states.
   */
  public enum ButtonStatePlayStop {
    PLAY, STOP,
  }

  /**
   * 
   * The button state for the preset button.
   */
  public enum ButtonStatePreset {
    ADD_PRESET, REMOVE_PRESET,
  }

  /**
   * 
   * The button state for the recording button.
   */
  public enum ButtonStateRecord {
    /**
     * The value names the state the record button shows, and it is reported alongside
     * isButtonEnabledRecord and isButtonVisibleRecord.
     */
    START_RECORDING, STOP_RECORDING,
  }

  /**
   * @return The button play/pause state.
   */
  public ButtonStatePlayPause getButtonStatePlayPause();

  /**
   * @return The button play/stop state.
   */
  public ButtonStatePlayStop getButtonStatePlayStop();

  /**
   * @return The preset button state.
   */
  public ButtonStatePreset getButtonStatePreset();

  /**
   * @return The record button state.
   */
  public ButtonStateRecord getButtonStateRecord();

  /**
   * @return True if the transport controls can be enabled, false otherwise.
   */
  public boolean getCanControlPlayback();

  /**
   * @return True if the fast forward button is enabled, false otherwise.
   */
  public boolean isButtonEnabledFastForward();

  /**
   * @return True if the play/pause button is enabled, false otherwise.
   */
  public boolean isButtonEnabledPlayPause();

  /**
   * @return True if the play/stop button is enabled, false otherwise.
   */
  public boolean isButtonEnabledPlayStop();

  /**
   * @return True if the preset button is enabled, false otherwise.
   */
  public boolean isButtonEnabledPreset();

  /**
   * @return True if the record button is enabled, false otherwise.
   */
  public boolean isButtonEnabledRecord();

  /**
   * @return True if the rewind button is enabled, false otherwise.
   */
  public boolean isButtonEnabledRewind();

  /**
   * @return True if the stop button is enabled, false otherwise.
   */
  public boolean isButtonEnabledStop();

  /**
   * @return True if the fast forward button is visible, false otherwise.
   */
  public boolean isButtonVisibleFastForward();

  /**
   * @return True if the play/pause button is visible, false otherwise.
   */
  public boolean isButtonVisiblePlayPause();

  /**
   * @return True if the play/stop button is visible, false otherwise.
   */
  public boolean isButtonVisiblePlayStop();

  /**
   * @return True if the preset button is visible, false otherwise.
   */
  public boolean isButtonVisiblePreset();

  /**
   * @return True if the record button is visible, false otherwise.
   */
  public boolean isButtonVisibleRecord();

  /**
   * @return True if the rewind button is visible, false otherwise.
   */
  public boolean isButtonVisibleRewind();

  /**
   * @return True if the stop button is visible, false otherwise.
   */
  public boolean isButtonVisibleStop();
}
