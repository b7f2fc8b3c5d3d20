/*
 * Callbacks from LateRentalDialog: a plain close, or the delayed-rental action.
 */
package fenrolin;

public interface LateRentalListener {
    void onDismiss();

    void onDelayed();
}
