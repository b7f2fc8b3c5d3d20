/*
 * Gson model that can also be built directly through its constructor, with one getter for each
 * field.
 */
package com.priberia.buzz_car.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds a private label: its name, type and icons.
 */
public class PrivateLabel extends BaseObject {

    @Expose
    @SerializedName("name") private String name;
    @Expose
    @SerializedName("type") private int type;
    @Expose
    @SerializedName("icon") private String icon;
    /**
     * Its snake-case name matches the JSON key; its getter is getIconGray.
     */
    @Expose
    @SerializedName("icon_gray") private String icon_gray;

    public PrivateLabel(String name, int type, String icon, String icon_gray) {
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.icon_gray = icon_gray;
    }

    public String getIcon() { return icon; }

    public String getIconGray() { return icon_gray; }

    public String getName() { return name; }

    public int getType() { return type; }

}
