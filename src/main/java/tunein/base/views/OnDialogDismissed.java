package tunein.base.views;

/**
 * Told when a dialog goes away, whatever closed it.
 */
public interface OnDialogDismissed {
    void onDismiss();
}
