/*
 * Shared base for the app's activities: it restores the signed-in user, tracks GPS and network
 * state through broadcast receivers, and gives subclasses helpers for dialogs, loading indicators
 * and accessibility. onCreate resolves the user from the launching intent or from secure
 * preferences, then registers both receivers. onStop unregisters them and clears active, and
 * onResume registers them again when active was cleared. A non-null user and driver settings are
 * attached to each intent passed to startActivity, so the next screen's initUser finds them there.
 * Authentication failures go through refresh and onLogout to a dialog whose button logs out and
 * restarts the process through restartApp.
 */
package com.priberia.buzz_car.application.base.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetUserResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.receivers.GpsReceiver;
import com.priberia.buzz_car.receivers.NetworkReceiver;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import app.view.BaseView;
import app.dialogs.LoadingDialog;
import app.network.NetworkCallback;
import app.util2.AppUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;
import share.base.Presenter;

import app.activity.PermissionActivity;

import java.util.List;

/**
 * An abstract class use for easier creating of new activities
 */
public abstract class BaseActivity extends PermissionActivity implements BaseView, java.io.Serializable, NetworkReceiver.NetworkListener, GpsReceiver.GpsListener {

    /**
     * Built from the runtime class, so log lines carry the concrete subclass name rather than
     * BaseActivity.
     */
    public final String logTag = getClass().getSimpleName();
    public Presenter presenter;
    public User user;
    /**
     * initUser sets this to whether the user ends up with a non-blank auth token. onStart then
     * overwrites it with the boolean kept in plain shared preferences.
     */
    public boolean registered;
    public NetworkReceiver networkReceiver;
    public GpsReceiver gpsReceiver;
    /**
     * Starts true because onCreate has already registered the receivers. onStop clears it, and
     * onResume uses the cleared flag to register them again.
     */
    public boolean active = true;
    public boolean isNetworkConnected = false;
    public boolean isGpsEnabled = false;
    public LoadingDialog loadingDialog;
    public Snackbar snackbar;
    public DriverSetting driverSetting;
    /**
     * Static, so it is shared by every activity in the process. Once onLogout sets it, onStop no
     * longer writes the registered flag back.
     */
    public static boolean loggedOut;

    @Override
    public void onCreate(Bundle bundle) {
        // These steps run before super.onCreate. A subclass that calls super.onCreate first
        // therefore already has user, the GPS and network flags, the clamped font scale, portrait
        // orientation and the saved language in place.
        initUser();
        registerGpsReceiver();
        registerNetworkReceiver();
        applyFontScale(getResources().getConfiguration());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LocaleUtil.setAppLanguage(this, LocaleUtil.getSavedLanguage(this, LocaleUtil.getCurrentLanguage()));
        super.onCreate(bundle);
    }

    public void initUser() {
        // The intent extra is used only while the in-memory user is missing or has a blank auth
        // token.
        if (user == null || !TextHelper.isNotBlank(user.getAuthToken())) {
            user = (User) getIntent().getSerializableExtra("user object");
        }
        // Falls back to stored data only when neither an auth token nor a uuid token is available.
        // Driver settings are read from the intent only on this path.
        if (user == null || (!TextHelper.isNotBlank(user.getAuthToken()) && !TextHelper.isNotBlank(user.getUuidToken()))) {
            driverSetting = (DriverSetting) getIntent().getSerializableExtra("driver settings");

            SecurePreferencesUtil securePreferencesUtil = new SecurePreferencesUtil(this, "prefs", "password12345678", true);
            String userRegisteredToken = securePreferencesUtil.getString("is registered");
            Gson googleJson = new Gson();
            String userObjectString = securePreferencesUtil.getString("user object");
            // When no user JSON is stored, Gson returns null here, and the user is replaced by an
            // empty User further down.
            user = googleJson.fromJson(userObjectString, User.class);
            // The separately stored registration token wins over the token inside the stored JSON.
            // Example: JSON token "A", stored token "B", so the user's token becomes "B".
            if (user != null && userRegisteredToken != null && !userRegisteredToken.equals(user.getAuthToken())) {
                user.setAuthToken(userRegisteredToken);
            }
        }
        // The full profile is fetched only when a token exists but the first name is blank. On
        // success the callback replaces user and persists it with whatever registered holds at
        // that later moment. Errors are ignored, so the partial user stays in place.
        if (user != null && TextHelper.isNotBlank(user.getAuthToken())
                && !TextHelper.isNotBlank(user.getFirstName())) {
            NetworkManager.getUser(user.getAuthToken(), new NetworkCallback() {
                @Override
                public void onSuccess(Object response) {
                    GetUserResponse getUserResponse = (GetUserResponse) response;
                    user = getUserResponse.getUser();
                    saveUser(user, registered);
                }

                @Override
                public void onAuthenticationError() {
                }

                @Override
                public void onError(String errorMessage) {
                }
            });
        }

        // From here on, user is never null for the rest of the class's code.
        if (user == null) {
            user = new User();
        }

        // MyApp.appSettings.registered is updated only when the user already had a token here. A token
        // filled in from preferences on this line does not reach it.
        if (!TextHelper.isNotBlank(user.getAuthToken())) {
            user.setAuthToken(new SecurePreferencesUtil(this, "prefs", "password12345678", true).getString("is registered"));
        } else {
            MyApp.appSettings.registered = user.getAuthToken();
        }

        // Example: stored registration token "B" and user token blank, so the previous branch
        // copies "B" in and registered becomes true.
        registered = TextHelper.isNotBlank(user.getAuthToken());
    }

    /**
     * Subclasses that build their views in one method override this and call it themselves.
     */
    public void initViews() {
    }

    /**
     * The cast requires the button's layout params to be LinearLayout params, as they are for the
     * dialog buttons this is used on; any other parent throws ClassCastException.
     */
    public void setButtonWeight(Button button, int weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.weight = weight;
        button.setLayoutParams(params);
    }

    /**
     * Walks the view tree depth first. Groups are only recursed into, and only buttons and edit
     * texts that have no content description yet receive one.
     */
    public void setAccessibilityDescriptions(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);

            if (v instanceof ViewGroup) {
                setAccessibilityDescriptions((ViewGroup) v);
            } else if (v instanceof Button && v.getContentDescription() == null) {
                // When LocaleUtil reports a non-LTR language (with "he" as the default), every
                // such view gets the same desc_hebrew string instead of its type plus its label.
                if (!LocaleUtil.isLtrLanguageWithDefault(this, "he"))
                    v.setContentDescription(getString(R.string.desc_hebrew));
                else
                    v.setContentDescription(getString(R.string.desc_btn) + ", " + ((Button) v).getText().toString());
            } else if (v instanceof EditText && v.getContentDescription() == null) {
                // Views tagged "required" get the required variant. A null hint becomes empty, so
                // the text then ends in ", ". Example: tag "required" and hint "Email" give
                // desc_edittext_required followed by ", Email".
                if (!LocaleUtil.isLtrLanguageWithDefault(this, "he"))
                    v.setContentDescription(getString(R.string.desc_hebrew));
                else
                    v.setContentDescription(getString(v.getTag() != null && v.getTag().equals("required") ? R.string.desc_edittext_required : R.string.desc_edittext) + ", " + (((EditText) v).getHint() == null ? "" : ((EditText) v).getHint()));
            }

            // Close and back views are matched by id whatever their type, and their description is
            // set even if one already exists. Accessibility focus is then cleared from them and
            // focus is requested on the window root.
            if (v.getId() == R.id.closeBtn) {
                v.setContentDescription(getString(R.string.desc_close));
                v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                this.getWindow().getDecorView().getRootView().requestFocus();
            } else if (v.getId() == R.id.back) {
                v.setContentDescription(getString(R.string.desc_back));
                v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                this.getWindow().getDecorView().getRootView().requestFocus();
            }
        }
    }

    /**
     * Applies only on layouts that contain screen_center_guideLine and when MyApp.screenScale is
     * below 0.5. Example: a scale of 0.4 sets the guideline to 0.65.
     */
    public void adjustScreenCenterGuideline() {
        if (findViewById(R.id.screen_center_guideLine) != null && MyApp.screenScale < 0.5) {
            ((Guideline) findViewById(R.id.screen_center_guideLine)).setGuidelinePercent(1.05f - MyApp.screenScale);
        }
    }

    /**
     * The registered boolean goes to plain shared preferences and the user JSON to secure
     * preferences. The user is also put back into this activity's intent, where initUser and
     * onLogout read it.
     */
    public void saveUser(User user, boolean registered) {
        getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit().putBoolean("is registered", registered).apply();
        SecurePreferencesUtil securePreferencesUtil = new SecurePreferencesUtil(this, "prefs", "password12345678", true);
        Gson googleJson = new Gson();
        securePreferencesUtil.putString("user object", googleJson.toJson(user));
        getIntent().putExtra("user object", user);
    }

    /**
     * Disabled views are drawn at half opacity, and enabled ones at full opacity.
     */
    public void setViewEnabledState(View view, boolean state) {
        view.setEnabled(state);
        view.setClickable(state);
        view.setAlpha(state ? 1 : 0.5f);
    }

    /**
     * The listener is called without a null check. Nothing is shown while the activity is
     * finishing, so the listener is then never called.
     */
    public void showRegisterErrorDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher_flag);
        builder.setMessage(getString(R.string.error_register));
        builder.setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
            }
        });

        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Shown without an isFinishing check. After 2000 ms the dialog is dismissed and the activity
     * finished, whether or not a button was pressed.
     */
    public AlertDialog.Builder showUpdateSuccessDialog(String message, boolean updateSuccessful) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher_flag);
        builder.setMessage(message);
        if (updateSuccessful) {
            builder.setNeutralButton(getResources().getString(R.string.continue_), null);
        }
        builder.setTitle(R.string.update_success_dialog_title);
        final AlertDialog dialog = builder.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                finish();
            }
        }, 2000);
        return builder;
    }

    /**
     * Returns null while finishing. The dialog cannot be cancelled, and the listener receives 1
     * for try again and 2 for later instead of the platform's button constants.
     */
    public AlertDialog showRetryDialog(String message, DialogInterface.OnClickListener listener) {
        if (isFinishing()) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher_flag);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.error_dialog_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onClick(dialog, 1);
            }
        });
        builder.setNegativeButton(R.string.error_dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onClick(dialog, 2);
            }
        });
        return builder.show();
    }

    /**
     * Uses a custom layout over a transparent window background. While finishing, the message is
     * shown as a toast instead and the listener is never called.
     */
    public void showSupportErrorDialog(String message, String buttonText, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            View view = getLayoutInflater().inflate(R.layout.dialog_error, null, false);
            ((TextView) view.findViewById(R.id.error_dialog_content)).setText(message);
            if (TextHelper.isNotBlank(buttonText)) {
                ((Button) view.findViewById(R.id.error_dialog_close)).setText(buttonText);
            }
            // Close reports DialogInterface.BUTTON_NEGATIVE (-2) through onErrorDialogClose.
            // Support reports -1, which is the value of BUTTON_POSITIVE.
            view.findViewById(R.id.error_dialog_close).setOnClickListener(view1 -> onErrorDialogClose(dialog, listener, view1));
            view.findViewById(R.id.error_dialog_support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dismissLoadingDialog();
                    AppUtil.callCustomerService(BaseActivity.this);
                    if (listener != null) {
                        // Passing -1 as the which param to differentiate call customer service from 'close'
                        listener.onClick(dialog, -1);
                    }
                }
            });
            dialog.setView(view);
            dialog.show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null while finishing. A null text leaves that button out, and the listener receives
     * 4 for neutral, 2 for positive and 3 for negative.
     */
    public AlertDialog showThreeButtonDialog(String message, String neutralButtonText, String negativeButtonText, String positiveButtonText, DialogInterface.OnClickListener listener) {
        if (isFinishing()) return null;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setIcon(R.drawable.ic_launcher_flag);
        dialog.setMessage(message);
        dialog.setCancelable(false);

        if (neutralButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onClick(dialog, 4);
                }
            });
        }

        if (positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onClick(dialog, 2);
                }
            });
        }

        if (negativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onClick(dialog, 3);
                }
            });
        }

        // The dialog buttons exist only after show, so the weights are set afterwards. A weight of
        // 1 on each splits the row equally.
        dialog.show();

        if (neutralButtonText != null)
            setButtonWeight(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), 1);
        if (positiveButtonText != null)
            setButtonWeight(dialog.getButton(DialogInterface.BUTTON_POSITIVE), 1);
        if (negativeButtonText != null)
            setButtonWeight(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), 1);
        return dialog;
    }

    /**
     * The listener receives 2 on OK. The dialog cannot be cancelled and is not shown while
     * finishing.
     */
    public void showOkDialog(String message, DialogInterface.OnClickListener listener) {
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher_flag);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok_he, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onClick(dialog, 2);
                else
                    builder.create().dismiss();
            }
        });

        builder.show();
    }

    /**
     * The returned builder has already been shown unless the activity was finishing.
     */
    public AlertDialog.Builder buildNeutralDialog(String message, boolean neutralButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher_flag);
        builder.setMessage(message);
        if (neutralButton) {
            builder.setNeutralButton(getResources().getString(R.string.continue_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.create().dismiss();
                }
            });
        }

        if (!isFinishing()) {
            builder.show();
        }
        return builder;
    }

    /**
     * An older dialog still showing is dismissed first. The field is replaced even when the new
     * dialog is not shown, and a later dismissLoadingDialog acts on this new instance.
     */
    public void showLoadingDialog(final Context activity) {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(activity);
        if (activity != null && !isFinishing())
            loadingDialog.show();
    }

    /**
     * The snackbar part does nothing while the field is null, but isNetworkConnected is updated on
     * every call.
     */
    @Override
    public void onNetworkChanged(boolean isNetworkOn) {
        logDebug("isNetwork = " + isNetworkOn);
        isNetworkConnected = isNetworkOn;
        // Back online hides a visible snackbar; offline shows it.
        if (isNetworkOn) {
            if (snackbar != null && snackbar.isShown()) {
                logDebug("isNetwork dismiss");
                snackbar.dismiss();
            }
        } else {
            if (snackbar != null) {
                snackbar.show();
            }
        }
    }

    /**
     * Does nothing when the context or its theme is null. If a loading dialog is already showing,
     * or the activity is finishing, the message appears as a toast instead.
     */
    public void showLoadingDialogWithMessage(final Context context, String message) {
        if (context != null && context.getTheme() != null) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                if (!isFinishing()) {
                    loadingDialog = new LoadingDialog(context, message);
                    loadingDialog.show();
                } else showToast(message);
            } else
                showToast(message);
        }
    }

    /**
     * Unlike the other loading helpers, this does not check isFinishing. It always replaces the
     * current dialog and sets the white background after show.
     */
    public void showLoadingDialogNow(final Context context) {
        if (context != null && context.getTheme() != null) {
            dismissLoadingDialog();
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            loadingDialog.setWhiteBackground();
        }
    }

    /**
     * Same as buildNeutralDialog plus a title, except that the neutral button here has no click
     * listener.
     */
    public AlertDialog.Builder buildAlertDialog(String title, String message, boolean buildNeutralButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher_flag);
        builder.setTitle(title);
        builder.setMessage(message);
        if (buildNeutralButton) {
            builder.setNeutralButton(getResources().getString(R.string.continue_), null);
        }

        if (!isFinishing()) {
            builder.show();
        }
        return builder;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it keeps a repeated unregister from crashing.
     */
    public void unregisterGpsReceiver() {
        try {
            unregisterReceiver(gpsReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a log entry whose name ends in the current language code and ignores the result.
     * restartApp also uses it to report its failures.
     */
    public void reportLanguageChange(String comment) {
        NetworkManager.writeLog(user.getAuthToken(), "CHANGE_LANGUAGE_" + LocaleUtil.getCurrentLanguage(), 1, comment, null, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onAuthenticationError() {
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    /**
     * An authentication failure reported up from a presenter ends the session.
     */
    @Override
    public void refresh() {
        onLogout();
    }

    /**
     * The diagnostic log is wrapped in a catch-all, so a missing stored user (null from Gson, then
     * a NullPointerException on getAuthToken) cannot stop the logout. Fragments are then removed,
     * loggedOut is set, and the actual logout and restart wait for the dialog button.
     */
    @Override
    public void onLogout() {
        try {
            // Both text fields hold the same four tokens joined by ':': in-memory user, stored
            // registration token, stored user JSON, and intent extra.
            NetworkManager.writeLog(MyApp.appSettings.registered, "TEMPORARY_RENTAL_STATUS_700", 1,
                    (user.getAuthToken() + ":" + new SecurePreferencesUtil(this, "prefs", "password12345678", true).getString("is registered") + ":" + ((User) new Gson().fromJson(new SecurePreferencesUtil(this, "prefs", "password12345678", true).getString("user object"), User.class)).getAuthToken() + ":" + ((User) getIntent().getSerializableExtra("user object") != null ? ((User) getIntent().getSerializableExtra("user object")).getAuthToken() : null)),
                    (user.getAuthToken() + ":" + new SecurePreferencesUtil(this, "prefs", "password12345678", true).getString("is registered") + ":" + ((User) new Gson().fromJson(new SecurePreferencesUtil(this, "prefs", "password12345678", true).getString("user object"), User.class)).getAuthToken() + ":" + ((User) getIntent().getSerializableExtra("user object") != null ? ((User) getIntent().getSerializableExtra("user object")).getAuthToken() : null)),
                    null, null);
        } catch (Exception e) {
            e.getStackTrace();
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment frag : fragments) {
            if (!isFinishing() && frag != null)
                getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        // Set before the dialog, so an onStop that happens while it is open does not write the
        // registered flag back.
        loggedOut = true;

        showRegisterErrorDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.logout(BaseActivity.this, user);
                registered = false;
                restartApp(BaseActivity.this);
            }
        });
    }

    @Override
    public void onGpsChanged(boolean isGpsOn) {
        logDebug("isGps = " + isGpsOn);
        isGpsEnabled = isGpsOn;
    }

    /**
     * Every touch hides the keyboard of the focused view before dispatch. Any exception is
     * swallowed and the touch is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (getCurrentFocus() != null)
                hideSoftKeyboard(getCurrentFocus());
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }

    /**
     * NoClassDefFoundError is caught together with ordinary exceptions, so a failure here never
     * reaches the caller.
     */
    public void hideSoftKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception | NoClassDefFoundError e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set after super.onBackPressed, and a custom exit animation replaces
        // the default one.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.no_animation, R.anim.slide_in_start_to_end);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a loading dialog from staying attached to the destroyed activity's
        // window.
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override
    public void onStart() {
        // checkRegistrationState may restart the app. Afterwards registered is replaced by the
        // boolean stored in shared preferences, which defaults to false if it was never saved and
        // can differ from the token-based value initUser set.
        super.onStart();
        checkRegistrationState();
        setAccessibilityDescriptions((ViewGroup) findViewById(android.R.id.content).getRootView());
        registered = getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getBoolean("is registered", false);
    }

    @Override
    public void onStop() {
        // Only a true flag is written here. A false value is never saved on this path, and nothing
        // is saved after loggedOut is set.
        super.onStop();
        active = false;
        if (registered && !loggedOut)
            getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit().putBoolean("is registered", registered).apply();

        unregisterNetworkReceiver();
        unregisterGpsReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // active is false only after an onStop, so this registers the receivers again exactly once
        // per stop. The getConfig result is discarded.
        super.onResume();
        if (!active) {
            active = true;
            registerGpsReceiver();
            registerNetworkReceiver();
        }
        MyApp.appSettings.getConfig();
    }

    /**
     * Caps the font scale at 1.1 and leaves smaller scales unchanged. Example: scale 1.3 with
     * density 2.0 gives scale 1.1 and scaledDensity 2.2.
     */
    public void applyFontScale(Configuration configuration) {
        if (configuration.fontScale > 1.1) {
            configuration.fontScale = (float) 1.1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;

            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * A stored registration token with no user triggers a report and a restart. Otherwise, when
     * the app token is missing, a message is shown for 4000 ms if config is also missing, then the
     * app token is taken from config if it has arrived by then.
     */
    public void checkRegistrationState() {
        NetworkManager.loadAppToken(this);
        String userRegisteredToken = new SecurePreferencesUtil(this, "prefs", "password12345678", true).getString("is registered");
        logDebug("checkIfRegisteredModeReset: " + user + ":" + registered + ":" + NetworkManager.appToken + ":" +
                getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getBoolean("is registered", false) + ":" + userRegisteredToken);
        if (user == null && userRegisteredToken != null) {
            reportRegistrationAlert(null, "user == null && userRegisteredToken != null");
        }
        else if (NetworkManager.appToken == null) {
            if (MyApp.appSettings.getConfig() == null) {
                showLoadingDialogWithMessage(this, this.getString(R.string.error_app_token));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (MyApp.appSettings.getConfig() != null)
                            NetworkManager.setAppToken(MyApp.appSettings.getConfig().getSetting("appToken"));
                    }
                }, 4000);
            }
            // Same rule as in initUser: the stored registration token replaces a different
            // in-memory token.
            if (user != null && userRegisteredToken != null && !userRegisteredToken.equals(user.getAuthToken())) {
                user.setAuthToken(userRegisteredToken);
            }
        }

    }

    /**
     * Overriding startActivity carries the user and driver settings to the next screen, whose
     * initUser reads the same extra keys.
     */
    @Override
    public void startActivity(Intent intent) {
        if (user != null)
            intent.putExtra("user object", user);
        if (driverSetting != null)
            intent.putExtra("driver settings", driverSetting);
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Safe to call at any time: it acts only on a dialog that exists and is currently showing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Schedules the launcher intent through AlarmManager, then kills this process. Each failure
     * path dismisses the loading dialog, logs the cause and reports it through
     * reportLanguageChange instead of restarting.
     */
    public void restartApp(Context context) {
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The trigger time is 2000 ms in the past, and AlarmManager fires past-due
                        // alarms at once, so the launch intent runs right after the process dies.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() - 2000, mPendingIntent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        dismissLoadingDialog();
                        Log.e(logTag, "Was not able to restart application, mStartActivity null");
                        reportLanguageChange("Was not able to restart application, mStartActivity null.");
                    }

                } else {
                    dismissLoadingDialog();
                    Log.e(logTag, "Was not able to restart application, PM null");
                    reportLanguageChange("Was not able to restart application, PM null.");
                }
            } else {
                dismissLoadingDialog();
                Log.e(logTag, "Was not able to restart application, Context null");
                reportLanguageChange("Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            dismissLoadingDialog();
            Log.e(logTag, "Was not able to restart application");
            reportLanguageChange("Was not able to restart application.");
        }
    }

    /**
     * The log is keyed by the user's phone, or the text "null" when there is no user. restartApp
     * is called right after writeLog returns, without waiting for its callback.
     */
    public void reportRegistrationAlert(String toastMessage, String log) {
        if (toastMessage != null) {
            Toast.makeText(BaseActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
        }
        NetworkManager.writeLog(user != null ? user.getPhone() : "null", "USER_REGISTRATION_ALERT", 2, log, log, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onAuthenticationError() {
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
        restartApp(BaseActivity.this);
    }

    /**
     * Shared close handler for showSupportErrorDialog. It dismisses both dialogs before telling
     * the listener, passing DialogInterface.BUTTON_NEGATIVE.
     */
    public void onErrorDialogClose(AlertDialog dialog, DialogInterface.OnClickListener listener, View view) {
        dialog.dismiss();
        dismissLoadingDialog();
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public void logDebug(String log) {
        // Output appears only when MyApp.isDebug is set.
        if (MyApp.isDebug)
            Log.i(this.getClass().getSimpleName(), "Share Car Log -> " + log);
    }

    /**
     * Each call creates and registers a new receiver. The current GPS state is read directly
     * because the broadcast only reports later changes.
     */
    public void registerGpsReceiver() {
        //setup gps receiver
        gpsReceiver = new GpsReceiver(this);
        registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The initial state is read before the receiver is registered. A null active network counts as
     * disconnected.
     */
    public void registerNetworkReceiver() {
        //setup network receiver
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isNetworkConnected = activeNetwork != null && activeNetwork.isConnected();
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
