/*
 * Starts the app as two seed drivers whose licences are in different states and follows the splash
 * through LicenseExpiredDialog. Each dialog is launched by hand from the intent the splash
 * started, and choose clicks its main button and hands only its result code back to the splash,
 * which then starts either the scanner or the map. For the expired licence, a cancelled scan
 * brings the dialog back and only a successful scan reaches MainActivity; the expiring licence
 * goes straight to the map after the button.
 */
package com.priberia.buzz_car.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_up.scanner.view.ScannerActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.application.dialogs.license_expired.LicenseExpiredDialog;
import com.priberia.buzz_car.prod.R;

/** A driver whose licence has expired (731) or expires soon (732) is sent to rescan it (ScannerActivity flow "1"). */
@RunWith(RobolectricTestRunner.class)
public class LicenceRenewalTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }
    /**
     * Seed user ids; Boot.splash signs the install in as one of them before launching.
     */
    private static final String YOSSI = "2211";
    private static final String AVI = "2214";

    /** Opens the dialog the splash started, clicks its main button, and hands its result back to the splash. */
    private static void choose(SplashActivity splash, Intent request) throws Exception {
        Activity dialog = AppRunner.launch(request);
        dialog.findViewById(R.id.bottomLayerNextBtn).performClick();
        assertTrue(dialog.isFinishing());
        // Only the result code is passed back, with no data intent, so the splash must decide from
        // the code alone.
        shadowOf(splash).receiveResult(request, shadowOf(dialog).getResultCode(), null);
    }

    @Test
    public void expiredLicenceMustBeRescannedAndACancelledScanAsksAgain() throws Exception {
        SplashActivity splash = Boot.splash(YOSSI);
        Intent request = Boot.next(LicenseExpiredDialog.class);
        // The flag defaults to false, so true must have been set by the splash.
        assertTrue(request.getBooleanExtra("already expired", false));
        Activity dialog = AppRunner.launch(request);
        assertEquals(dialog.getString(R.string.dialog_license_expired_bottom_layer_black),
                ((TextView) dialog.findViewById(R.id.bottomLayer_titleBlack_tv)).getText().toString());
        assertEquals("on " + request.getStringExtra("license expired date") + ", please update it to keep driving",
                ((TextView) dialog.findViewById(R.id.bottomLayer_titleWhite_tv)).getText().toString());
        // The expired variant hides the subtitle row, so it offers no way to postpone.
        assertEquals(View.GONE, dialog.findViewById(R.id.bottomLayer_subTitle_root).getVisibility());
        dialog.onBackPressed();
        // Back does not close the dialog, so an expired licence cannot be dismissed.
        assertEquals(false, dialog.isFinishing());

        choose(splash, request);
        Intent scan = Boot.next(ScannerActivity.class);
        assertEquals("1", scan.getStringExtra("intent key flow id"));
        // A cancelled scan makes the splash show the expired dialog again instead of letting the
        // driver through.
        shadowOf(splash).receiveResult(scan, Activity.RESULT_CANCELED, null);
        choose(splash, Boot.next(LicenseExpiredDialog.class));
        // Only RESULT_OK from the scan lets the splash go on to the map.
        shadowOf(splash).receiveResult(Boot.next(ScannerActivity.class), Activity.RESULT_OK, null);
        Boot.next(MainActivity.class);
    }

    @Test
    public void expiringLicenceCanBeRenewedLater() throws Exception {
        SplashActivity splash = Boot.splash(AVI);
        Intent request = Boot.next(LicenseExpiredDialog.class);
        // The default is true here, so false must be an explicit extra.
        assertEquals(false, request.getBooleanExtra("already expired", true));
        Activity dialog = AppRunner.launch(request);
        assertEquals("on " + request.getStringExtra("license expired date") + ", update it before then",
                ((TextView) dialog.findViewById(R.id.bottomLayer_titleWhite_tv)).getText().toString());
        // The expiring variant shows the subtitle button that the expired variant hides.
        assertEquals("Update license", ((TextView) dialog.findViewById(R.id.bottomLayer_subTitle_tv)).getText().toString());
        choose(splash, request);
        // After the main button, the driver reaches the map without any rescan.
        Boot.next(MainActivity.class);
    }
}
