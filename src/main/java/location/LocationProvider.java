/*
 * Gives the app one shared object for device location, built lazily by getInstance.
 * getCurrentLocation asks for a single fix and sends the result or the failure message to a
 * LocationCallback. startUpdates and stopUpdates share the stored client and callback pair, so
 * only one update stream exists at a time. startUpdates always tears down the previous stream
 * through stopUpdates before it registers a new callback.
 */
package location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Single access point to the fused location provider: one-shot fixes and one stream of updates.
 * Callers check the location permission first; without it the callbacks get onError.
 */
public class LocationProvider {

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    public static LocationProvider instance;

    /**
     * Client of the running stream; stopUpdates needs it together with updatesCallback to
     * unregister.
     */
    public FusedLocationProviderClient updatesClient;
    /**
     * Null whenever no stream is registered; stopUpdates checks this before removing anything.
     */
    public com.google.android.gms.location.LocationCallback updatesCallback;

    public static synchronized LocationProvider getInstance() {
        // The method is synchronized, so two threads calling it first at once still get the same
        // instance.
        if (instance == null)
            instance = new LocationProvider();
        return instance;
    }

    /**
     * Asks for one fresh high-accuracy fix. The result may be null when no fix can be had.
     */
    @SuppressLint("MissingPermission")
    public void getCurrentLocation(Activity activity, final LocationCallback callback) {
        try {
            // The success and failure listeners are tied to the activity, so the Tasks API drops
            // them once that activity stops.
            LocationServices.getFusedLocationProviderClient(activity)
                    .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                    .addOnSuccessListener(activity, location -> callback.onLocation(location))
                    .addOnFailureListener(activity, e -> callback.onError(e.getMessage()));
        } catch (SecurityException e) {
            // A missing permission can throw at once rather than fail the task, and it is reported
            // through the same onError path.
            callback.onError(e.getMessage());
        }
    }

    /**
     * Starts updates every 5 s (at most every 2 s) to listener, replacing an earlier stream.
     */
    @SuppressLint("MissingPermission")
    public void startUpdates(Activity activity, final UpdateListener listener) {
        // Must run before the fields are replaced; otherwise the old callback could no longer be
        // removed and would keep firing.
        stopUpdates();
        updatesClient = LocationServices.getFusedLocationProviderClient(activity);
        updatesCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // A result with no last location is skipped, so the listener only ever gets
                // non-null locations.
                if (result.getLastLocation() != null)
                    listener.onLocationUpdate(result.getLastLocation());
            }
        };
        // Asks for a fix every 5000 ms but accepts them as often as every 2000 ms when other apps
        // already get them.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
                .setMinUpdateIntervalMillis(2000)
                .build();
        try {
            // Callbacks are delivered on the main looper, so the listener runs on the UI thread.
            updatesClient.requestLocationUpdates(request, updatesCallback, Looper.getMainLooper())
                    .addOnFailureListener(e -> listener.onLocationUpdateError(e.getMessage()));
        } catch (SecurityException e) {
            // Cleared so that a later stopUpdates does not try to remove a callback that was never
            // registered.
            updatesCallback = null;
            listener.onLocationUpdateError(e.getMessage());
        }
    }

    public void stopUpdates() {
        if (updatesClient != null && updatesCallback != null)
            updatesClient.removeLocationUpdates(updatesCallback);
        updatesCallback = null;
    }

    public interface LocationCallback {
        void onLocation(Location location);

        void onError(String error);
    }

    public interface UpdateListener {
        void onLocationUpdate(Location location);

        void onLocationUpdateError(String error);
    }
}
