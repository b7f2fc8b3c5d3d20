package app.util2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pdfview.PDFView;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.AdditionalDriver;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import app.bluetooth.BleClient;
import sms.PhoneHintHelper;

/**
 * App-wide helpers: system screens and intents, device info, the FCM token, the SMS consent
 * receiver, bluetooth permissions and the stored session.
 */
public abstract class AppUtil {

    /**
     * Request code of the bluetooth permission request; DrivingFragment handles its result.
     */
    public static final int BLUETOOTH_PERMISSION_REQUEST = 1007;

    /**
     * Mobile prefixes offered to local users, and calling codes offered to passport users.
     */
    public static final String[] LOCAL_PHONE_CODES = {"050", "051", "052", "053", "054", "055", "056", "058", "059"};
    public static final String[] FOREIGN_PHONE_CODES = {"+1", "+7", "+20", "+27", "+30", "+31", "+32", "+33", "+34",
            "+36", "+39", "+40", "+41", "+43", "+44", "+45", "+46", "+47", "+48", "+49", "+51", "+52", "+54", "+55",
            "+61", "+81", "+82", "+86", "+90", "+91", "+351", "+353", "+358", "+380", "+420", "+971"};

    public interface TokenListener {
        void onToken(String token);
    }

    /**
     * Opens the dialer with the customer service number.
     */
    public static void callCustomerService(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.customer_service_phone)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("AppUtil", "callCustomerService: " + e.getMessage());
        }
    }

    /**
     * Opens a settings screen of this app (e.g. application details or notification settings).
     * ActivityNotFoundException reaches the caller, which falls back to the application list.
     */
    public static void openAppSettings(Context context, String action) {
        Intent intent = new Intent(action);
        if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(action))
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        else
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A blank url, or one no app can open, is ignored.
     */
    public static void openUrl(Activity activity, String url) {
        if (!TextHelper.isNotBlank(url))
            return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d("AppUtil", "openUrl: " + e.getMessage());
        }
    }

    /**
     * Shares url as text, or without a url the app's store page.
     */
    public static void shareApp(Activity activity, String url) {
        String text = url != null ? url : "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.item_share)));
        } catch (ActivityNotFoundException e) {
            Log.d("AppUtil", "shareApp: " + e.getMessage());
        }
    }

    /**
     * Opens a WhatsApp chat with the text. Numbers come from ContactsActivity as local Israeli
     * numbers ("05..."), so the leading 0 becomes the 972 country code.
     */
    public static void sendWhatsApp(Activity activity, String phone, String text) {
        String number = phone.replaceAll("[^0-9]", "");
        if (number.startsWith("0"))
            number = "972" + number.substring(1);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number
                    + "&text=" + URLEncoder.encode(text, "UTF-8")));
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.d("AppUtil", "sendWhatsApp: " + e.getMessage());
        }
    }

    /**
     * Downloads the PDF at url into the cache on a worker thread and shows it in pdfView. The
     * loading dialog the caller opened is closed when done, also on failure.
     */
    public static void downloadPdf(final BaseActivity activity, final String url, final PDFView pdfView) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(activity.getCacheDir(), "document.pdf");
                boolean ok = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1)
                            out.write(buffer, 0, read);
                    }
                    ok = true;
                } catch (Exception e) {
                    Log.d("AppUtil", "downloadPdf: " + e.getMessage());
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                final boolean downloaded = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing() || activity.isDestroyed())
                            return;
                        activity.dismissLoadingDialog();
                        if (downloaded && pdfView != null)
                            pdfView.fromFile(file).show();
                    }
                });
            }
        }).start();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the whole view is on screen, not clipped by a parent.
     */
    public static boolean isFullyVisible(View view) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.width() == view.getWidth() && rect.height() == view.getHeight();
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean hasPreference(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * Station icon cache in "shared prefs": the bitmap is kept as Base64 under its url.
     */
    public static Bitmap loadBitmap(Context context, String key) {
        String encoded = context.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getString(key, null);
        if (encoded == null)
            return null;
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void saveBitmap(Context context, String key, Bitmap bitmap) {
        context.getSharedPreferences("shared prefs", Context.MODE_PRIVATE)
                .edit().putString(key, BitmapUtils.encode(bitmap)).apply();
    }

    /**
     * Model name, prefixed with the manufacturer unless the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER, model = Build.MODEL;
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return model;
        return manufacturer + " " + model;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * versionName of the installed app; "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Delivers the current FCM registration token. When no token can be had (no Play services,
     * Firebase not set up) the listener gets "" so the caller's flow still goes on.
     */
    public static void fetchFcmToken(final TokenListener listener) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
                    listener.onToken(task.isSuccessful() && task.getResult() != null ? task.getResult() : ""));
        } catch (IllegalStateException e) {
            Log.d("AppUtil", "fetchFcmToken: " + e.getMessage());
            listener.onToken("");
        }
    }

    /**
     * Starts the SMS User Consent API for the next one-time-code SMS. When one arrives, listener
     * gets the consent Intent; the caller starts it for a result and reads
     * SmsRetriever.EXTRA_SMS_MESSAGE. The receiver unregisters itself after one message or the
     * API's 5 minute timeout.
     */
    public static void registerSmsReceiver(final Activity activity, final PhoneHintHelper.ActivityResultListener listener) {
        SmsRetriever.getClient(activity).startSmsUserConsent(null);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
                    return;
                Bundle extras = intent.getExtras();
                Status status = extras != null ? (Status) extras.get(SmsRetriever.EXTRA_STATUS) : null;
                try {
                    activity.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    Log.d("AppUtil", "registerSmsReceiver: " + e.getMessage());
                }
                if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    if (consentIntent != null)
                        listener.onResult(consentIntent);
                }
            }
        };
        ContextCompat.registerReceiver(activity, receiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Fills the area code drop-down: calling codes for passport users, mobile prefixes otherwise.
     */
    public static void setupPhoneCodeSpinner(Activity activity, AppCompatAutoCompleteTextView field, boolean passportType) {
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line,
                passportType ? FOREIGN_PHONE_CODES : LOCAL_PHONE_CODES));
        field.setThreshold(1);
    }

    /**
     * Moves the scanned face image out of the result into a file, so the result stays small
     * enough for an Intent extra. The file path is set as the portrait image; faceImage itself is
     * kept for the upload.
     */
    public static ScanovateResult.Data.Result saveScanResult(Activity activity, ScanovateResult.Data.Result result) {
        ScanovateResult.Data.Result.Ocr ocr = result.getOcr();
        // The front images wait in prefs for the profile and contract screens (the licence is
        // the second block when there are two, the passport the first).
        activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit()
                .putString("license image", result.getOcr2() != null ? result.getOcr2().getFrontImage() : ocr != null ? ocr.getFrontImage() : null)
                .putString("passport image", result.getOcr2() != null && ocr != null ? ocr.getFrontImage() : null)
                .apply();
        if (ocr == null || ocr.getFaceImage() == null)
            return result;
        File file = new File(activity.getFilesDir(), "license_portrait");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(ocr.getFaceImage(), Base64.DEFAULT));
            ocr.setPortraitImage(file.getAbsolutePath());
        } catch (Exception e) {
            Log.d("AppUtil", "saveScanResult: " + e.getMessage());
        }
        return result;
    }

    /**
     * Index of the driver with this driver token, or -1.
     */
    public static int findDriverIndex(List<AdditionalDriver> drivers, String driverToken) {
        for (int i = 0; drivers != null && i < drivers.size(); i++) {
            if (drivers.get(i) != null && driverToken != null && driverToken.equals(drivers.get(i).getDriverToken()))
                return i;
        }
        return -1;
    }

    /**
     * Runtime permissions BLE needs: scan and connect from Android 12, location before.
     */
    public static String[] getBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * True when the BLE permissions are granted. Otherwise they are requested (request code
     * BLUETOOTH_PERMISSION_REQUEST) and false is returned; the caller goes on from the permission
     * result. bleClient is the client the caller is about to use; it is not touched here.
     */
    public static boolean checkBluetoothPermission(Activity activity, BleClient bleClient) {
        for (String permission : getBluetoothPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, getBluetoothPermissions(), BLUETOOTH_PERMISSION_REQUEST);
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the user to turn bluetooth on (system dialog). The callers check the adapter state in
     * onResume. Without the permissions they are requested first.
     */
    public static void turnOnBluetooth(Activity activity, BleClient bleClient) {
        if (!checkBluetoothPermission(activity, bleClient))
            return;
        try {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.d("AppUtil", "turnOnBluetooth: " + e.getMessage());
        }
    }

    /**
     * Drops the stored session: the secure "prefs" entries (auth token, driver token, user,
     * driver settings), the "shared prefs" "is registered" flag, MyApp's copy of the tokens, the
     * accident draft and the cached driver settings. Language and other "shared prefs" values
     * stay. user is the signed-in user, if any; the session is cleared either way. The app then
     * starts over at its launcher screen in a new task, so no open screen keeps the user it holds
     * (started from the application, so BaseActivity.startActivity adds no user to it).
     */
    public static void logout(Context context, User user) {
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit().remove("is registered").apply();
        MyApp.appSettings.clear();
        context.getSharedPreferences("shared prefs accident", Context.MODE_PRIVATE).edit().clear().apply();
        DriverSetting.instance = null;
        context.getApplicationContext().startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
