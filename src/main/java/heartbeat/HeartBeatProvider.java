/*
 * Supplies the heartbeat result asynchronously as a Play services Task.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatProvider {

    Task getHeartBeatResult();
}
