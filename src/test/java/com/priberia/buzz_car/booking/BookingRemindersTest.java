/*
 * Books station 101's car through the map and reserve page, then checks what reaching the
 * booked-car pre-drive page sets off. It expects two alarms, the first posting a notification that
 * opens the splash screen, and a rent-widget foreground service that writes the remaining time
 * into a placed widget. The exact-alarm permission and the widget are set up before booking,
 * because the alarms and the widget updates happen during the booking flow. The reservation is
 * cancelled on the server at the end.
 */
package com.priberia.buzz_car.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.receivers.RentClockAppWidgetReceiver;
import com.priberia.buzz_car.services.RentWidgetService;

import app.network.NetworkCallback;
import app.ralnolor.BookedCarFragment;
import app.reservation.ReserveCarFragment;

/** Booking reminders and the rent-clock widget: both start when a booking reaches the pre-drive screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingRemindersTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void bookingSchedulesRemindersAndStartsTheWidgetClock() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user allowed exact alarms
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget must exist before the service ticks, so that its timer view can be read back
        // through this id.
        int widget = shadowOf(widgets).createWidget(RentClockAppWidgetReceiver.class, R.layout.widget_keyguard);

        MainActivity main = SignedIn.main();
        main.onMarkerClick(SignedIn.marker(101));
        ReserveCarFragment[] page = new ReserveCarFragment[1];
        // A one-element array holds the page because a lambda cannot assign to a local variable.
        assertTrue(AppRunner.waitFor(() -> (page[0] = SignedIn.page(main)) != null, 30000));
        page[0].getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        // Saving starts a confirmation activity, and the test feeds RESULT_OK back to the main
        // activity as if the user had confirmed.
        shadowOf(main).receiveResult(AppRunner.nextStarted(), Activity.RESULT_OK, new Intent());
        assertTrue(AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.pop_up_manager_container) instanceof BookedCarFragment, 30000));

        // a reminder before the hold ends (type 1) and one at its end (type 2); the first fires
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // Sending the PendingIntent fires the alarm at once instead of advancing the clock.
        alarms.get(0).operation.send();
        // A condition that never holds makes this a 300 ms pause, letting the main looper run the
        // alarm's receiver before the notification is read.
        AppRunner.waitFor(() -> false, 300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());

        // the foreground clock service ticks the placed widget with the remaining time
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RentWidgetService.class.getName(), started.getComponent().getClassName());
        // The service start was only recorded, so the test builds the service itself and calls
        // create and startCommand to run its start logic.
        RentWidgetService service = Robolectric.buildService(RentWidgetService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // from Android 14 the foreground type the service starts with must be the one its manifest entry declares
        assertEquals(service.getForegroundServiceType(), app.getPackageManager().getServiceInfo(started.getComponent(), 0).getForegroundServiceType());
        // The timer text is polled until it contains a colon, which shows that a formatted time
        // has been written to the widget.
        assertTrue(AppRunner.waitFor(() -> ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_timer)).getText().toString().contains(":"), 5000));
        // Destroying the service stops its ticking before the booking is cancelled.
        service.onDestroy();

        NetworkManager.unBookCar(DriverSetting.getOrCreateInstance().getTempAgreement(), SignedIn.OMER, new NetworkCallback() {
            @Override public void onSuccess(Object response) { }
            @Override public void onError(String message) { }
            @Override public void onAuthenticationError() { }
        });
        // The wait's result is not asserted; it only gives the cancel request up to 5 s to reach
        // the server.
        AppRunner.waitFor(() -> !AppRunner.server.calls("cancelReservations").isEmpty(), 5000);
    }
}
