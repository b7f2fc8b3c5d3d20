/*
 * Starts the card scanning screen for a result. A Launcher keeps a weak reference to its caller
 * and an insertion-ordered map of extras, and launch copies those extras into an Intent aimed at
 * targetActivity and starts it with requestCode. Builder fixes the target to
 * SNCreditCardScanActivity and the code to 4948, and build launches at once, so extras must be
 * filled before it is called.
 */
package calronor.control.models;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import calronor.control.activities.SNCreditCardScanActivity;
import calronor.ocr.common.SNUtils;

@Keep
public final class Scanovate {
    /**
     * Keys for entries in a Launcher's extras map, which launch passes to SNUtils.putMapIntoIntent
     * with the Intent.
     */
    public static final String SN_KEY_SCAN_INSTRUCTIONS = "SN_KEY_SCAN_INSTRUCTIONS";
    public static final String SN_KEY_FADING_SCAN_INSTRUCTIONS = "SN_KEY_FADING_SCAN_INSTRUCTIONS";
    public static final String SN_KEY_WEB_SERVICE_URL = "SN_KEY_WEB_SERVICE_URL";
    public static final String SN_KEY_IS_SELFIE = "SN_KEY_IS_SELFIE";
    public static final String SN_KEY_TIMEOUT = "SN_KEY_TIMEOUT";
    public static final String SN_KEY_FONT_RES = "SN_KEY_FONT_RES";

    private static String apiKey = "";

    private Scanovate() {
        // Empty Constructor
    }

    /**
     * Keeps nothing from the launcher; build only returns this object after the launch has already
     * started.
     */
    public Scanovate(Launcher launcher) {
        // Empty Constructor
    }

    public static abstract class Launcher {

        public static final String TAG = Scanovate.class.getName();

        public WeakReference<Activity> activityRef;
        public WeakReference<Fragment> fragmentRef;
        public Class targetActivity;
        public int requestCode;

        public Map extras;

        public Launcher(Activity activity) {
            extras = new LinkedHashMap<>();
            // Seeds the web service URL key with an empty string so the entry is present even when
            // the caller never sets it.
            extras.put(SN_KEY_WEB_SERVICE_URL, "");
            activityRef = new WeakReference<>(activity);
        }

        public void launch() {
            Intent intent;
            // The activity branch runs whenever activityRef is non-null, and the constructor
            // always sets it, so the fragment branch runs only if activityRef is later nulled and
            // fragmentRef assigned.
            if (activityRef != null) {

                Log.i(TAG, "Scanovate caller activity: " + activityRef.get());

                intent = new Intent(activityRef.get(), targetActivity);
                SNUtils.putMapIntoIntent(extras, intent);
                activityRef.get().startActivityForResult(intent, this.requestCode);

            } else if (fragmentRef != null) {

                Log.i(TAG, "Scanovate caller fragment: " + fragmentRef.get());

                intent = new Intent(fragmentRef.get().getActivity(), targetActivity);
                SNUtils.putMapIntoIntent(extras, intent);
                fragmentRef.get().startActivityForResult(intent, requestCode);
            }

        }
    }

    public static abstract class ActivityLauncher extends Launcher {

        public ActivityLauncher(Activity activity) {
            super(activity);
        }
    }

    public static final class Builder extends ActivityLauncher {

        public Builder(Activity activity) {
            super(activity);
            this.targetActivity = SNCreditCardScanActivity.class;
            // The result returns to the caller's onActivityResult under this request code.
            this.requestCode = 4948;

        }

        public Scanovate build() {
            this.launch();
            return new Scanovate(this);
        }
    }
}
