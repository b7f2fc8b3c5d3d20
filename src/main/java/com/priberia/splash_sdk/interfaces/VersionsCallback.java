package com.priberia.splash_sdk.interfaces;

/**
 * Outcome of the version check: the user chose to update now or later, or no update is needed.
 */
public interface VersionsCallback {

    void onUpdateNow();

    void onUpdateLater();

    void onNoUpdateNeeded();
}
