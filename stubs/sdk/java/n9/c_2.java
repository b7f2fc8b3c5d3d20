// Stand-in for the Emarsys SDK's push helper (obfuscated as n9.c_2; the SDK is not served by any Maven
// registry). b() tells FcmService whether the SDK took the push; with no Emarsys SDK here it takes
// none, so the app handles every push itself.
package n9;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public final class c_2 {

    private c_2() {
    }

    public static boolean b(Context context, RemoteMessage remoteMessage) {
        return false;
    }
}
