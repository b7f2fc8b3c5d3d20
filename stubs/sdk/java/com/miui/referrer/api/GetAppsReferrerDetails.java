package com.miui.referrer.api;

/**
 * Stand-in for Xiaomi's GetApps install-referrer library: the referrer details. This device has no GetApps store,
 * so no details are ever made; the members are those AppsFlyer reads.
 */
public class GetAppsReferrerDetails {

    public String getInstallReferrer() {
        return null;
    }

    public String getInstallVersion() {
        return null;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }
}
