/*
 * Turns each ServerEventListener callback into a single sendEvent call. onStart sends the
 * SCAN_START value "start", onSuccess sends "succeeded", and onError passes its message through
 * unchanged. The constructor keeps the token and service as final fields and reads endpoint from
 * getUrl once, so a later getUrl result does not change it.
 */
package calronor.ocr.common;

import serverevents.ServerEventListener;

public class SNServerCommunicationManagerTrusted implements ServerEventListener {

    public final String successMessage = "";
    public final String errorMessage = "";
    public final String startMessage = "";
    public final String defaultValue = "";
    public final String eventData = "";

    public final String endpoint;

    public enum SNServerEvent {
        SCAN_START("start");

        public String value;

        SNServerEvent(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Listener for scan events.
     *
     * @param token:   value kept together with the events
     * @param service: type of feature for the given event
     */
    public SNServerCommunicationManagerTrusted(String token, SNService service) {
        this.token = token;
        this.service = service;
        this.endpoint = getUrl();
    }

    public final String token;
    public final SNService service;

    @Override
    public void onSuccess() {
        sendEvent("succeeded");
    }

    @Override
    public void onError(String message) {
        sendEvent(message);
    }

    @Override
    public void onStart() {
        sendEvent(SNServerEvent.SCAN_START.toString());
    }

    public String getUrl() {
        return "";
    }

    public void sendEvent(final String eventData) {

    }
}
