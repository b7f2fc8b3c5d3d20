package app.bluetooth;

/**
 * Posted on the default EventBus when a car unit's GATT connection is lost for good (no reconnect
 * attempt left).
 */
public class ConnectionStateEvent {
}
