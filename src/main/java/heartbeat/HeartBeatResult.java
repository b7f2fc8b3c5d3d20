/*
 * A user-agent string paired with a list of used dates. create returns the HeartBeatResultValue
 * implementation.
 */
package heartbeat;

import java.util.List;

public abstract class HeartBeatResult {

    public abstract String getUserAgent();

    public abstract List getUsedDates();

    public static HeartBeatResult create(String userAgent, List usedDates) {
        return new HeartBeatResultValue(userAgent, usedDates);
    }
}
