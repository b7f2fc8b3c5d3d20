/*
 * Tracks the system haptic feedback setting. start gets the vibrator service when the VIBRATE
 * permission is granted, reads the setting once and registers an observer that reads it again on
 * every change. stop drops the vibrator and unregisters the observer, so each start should be
 * matched by a stop.
 */
package app.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

public class HapticFeedbackMonitor {

    /**
     * Written by the observer, which has no Handler and so may run on another thread; volatile
     * keeps the latest value visible to readers.
     */
    public volatile boolean hapticEnabled;
    public Vibrator vibrator;

    public final Context context;
    public final ContentObserver observer;

    public HapticFeedbackMonitor(Context context) {
        this.context = context;
        this.observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                hapticEnabled = isHapticFeedbackEnabled(context);
            }
        };
    }

    public void start() {
        if (hasVibratePermission(context)) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        hapticEnabled = readHapticSetting(context);
        Uri uri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        context.getContentResolver().registerContentObserver(uri, false, observer);
    }

    public void stop() {
        vibrator = null;
        context.getContentResolver().unregisterContentObserver(observer);
    }

    public boolean hasVibratePermission(Context context) {
        return (context.getPackageManager().checkPermission(Manifest.permission.VIBRATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isHapticFeedbackEnabled(Context context) {
        return readHapticSetting(context);
    }

    public static boolean readHapticSetting(Context context) {
        // A missing setting reads as 0, so haptics count as enabled only when the value is exactly
        // 1.
        return (Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1);
    }
}
