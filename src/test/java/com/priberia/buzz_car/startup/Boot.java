package com.priberia.buzz_car.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

/** Start-up tests' driver: an install signed in as a seed user (or none) opens the LAUNCHER activity. */
final class Boot {
    static final String DANA = "2203";

    /** The app as installed for this user (null: fresh install), permissions granted, splash launched. */
    static SplashActivity splash(String userId) throws Exception {
        AppRunner.startServer();
        // what sign-in stores; MyApp is already up, so its copy is set as AppSettings would have loaded it
        new SecurePreferencesUtil(RuntimeEnvironment.getApplication(), "prefs", "", true).putString("is registered", userId);
        MyApp.appSettings.registered = userId;
        AppRunner.grantPermissions();
        return (SplashActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The next activity the app starts, which must be of this class (null: one outside the app). */
    static Intent next(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        // the system's permission prompts are not screens of the app
        assertTrue("the app starts " + type, AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()), 20000));
        assertEquals(type == null ? null : type.getName(), next[0].getComponent() == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    /** The message dialog the app built (AlertDialog itself, not one of its subclasses such as the loading dialog). */
    static AlertDialog alert() {
        AlertDialog[] found = new AlertDialog[1];
        assertTrue("a message dialog shows", AppRunner.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getClass() == AlertDialog.class && d.isShowing()) found[0] = (AlertDialog) d;
            return found[0] != null;
        }, 20000));
        return found[0];
    }

    private Boot() {
    }
}
