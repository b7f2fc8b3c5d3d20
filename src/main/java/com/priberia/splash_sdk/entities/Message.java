package com.priberia.splash_sdk.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is a wrapper for a json that describe the app's message.
 * Message json can hold: a type, an image url, a text, a link, link text,
 * a cancelable, and a duration - all optional.
 * Each field in this object exposed to Gson.
 */
public class Message implements Serializable {

    /**
     * Message type:
     * 1 - Dialog
     * 2 - Fragment
     */
    @SerializedName("type")
    @Expose
    private int type;

    /**
     * Image url, that if exists, should be inserted into the message.
     */
    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Text that if exists, should be presented.
     */
    @SerializedName("text")
    @Expose
    private String text;

    /**
     * Link url, that if exists, should be clickable.
     */
    @SerializedName("link")
    @Expose
    private String link;

    /**
     * Text for the link url.
     */
    @SerializedName("link_text")
    @Expose
    private String linkText;

    /**
     * If the message is cancelable.
     */
    @SerializedName("cancelable")
    @Expose
    private int cancelable;

    /**
     * Duration of the message.
     */
    @SerializedName("duration")
    @Expose
    private int duration;

    /**
     * Argument order matters: image comes before text, and link before linkText. Swapping two of
     * these Strings still compiles.
     */
    public Message(int type, String image, String text, String link, String linkText,
                   int cancelable, int duration) {
        super();
        this.type = type;
        this.image = image;
        this.text = text;
        this.link = link;
        this.linkText = linkText;
        this.cancelable = cancelable;
        this.duration = duration;
    }

    /**
     * Gson uses this constructor when parsing. Missing JSON fields keep the Java defaults: null
     * Strings and 0 ints.
     */
    public Message() {
    }

    /**
     * Returns the duration of the message.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Returns the image url, which should be inserted into the message.
     */
    public String getImage() {
        // Null when the JSON has no "image". ConfigManager calls startsWith on this value.
        return image;
    }

    /**
     * Returns the link url, which should be clickable in the message.
     */
    public String getLink() {
        // Null when the JSON has no "link". ConfigManager calls startsWith on this value before
        // opening it.
        return link;
    }

    /**
     * Returns the text for the link url, which should be clickable in the message.
     */
    public String getLinkText() {
        return linkText;
    }

    /**
     * Returns text, that if exists, should be presented.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns message's type: 1 - Dialog, 2 - Fragment.
     */
    public int getType() {
        // ConfigManager acts only on 1 (dialog) and 2 (fragment). Missing or other values show
        // nothing.
        return type;
    }

    /**
     * Returns if the message is cancelable.
     */
    public boolean isCancelable() {
        // Any value above zero means cancelable. A missing field reads as 0, so not cancelable.
        return cancelable > 0;
    }

    /**
     * Return json as String. by gson.
     */
    @Override
    public String toString() {
        // ConfigManager.showMessage writes this JSON to the log.
        return new Gson().toJson(this);
    }

}
