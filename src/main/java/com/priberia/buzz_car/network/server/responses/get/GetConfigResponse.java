/*
 * Maps the "res" object of a reply onto a Config, returned by getConfig, which is null if the
 * reply had no "res" key.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetConfigResponse extends BaseResponseV2 {
   @Expose
   @SerializedName("res")
   private Config config;

    public Config getConfig() {
        return config;
    }
}
