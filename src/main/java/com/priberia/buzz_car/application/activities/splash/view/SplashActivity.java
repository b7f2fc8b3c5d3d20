package com.priberia.buzz_car.application.activities.splash.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessaging;
import com.poovam.pinedittextfield.PinField;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity_Youtube;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.view.PaymentDetailsActivity;
import com.priberia.buzz_car.application.activities.sign_up.scanner.view.ScannerActivity;
import com.priberia.buzz_car.application.dialogs.license_expired.LicenseExpiredDialog;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;
import com.priberia.splash_sdk.ConfigManager;

import app.base.BaseActivity2;
import config.ConfigCallback;
import splash.SplashContract;
import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.LocaleUtil;
import otp.OtpDialog;
import otp.OtpListener;
import otp.RenewTokenDialog;
import permissions.PermissionHelper;
import splash.SplashPresenter;
import splashview.SplashView;
import tracking.RemoteTracker;
import tracking.TrackerCallback;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity2 implements SplashContract, SplashView,
        PermissionHelper.PermissionCallbacks,
        PermissionHelper.RationaleCallbacks {

    /**
     * Activity request codes start at 1001 so they never collide with the literal 1 that
     * onActivityResult treats as "refetch config", or with the permission codes 1, 2, 4 and 5.
     */
    private final int youtubeRequest = 1001;
    private final int settingsRequest = 1002;
    private final int contractRequest = 1003;
    private final int licenseRequest = 1004;
    private final int scannerRequest = 1005;

    private final Class adActivityClass = SplashAdActivity.class;
    private final Class mainActivityClass = MainActivity.class;

    private boolean userLoaded;
    private boolean delayElapsed;
    private boolean splashDone;
    private List privateLabels;
    /**
     * -1 means the presenter has not reported a status yet; goToNextActivity keeps polling until
     * setRentalStatus replaces it.
     */
    private int rentalStatus = -1;
    private int errorCode;
    private boolean alreadyExpired;
    private OtpDialog otpDialog;

    /**
     * Sets the language before picking the animation, since the animation choice depends on it.
     * Also starts the 3 s minimum splash timer and the remote config fetch that drives the rest of
     * the flow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String lang = LocaleUtil.getCurrentLanguage();
        String savedLanguage = LocaleUtil.getSavedLanguage(this, lang);
        LocaleUtil.setAppLanguage(this, savedLanguage);
        setSplashAnimation();
        createNotificationChannel();

        if (isEmulator()) {
            Toast.makeText(this, getString(R.string.error_emulator), Toast.LENGTH_SHORT).show();
            this.finish();
        }

        presenter = new SplashPresenter(this);

        // This only releases the delay gate. Navigation happens later, when goToNextActivity's own
        // one-second retry loop sees both gates open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
            }
        }, 3 * 1000);

        fetchRemoteConfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Single exit from the splash, reached from the permission chain and the license and scanner
     * results. It polls every 1000 ms, so a rentalStatus that is never set keeps the splash
     * waiting indefinitely.
     */
    private void goToNextActivity() {
        // Wait until the rental status is set and the splash delay has elapsed
        if (!delayElapsed || rentalStatus == -1) {
            // Re-posts itself instead of blocking. For example, if it is first called at 1.2 s, it
            // checks again at 2.2 s and 3.2 s, then passes once the 3 s timer has fired.
            new Handler().postDelayed(this::goToNextActivity, 1000);
            return;
        }

        logMessage("goToNextActivity");

        // Config not loaded yet: restart the splash
        if (MyApp.appSettings.getConfig() == null || MyApp.appSettings.getConfig().getSettings() == null
                || MyApp.appSettings.getConfig().getSettings().length == 0) {
            // Re-runs onCreate, which fetches config again. Without entries the Ad_show and
            // Ad_version lookups below would have nothing to read.
            recreate();
            return;
        }

        handleFirstLaunch();
        initAnalytics();

        SharedPreferences sharedPreferences = getSharedPreferences("shared prefs", Context.MODE_PRIVATE);
        String doNotShowVersion = sharedPreferences.getString("do not show ad version", "");
        // An ad is shown only when Ad_show is "1" and the current Ad_version differs from the
        // version the user opted out of.
        boolean showAd = MyApp.appSettings.getConfig().getSetting("Ad_show").equals("1") &&
                !MyApp.appSettings.getConfig().getSetting("Ad_version").equals(doNotShowVersion);
        Class<?> nextActivity = showAd ? adActivityClass : mainActivityClass;


        Intent intent = new Intent(SplashActivity.this, nextActivity);
        intent.putExtra("user object", user);
        intent.putExtra("intent ket private labels", (Serializable) privateLabels);
        intent.putExtra("intent key rental status", rentalStatus);
        intent.putExtra("is registered", userLoaded);
        // Reads the intent extra, which openContractFlow rewrites on each step, not the errorCode
        // field set by setErrorCode.
        int errorCode = getIntent().getIntExtra("intent key user error", 0);
        intent.putExtra("intent key user error", errorCode);
        intent.putExtra("show next button", true);
        intent.putExtra("intent key is deep link", getIntent().getData() != null);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Clears the whole task, so back from the next screen never lands on the splash.
        finishAffinity();
    }

    /**
     * Requests permissions in a fixed order: location (code 1), then notifications (code 4, only
     * on API 33+), then Bluetooth (code 5). Navigation happens only once BLUETOOTH_CONNECT is
     * held; the callbacks below continue the chain.
     */
    private void checkPermissions() {
        logMessage("goToMainWithPermission");
        if (isDestroyed() || isFinishing()) {
            logMessage("goToMainWithPermission. isDestroyed() || isFinishing()");
            showToast(getString(R.string.general_error));
            return;
        }
        if (PermissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!PermissionHelper.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String rationale = getResources().getString(R.string.notification_permission_rational);
                PermissionHelper.requestPermissions(this, rationale, 4, Manifest.permission.POST_NOTIFICATIONS);
            } else {
                if (PermissionHelper.hasPermissions(this, Manifest.permission.BLUETOOTH_CONNECT))
                    goToNextActivity();
                else {
                    String rationale = getResources().getString(R.string.ble_permission_rational);
                    PermissionHelper.requestPermissions(this, rationale, 5, AppUtil.getBluetoothPermissions());
                }
            }
        } else {
            String rationale = getResources().getString(R.string.dialog_no_permission_location);
            PermissionHelper.requestPermissions(this, rationale, 1, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void openScanner() {
        // Drops the saved completion flag before the scan starts, so a new registration pass
        // starts without it.
        getSharedPreferences("shared prefs", MODE_PRIVATE)
                .edit()
                .remove("registration_completed")
                .apply();
        startActivityForResult(new Intent(this, ScannerActivity.class)
                .putExtra("intent key flow id", "1"), scannerRequest);
    }

    private void openLicenseExpired() {
        Intent intent = new Intent(this, LicenseExpiredDialog.class);
        intent.putExtra("already expired", alreadyExpired);
        // The date is null when no user has been loaded yet.
        intent.putExtra("license expired date", user != null ? user.getLicenseExpirationDate() : null);
        startActivityForResult(intent, licenseRequest);
    }

    /**
     * The license and scanner results can form a loop. A cancelled scan reopens the license
     * dialog, and accepting that dialog opens the scanner again. Only a successful scan or a
     * declined license dialog moves on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            fetchRemoteConfig();
        } else if (requestCode == youtubeRequest) {
            ((SplashPresenter) presenter).skipClip();
        } else if (requestCode == settingsRequest) {
            // The user may have granted location in system settings, so the whole permission chain
            // is checked again from the start.
            checkPermissions();
        } else if (requestCode == contractRequest) {
            // Continues with the next contract step, using the code that openContractFlow stored
            // in the intent before it launched this screen.
            if (resultCode == RESULT_OK) openContractFlow(getIntent().getIntExtra("intent key user error", 0));
        } else if (requestCode == licenseRequest) {
            if (resultCode == RESULT_OK) openScanner();
            else goToNextActivity();
        } else if (requestCode == scannerRequest) {
            if (resultCode == RESULT_OK) goToNextActivity();
            else openLicenseExpired();
        }
    }

    @Override
    public void onBackPressed() {
        // While the clip is showing, back skips it
        if (findViewById(R.id.youtube_player_view).getVisibility() == View.VISIBLE)
            ((SplashPresenter) presenter).skipClip();
        else super.onBackPressed();
    }

    /**
     * Doesn't call super, so no view or fragment state is saved, and a recreated splash starts
     * from scratch.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    /**
     * Code 1 explains why location is needed and offers system settings once no rationale can be
     * shown, as after a permanent denial, or else asks again.
     * Code 4 moves on to Bluetooth or asks for notifications again. Any other code, Bluetooth
     * included, goes on to the next screen without the permission.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 1) {
            if (!PermissionHelper.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(R.string.dialog_no_permission_title)
                        .setMessage(R.string.dialog_no_permission_location)
                        .setIcon(R.drawable.ic_launcher_flag)
                        .setPositiveButton(R.string.dialog_no_permission_go_to_setting, (dialogInterface, i) -> {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, settingsRequest);
                            } catch (ActivityNotFoundException ignored) {
                                logMessage(ignored.getMessage());
                                // Falls back to the general app list when the per-app details
                                // screen cannot be opened. Both routes return through
                                // settingsRequest.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivityForResult(intent, settingsRequest);
                            }
                        })
                        .setNegativeButton(R.string.ok, (dialogInterface, i) -> SplashActivity.this.finish())
                        .show();
            } else if (!isDestroyed()) {
                String rationale = getResources().getString(R.string.dialog_no_permission_location);
                PermissionHelper.requestPermissions(this, rationale, 1, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else if (requestCode == 2) {
            String rationale = getResources().getString(R.string.ble_permission_rational);
            PermissionHelper.requestPermissions(this, rationale, 5, AppUtil.getBluetoothPermissions());
        } else if (requestCode == 4) {
            if (PermissionHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                String rationale = getResources().getString(R.string.ble_permission_rational);
                PermissionHelper.requestPermissions(this, rationale, 5, AppUtil.getBluetoothPermissions());
            } else {
                String rationale = getResources().getString(R.string.notification_permission_rational);
                PermissionHelper.requestPermissions(this, rationale, 4, Manifest.permission.POST_NOTIFICATIONS);
            }
        } else goToNextActivity();
    }

    /**
     * Moves the chain forward on each grant: location leads to notifications, notifications lead
     * to Bluetooth, and any other code ends in navigation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        if (requestCode == 1 ||
                (requestCode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
            String rationale = getResources().getString(R.string.notification_permission_rational);
            PermissionHelper.requestPermissions(this, rationale, 4, Manifest.permission.POST_NOTIFICATIONS);
        } else if (requestCode == 4) {
            String rationale = getResources().getString(R.string.ble_permission_rational);
            PermissionHelper.requestPermissions(this, rationale, 5, AppUtil.getBluetoothPermissions());
        } else goToNextActivity();
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Cancelling any permission dialog closes the splash instead of continuing without the
        // permission.
        finish();
    }

    @Override
    public void continueAfterConfig() {

        // The argument is not used. Both topic strings depend only on whether authToken is set.
        updateFirebaseTopics(null);

        if (!isNetworkOn)
            showSplashError(getResources().getString(R.string.failed_to_connect_loading));
        else
            ((SplashPresenter) presenter).checkAuth(getString(R.string.api_initial_code));
    }

    @Override
    public void initAnalytics() {
        RemoteTracker.getInstance().registerCallback(new TrackerCallback() {
            @Override
            public void onEvent(Context context, String eventName, JSONObject params) {
            }
        });
    }

    @Override
    public void initAppsFlyer(String aid) {
        String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
        // With false, start() does not wait for a customer user id. The id is still set before
        // start() so that the first session carries it.
        AppsFlyerLib.getInstance().waitForCustomerUserId(false);
        AppsFlyerLib.getInstance().init(DEV_KEY, null, this);
        AppsFlyerLib.getInstance().setCustomerUserId(aid);
        AppsFlyerLib.getInstance().start(this);
    }

    @Override
    public void fetchRemoteConfig() {
        // Both callbacks end in continueAfterConfig, so a config failure never blocks startup. A
        // clip passed in the launch intent opens before the new config is applied.
        ConfigManager.getInstance().start(this, MyApp.appVersion, true, new ConfigCallback() {
            @Override
            public void onSuccess(Object response) {
                logMessage("ConfigManager -> onDone");
                if (getIntent().getExtras() != null && getIntent().hasExtra("youtubeClipUrl")) {
                    String url = getIntent().getStringExtra("youtubeClipUrl");
                    openYoutubeClip(url);
                }
                // A null response keeps whatever config MyApp already holds.
                if (response != null) MyApp.applyConfig((String) response);
                continueAfterConfig();
            }

            @Override
            public void onError(String error) {
                String userId = MyApp.phoneNumber != null ? MyApp.phoneNumber : "Not Registered";
                ((SplashPresenter) presenter).trackEvent(userId, "splash_sdk", 2, "Error: " + error);
                logMessage("ConfigManager -> onError -> " + error);
                continueAfterConfig();
            }
        });
    }

    @Override
    public boolean isEmulator() {
        // Heuristic based only on build properties. A single match counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.PRODUCT.equals("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || Build.DEVICE.startsWith("generic")
                || Build.BOARD.startsWith("goldfish")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    @Override
    public void onAidSuccess(String aid) {
        // The aid is stored before NetworkManager and AppsFlyer get it, so it outlives this
        // session.
        SecurePreferencesUtil securePrefs = new SecurePreferencesUtil(this, "shared prefs", "PREFS_PASSWORD_PLACEHOLDER", true);
        securePrefs.putString("aid", aid);
        NetworkManager.setAid(aid);
        initAppsFlyer(aid);
        logMessage("onGetAidSuccess: " + aid);
    }

    @Override
    public void onAidFailure(String message) {
        logMessage("onGetAidFailure: " + message);
    }

    @Override
    public void onClipUrl(String url) {
        openYoutubeClip(url);
    }

    @Override
    public void showSplashError(String mess) {
        logMessage("onSplashError: " + mess);
        // Weak-network and no-connection errors all show the same connection message. Any other
        // text is replaced with MyApp.generalErrorMessage.
        String message = mess.contains(getString(R.string.error_network_weak_response1)) ||
                mess.contains(getString(R.string.error_network_weak_response2)) ||
                mess.equals(getString(R.string.failed_to_connect_loading)) ?
                getString(R.string.failed_to_connect_loading) : MyApp.generalErrorMessage;
        showErrorDialog(message, (dialogInterface, i) -> {
            // Button index 1 restarts the splash. Any other button closes it.
            if (i == 1) recreate();
            else {
                dialogInterface.dismiss();
                finish();
            }
        });
    }

    @Override
    public void showErrorDialog(String message) {
        showErrorDialog(message, (dialogInterface, which) -> {
            if (which == 1) recreate();
            else {
                dialogInterface.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onRenewTokenRequired(String crmToken, boolean isForeign) {
        showRenewTokenDialog(crmToken, isForeign);
    }

    @Override
    public void handleFirstLaunch() {
        SharedPreferences sharedPref = getSharedPreferences("shared prefs", Context.MODE_PRIVATE);
        // The flag defaults to true and is cleared before logging, so first activation is logged
        // once per install and later launches count as app opens.
        if (sharedPref.getBoolean("is 1st time", true)) {
            getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit().putBoolean("is 1st time", false).apply();
            AnalyticsEvents.logFirstActivation(this);
        } else AnalyticsEvents.logAppOpened();
    }

    @Override
    public void updateFirebaseTopics(User user) {
        try {
            // Any exception is swallowed, so topic updates never interrupt the splash.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(MyApp.appSettings.registered != null ? "Unregistered" : "registered");
            FirebaseMessaging.getInstance().subscribeToTopic(MyApp.appSettings.registered != null ? "Registered" : "Unregistered");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The same resource serves as both channel id and name. Creating an existing channel again
        // does not make a duplicate, so this runs on every launch.
        NotificationChannel notificationChannel = new NotificationChannel(
                getString(R.string.default_notification_channel_id),
                getString(R.string.default_notification_channel_id),
                NotificationManager.IMPORTANCE_HIGH);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void openYoutubeClip(String url) {
        try {
            findViewById(R.id.splashProgressBar).setVisibility(View.GONE);
            String userId = MyApp.phoneNumber != null ? MyApp.phoneNumber : "Not Registered";
            ((SplashPresenter) presenter).trackEvent(userId, "Clip_Show", 0, "YouTube ClipURL: " + url);
            Intent intent = new Intent(this, MainActivity_Youtube.class);
            intent.putExtra("url", url);
            // The result comes back as youtubeRequest, which skips the clip. If launching fails,
            // the catch block skips it right away.
            startActivityForResult(intent, youtubeRequest);
        } catch (Exception e) {
            e.getStackTrace();
            String userId = MyApp.phoneNumber != null ? MyApp.phoneNumber : "Not Registered";
            ((SplashPresenter) presenter).trackEvent(userId, "Clip_Skipped", 1, e.getMessage());
            ((SplashPresenter) presenter).skipClip();
        }
    }

    @Override
    public void setPrivateLabels(List privateLabels) {
        this.privateLabels = privateLabels;
    }

    @Override
    public void setRentalStatus(int rentalStatus) {
        // Saves the driver setting before storing the status, because storing the status is what
        // lets goToNextActivity proceed.
        DriverSetting.getOrCreateInstance().save(this);
        this.rentalStatus = rentalStatus;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Codes 731 and 732 both open the license dialog; 731 marks the license as already expired.
     * Every other code goes to the permission chain.
     */
    @Override
    public void routeAfterSplash() {
        logMessage("splash goToNextActivity");
        int code = getIntent().getIntExtra("intent key user error", 0);
        if (code == 731) {
            alreadyExpired = true;
            openLicenseExpired();
            return;
        } else if (code == 732) {
            alreadyExpired = false;
            openLicenseExpired();
            return;
        }
        checkPermissions();
    }

    @Override
    public void openContractFlow(int error) {
        Intent registrationIntent = new Intent(this, ContractActivity.class);
        // Stores error+1 before launching, so a RESULT_OK return goes to the following step. For
        // example, 701 becomes 702 (contract-only), 702 becomes 703 (payment details), and 703
        // becomes 704, which is the default case and routes on.
        getIntent().putExtra("intent key user error", error + 1);
        switch (error) {
            case 701:
                startActivityForResult(registrationIntent, contractRequest);
                break;
            case 702:
            case 712:
                registrationIntent.putExtra("state", ContractActivity.State.STATE_CONTRACT_ONLY_2);
                registrationIntent.putExtra("intent key full name", user != null ? user.getFirstName() + " " + user.getLastName() : "");
                registrationIntent.putExtra("intent key id", user != null ? user.getIdNumber() : "");
                startActivityForResult(registrationIntent, contractRequest);
                break;
            case 711:
                // Overrides the +1 step, so a successful return from 711 goes straight to routing.
                getIntent().putExtra("intent key user error", 0);
                startActivityForResult(registrationIntent, contractRequest);
                break;
            case 721:
                // Overrides the +1 step: 721 continues as 712, then 713, and then routing.
                getIntent().putExtra("intent key user error", 712);
                startActivityForResult(registrationIntent, contractRequest);
                break;
            case 703:
                Intent intent = new Intent(this, PaymentDetailsActivity.class);
                intent.putExtra("isFromSignUp", true);
                intent.putExtra("id number", user != null ? user.getIdNumber() : "");
                intent.putExtra("is foreign", user != null && user.isForeign());
                startActivityForResult(intent, contractRequest);
                break;
            default:
                routeAfterSplash();
        }
    }

    @Override
    public void handleUser(User user, boolean is_registered) {
        // Updates the intent's user extra too, so a later read of "user object" sees this user.
        if (user != null) {
            if (is_registered) {
                MyApp.appSettings.registered = user.getAuthToken();
                new SecurePreferencesUtil(this, "prefs", "PREFS_PASSWORD_PLACEHOLDER", true).putString("is registered", user.getAuthToken());
                this.user.setAuthToken(user.getAuthToken());
            } else {
                // Only this branch replaces the stored user. The registered branch only copies the
                // token onto it.
                this.user = user;
                if (user.getDriverToken() != null) MyApp.appSettings.driverToken = user.getDriverToken();
            }
            getIntent().putExtra("user object", user);
            userLoaded = true;
        }
        // Skips the FCM token fetch once the activity is going away. When no user is given, the
        // form is submitted with an empty token.
        if (!isDestroyed() && !isFinishing())
            AppUtil.fetchFcmToken(new AppUtil.TokenListener() {
                @Override
                public void onToken(String tokenValue) {
                    ((SplashPresenter) presenter).submitForm(user != null ? user.getAuthToken() : "", tokenValue, "Android");
                }
            });
        if (!MyApp.trackingDisabled && user != null && user.getCrmGuid() != null) {
            RemoteTracker.identify(6849, user.getCrmGuid());
        }
        // State is persisted whether or not a user was given.
        MyApp.appSettings.save(this);
    }

    @Override
    public void setSplashAnimation() {
        // Swaps the animation only when the helper reports RTL. Otherwise the layout's own
        // animation stays.
        if (LocaleUtil.isLtrLanguageWithDefault(this, "he")) {
            String fileName = "share_splash_en.json";
            LottieAnimationView lottieAnimationView = findViewById(R.id.splash_animation);
            lottieAnimationView.setAnimation(fileName);
        }
    }

    @Override
    public void setSplashProgress(int progress) {
        logMessage("setSplashProgress -> " + progress);
        // Routing runs only once, even if progress reaches 100 more than once.
        if (!splashDone && progress >= 100) {
            splashDone = true;
            routeAfterSplash();
        }
    }

    @Override
    public void showOtpDialog(String crmGuid, boolean isForeign) {
        // Create a callback implementation to receive both button click and resend events
        OtpListener otpListener = new OtpListener() {
            @Override
            public void onCodeSubmitted(String code, OtpDialog dialog) {
                showProgressDialog(null);
                ((SplashPresenter) presenter).forwardStatus(code);
            }

            @Override
            public void onResendRequested() {
                ((SplashPresenter) presenter).sendRequest(MyApp.appSettings.registered);
                // A resend clears whatever was typed, so the old code cannot be submitted against
                // the new request.
                PinField editText = otpDialog.findViewById(R.id.otpInput);
                editText.setText("");
            }
        };
        // One dialog is reused across calls. Later calls only replace its listener and phone, and
        // the other constructor arguments stay as first given.
        if (otpDialog == null) {
            otpDialog = new RenewTokenDialog(this,
                    crmGuid,
                    user != null ? user.getCrmGuid() : "",
                    "חידוש רישום",
                    isForeign,
                    otpListener);
        } else {
            otpDialog.setCallback(otpListener);
            otpDialog.setPhone(crmGuid);
        }
        if (!isFinishing()) otpDialog.show();
    }

    @Override
    public void showRenewDialog(DialogInterface.OnClickListener mlistener) {
        int iconId = R.drawable.ic_launcher_flag;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(iconId);
        builder.setTitle(getString(R.string.renew_user_token_title));
        builder.setMessage(getString(R.string.renew_user_token_content));
        builder.setPositiveButton(getString(R.string.continue_), (dialog, which) -> mlistener.onClick(dialog, which));
        if (!isFinishing()) builder.show();
    }

    @Override
    public void showRenewTokenDialog(String token, boolean isForeign) {
        showRenewDialog((dialog, which) -> {
            ((SplashPresenter) presenter).sendRequest(token);
            // Falls back from the app-wide phone number to the user's phone, then to an empty
            // string.
            String number = MyApp.phoneNumber != null ? MyApp.phoneNumber : user != null ? user.getPhone() : "";
            showOtpDialog(number, isForeign);
        });

    }
}
