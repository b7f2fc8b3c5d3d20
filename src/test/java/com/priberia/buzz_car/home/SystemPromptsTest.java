/*
 * Drives the map screen that StationMapTest.openMap brings up into three system prompts and checks
 * what the user sees. One test clears the active network in Robolectric's ConnectivityManager
 * shadow and then broadcasts a connectivity change, so the app shows its off-network banner.
 * Another disables notifications before launch, so a prompt is up when the map opens and its
 * continue button starts the notification settings screen. The third changes the server's app
 * token so the stations request fails and an alert dialog appears.
 */
package com.priberia.buzz_car.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.prod.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.PlayServicesStandIn;

/** Network banner from the receivers BaseActivity registers, the notification prompt, the auth-error dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class SystemPromptsTest {

    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any test opens the app against it.
        AppRunner.startServer();
    }

    @Test
    public void lostNetworkShowsTheBannerOnTheMap() throws Exception {
        MainActivity main = StationMapTest.openMap();
        Context app = RuntimeEnvironment.getApplication();
        // With a null active network, code that reads connectivity after the broadcast finds no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // A fixed 300 ms pause, since the condition is never true, lets the broadcast be delivered
        // and the banner update before the asserts.
        AppRunner.waitFor(() -> false, 300);
        TextView banner = main.findViewById(R.id.tv_gps_or_network_is_off);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.network_is_off), banner.getText().toString());
    }

    @Test
    public void notificationsOffAskToOpenTheirSettings() throws Exception {
        // Notifications are turned off before openMap, so the prompt is already the latest dialog
        // when the map returns.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        MainActivity main = StationMapTest.openMap();
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        View go = StationMapTest.viewWithText(prompt.getWindow().getDecorView(), main.getString(R.string.continue_));
        go.performClick();
        // The intent started by the continue button is the next one the app started.
        Intent settings = AppRunner.nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    @Test
    public void authErrorAsksToSignInAgain() throws Exception {
        MainActivity main = StationMapTest.openMap();
        // the server no longer knows the app's token: the stations call answers error 11
        String token = AppRunner.server.setSetting("appToken", "revoked");
        try {
            StationMapTest.locate(main, 32.0760, 34.7750);
            // Polls for up to 15 s because the stations request only goes out after the location
            // arrives.
            assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 15000));
        } finally {
            AppRunner.server.setSetting("appToken", token);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.error_register),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The app stays open behind the dialog.
        assertFalse(main.isFinishing());
    }
}
