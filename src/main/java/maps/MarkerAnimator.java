/*
 * Moves a map marker from its current position to a target over about 2000 ms by posting a
 * Runnable to a Handler every 16 ms. Each frame maps elapsed time through an accelerate-decelerate
 * curve and asks the given GeoInterpolator for the point at that fraction.
 */
package maps;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.Marker;

public abstract class MarkerAnimator {

    public static void animateMarker(final Marker marker, final LatLng target, final GeoInterpolator geoInterpolator) {
        final LatLng start = marker.getPosition();
        // new Handler() binds to the calling thread's Looper, so animateMarker must be called on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {

            public long elapsed;
            public float t;
            public float v;

            @Override
            public void run() {

                elapsed = SystemClock.uptimeMillis() - startTime;
                t = elapsed / 2000f; // the whole animation takes 2000 ms
                v = interpolator.getInterpolation(t);
                LatLng intermediatePosition = geoInterpolator.interpolate(v, start, target);
                marker.setPosition(intermediatePosition);

                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
