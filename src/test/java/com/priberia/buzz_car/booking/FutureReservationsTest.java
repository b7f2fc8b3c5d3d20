package com.priberia.buzz_car.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.ChooseCarCategory.ChooseCarCategoryActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.reserveTlv.view.ReserveTlvActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.network.server.responses.post.AvailableSlotsResponse.AvailableSlots;
import com.priberia.buzz_car.prod.R;

import java.util.Arrays;
import java.util.Calendar;

import app.adapters.StationAdapter;
import app.drawer.NavigationViewManagerFragment;
import app.reservation2.EmptyFragment;
import app.reservation2.ReserveTlvDateFragment;

/** Future reservations from the drawer: a new one, an edit of its slot, a cancel; the car category on the way. */
@RunWith(RobolectricTestRunner.class)
public class FutureReservationsTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** The user turns the time wheel to the given time. */
    static void turnTo(ReserveTlvDateFragment date, String time) {
        int i = Arrays.asList(date.timePicker.getDisplayedValues()).indexOf(time);
        assertTrue(time + " offered", i >= 0);
        date.timePicker.setValue(i + 1);
    }

    /** A tap, then the main thread runs what it posted (as between a user's taps). */
    static void tap(View view) {
        view.performClick();
        AppRunner.waitFor(() -> true, 1000);
    }

    /** A day as the server's ISO dates write it. */
    static String day(Calendar c) {
        return String.format(java.util.Locale.ROOT, "%tY-%<tm-%<td", c);
    }

    static String last(java.util.List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    static boolean onPage(ReserveTlvActivity tlv, int page) {
        return tlv.viewPager.getCurrentItem() == page && tlv.pages[page].getView() != null;
    }

    /** How many of the map's stations hold cars. */
    static long stationsWithCars(MainActivity main) {
        return main.stations.stream().filter(s -> ((BuzzStations) s).getCars() != null && !((BuzzStations) s).getCars().isEmpty()).count();
    }

    @Test
    public void newReservationIsStoredEditedAndCancelled() throws Exception {
        MainActivity main = SignedIn.main();
        int cancels = AppRunner.server.calls("cancelReservations/").size();
        long withCars = stationsWithCars(main);
        assertTrue(withCars > 0);
        ((NavigationViewManagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_navigation_view)).onNavigate("reserveTlv", main.getIntent());
        Intent open = AppRunner.nextStarted();
        assertEquals(ReserveTlvActivity.class.getName(), open.getComponent().getClassName());
        // the screen gets the stations without their cars; the map's stations keep theirs
        assertEquals(withCars, stationsWithCars(main));
        ReserveTlvActivity tlv = (ReserveTlvActivity) AppRunner.launchForResult(main, open);
        assertTrue(AppRunner.waitFor(() -> tlv.pages != null && onPage(tlv, 4), 30000));
        assertTrue(tlv.pages[4] instanceof EmptyFragment);
        assertEquals("Future reservation", String.valueOf(tlv.getTitle()));

        tlv.pages[4].getView().findViewById(R.id.tlv_empty_new_btn).performClick();
        ReserveTlvDateFragment date = (ReserveTlvDateFragment) tlv.pages[3];
        assertTrue("date page", AppRunner.waitFor(() -> onPage(tlv, 3) && date.nextButton != null, 30000));
        // Only Tel Aviv's stations take future orders: Ramat Gan's takes none and Haifa's is disabled.
        assertEquals("Tel Aviv", ((TextView) date.getView().findViewById(R.id.tlv_date_city)).getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tap(date.pickupDateButton);
        // the month grid (app.calendar) lets the user pick only days with free slots
        assertTrue(date.datePicker.isDayDisabled(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH) - 2));
        assertTrue(!date.datePicker.isDayDisabled(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH)));
        date.datePicker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        tap(date.nextButton);
        tap(date.pickupTimeButton);
        turnTo(date, "10:00");
        tap(date.nextButton);
        tap(date.returnDateButton);
        tap(date.nextButton);
        tap(date.returnTimeButton);
        turnTo(date, "12:00");
        tap(date.nextButton);
        tap(date.nextButton);

        assertTrue("stations list", AppRunner.waitFor(() -> onPage(tlv, 2), 30000));
        assertTrue(last(AppRunner.server.calls("parkings/availability")).contains("CityCode=5000"));
        // The list page opens in map mode; Google Maps is missing here, so the user switches to the list.
        tap(tlv.pages[2].getView().findViewById(R.id.tlv_cars_list_switch_mode));
        RecyclerView rv = tlv.pages[2].getView().findViewById(R.id.tlv_cars_list_rv);
        AppRunner.waitFor(() -> rv.getChildCount() > 0, 5000);
        StationAdapter stations = (StationAdapter) rv.getAdapter();
        int sarona = -1;
        for (int i = 0; i < stations.stations.size(); i++) if (stations.stations.get(i).getCode() == 102) sarona = i;
        final int row = sarona;
        assertTrue(AppRunner.waitFor(() -> rv.findViewHolderForAdapterPosition(row) != null, 10000));
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();

        // the car categories of the station; the user picks one and goes on.
        Intent[] choose = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (choose[0] = AppRunner.nextStarted()) != null, 30000));
        assertEquals(ChooseCarCategoryActivity.class.getName(), choose[0].getComponent().getClassName());
        ChooseCarCategoryActivity category = (ChooseCarCategoryActivity) AppRunner.launch(choose[0]);
        android.widget.LinearLayout rows = category.findViewById(R.id.choose_car_category_ll);
        tap(rows.getChildAt(0));
        tap(category.findViewById(R.id.bottomLayerNextBtn));
        assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
        Intent chosen = shadowOf(category).getResultIntent();
        assertEquals(category.selectedGroupName, chosen.getStringExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_GROUP_NAME));
        shadowOf(tlv).receiveResult(choose[0], Activity.RESULT_OK, chosen);
        // Omer has a voucher and the station takes vouchers: he goes on without one.
        Intent vouchers = AppRunner.nextStarted();
        assertEquals(VouchersActivity.class.getName(), vouchers.getComponent().getClassName());
        shadowOf(tlv).receiveResult(vouchers, Activity.RESULT_OK, new Intent().putExtras(chosen));

        assertTrue("summary", AppRunner.waitFor(() -> onPage(tlv, 1), 30000));
        tlv.pages[1].getView().findViewById(R.id.tlv_book_next_btn).performClick();
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.reserve_tlv_instructions_btn);
        ok.performClick();
        assertTrue("done", AppRunner.waitFor(() -> onPage(tlv, 0), 30000));
        String created = last(AppRunner.server.calls("/reservations "));
        assertTrue(created, created.contains("ParkingStationCode=102") && created.contains("CarGroupName=B")
                && created.contains("StartDate=" + day(tomorrow) + "T10:00"));

        // The done page closes itself; the map then offers the future-orders button, which opens the list.
        assertTrue(AppRunner.waitFor(tlv::isFinishing, 10000));
        shadowOf(main).receiveResult(open, shadowOf(tlv).getResultCode(), shadowOf(tlv).getResultIntent());
        View orders = main.findViewById(R.id.notify_my_future_orders);
        assertEquals(View.VISIBLE, orders.getVisibility());
        tap(orders);
        ReserveTlvActivity mine = (ReserveTlvActivity) AppRunner.launchForResult(main, AppRunner.nextStarted());
        assertTrue(AppRunner.waitFor(() -> mine.pages != null && onPage(mine, 4), 30000));
        RecyclerView list = mine.pages[4].getView().findViewById(R.id.tlv_reservations_rv);
        assertTrue(AppRunner.waitFor(() -> list.getChildCount() == 1, 10000));

        // Edit: the return moves from 12:00 to 14:00.
        tap(list.getChildAt(0).findViewById(R.id.reservation_item_edit));
        ReserveTlvDateFragment edit = (ReserveTlvDateFragment) mine.pages[3];
        assertTrue("edit page", AppRunner.waitFor(() -> onPage(mine, 3) && edit.nextButton != null, 30000));
        assertEquals("12:00", edit.returnTimeButton.getText().toString());
        tap(edit.returnTimeButton);
        turnTo(edit, "14:00");
        tap(edit.nextButton);
        tap(edit.nextButton);
        assertTrue("back on the list", AppRunner.waitFor(() -> onPage(mine, 4) && !AppRunner.server.calls("/period").isEmpty(), 30000));
        assertTrue(last(AppRunner.server.calls("/period")).contains("EndDate=" + day(tomorrow) + "T14:00"));
        assertTrue(AppRunner.waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.reservation_item_return_time))
                .getText().toString().equals("14:00"), 10000));

        // Cancel (inside the fine window the fine warning is confirmed first); the list is read again.
        int reads = AppRunner.server.calls("getDriverFutureReservations").size();
        tap(list.getChildAt(0).findViewById(R.id.reservation_item_cancel));
        View fine = ShadowDialog.getLatestDialog().findViewById(R.id.fine_warning_btn);
        if (fine != null) tap(fine);
        assertTrue(AppRunner.waitFor(() -> AppRunner.server.calls("getDriverFutureReservations").size() > reads
                && mine.pages[4] instanceof EmptyFragment, 30000));
        assertEquals(cancels + 1, AppRunner.server.calls("cancelReservations/").size());
    }

    /** A free slot's start rounds up to the next half hour, past midnight into the next day. */
    @Test
    public void slotStartRoundsUpToTheNextHalfHour() {
        assertEquals("2026-03-05T10:30:00.000", new AvailableSlots("2026-03-05T10:15:00", null).roundStartDate());
        assertEquals("2026-03-05T09:00:00.000", new AvailableSlots("2026-03-05T08:45:00", null).roundStartDate());
        assertEquals("2027-01-01T00:00:00.000", new AvailableSlots("2026-12-31T23:45:00", null).roundStartDate());
    }
}
