package heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

public abstract class HeartBeatComponent {

    /**
     * Registers one anonymous HeartBeatConsumer instance into the HeartBeatConsumer set.
     */
    public static Component provideComponent() {
        return Component
                .intoSet(new HeartBeatConsumer(){}, HeartBeatConsumer.class);
    }
}
