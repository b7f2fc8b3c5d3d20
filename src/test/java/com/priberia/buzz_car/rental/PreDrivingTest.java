/*
 * Covers the countdown screen of a car held for the driver and what follows from it.
 * bookedCarScreen holds car 76543210, starts MainActivity and, after a short pause, returns the
 * BookedCarFragment then shown. The tests start the rental with the allow_rent_otp setting off or
 * on, cancel the booking, or rebuild the activity while the fuel notice is shown. Server call
 * counts are read before an action and compared after it, because one server runs for the whole
 * class. Each test ends with allow_rent_otp set back to 0 and the rental released.
 */
package com.priberia.buzz_car.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.prod.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.driving.DrivingFragment;
import app.fuel.FuelFragment;
import app.ralnolor.BookedCarFragment;
import stub.PlayServicesStandIn;

/** A booked car's countdown screen; the driver starts the rental (optionally with an SMS code) or cancels it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class PreDrivingTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void release() throws Exception {
        // Turns the OTP setting off after every test, so a test that turned it on does not affect
        // the next.
        AppRunner.server.setSetting("allow_rent_otp", "0");
        Renting.release();
    }

    static BookedCarFragment bookedCarScreen() throws Exception {
        // Held, not rented: the car is booked but not yet taken, which brings up the countdown
        // screen.
        Renting.hold("76543210");
        MainActivity main = Renting.start();
        assertTrue("the booked car's countdown", AppRunner.waitFor(() -> Renting.shown(main, BookedCarFragment.class) != null, 15000));
        // The screen may be shown again when a later status answer arrives: take the one shown after the wait.
        AppRunner.waitFor(() -> false, 1500);
        return Renting.shown(main, BookedCarFragment.class);
    }

    @Test
    public void startingTheRentalOpensTheContractThenFuelThenDriving() throws Exception {
        BookedCarFragment pre = bookedCarScreen();
        MainActivity main = (MainActivity) pre.getActivity();
        int contracts = AppRunner.server.calls("openContract").size();
        // The countdown's minutes must read 10 to 14, the range the pattern 1[0-4] matches.
        assertTrue(((android.widget.TextView) pre.getView().findViewById(R.id.tv_timer_minutes)).getText().toString().matches("1[0-4]"));
        // Save starts the rental; the fuel notice follows once the contract is opened.
        pre.getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        assertTrue("fuel notice", AppRunner.waitFor(() -> Renting.shown(main, FuelFragment.class) != null, 10000));
        // Exactly one more openContract call than before the tap.
        assertEquals(contracts + 1, AppRunner.server.calls("openContract").size());
        // After starting, the status reports 2.
        assertTrue(Renting.status().contains("\"status\":2"));
        // Next on the fuel notice leads to the driving screen.
        Renting.shown(main, FuelFragment.class).getView().findViewById(R.id.fuel_nextBtn).performClick();
        assertTrue("driving screen", AppRunner.waitFor(() -> Renting.shown(main, DrivingFragment.class) != null, 10000));
    }

    @Test
    public void withRentOtpTheSmsCodeIsCheckedBeforeTheContract() throws Exception {
        // Turned on before the screen starts, so the start tap sends a code first.
        AppRunner.server.setSetting("allow_rent_otp", "1");
        BookedCarFragment pre = bookedCarScreen();
        int contracts = AppRunner.server.calls("openContract").size(), checks = AppRunner.server.calls("validateOTPUserId").size();
        pre.getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        // lastOtp for the driver's phone gives the code the server sent; until it is submitted no
        // contract is opened.
        assertTrue("code sent", AppRunner.waitFor(() -> AppRunner.server.lastOtp("0521112223") != null && pre.otpDialog != null && pre.otpDialog.isShowing(), 10000));
        assertEquals(contracts, AppRunner.server.calls("openContract").size());
        // Submits the server's code through the dialog as a typed code would be.
        pre.otpDialog.submitCode(AppRunner.server.lastOtp("0521112223"));
        assertTrue("contract opened", AppRunner.waitFor(() -> AppRunner.server.calls("openContract").size() > contracts, 10000));
        // The code was checked by exactly one validateOTPUserId call.
        assertEquals(checks + 1, AppRunner.server.calls("validateOTPUserId").size());
        assertTrue(AppRunner.waitFor(() -> Renting.shown((MainActivity) pre.getActivity(), FuelFragment.class) != null, 10000));
    }

    @Test
    public void cancellingTheBookingReleasesTheCar() throws Exception {
        BookedCarFragment pre = bookedCarScreen();
        // The cancel link asks for confirmation in a dialog.
        pre.getView().findViewById(R.id.tv_cancel).performClick();
        assertEquals("Cancel the booking?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("The car will no longer be held for you.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sub_title)).getText().toString());
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes)).performClick();
        // The server gets the cancellation, the countdown fragment is removed, and the status
        // reports 0.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.server.calls("cancelReservations").isEmpty(), 10000));
        assertTrue(AppRunner.waitFor(() -> !pre.isAdded(), 10000));
        assertTrue(Renting.status().contains("\"status\":0"));
    }

    @Test
    public void theFuelNoticeRebuiltWithItsActivityStillLeadsToDriving() throws Exception {
        BookedCarFragment pre = bookedCarScreen();
        MainActivity main = (MainActivity) pre.getActivity();
        pre.getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        assertTrue("fuel notice", AppRunner.waitFor(() -> Renting.shown(main, FuelFragment.class) != null, 10000));
        // A configuration change (screens stay portrait, but e.g. dark mode) rebuilds the activity and the fuel
        // notice from their saved state.
        MainActivity rebuilt = (MainActivity) AppRunner.launched.recreate().get();
        // The fuel notice must be restored in the rebuilt activity.
        FuelFragment fuel = Renting.shown(rebuilt, FuelFragment.class);
        assertNotNull("fuel notice again", fuel);
        // The booked car is not a TLV (dalkan) one: the plain notice, whose instructions link opens the instructions.
        assertTrue(fuel.getView().findViewById(R.id.fuel_more_tv).hasOnClickListeners());
        fuel.getView().findViewById(R.id.fuel_nextBtn).performClick();
        // Next closes the notice at once. A status answer that arrives later may also lead to driving, but it leaves
        // the notice in place, so this is checked before the looper runs.
        assertNull("notice closed", Renting.shown(rebuilt, FuelFragment.class));
        // Driving follows in the rebuilt activity, not in the one used before the rebuild.
        assertTrue("driving screen", AppRunner.waitFor(() -> Renting.shown(rebuilt, DrivingFragment.class) != null, 10000));
    }
}
