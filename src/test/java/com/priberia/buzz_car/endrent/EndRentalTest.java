package com.priberia.buzz_car.endrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.driving.DrivingFragment;
import app.quarinia.EndRentFragment;
import app.receipt.ui.ReceiptFragment;
import br.com.ituranmob.ituranmobble.enums.BleCommands;
import stub.CarUnitStandIn;
import stub.PlayServicesStandIn;

/** A driver with a running rental returns the car from the driving screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class EndRentalTest {
    /** Seed driver Eli: the end-of-rental, receipt, voucher and profile tests act as him. */
    static final String ELI = "2201";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** Posts a form to the stand-in server's API, as the app does. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.server.baseUrl() + "/api/v3/carshare-app/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Eli, signed in on this install, starts the app; MainActivity gets the device's position. */
    static MainActivity signedIn(double lat, double lng) throws Exception {
        SecurePreferencesUtil prefs = new SecurePreferencesUtil(RuntimeEnvironment.getApplication(), "prefs", "password12345678", true);
        prefs.putString("is registered", ELI);
        prefs.putString("user object", "{\"userId\":\"" + ELI + "\"}");
        MyApp.appSettings.registered = ELI; // MyApp reads this entry when it starts
        DriverSetting.instance = null; // a new app process
        PlayServicesStandIn.install();
        AppRunner.grantPermissions();
        AppRunner.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Intent[] next = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 20000));
        MainActivity main = (MainActivity) AppRunner.launch(next[0]);
        locate(main, lat, lng);
        return main;
    }

    /** The fused provider and the Google API client's listener report the position. */
    static void locate(MainActivity main, double lat, double lng) {
        PlayServicesStandIn.FusedLocation.locate(lat, lng);
        Location here = new Location("fused");
        here.setLatitude(lat);
        here.setLongitude(lng);
        main.onLocationChanged(here);
    }

    /** The fragment the rental popup shows now. */
    static Fragment inner(FragmentActivity a) {
        Fragment popup = a.getSupportFragmentManager().findFragmentByTag("popup");
        return popup == null || !popup.isAdded() ? null : popup.getChildFragmentManager().findFragmentById(R.id.pop_up_manager_container);
    }

    static void tap(FragmentActivity main, int id) {
        assertTrue(AppRunner.waitFor(() -> inner(main) != null && inner(main).getView() != null
                && inner(main).getView().findViewById(id) != null, 5000));
        inner(main).getView().findViewById(id).performClick();
        AppRunner.waitFor(() -> false, 500);
    }

    /**
     * Eli books the car and opens its contract (as the booking screens do), starts the app near the car, unlocks it
     * from the driving screen, takes the key, then presses "end" and goes through the key-return steps to the
     * closing screen.
     */
    static MainActivity toClosingScreen(String car) throws Exception {
        String hold = post("cars/" + car, "userId=" + ELI);
        post("openContract", "ReservationId=" + hold.replaceAll(".*\"OrderId\":\"(\\d+)\".*", "$1")
                + "&userId=" + ELI + "&otp_uuid_token=8b4d6f0a2c3e5b97");
        MainActivity main = signedIn(32.0719, 34.7863);
        assertTrue("driving screen", AppRunner.waitFor(() -> inner(main) instanceof DrivingFragment, 20000));
        tap(main, R.id.constraintLayout_btn_open);
        assertTrue(AppRunner.waitFor(() -> !DriverSetting.getOrCreateInstance().isCarLocked(), 10000));
        tap(main, R.id.bottomLayerNextBtn); // take the key
        tap(main, R.id.bottomLayerNextBtn); // open with the key
        assertTrue(AppRunner.waitFor(() -> inner(main) instanceof DrivingFragment, 5000));
        return main;
    }

    /** Ends the rental: end, return the key, nothing forgotten, close, and pay without the offered voucher. */
    static void endRental(MainActivity main) {
        tap(main, R.id.constraintLayout_btn_save);
        tap(main, R.id.bottomLayerNextBtn); // return the key
        tap(main, R.id.bottomLayerNextBtn); // nothing forgotten
        assertTrue(AppRunner.waitFor(() -> inner(main) instanceof EndRentFragment, 5000));
        tap(main, R.id.constraintLayout_btn_close);
        assertTrue("voucher offer", AppRunner.waitFor(() -> main.findViewById(R.id.receipt_voucher_decline_btn) != null, 5000));
        main.findViewById(R.id.receipt_voucher_decline_btn).performClick();
    }

    @Test
    public void returningTheCarClosesTheRentalAndShowsItsPrice() throws Exception {
        MainActivity main = toClosingScreen("2345678");
        ViewGroup end = inner(main).getView().findViewById(R.id.constraintLayout_btn_save);
        assertEquals("End rental", ((TextView) end.getChildAt(0)).getText().toString());
        endRental(main);
        assertTrue("receipt", AppRunner.waitFor(() -> inner(main) instanceof ReceiptFragment && inner(main).getView() != null, 10000));

        String agreement = AppRunner.server.calls("/close").get(0).replaceAll(".*agreements/(\\d+)/close.*", "$1");
        assertTrue(post("rentalStatus", "userId=" + ELI).contains("\"status\":0"));
        String amount = post("fetchPayment", "user_id=" + ELI + "&agreement_id=" + agreement).replaceAll(".*\"amount\":\"([\\d.]+)\".*", "$1");
        assertEquals(String.format(Locale.getDefault(), "%.2f", Float.parseFloat(amount)),
                ((TextView) inner(main).getView().findViewById(R.id.receipt_price_tv)).getText().toString());
        AppRunner.screenshot(main, "j26-receipt");
    }

    @Test
    public void closingAwayFromTheStationShowsTheServersMessageAndKeepsDriving() throws Exception {
        MainActivity main = toClosingScreen("2345678");
        locate(main, 32.0800, 34.7863); // the driver walked ~900 m away
        endRental(main);
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are not at the return station",
                ((TextView) dialog.findViewById(R.id.error_dialog_content)).getText().toString());
        assertEquals("Customer service", ((TextView) dialog.findViewById(R.id.error_dialog_support)).getText().toString());
        assertEquals("Close", ((TextView) dialog.findViewById(R.id.error_dialog_close)).getText().toString());
        dialog.findViewById(R.id.error_dialog_close).performClick();
        assertTrue(AppRunner.waitFor(() -> inner(main) instanceof DrivingFragment, 5000));
        assertTrue(post("rentalStatus", "userId=" + ELI).contains("\"status\":2"));
        // the driver returns to the car and ends the rental there
        locate(main, 32.0719, 34.7863);
        endRental(main);
        assertTrue(AppRunner.waitFor(() -> inner(main) instanceof ReceiptFragment, 10000));
    }

    /**
     * A car with an Ituran unit: the unit opens it, and at the end reports where it stands, finds the key in its
     * holder, blocks and locks the car and gives its odometer and fuel readings, with which the server closes the rental.
     */
    @Test
    public void aBluetoothCarIsLockedByItsUnitAndClosedWithItsReadings() throws Exception {
        CarUnitStandIn unit = CarUnitStandIn.at("C4:4F:33:87:65:43", "32.0718", "34.7862", "12188", "48");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = toClosingScreen("87654321");
        endRental(main);
        assertTrue("receipt", AppRunner.waitFor(() -> inner(main) instanceof ReceiptFragment, 15000));
        assertEquals(Arrays.asList(BleCommands.UNBLOCK_VEHICLE, BleCommands.UNLOCK_DOORS, BleCommands.GET_CURRENT_STATUS,
                BleCommands.CHECK_KEYHOLDER_TAG_PRESENCE, BleCommands.BLOCK_VEHICLE, BleCommands.LOCK_DOORS,
                BleCommands.GET_CANBUS_DATA), unit.commands);
        assertTrue(unit.blocked && unit.doorsLocked);
        List<String> closes = AppRunner.server.calls("closeIturan");
        String close = closes.get(closes.size() - 1);
        assertTrue(close, close.contains("km=12188") && close.contains("fuel=48") && close.contains("latitude=32.0718"));
        assertTrue(post("rentalStatus", "userId=" + ELI).contains("\"status\":0"));
    }

    /** Bluetooth is off when the driver ends the rental: he continues without it, the car's stored position is sent and the rental closes. */
    @Test
    public void continuingWithoutBluetoothChecksAndClosesAtTheCarsPosition() throws Exception {
        CarUnitStandIn.at("C4:4F:33:87:65:43", "32.0718", "34.7862", "12188", "48");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = toClosingScreen("87654321");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        int checks = AppRunner.server.calls("checkParking").size(), closes = AppRunner.server.calls("closeIturan").size();
        endRental(main);
        assertTrue("Bluetooth off dialog", AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Button without = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.continue_without), without.getText().toString());
        without.performClick();
        assertTrue("receipt", AppRunner.waitFor(() -> inner(main) instanceof ReceiptFragment, 15000));
        String check = AppRunner.server.calls("checkParking").get(checks);
        assertTrue(check, check.contains("carLatitude=32.0718") && check.contains("carLongitude=34.7862"));
        String close = AppRunner.server.calls("closeIturan").get(closes);
        assertTrue(close, close.contains("latitude=32.0718") && close.contains("longitude=34.7862"));
        assertTrue(post("rentalStatus", "userId=" + ELI).contains("\"status\":0"));
    }
}
