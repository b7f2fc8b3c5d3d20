package com.priberia.buzz_car.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.driving.DrivingFragment;
import app.jallano.TakeKeyFragment;
import br.com.ituranmob.ituranmobble.enums.BleCommands;
import stub.CarUnitStandIn;
import stub.PlayServicesStandIn;

/** Unlocking over Bluetooth: the driving screen opens a car that has an Ituran unit through that unit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class BleUnlockTest {
    /** Seed car 76543210 at station 101 and its unit's address (the server's bluetooth_uuid). */
    static final String CAR = "76543210", MAC = "C4:4F:33:76:54:32";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void release() throws Exception {
        Renting.release();
    }

    /** The driver on the driving screen of the rented car taps "open". */
    static DrivingFragment tapOpen() throws Exception {
        DrivingFragment driving = DrivingTest.drivingScreen(CAR);
        driving.getView().findViewById(R.id.constraintLayout_btn_open).performClick();
        return driving;
    }

    /** The doors opened: the app goes on to the take-the-key screen. */
    static void opened(DrivingFragment driving) {
        assertTrue("take the key", AppRunner.waitFor(() -> Renting.shown(driving.requireActivity(), TakeKeyFragment.class) != null, 15000));
        assertFalse(DriverSetting.getOrCreateInstance().isCarLocked());
    }

    @Test
    public void theUnitUnblocksTheCarAndOpensItsDoors() throws Exception {
        CarUnitStandIn unit = CarUnitStandIn.at(MAC, "32.0755", "34.7748", "8120", "65");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        int actions = AppRunner.server.calls("ituranAction").size() + AppRunner.server.calls("doorAction").size();
        opened(tapOpen());
        assertNotNull("the server's token opened the session", unit.session);
        assertEquals(Arrays.asList(BleCommands.UNBLOCK_VEHICLE, BleCommands.UNLOCK_DOORS), unit.commands);
        assertFalse(unit.blocked || unit.doorsLocked);
        assertEquals("nothing went over the network", actions,
                AppRunner.server.calls("ituranAction").size() + AppRunner.server.calls("doorAction").size());
    }

    /**
     * Bluetooth off: the app asks to turn it on and, back from the system's prompt, tries again; the unit is out of
     * reach, so the server unblocks and opens the car, one step at a time.
     */
    @Test
    public void withBluetoothOffAndTheUnitOutOfReachTheServerOpensTheCar() throws Exception {
        CarUnitStandIn unit = CarUnitStandIn.at(MAC, "32.0755", "34.7748", "8120", "65");
        unit.inRange = false;
        int before = AppRunner.server.calls("ituranAction").size();
        DrivingFragment driving = tapOpen();
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(driving.getString(R.string.error_dialog_no_bluetooth), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // turn on
        Intent[] prompt = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (prompt[0] = AppRunner.nextStarted()) != null, 5000));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt[0].getAction());
        AppRunner.launched.pause(); // the system's prompt; the user allows it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppRunner.launched.resume();
        opened(driving);
        assertTrue(unit.commands.isEmpty() && unit.doorsLocked);
        List<String> actions = AppRunner.server.calls("ituranAction");
        assertEquals(before + 2, actions.size());
        assertTrue(actions.get(before).contains("code=1001") && actions.get(before + 1).contains("code=1002"));
        assertTrue(Renting.status().contains("\"doorStatus\":\"ble 1002\""));
    }
}
