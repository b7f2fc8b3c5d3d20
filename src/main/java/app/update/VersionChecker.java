/*
 * Decides from the server's minimum and store versions whether the running version must update,
 * should update, or needs nothing, and reports the result through a dialog or the callback. The
 * minimum version is checked first. Then the store version forces an update when its major number
 * is higher, and recommends one when it is higher in any later part. Any exception while parsing
 * or comparing ends in onNoUpdateNeeded.
 */
package app.update;

import android.app.Activity;
import android.util.Log;

import com.priberia.splash_sdk.entities.Versions;
import com.priberia.splash_sdk.interfaces.VersionsCallback;

import splash.ui.VersionsDialog;

public abstract class VersionChecker
{
    public static void checkVersion(Activity activity, Versions versions, String currentVersion, VersionsCallback callback) {
        try {
            String storeVersion = versions.getStoreVersion();
            String minVersion = versions.getMinVersion();
            // Dots are removed for logging; versions are compared part by part.
            String currVersionForComparison = currentVersion.replaceAll("\\.", "");
            if (minVersion != null) {
                int minVersionNoDots = Integer.parseInt(minVersion.replaceAll("\\.", ""));

                // A current version below the minimum forces an update: minimum "3.1" against
                // "3.0.5" compares 3 with 3, then finds 1 greater than 0.
                if (compareVersions(minVersion, currentVersion) > 0) {
                    logMessage("Forcing Update.");
                    showUpdateDialog(activity, versions.getForceUpdateMessage(), true, callback);
                    return;
                }
            }

            if (storeVersion != null) {
                String[] storeVers = storeVersion.split("\\.");
                String[] currVers = currentVersion.split("\\.");
                String storeVersionNoDots = storeVersion.replaceAll("\\.", "");

                logMessage("currentVersionNoDots= " + currVersionForComparison);
                logMessage("storeVersionNoDots= " + storeVersionNoDots);

                // Major numbers are compared first, so a major jump forces an update even without
                // a minimum, for example store "4.0" over "3.9.9".
                int storeMajor = Integer.parseInt(storeVers[0]);
                int currMajor = Integer.parseInt(currVers[0]);

                if (storeMajor > currMajor) {
                    logMessage("Forcing Update.");
                    showUpdateDialog(activity, versions.getForceUpdateMessage(), true, callback);
                    return;
                }

                // With the same major number, a higher store version only recommends an update,
                // for example "3.2" over "3.1.7". An equal or lower store version counts as up to
                // date.
                if (compareVersions(storeVersion, currentVersion) > 0) {
                    logMessage("Suggesting Update.");
                    showUpdateDialog(activity, versions.getRecommendUpdateMessage(), false, callback);
                    return;
                }
                else{
                    logMessage("No Update Needed.");
                    callback.onNoUpdateNeeded();
                }
            } else {
                // No store version to compare against, so no update is reported.
                logMessage("Problems retrieving latest store version");
                callback.onNoUpdateNeeded();
            }
        } catch (Exception e) {
            e.getStackTrace();
            // Null versions and parts that are not integers end up here and are reported as
            // needing no update.
            callback.onNoUpdateNeeded();
        }
    }

    /**
     * Compares dot-separated parts as integers from left to right and treats missing parts as 0.
     * "2.10" beats "2.9" because 10 is greater than 9, and "1.2" equals "1.2.0". The result is
     * negative, zero or positive, like Integer.compare. A non-numeric part throws
     * NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    public static void logMessage(String msg) {
        Log.i("VersionUtil", msg);
    }

    /**
     * forced is passed to the dialog to mark a mandatory update rather than a recommendation.
     */
    public static void showUpdateDialog(Activity activity, String message, boolean forced, VersionsCallback callback) {
        VersionsDialog versionsDialog = new VersionsDialog(activity, message, forced, callback);
        versionsDialog.show();
    }
}
