package tunein.nowplayinglite;

import android.content.Intent;

/**
 * Tells NowPlayingPresenter, for each player button (1 play, 2 stop, 4 pause, 8 fast forward,
 * 16 rewind, 64 record), whether it is enabled, its state and the service intent a tap sends.
 */
public interface PlayerButtonStateResolver {
    boolean isEnabled(int button);

    /**
     * The button's state; for record, 3 means recording.
     */
    int getState(int button);

    Intent getButtonAction(int button);
}
