package com.priberia.splash_sdk.network.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priberia.splash_sdk.entities.Config;

/**
 * Wrapper of the config API reply. Status 0 means success; otherwise message explains the error.
 */
public class ConfigResponse {

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("config")
    @Expose
    private Config config;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Config getConfig() {
        return config;
    }
}
