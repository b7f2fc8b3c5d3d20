package tracking;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives every event that {@link RemoteTracker} tracks.
 */
public interface TrackerCallback {
    void onEvent(Context context, String eventName, JSONObject params);
}
