package com.priberia.splash_sdk;

public abstract class ViewIds {
    /**
     * Exposes the view ids of the message and update layouts from R under these names.
     */
    public static final int image = R.id.image;
    public static final int linkButton = R.id.linkButton;
    public static final int text = R.id.text;
    public static final int closeButton = R.id.closeButton;
    public static final int updateButton = R.id.updateButton;
    public static final int laterButton = R.id.laterButton;
    public static final int messageText = R.id.messageText;
}
