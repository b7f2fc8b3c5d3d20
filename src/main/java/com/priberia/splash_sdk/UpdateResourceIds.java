/*
 * Holds the update button view id and the dialog background drawable id.
 */
package com.priberia.splash_sdk;

public abstract class UpdateResourceIds  {

    public static final int updateButton = R.id.updateButton;
    public static final int dialogBackground = R.drawable.dialog_background;

}
