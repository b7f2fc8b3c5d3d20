package com.priberia.splash_sdk.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is a wrapper for a json that describe the app's config.
 * Config json can hold a message, and versions - both optional.
 * Each field in this object exposed to Gson.
 */
public class Config implements Serializable {
    /**
     * OS number.
     */
    @SerializedName("os")
    @Expose
    private int os;

    /**
     * The package's name of the app. Need it to redirect to the app's screen.
     */
    @SerializedName("package")
    @Expose
    private String appPackage;

    /**
     * ID of app.
     */
    @SerializedName("app_id")
    @Expose
    private int appId;

    /**
     * The certificate pinner's pin.
     */
    @SerializedName("certificate_pinner")
    @Expose
    private String certificatePinner;

    /**
     * Positive when the message should be shown.
     */
    @SerializedName("show_message")
    @Expose
    private int showMessage;

    /**
     * Message object (optional).
     */
    @SerializedName("message")
    @Expose
    private Message message;

    /**
     * Version object (optional).
     */
    @SerializedName("versions")
    @Expose
    private Versions versions;

    /**
     * Gson uses this no-argument constructor to create instances when parsing the JSON.
     */
    public Config() {
    }

    /**
     * certificatePinner is not a parameter, so a Config built here returns null from
     * getCertificatePinner.
     */
    public Config(int appId, String appPackage, int os, int showMessage, Message message, Versions versions) {
        super();
        this.appId = appId;
        this.appPackage = appPackage;
        this.os = os;
        this.showMessage = showMessage;
        this.message = message;
        this.versions = versions;
    }

    /**
     * Returns the app's package.
     * Need it to redirect to the app's screen.
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * Returns the certificate pinner's pin.
     */
    public String getCertificatePinner() {
        // Null when the JSON lacks "certificate_pinner". ConfigManager passes this value to
        // onSuccess unchanged.
        return certificatePinner;
    }


    /**
     * Returns an object of a message (Optional).
     */
    public Message getMessage() {
        return message;
    }

    /**
     * Returns an object of versions (Optional).
     */
    public Versions getVersions() {
        return versions;
    }

    /**
     * Returns whether should show the message or not.
     */
    public boolean isShowMessage() {
        // Any value above zero counts as true. Zero, negatives and a missing field (default 0)
        // mean the message is not shown.
        return showMessage > 0;
    }

    /**
     * Return json as String. by gson.
     */
    @Override
    public String toString() {
        // Serializes the whole object with Gson, including nested message and versions.
        return new Gson().toJson(this);
    }
}
