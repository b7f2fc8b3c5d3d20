package com.priberia.buzz_car.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.receivers.RentClockAppWidgetReceiver;
import com.priberia.buzz_car.services.RentWidgetService;

import notification.NotificationScheduler;

/** The rules of the booking reminders (which reminders a hold gets) and of the widget clock (it ends with the hold or rental). */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {
    final Context app = RuntimeEnvironment.getApplication();
    final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** A hold that ends in `millis` (a car booking too when bookingId is set), and the served reserveCarPushSeconds. */
    static void hold(long millis, String bookingId, String pushSeconds) {
        DriverSetting.instance = new DriverSetting();
        DriverSetting.instance.setBookingTimestamp((System.currentTimeMillis() + millis) / 1000);
        DriverSetting.instance.setCarBookingId(bookingId);
        MyApp.appSettings.setConfig(new Gson().fromJson(
                "{settings:[{key:reserveCarPushSeconds,value:'" + pushSeconds + "'}]}", Config.class));
    }

    /** What the pre-drive popup does (PopupManagerFragment.goToBookedCar); the alarms it left, by trigger time. */
    List<ScheduledAlarm> schedule(NotificationScheduler scheduler, Activity activity) {
        scheduler.scheduleNotificationWork(activity, 1);
        scheduler.scheduleNotificationWork(activity, 2);
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /** The notification an alarm posts when it goes off: {title, text}. */
    String[] fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        AppRunner.waitFor(() -> false, 300);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return new String[]{n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()};
    }

    @Test
    public void remindersFollowTheTimeLeftTheLeadTimeAndTheExactAlarmPermission() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationScheduler scheduler = new NotificationScheduler();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        String title = app.getString(R.string.app_name);

        // 10 min left, no lead time served (180 s): a reminder 3 min before the end, one at the end
        hold(600_000, null, "");
        List<ScheduledAlarm> alarms = schedule(scheduler, activity);
        assertEquals(2, alarms.size());
        // (measured between the two alarms: Robolectric's clock and Calendar's real one drift apart)
        assertEquals(180_000, alarms.get(1).triggerAtTime - alarms.get(0).triggerAtTime, 2000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        assertEquals(List.of(title, app.getString(R.string.notification_booking).replace("*", "3")), List.of(fire(alarms.get(0))));
        assertEquals(List.of(title, app.getString(R.string.notification_post_booking)), List.of(fire(alarms.get(1))));
        // scheduling again replaces each type's alarm; ending the hold (updateNotifications) cancels both
        assertEquals(2, schedule(scheduler, activity).size());
        scheduler.cancelNotification(activity, 1);
        scheduler.cancelNotification(activity, 2);
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());

        // 2 min left: too little for the 3-minute reminder, only the one at the end
        hold(120_000, null, "180");
        alarms = schedule(scheduler, activity);
        assertEquals(1, alarms.size());
        scheduler.cancelNotification(activity, 2);
        // a served lead time of 60 s: the 2 min hold gets its reminder a minute before the end
        hold(120_000, null, "60");
        alarms = schedule(scheduler, activity);
        assertEquals(2, alarms.size());
        assertEquals(60_000, alarms.get(1).triggerAtTime - alarms.get(0).triggerAtTime, 2000);
        assertEquals(app.getString(R.string.notification_booking).replace("*", "1"), fire(alarms.get(0))[1]);
        scheduler.cancelNotification(activity, 1);
        scheduler.cancelNotification(activity, 2);

        // under a second left, or the car already booked: nothing
        hold(500, null, "");
        assertEquals(0, schedule(scheduler, activity).size());
        hold(600_000, "b-1", "");
        assertEquals(0, schedule(scheduler, activity).size());

        // exact alarms refused: no alarm, the app opens the system screen that grants exact alarms
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        hold(600_000, null, "");
        assertEquals(0, schedule(scheduler, activity).size());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    static String text(AppWidgetManager widgets, int widget, int view) {
        return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(view)).getText().toString();
    }

    @Test
    public void widgetClockCountsTheRentalAndStopsWhenTheHoldOrRentalEnds() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(RentClockAppWidgetReceiver.class, R.layout.widget_keyguard);

        // the hold ran out: the reserve clock shows 00:00 and stops
        hold(-1000, null, "");
        RentWidgetService reserve = Robolectric.buildService(RentWidgetService.class,
                new Intent(app, RentWidgetService.class).putExtra(RentWidgetService.MODE_EXTRA, 1)).create().startCommand(0, 1).get();
        assertTrue(AppRunner.waitFor(() -> shadowOf(reserve).isStoppedBySelf(), 5000));
        assertEquals("00:00", text(widgets, widget, R.id.widget_timer));

        // a rental 2 h in: the rental clock counts up in hours; when the car booking ends it shows the end and stops
        hold(0, "b-2", "");
        DriverSetting.instance.setStartTime(System.currentTimeMillis() / 1000 - 7205);
        RentWidgetService rental = Robolectric.buildService(RentWidgetService.class,
                new Intent(app, RentWidgetService.class).putExtra(RentWidgetService.MODE_EXTRA, 2)).create().startCommand(0, 1).get();
        assertTrue(AppRunner.waitFor(() -> text(widgets, widget, R.id.widget_timer).startsWith("02:00:"), 5000));
        assertEquals(app.getString(R.string.appwidget_rented), text(widgets, widget, R.id.widget_tv2));
        assertEquals(app.getString(R.string.appwidget_sec_min_hr), text(widgets, widget, R.id.widget_labels));
        DriverSetting.instance.setCarBookingId(null);
        assertTrue(AppRunner.waitFor(() -> shadowOf(rental).isStoppedBySelf(), 5000));
        assertEquals(app.getString(R.string.appwidget_rent_ended), text(widgets, widget, R.id.widget_timer));
    }
}
