/*
 * Callback that receives a RectF of bounds.
 */
package app.graphics;

import android.graphics.RectF;

public interface RectCallback {
    void onBounds(RectF rectF);
}
