/*
 * Checks the notices the map shows around a late rental. lateScreen rents car 2345678 as LEA, has
 * the server make that rental 30 minutes late and waits for the LateReturnFragment found under the
 * brineZaFragment tag. delayedNotice books group B at station 101 for DOV some days ahead, rents
 * car 1234567 as LEA, makes it late, then starts the app as DOV and waits for a LateRentalDialog
 * and loaded stations. Renting.who decides which driver each call acts for, so it is switched
 * between these steps and reset after each test. The date and time pickers are driven by
 * reflection, reaching a calendar's private listener and the wheel's private value setter.
 */
package com.priberia.buzz_car.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.brineza.LateReturnFragment;
import app.reservation2.ReserveTlvCarsListFragment;
import fenrolin.LateRentalDialog;
import stub.PlayServicesStandIn;

/** The notices the map shows a driver whose rental is late, and a driver whose reserved car is still out late. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class LateNoticesTest {
    // Driver ids: LEA holds the late rental, DOV the booking that the late rental delays.
    static final String LEA = "2207", DOV = "2208";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void release() throws Exception {
        // The late rental is LEA's in every test, so it is released as LEA before who goes back to
        // RON.
        Renting.who = LEA;
        Renting.release();
        Renting.who = Renting.RON;
    }

    /** Lea's rental of car 2345678 is 30 minutes late; her map opens on the late screen. */
    static LateReturnFragment lateScreen() throws Exception {
        Renting.who = LEA;
        Renting.rent("2345678");
        // The rental is made late before the app starts, so the map opens on the late screen.
        AppRunner.server.makeLate(LEA, 30);
        MainActivity main = Renting.start();
        LateReturnFragment[] late = new LateReturnFragment[1];
        // The array lets the lambda hand out the fragment it found; the fragment's view must also
        // exist before the test taps its buttons.
        assertTrue("late screen", AppRunner.waitFor(() -> (late[0] = (LateReturnFragment) main.getSupportFragmentManager()
                .findFragmentByTag("brineZaFragment")) != null && late[0].getView() != null, 15000));
        return late[0];
    }

    @Test
    public void aLateDriverCallsARepAndSetsANewReturnTime() throws Exception {
        LateReturnFragment late = lateScreen();
        MainActivity main = (MainActivity) late.requireActivity();
        View v = late.getView();
        v.findViewById(R.id.Button_CallRep).performClick();
        // Calling a rep starts a dial intent, taken from those the app started.
        assertEquals(Intent.ACTION_DIAL, AppRunner.nextStarted().getAction());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        v.findViewById(R.id.dateText).performClick();
        CalendarView calendar = late.calendarView;
        // The calendar's date listener is read from its private delegate and called directly,
        // acting as a tap on tomorrow.
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        picked.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        v.findViewById(R.id.hourText).performClick();
        // The wheel turned to 10:00 (value n shows the n-th half hour from 00:00), then tapped.
        ReflectionHelpers.callInstanceMethod(late.timePicker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 21), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // setValueInternal with its flag true notifies the wheel's listener as a scroll would;
        // setValue does not notify. Value 21 is 20 half hours after 00:00, that is 10:00, since
        // value 1 is 00:00. The click then takes that value.
        late.timePicker.performClick();
        v.findViewById(R.id.bottomLayerNextBtn_text).performClick();
        // The late container hiding shows the new time was accepted.
        assertTrue("late screen closes", AppRunner.waitFor(() -> main.findViewById(R.id.late_customer_container).getVisibility() == View.GONE, 10000));
        // The brineZa call names LEA, and the status end time becomes tomorrow at 10:00:00.
        assertTrue(AppRunner.server.calls("brineZa").get(0).contains("user_id=" + LEA));
        assertTrue(Renting.status().contains(String.format("\"endTime\":\"%1$tY-%1$tm-%1$tdT10:00:00", day)));
    }

    @Test
    public void changingTheDateToTodayDoesNotSendAPastReturnTime() throws Exception {
        LateReturnFragment late = lateScreen();
        View v = late.getView();
        CalendarView calendar = late.calendarView;
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        v.findViewById(R.id.dateText).performClick();
        picked.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        v.findViewById(R.id.hourText).performClick();
        // The wheel turned to 00:30 and back to 00:00 tomorrow, tapped; then the date changed to today, the wheel left alone.
        for (int value : new int[]{2, 1}) {
            ReflectionHelpers.callInstanceMethod(late.timePicker, "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        late.timePicker.performClick();
        // Taken now, so any return time sent must be later than this moment.
        Calendar today = Calendar.getInstance();
        v.findViewById(R.id.dateText).performClick();
        picked.onSelectedDayChange(calendar, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Counts brineZa calls made so far, so only those made by this tap are checked.
        int sent = AppRunner.server.calls("brineZa").size();
        View next = v.findViewById(R.id.bottomLayerNextBtn_text);
        // Next may be disabled; then nothing is sent and the loop below has no calls, which also
        // passes.
        if (next.isEnabled()) next.performClick();
        // Lets two seconds pass so a sent request reaches the server before the calls are read.
        AppRunner.waitFor(() -> false, 2000);
        for (String call : AppRunner.server.calls("brineZa").subList(sent, AppRunner.server.calls("brineZa").size())) {
            // Each new call's return date, in dd-MM-yyyy HH:mm, must parse to a time after the
            // moment today was taken.
            Matcher at = Pattern.compile("new_return_date=(\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d)").matcher(call);
            assertTrue(call, at.find());
            assertTrue(call, new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(at.group(1)).getTime() > today.getTimeInMillis());
        }
    }

    /** Dov reserves station 101's B car (1234567) days ahead; Lea keeps it in a rental that is now late. Dov's map opens. */
    static LateRentalDialog delayedNotice(int days) throws Exception {
        // The booking runs from 10:00 to 12:00 on the day that many days ahead; replace changes
        // only the hour.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, days);
        String from = String.format("%1$tY-%1$tm-%1$tdT10:00:00", start);
        Renting.post("reservations", "userId=" + DOV + "&ParkingStationCode=101&CarGroupName=B&StartDate=" + from
                + "&EndDate=" + from.replace("T10", "T12"));
        // who switches drivers: the rental is made as LEA, the map is opened as DOV.
        Renting.who = LEA;
        Renting.rent("1234567");
        AppRunner.server.makeLate(LEA, 30);
        Renting.who = DOV;
        MainActivity main = Renting.start();
        // Waits for the notice to be the showing latest dialog and for main's stations to be
        // loaded.
        assertTrue("notice and stations", AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LateRentalDialog
                && ShadowDialog.getLatestDialog().isShowing() && main.stations != null && !main.stations.isEmpty(), 15000));
        return (LateRentalDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDelayedDriverIsOfferedTheOtherStations() throws Exception {
        LateRentalDialog notice = delayedNotice(1);
        // The dialog's context is the main activity that showed it.
        MainActivity main = (MainActivity) notice.context;
        assertEquals("Dov, your car is running late", ((TextView) notice.findViewById(R.id.dialog_rent_delayed_title)).getText().toString());
        // The notice's button requests alternatives and shows the other stations in
        // fragment_container.
        notice.findViewById(R.id.dialog_rent_delayed_btn).performClick();
        ReserveTlvCarsListFragment[] list = new ReserveTlvCarsListFragment[1];
        assertTrue("other stations", AppRunner.waitFor(() -> (list[0] = (ReserveTlvCarsListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)) != null, 10000));
        // The alternatives request is made for DOV.
        assertTrue(AppRunner.server.calls("alternative").get(0).contains("user_id=" + DOV));
        assertEquals("stations 102 and 103", 2, ((RecyclerView) list[0].getView().findViewById(R.id.tlv_cars_list_rv)).getAdapter().getItemCount());
    }

    @Test
    public void closingTheDelayedNoticeAsksForNothing() throws Exception {
        // A booking two days ahead, so this test's reservation differs from the other's.
        Dialog notice = delayedNotice(2);
        notice.findViewById(R.id.closeBtn).performClick();
        // After a 1.5-second pause the notice is closed, still the latest dialog, so no other
        // dialog opened, and no alternative request was sent.
        AppRunner.waitFor(() -> false, 1500);
        assertFalse(notice.isShowing());
        assertEquals(notice, ShadowDialog.getLatestDialog());
        assertTrue(AppRunner.server.calls("alternative").isEmpty());
    }
}
