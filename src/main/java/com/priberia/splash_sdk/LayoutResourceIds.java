/*
 * Gathers the layout ids for the message dialog, message fragment and update dialog.
 */
package com.priberia.splash_sdk;

public abstract class LayoutResourceIds {
    public static final int messageDialogLayout = R.layout.message_dialog;
    public static final int messageFragmentLayout = R.layout.message_fragment;
    public static final int updateDialogLayout = R.layout.update_dialog;
}
