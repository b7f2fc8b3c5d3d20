/*
 * Drives a rented car's DrivingFragment against the AppRunner server and checks both the screens
 * that follow a tap and the calls the server recorded. drivingScreen rents the given car, starts
 * MainActivity and waits for the driving screen, and each test taps through it from there. The
 * server is started once for the class, and the rental each test made is released after it, so
 * each test rents a car of its own. BleUnlockTest and ExtraDriverTest in this package reuse
 * drivingScreen to reach the same screen.
 */
package com.priberia.buzz_car.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import app.driving.DrivingFragment;
import app.jallano.OpenWithKeyFragment;
import app.jallano.TakeKeyFragment;
import stub.PlayServicesStandIn;

/** A running rental's driving screen: unlocking the doors, the key screens, a later return date. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class DrivingTest {

    // Runs once before any test of the class; the same server then answers every test.
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    // Runs after every test, including a failed one, to release the rental that test made.
    @After
    public void release() throws Exception {
        Renting.release();
    }

    // Rents the car, starts the main activity and returns the driving fragment once it is shown;
    // the assertion fails the test if it does not appear within 15 seconds.
    static DrivingFragment drivingScreen(String car) throws Exception {
        Renting.rent(car);
        MainActivity main = Renting.start();
        assertTrue("driving screen", AppRunner.waitFor(() -> Renting.shown(main, DrivingFragment.class) != null, 15000));
        DrivingFragment driving = Renting.shown(main, DrivingFragment.class);
        // A condition that is never true makes waitFor just let 1.5 seconds pass before the caller
        // taps anything; its result is ignored.
        AppRunner.waitFor(() -> false, 1500);
        return driving;
    }

    @Test
    public void unlockingOverTheNetworkOpensTheDoorsThenTheKeyScreens() throws Exception {
        DrivingFragment driving = drivingScreen("1234567");
        MainActivity main = (MainActivity) driving.getActivity();
        driving.getView().findViewById(R.id.constraintLayout_btn_open).performClick();
        assertTrue("take the key", AppRunner.waitFor(() -> Renting.shown(main, TakeKeyFragment.class) != null, 10000));
        // The first recorded doorAction call must name this car's plate, showing the doors were
        // opened over the network.
        assertTrue(AppRunner.server.calls("doorAction").get(0).contains("license_plate=1234567"));
        // The status must carry the app's unlock_car integer resource as the door status, quoted
        // as a string.
        assertTrue(Renting.status().contains("\"doorStatus\":\"" + main.getResources().getInteger(R.integer.unlock_car) + "\""));
        assertEquals(false, DriverSetting.getOrCreateInstance().isCarLocked());
        // Next on each key screen leads on: take the key, then open with the key, then back to the
        // driving screen.
        Renting.shown(main, TakeKeyFragment.class).getView().findViewById(R.id.bottomLayerNextBtn).performClick();
        assertTrue("open with the key", AppRunner.waitFor(() -> Renting.shown(main, OpenWithKeyFragment.class) != null, 10000));
        Renting.shown(main, OpenWithKeyFragment.class).getView().findViewById(R.id.bottomLayerNextBtn).performClick();
        assertTrue("back to driving", AppRunner.waitFor(() -> Renting.shown(main, DrivingFragment.class) != null, 10000));
    }

    @Test
    public void aLaterReturnDateIsPickedAndStored() throws Exception {
        // A different car from the other test, so each rents its own.
        DrivingFragment driving = drivingScreen("2345678");
        driving.getView().findViewById(R.id.imgb_navigation).performClick();
        // Both parts are needed: the server must have been asked for the latest return and maxDate
        // must be filled before the date step is used.
        assertTrue("latest return asked", AppRunner.waitFor(() -> !AppRunner.server.calls("lastReturnDate").isEmpty() && driving.maxDate != null, 10000));
        driving.getView().findViewById(R.id.tlv_date_choose_date_btn).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        CalendarView calendar = driving.getView().findViewById(R.id.tlv_date_calendar);
        // The calendar's date listener is read from its private delegate by reflection and called
        // directly, acting as the user's tap on tomorrow.
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        picked.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Button next = driving.getView().findViewById(R.id.tlv_date_next_btn);
        next.performClick();
        driving.getView().findViewById(R.id.tlv_date_choose_time_btn).performClick();
        // Moves the time wheel to its last value; the stored time checked below is 23:30, which is
        // that last value.
        driving.timePicker.setValue(driving.timePicker.getMaxValue());
        // After the time step, next is tapped twice more; only then does the test expect a
        // returnDate call.
        next.performClick();
        next.performClick();
        assertTrue("return date stored", AppRunner.waitFor(() -> !AppRunner.server.calls("returnDate").isEmpty(), 10000));
        // Builds the dd/MM/yy label: Calendar.MONTH counts from 0 so 1 is added, and subtracting
        // 2000 leaves two digits for years 2000 to 2099.
        String label = String.format("%02d/%02d/%02d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR) - 2000);
        assertTrue(AppRunner.waitFor(() -> ((TextView) driving.getView().findViewById(R.id.parking_return_date)).getText().toString().contains(label), 10000));
        // The stored end time is in ISO form, yyyy-MM-dd then T23:30, on the chosen day.
        assertTrue(Renting.status().contains(String.format("%04d-%02d-%02dT23:30", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))));
    }
}
