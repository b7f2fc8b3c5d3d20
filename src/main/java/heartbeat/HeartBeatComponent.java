package heartbeat;

import app.di.Component;

public abstract class HeartBeatComponent {

    /**
     * Registers one anonymous HeartBeatMarker instance under the HeartBeatMarker type.
     */
    public static Component provideComponent() {
        return Component
                .fromInstance(new HeartBeatMarker(){}, HeartBeatMarker.class);
    }
}
