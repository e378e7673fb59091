package audio.library;

/**
 * Told when the recordings of a library change, or when its storage comes or goes.
 */
public interface LibraryEventListener {

    void onLibraryContentChanged();

    void onLibraryStatusChanged();
}
