package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import sf.a_2;
import sf.c_2;

public class GetConfigResponse extends BaseResponseV2 {
   @a_2
   @c_2("res")
   private Config config;

    /**
     * Returns the stored Config as it is; null when never assigned.
     */
    public Config getConfig() {
        return config;
    }
}
