package com.miui.referrer.api;

/**
 * Stand-in for Xiaomi's GetApps install-referrer library (not served by any registry), which AppsFlyer calls
 * when present: the callback of a connection to the GetApps store service.
 */
public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
