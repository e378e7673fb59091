package tunein.library.opml;

/**
 * Receives the outcome of an OptionsQuery.
 */
public interface OptionsQueryEvents {

    /**
     * Where the options now in use came from.
     */
    enum OptionsState {
        LOCAL_CACHE,
        REMOTE,
        FAILED
    }

    void onOptionsState(OptionsQuery optionsQuery, OptionsState optionsState);
}
