package com.priberia.splash_sdk.interfaces;

/**
 * Clicks on a shown message (dialog or fragment) and its dismissal.
 */
public interface MessageCallback {

    void onTextClick();

    void onLinkClick();

    void onImageClick();

    void onDismiss();
}
