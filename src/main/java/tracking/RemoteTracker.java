package tracking;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * In-app remote tracker. It keeps the identified contact and the push token and hands each tracked
 * event to the registered callback; it sends nothing by itself. The tracker holds no Context, so
 * the callback gets null for it.
 */
public class RemoteTracker {

    public static RemoteTracker instance;

    public TrackerCallback callback;
    public int contactFieldId;
    public String contactValue;
    public String pushToken;

    public static synchronized RemoteTracker getInstance() {
        if (instance == null)
            instance = new RemoteTracker();
        return instance;
    }

    public void registerCallback(TrackerCallback callback) {
        this.callback = callback;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Sets the contact that later events belong to: the field id and its value (the CRM guid).
     */
    public static void identify(int contactFieldId, String contactValue) {
        RemoteTracker tracker = getInstance();
        tracker.contactFieldId = contactFieldId;
        tracker.contactValue = contactValue;
    }

    /**
     * Null attributes send the event without parameters. Without a callback the event is dropped.
     */
    public static void trackEvent(String eventName, Map<String, Object> attributes) {
        TrackerCallback target = getInstance().callback;
        if (target == null)
            return;
        JSONObject params = new JSONObject();
        try {
            if (attributes != null) {
                for (Map.Entry<String, Object> entry : attributes.entrySet())
                    params.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Log.d("RemoteTracker", "trackEvent " + eventName + ": " + e.getMessage());
        }
        target.onEvent(null, eventName, params);
    }
}
