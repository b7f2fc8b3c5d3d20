package sms;

import android.content.Intent;

/**
 * Holder for the SMS consent callback used with AppUtil.registerSmsReceiver.
 */
public class PhoneHintHelper {

    /**
     * Receives the consent Intent of an incoming one-time-code SMS. The caller starts it for a
     * result (request code 1005) and reads the message text in onActivityResult.
     */
    public interface ActivityResultListener {
        void onResult(Intent intent);
    }
}
