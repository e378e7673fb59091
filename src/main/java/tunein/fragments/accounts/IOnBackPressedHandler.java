package tunein.fragments.accounts;

/**
 * A screen that reacts to the back button.
 */
public interface IOnBackPressedHandler {
    void onBackPressed();
}
