package com.miui.referrer.api;

import android.content.Context;

/**
 * Stand-in for Xiaomi's GetApps install-referrer library (not served by any registry), with the members AppsFlyer
 * calls. A device without the GetApps store: a connection reports the service as unavailable.
 */
public class GetAppsReferrerClient {

    /** The response code for a store service that is not on this device. */
    public static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("GetApps service is not connected");
    }

    public void endConnection() {
    }

    public static final class Companion {

        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {

        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
