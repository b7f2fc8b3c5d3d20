package fenrolin;

/**
 * Called after the dialog closes: onDismiss for the close button, onDelayed for the other button.
 */
public interface FenroLinListener {
    void onDismiss();

    void onDelayed();
}
