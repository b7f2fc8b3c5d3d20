package app.timer;

/**
 * Tick callback of {@link CountdownTimer}, called on the main thread once a second.
 */
public interface CountdownListener {

    /**
     * @param time    the value formatted for display: "HH:mm:ss", or "dd|HH|mm" from one day on
     * @param hours   whole hours of the value (negative once a countdown has run out)
     * @param minutes minutes within the hour
     * @param seconds seconds within the minute
     */
    void onTick(String time, long hours, long minutes, long seconds);
}
