package com.priberia.splash_sdk.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is a wrapper for a json that describe the app's versions.
 * Versions json can hold a store version, min and max versions, and update messages.
 * Each field in this object exposed to Gson.
 */
public class Versions implements Serializable {

    /**
     * Last android store's version.
     */
    @SerializedName("store_version")
    @Expose
    private String storeVersion;

    /**
     * The minimum version.
     */
    @SerializedName("min_version")
    @Expose
    private String minVersion;

    /**
     * The maximum version.
     */
    @SerializedName("max_version")
    @Expose
    private String maxVersion;

    /**
     * The message should be displayed at the recommended update dialog.
     */
    @SerializedName("recommend_update_message")
    @Expose
    private String recommend_update_message;

    /**
     * The message should be displayed at the required update dialog.
     */
    @SerializedName("force_update_message")
    @Expose
    private String force_update_message;

    /**
     * Gson uses this constructor when parsing. Fields absent from the JSON stay null.
     */
    public Versions() {
    }

    /**
     * The recommend message comes before the force message. Both are Strings, so a swap still
     * compiles.
     */
    public Versions(String storeVersion, String minVersion, String maxVersion,
                    String recommend_update_message, String force_update_message) {
        super();
        this.storeVersion = storeVersion;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.recommend_update_message = recommend_update_message;
        this.force_update_message = force_update_message;
    }

    /**
     * Returns the required update message.
     */
    public String getForceUpdateMessage() {
        // Null when the JSON lacks "force_update_message".
        return force_update_message;
    }

    /**
     * Returns the minimum version.
     */
    public String getMinVersion() {
        // Kept as a String exactly as received. No parsing or comparison happens here.
        return minVersion;
    }

    /**
     * Returns the recommend update message.
     */
    public String getRecommendUpdateMessage() {
        return recommend_update_message;
    }

    /**
     * Returns last android store's version.
     */
    public String getStoreVersion() {
        return storeVersion;
    }

    /**
     * Return json as String. by gson.
     */
    @Override
    public String toString() {
        // ConfigManager.handleVersion writes this JSON to the log before the version check.
        return new Gson().toJson(this);
    }
}
