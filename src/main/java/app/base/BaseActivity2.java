/*
 * Serves as an abstract base activity that tracks network and GPS availability through broadcast
 * receivers, caps the system font scale, and offers shared UI helpers: a loading dialog, a toast,
 * an error dialog and keyboard hiding. onCreate caps the font scale once the superclass has run.
 * onStop clears isActive and unregisters both receivers, and onDestroy dismisses any loading
 * dialog. The receiver callbacks update the isNetworkOn and isGpsOn flags, and a network change
 * also shows or hides the snackbar that a subclass assigns. Forward navigation and back navigation
 * each apply a slide animation.
 */
package app.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.dialogs.LoadingDialog;

import com.google.android.material.snackbar.Snackbar;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.receivers.GpsReceiver;
import com.priberia.buzz_car.receivers.NetworkReceiver;

import share.base.Presenter;

public abstract class BaseActivity2
        extends BaseActivity
        implements BaseActivityView, NetworkReceiver.NetworkListener, GpsReceiver.GpsListener {

    /**
     * Computed per instance from the runtime class, so each subclass gets its own name.
     */
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Null until the first showProgressDialog call, and replaced on every later call.
     */
    public LoadingDialog progressDialog;

    public Presenter presenter;

    public NetworkReceiver networkReceiver;
    public GpsReceiver gpsReceiver;
    /**
     * True until onStop, and set back to true by onResume, so it is false only while the activity
     * is stopped.
     */
    public boolean isActive = true;

    /**
     * Stays false until registerNetworkReceiver reads the current connection state; after that,
     * onNetworkChanged keeps it up to date.
     */
    public boolean isNetworkOn = false;
    public boolean isGpsOn = false;
    /**
     * Must be assigned by a subclass; while it is null, onNetworkChanged only updates the flag.
     */
    public Snackbar snackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity.onCreate and onResume register the receivers through the overrides below.

        Configuration configuration = this.getResources().getConfiguration();

        // The configuration object comes straight from the resources and is changed in place by
        // limitFontScale, then applied there.
        limitFontScale(configuration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseActivity.onResume registers again after an onStop; here only the flag is reset.
        if (!isActive) {
            isActive = true;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared before unregistering, so onResume can tell that it is returning from a stopped
        // state.
        isActive = false;
        // Unregistering happens on every stop, so a receiver must be registered again before the
        // next stop. Otherwise the IllegalArgumentException is caught below and only printed.
        unregisterNetworkReceiver();
        unregisterGpsReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing, so it does not outlive the activity's window.
        dismissProgressDialog();
    }
    @Override
    public void onReady() {

    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.setResult(RESULT_CANCELED);
        // Replaces the default exit transition with the back slide pair.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_in_start_to_end);
    }

    public void registerNetworkReceiver() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        isNetworkOn = networkInfo != null && networkInfo.isConnected();
        // A new receiver is created on each call and replaces the earlier reference, so
        // unregisterNetworkReceiver can only release the latest one.
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void registerGpsReceiver() {
        gpsReceiver = new GpsReceiver(this);
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Read after registering, so the flag starts from the current provider state; later
        // changes arrive through onGpsChanged.
        isGpsOn = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public void unregisterNetworkReceiver() {
        // Throws IllegalArgumentException when the receiver is not registered, for example on a
        // second onStop with no register call in between; catching it lets the lifecycle continue.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public void unregisterGpsReceiver() {
        try {
            unregisterReceiver(gpsReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNetworkChanged(boolean isNetworkConnected) {
        logMessage("isNetwork = " + isNetworkConnected);
        this.isNetworkOn = isNetworkConnected;

        // When connected, the snackbar is dismissed only if it is shown; when disconnected, it is
        // shown on every callback. For example, false shows it and a later true dismisses it.
        if (this.isNetworkOn) {
            if ((snackbar != null) && snackbar.isShown()) {
                logMessage("isNetwork dismiss");
                snackbar.dismiss();
            }
        } else {
            if ((snackbar != null)) {
                snackbar.show();
            }
        }
    }

    public void hideSoftKeyboard(View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception | NoClassDefFoundError e) {
            e.getStackTrace();
        }
    }

    public void logMessage(String message) {
        // Logs only when MyApp.isDebug is set, tagged with the concrete subclass name.
        if (MyApp.isDebug) Log.i(this.getClass().getSimpleName(), "Share Car Log -> " + message);

    }

    public void showProgressDialog(Context ctx) {
        // With no theme, the method returns without creating a dialog.
        if (this.getTheme() == null) {
            return;
        }
        // Any showing dialog is dismissed before its reference is overwritten, so it cannot be
        // left on screen untracked.
        dismissProgressDialog();
        progressDialog = new LoadingDialog(this);
        // While the activity is finishing, the dialog is still created and stored but never shown.
        if (!this.isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // The null check covers calls made before any dialog exists, such as from onDestroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(BaseActivity2.this, message, Toast.LENGTH_LONG).show();
    }

    public void showErrorDialog(String error, final DialogInterface.OnClickListener onRetry) {
        // No dialog is built once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.ic_launcher_flag);
        alertDialogBuilder.setMessage(error);
        // Not cancelable, so the user must press one of the two buttons to close it.
        alertDialogBuilder.setCancelable(false);

        // The listener receives 1 for "try again" and 2 for "later"
        alertDialogBuilder.setPositiveButton(R.string.error_dialog_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onRetry != null) {
                    onRetry.onClick(dialog, 1);
                }
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.error_dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onRetry != null) {
                    onRetry.onClick(dialog, 2);
                }
            }
        });

        alertDialogBuilder.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call, including those from subclasses, gets the forward slide
        // animation.
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onGpsChanged(boolean isGpsConnected) {
        logMessage("isGps = " + isGpsConnected);
        this.isGpsOn = isGpsConnected;
    }

    public void limitFontScale(Configuration configuration) {
        // Only scales above 1.1 are capped. For example, fontScale 1.3 becomes 1.1, and with
        // density 2.0 scaledDensity becomes 1.1 × 2.0 = 2.2; a scale of 1.0 is left untouched.
        if (configuration.fontScale > 1.1) {
            configuration.fontScale = (float) 1.1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Refills the metrics from the default display before scaledDensity is overwritten.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

}
