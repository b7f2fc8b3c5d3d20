/*
 * Drives the splash through its main branches against the local server: a signed-in driver with an
 * open booking, a second start after a profile change, a fresh start granting permissions one
 * request at a time, and a server that cannot be reached. Each test starts the splash through Boot
 * and then checks the extras of the intent for the next activity, or the alert it shows.
 */
package com.priberia.buzz_car.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;

/** Start-up branches: a signed-in driver's start, the permission chain, and a server that cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void registeredDriverWithAHeldCarReachesTheMapWithUserAndRentalStatus() throws Exception {
        // the driver booked a car earlier (the booking call ReserveCarFragment makes) and the app was closed
        String order = MyApp.api.bookCar(null, "2345678", Boot.DANA, "{}", "", "", null, "en").execute().body().getBookingCar().getOrderId();
        // The booking is cancelled in finally so the held car does not leak into later tests, even
        // when an assertion fails.
        try {
            Boot.splash(Boot.DANA);
            Intent main = Boot.next(MainActivity.class);
            // the user the splash loaded (BaseActivity.startActivity hands on the same field)
            assertEquals(Boot.DANA, ((User) main.getSerializableExtra("user object")).getAuthToken());
            assertTrue(main.getBooleanExtra("is registered", false));
            assertNotNull(main.getSerializableExtra("intent ket private labels"));
            // Rental status 1 is what this start reports for a driver who holds a booked car.
            assertEquals(1, main.getIntExtra("intent key rental status", -1));
            // The booking's order id is expected to be saved as the driver's temporary agreement.
            assertEquals(order, DriverSetting.getOrCreateInstance().getTempAgreement());
            assertFalse(AppRunner.server.calls("updatePushToken userId=" + Boot.DANA).isEmpty());
        } finally {
            MyApp.api.cancelReservation(null, order, Boot.DANA, "en").execute();
        }
    }

    @Test
    public void secondStartHandsOnTheUserTheSplashLoadedNotTheStoredCopy() throws Exception {
        Boot.splash(Boot.DANA);
        MainActivity first = (MainActivity) AppRunner.launch(Boot.next(MainActivity.class));
        // Waits until the first MainActivity has loaded the user, so the profile change below
        // happens after that load.
        assertTrue(AppRunner.waitFor(() -> first.user.getFirstName() != null, 10000));
        // her address changes on the server (the call ProfileActivity makes) before the app is started again
        MyApp.api.updateProfile(null, Boot.DANA, null, null, "Herzl 7", null, null, null, "en").execute();
        Boot.splash(Boot.DANA);
        // The new street shows that the second start hands on the user it fetched, not a copy
        // saved by the first run.
        assertEquals("Herzl 7", ((User) Boot.next(MainActivity.class).getSerializableExtra("user object")).getAddressStreetNumber());
    }

    @Test
    public void permissionsAreAskedInTurnThenTheMapOpens() throws Exception {
        // Clearing the registration makes the splash take the fresh-start path, which asks for
        // permissions.
        MyApp.appSettings.registered = null;
        SplashActivity splash = (SplashActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ShadowActivity shadow = shadowOf(splash);
        // The expected first permission of each request in turn; null leaves the third request's
        // contents unchecked.
        String[] first = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS, null};
        // Requests must arrive with codes 1, 4 and 5 in this order, and each one is answered
        // before the next is awaited.
        int[] codes = {1, 4, 5};
        for (int i = 0; i < codes.length; i++) {
            int code = codes[i];
            assertTrue("permission request " + code, AppRunner.waitFor(() -> shadow.getLastRequestedPermission() != null
                    && shadow.getLastRequestedPermission().requestCode == code, 20000));
            String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
            if (first[i] != null) assertEquals(first[i], asked[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The test grants the permissions in the shadow and then feeds the result back to the
            // activity itself, which moves the chain on to its next request.
            splash.onRequestPermissionsResult(code, asked, granted);
        }
        Boot.next(MainActivity.class);
    }

    @Test
    public void unreachableServerOffersRetryWhichStartsAgain() throws Exception {
        // The server address is pointed at a local port where nothing is expected to answer, so
        // the splash's requests fail.
        System.setProperty("buzzcar.server", "http://127.0.0.1:9");
        AlertDialog dialog;
        try {
            Boot.splash(null);
            dialog = Boot.alert();
        } finally {
            // The address is restored in finally, before the retry, so the retry reaches the
            // running server.
            System.setProperty("buzzcar.server", AppRunner.server.baseUrl());
        }
        assertEquals(MyApp.generalErrorMessage, shadowOf(dialog).getMessage().toString());
        // The positive button is the retry; it restarts start-up and this time reaches
        // MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Boot.next(MainActivity.class);
    }
}
