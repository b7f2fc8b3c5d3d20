/*
 * Callbacks for a contiguous run of positions being inserted or removed.
 */
package app.listeners;

public interface RangeListener {
    void onRangeInserted(int positionStart, int itemCount);

    void onRangeRemoved(int positionStart, int itemCount);
}
