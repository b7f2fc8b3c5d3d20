package ble;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON lines sent to the car unit. The unit answers under the same key ("starparam"
 * for the token, "cmdctrl" for a command) with "error" and "data". Returns null when there is
 * nothing to send, so the caller writes nothing.
 */
public class CommandBuilder {

    public static String buildTokenCommand(String token, String pin) {
        if (token == null) {
            return null;
        }
        try {
            return new JSONObject().put("starparam", new JSONObject().put("token", token).put("pin", pin)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static String buildCommand(int code, String pin) {
        try {
            return new JSONObject().put("cmdctrl", new JSONObject().put("cmd", code).put("pin", pin)).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
