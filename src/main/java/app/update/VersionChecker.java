package app.update;

import android.app.Activity;
import android.util.Log;

import com.priberia.splash_sdk.entities.Versions;
import com.priberia.splash_sdk.interfaces.VersionsCallback;

import splash.ui.VersionsDialog;

public abstract class VersionChecker
{
    /**
     * Checks run in order: below minVersion forces an update, a higher store major version forces
     * one, and any higher store version only suggests one.
     */
    public static void checkVersion(Activity activity, Versions versions, String currentVersion, VersionsCallback callback) {
        try {
            String storeVersion = versions.getStoreVersion();
            String minVersion = versions.getMinVersion();
            // Dots are removed before comparing, so "2.3.1" compares as 231.
            String currVersionForComparison = currentVersion.replaceAll("\\.", "");
            if (minVersion != null) {
                int minVersionNoDots = Integer.parseInt(minVersion.replaceAll("\\.", ""));

                if (minVersionNoDots > Integer.parseInt(currVersionForComparison)) {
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

                // Major is the first dot-separated part, so store "3.0.0" against current "2.9.9"
                // forces an update.
                int storeMajor = Integer.parseInt(storeVers[0]);
                int currMajor = Integer.parseInt(currVers[0]);

                if (storeMajor > currMajor) {
                    logMessage("Forcing Update.");
                    showUpdateDialog(activity, versions.getForceUpdateMessage(), true, callback);
                    return;
                }

                if (Integer.parseInt(storeVersionNoDots) > Integer.parseInt(currVersionForComparison)) {
                    logMessage("Suggesting Update.");
                    showUpdateDialog(activity, versions.getRecommendUpdateMessage(), false, callback);
                    return;
                }
                else{
                    logMessage("No Update Needed.");
                    callback.onNoUpdateNeeded();
                }
            } else {
                // This path returns without calling the callback.
                logMessage("Problems retrieving latest store version");
            }
        } catch (Exception e) {
            e.getStackTrace();
            callback.onNoUpdateNeeded();
        }
    }

    public static void logMessage(String msg) {
        Log.i("VersionUtil", msg);
    }

    public static void showUpdateDialog(Activity activity, String message, boolean forced, VersionsCallback callback) {
        VersionsDialog versionsDialog = new VersionsDialog(activity, message, forced, callback);
        versionsDialog.show();
    }
}
