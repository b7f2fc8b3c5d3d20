/*
 * Drives the signed-in app through station bookings under Robolectric. Most tests open the map
 * through SignedIn.main, tap a station marker and wait for the car page. They then click through
 * buttons, dialogs and started intents, checking both the screens and the requests the class's
 * shared server records. The two tests that create a booking or rental release it through
 * NetworkManager at the end, because later tests use the same server state. The category test
 * fetches a station's categories directly and launches ChooseCarCategoryActivity with them.
 */
package com.priberia.buzz_car.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.ChooseCarCategory.ChooseCarCategoryActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.CloseAgreementResponse;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;
import com.priberia.buzz_car.network.server.responses.post.StationCategoriesResponse;
import com.priberia.buzz_car.prod.R;
import com.shawnlin.numberpicker.NumberPicker;

import app.driving.DrivingFragment;
import app.fuel.FuelFragment;
import app.network.NetworkCallback;
import app.ralnolor.BookedCarFragment;
import app.reservation.ReserveCarFragment;

/** Reserving a car now from a station marker; the waiting list; the car category. */
@RunWith(RobolectricTestRunner.class)
public class ReserveNowTest {

    /**
     * One server serves the whole class, so its recorded call lists grow across tests. The first
     * test therefore compares against a count taken beforehand rather than an absolute number.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** The test's screens end as the system ends them before the app starts again, so no countdown of theirs runs on. */
    @After
    public void end() {
        AppRunner.endAll();
    }

    /**
     * Booking without a date panel: the save button leads through the voucher screen to
     * BookedCarFragment with exactly one new booking request for the car. The rental status is
     * then read back and the booking is released.
     */
    @Test
    public void markerTapBooksTheCarAndTheRentalStatusReportsIt() throws Exception {
        MainActivity main = SignedIn.main();
        // The baseline is taken before the tap because earlier tests may already have called this
        // car's endpoint; the check below expects exactly one more call.
        int bookings = AppRunner.server.calls("cars/1234567").size();
        main.onMarkerClick(SignedIn.marker(101));
        // The one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found page out. SignedIn.page returns null until the current pager item has a
        // view, so waitFor keeps polling.
        ReserveCarFragment[] page = new ReserveCarFragment[1];
        assertTrue("car page", AppRunner.waitFor(() -> (page[0] = SignedIn.page(main)) != null, 30000));
        assertEquals("1234567", page[0].car.getFormattedCarId(false));

        page[0].getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        // Dana has an active voucher and the station allows vouchers: the voucher list opens; she picks none.
        Intent vouchers = AppRunner.nextStarted();
        assertEquals(VouchersActivity.class.getName(), vouchers.getComponent().getClassName());
        // receiveResult delivers an empty OK result to the activity's onActivityResult as if
        // VouchersActivity had finished; an intent with no extras stands for choosing no voucher.
        shadowOf(main).receiveResult(vouchers, Activity.RESULT_OK, new Intent());

        // The pre-drive screen sits two fragment managers deep: the popup in fragment_container,
        // then its child in pop_up_manager_container.
        assertTrue("pre-drive screen", AppRunner.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager()
                .findFragmentById(R.id.pop_up_manager_container) instanceof BookedCarFragment, 30000));
        assertEquals(bookings + 1, AppRunner.server.calls("cars/1234567").size());
        // The booked car is also held in the process-wide DriverSetting singleton, which the
        // release call below reads its agreement from.
        assertEquals("1234567", DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false));

        RentalStatusResponse[] status = new RentalStatusResponse[1];
        // This asks the server directly instead of going through the UI. The callback runs later,
        // so the wait polls the array; onError leaves it null, and a failure then shows as the
        // 5-second timeout.
        NetworkManager.getRentalStatus(SignedIn.OMER, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                status[0] = (RentalStatusResponse) response;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue(AppRunner.waitFor(() -> status[0] != null, 5000));
        assertEquals(1, status[0].getRentalStatus().getStatus());
        // Releases the booking with the temporary agreement kept in DriverSetting. Success sets
        // the array back to null, which is the condition the next wait polls for.
        NetworkManager.unBookCar(DriverSetting.getOrCreateInstance().getTempAgreement(), SignedIn.OMER, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                status[0] = null;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue("booking released for the other tests", AppRunner.waitFor(() -> status[0] == null, 5000));
    }

    /** Reserving at a station whose end date is mandatory: the return comes from the car page's date panel; the rental then moves it. */
    @Test
    public void aReturnTimeChosenInTheDatePanelBooksTheCarUntilThen() throws Exception {
        MainActivity main = SignedIn.main();
        main.onMarkerClick(SignedIn.marker(102));
        ReserveCarFragment[] page = new ReserveCarFragment[1];
        assertTrue("car page", AppRunner.waitFor(() -> (page[0] = SignedIn.page(main)) != null, 30000));
        String car = page[0].car.getFormattedCarId(false);
        page[0].getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        View panel = page[0].getView().findViewById(R.id.date_picker);
        assertTrue("date panel", AppRunner.waitFor(() -> panel.getVisibility() == View.VISIBLE, 30000));
        // This reads the first availability call the server recorded and requires it to name this
        // station.
        assertTrue(AppRunner.server.calls("parkings/availability").get(0).contains("ParkingStationCode=102"));

        // Tomorrow's date is used as the return day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDay(panel, day);
        Button next = panel.findViewById(R.id.tlv_date_next_btn);
        next.performClick();
        panel.findViewById(R.id.tlv_date_choose_time_btn).performClick();
        NumberPicker hours = panel.findViewById(R.id.tlv_date_number_picker);
        // The +1 maps the label's index in the displayed values onto the picker's value. For
        // example, a label at index 3 is selected with setValue(4).
        hours.setValue(List.of(hours.getDisplayedValues()).indexOf("00:00") + 1);
        // With 00:00 chosen, the two further Next clicks lead to the question dialog checked below
        // instead of the voucher screen.
        next.performClick();
        next.performClick();
        // a return at 00:00 is asked about; "Update time" goes back to the hours
        Dialog midnight = ShadowDialog.getLatestDialog();
        assertEquals("Return at 00:00?", ((TextView) midnight.findViewById(R.id.error_dialog_title)).getText().toString());
        // In this dialog, the support button carries the "Update time" action. The time button is
        // then opened again and 12:00 is picked.
        midnight.findViewById(R.id.error_dialog_support).performClick();
        panel.findViewById(R.id.tlv_date_choose_time_btn).performClick();
        hours.setValue(List.of(hours.getDisplayedValues()).indexOf("12:00") + 1);
        next.performClick();
        next.performClick();
        Intent vouchers = AppRunner.nextStarted();
        assertEquals(VouchersActivity.class.getName(), vouchers.getComponent().getClassName());
        shadowOf(main).receiveResult(vouchers, Activity.RESULT_OK, new Intent());
        // Calendar.MONTH is zero-based, so one is added. %02d pads each part, giving the
        // yyyy-MM-ddT12:00 text the booking request is searched for.
        String end = String.format("%04d-%02d-%02dT12:00", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        // Any call for this car matches, because the request is found by its content rather than
        // by its position in the list.
        assertTrue("booked until then", AppRunner.waitFor(() -> AppRunner.server.calls("cars/" + car).stream().anyMatch(c -> c.contains(end)), 30000));

        assertTrue("pre-drive screen", AppRunner.waitFor(() -> shown(main, BookedCarFragment.class) != null, 30000));
        // waitFor with a condition that never holds acts as a fixed 1.5-second pause before the
        // pre-drive button is tapped.
        AppRunner.waitFor(() -> false, 1500);
        shown(main, BookedCarFragment.class).getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        assertTrue("fuel notice", AppRunner.waitFor(() -> shown(main, FuelFragment.class) != null, 10000));
        shown(main, FuelFragment.class).getView().findViewById(R.id.fuel_nextBtn).performClick();
        assertTrue("driving screen", AppRunner.waitFor(() -> shown(main, DrivingFragment.class) != null, 10000));
        AppRunner.waitFor(() -> false, 1500);
        DrivingFragment driving = shown(main, DrivingFragment.class);
        TextView returnLabel = driving.getView().findViewById(R.id.parking_return_date);
        // The label's own text is the failure message, so a mismatch shows what the screen held.
        assertTrue(returnLabel.getText().toString(), returnLabel.getText().toString().endsWith("12:00"));
        // The navigation button starts changing the return. The test proceeds only once the
        // fragment's maxDate has been set.
        driving.getView().findViewById(R.id.imgb_navigation).performClick();
        assertTrue("latest return asked", AppRunner.waitFor(() -> driving.maxDate != null, 10000));
        pickDay(driving.getView(), day);
        next = driving.getView().findViewById(R.id.tlv_date_next_btn);
        next.performClick();
        driving.getView().findViewById(R.id.tlv_date_choose_time_btn).performClick();
        // Choosing the picker's highest value must show as 23:30 on the return label.
        driving.timePicker.setValue(driving.timePicker.getMaxValue());
        next.performClick();
        next.performClick();
        assertTrue("later return stored", AppRunner.waitFor(() -> returnLabel.getText().toString().contains("23:30"), 10000));

        // The agreement number is the run of digits after "agreements/" in the first returnDate
        // call. It is used to close the rental so later tests find the driver free.
        String agreement = AppRunner.server.calls("returnDate").get(0).replaceAll(".*agreements/(\\d+)/.*", "$1");
        boolean[] closed = new boolean[1];
        // The optional arguments are passed as null; success counts only when the response's error
        // code is 0.
        NetworkManager.closeAgreement(agreement, null, SignedIn.OMER, null, null, null, null, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                closed[0] = ((CloseAgreementResponse) response).getError() == 0;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue("rental closed for the other tests", AppRunner.waitFor(() -> closed[0], 5000));
    }

    /** Taps the return-date button in this date panel and picks the day in its calendar. */
    private static void pickDay(View panel, Calendar day) {
        panel.findViewById(R.id.tlv_date_choose_date_btn).performClick();
        CalendarView calendar = panel.findViewById(R.id.tlv_date_calendar);
        // Instead of tapping a day cell, this reads the listener the panel registered from the
        // private fields of the CalendarView's delegate, by reflection. It then calls the listener
        // directly with the year, zero-based month and day, as a real selection would.
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        picked.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** The fragment of this type the rental popup shows, or null. */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // The popup's child fragments are searched first, then the activity's own. The first
        // attached fragment of the type is returned, and fragments whose isAdded is false are
        // passed over.
        Fragment popup = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null while no popup is attached, so callers can poll with waitFor.
        if (popup == null || !popup.isAdded()) return null;
        for (Fragment f : popup.getChildFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    /** The car page's price popup: tapping a package (the seed gives car group B two) shows its terms table. */
    @Test
    public void tappingAPackageInThePricePopupShowsItsTerms() throws Exception {
        MainActivity main = SignedIn.main();
        main.onMarkerClick(SignedIn.marker(101));
        ReserveCarFragment[] page = new ReserveCarFragment[1];
        assertTrue("car page", AppRunner.waitFor(() -> (page[0] = SignedIn.page(main)) != null, 30000));
        // The price-list label opens a dialog; ShadowDialog.getLatestDialog returns the one shown
        // most recently.
        page[0].getView().findViewById(R.id.tv_pricelist).performClick();
        RecyclerView packages = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pricelist_rv);
        // getChildCount counts only rows that have been laid out, so waiting for 2 also waits for
        // both rows to appear.
        assertTrue("both packages listed", AppRunner.waitFor(() -> packages.getChildCount() == 2, 5000));

        // Clicking the first row's display text must make that row's expanded part visible. The
        // child is read again inside the wait.
        packages.getChildAt(0).findViewById(R.id.price_item_display_tv).performClick();
        assertTrue("terms shown", AppRunner.waitFor(() -> packages.getChildAt(0).findViewById(R.id.price_item_expanded_root)
                .getVisibility() == View.VISIBLE, 3000));
    }

    /**
     * At a station with no car, the page flags itself empty and unavailable. The update button
     * then sends a waiting-list request carrying the user and the station, and the app records the
     * membership in its shared preferences.
     */
    @Test
    public void emptyStationPutsTheUserOnTheWaitingList() throws Exception {
        MainActivity main = SignedIn.main();
        main.onMarkerClick(SignedIn.marker(104));
        ReserveCarFragment[] page = new ReserveCarFragment[1];
        assertTrue("empty station page", AppRunner.waitFor(() -> (page[0] = SignedIn.page(main)) != null, 30000));
        assertTrue(page[0].isEmptyStation && page[0].areAllStationsUnavailable);

        page[0].getView().findViewById(R.id.constraintLayout_btn_update).performClick();
        assertTrue("waiting list request", AppRunner.waitFor(() -> !AppRunner.server.calls("addToWaitingList").isEmpty(), 30000));
        List<String> calls = AppRunner.server.calls("addToWaitingList");
        // The last call is the one this test made, because the list accumulates over the class.
        String call = calls.get(calls.size() - 1);
        assertTrue(call, call.contains("userId=" + SignedIn.OMER) && call.contains("stationsCode=104"));
        // Mode 0 is Context.MODE_PRIVATE. The flag is polled because it may be written only after
        // the request completes.
        assertTrue(AppRunner.waitFor(() -> main.getSharedPreferences("shared prefs", 0)
                .getBoolean("user in waiting list", false), 30000));
    }

    /** Car category rules: groups without a free car are greyed out; a single free group is chosen at once; none is an error. */
    @Test
    public void categoryPickerOffersOnlyFreeGroups() throws Exception {
        AppRunner.grantPermissions();
        Set<?>[] categories = new Set<?>[1];
        NetworkManager.getStationCategories("102", new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                categories[0] = ((StationCategoriesResponse) response).getCars();
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue(AppRunner.waitFor(() -> categories[0] != null, 30000));
        // Here the station's categories hold two entries; they are passed unchanged into the
        // activity below.
        assertEquals(2, categories[0].size());

        // The car set is cast to Serializable for putExtra. The allowed group names go in as a
        // HashSet, which is Serializable.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChooseCarCategoryActivity.class)
                .putExtra(ChooseCarCategoryActivity.EXTRA_CATEGORIES_LIST, (java.io.Serializable) categories[0])
                .putExtra(ChooseCarCategoryActivity.EXTRA_GROUP_NAMES_LIST, new java.util.HashSet<>(List.of("C")));
        ChooseCarCategoryActivity one = (ChooseCarCategoryActivity) AppRunner.launch(open);
        // With only group C offered, Next returns C as the selected group name in the result
        // intent.
        one.findViewById(R.id.bottomLayerNextBtn).performClick();
        assertEquals("C", shadowOf(one).getResultIntent().getStringExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_GROUP_NAME));

        // The same intent is reused with group Z, which is not among the categories. No group can
        // be chosen, so an error dialog shows on launch and selectedGroupName stays null.
        open.putExtra(ChooseCarCategoryActivity.EXTRA_GROUP_NAMES_LIST, new java.util.HashSet<>(List.of("Z")));
        ChooseCarCategoryActivity none = (ChooseCarCategoryActivity) AppRunner.launch(open);
        assertTrue("no free group: an error", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, none.selectedGroupName);
    }
}
