/*
 * Schedules and cancels booking reminder notifications as exact AlarmManager alarms that broadcast
 * title and text to AlarmReceiver. scheduleNotificationWork uses the driver's remaining time,
 * booking state and a configured lead time to decide whether to set an alarm and when.
 * scheduleAlarm then sets it, or on Android 13 and above without exact-alarm access opens the
 * system settings screen instead. The last context and request code are kept in fields so the
 * permission-granted callback can repeat scheduling, and cancelNotification removes an alarm by
 * the same request code.
 */
package notification;

import permissions.PermissionHelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.notifications.AlarmReceiver;
import com.priberia.buzz_car.notifications.NotifyWorker;
import com.priberia.buzz_car.prod.R;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util2.TextHelper;

public class NotificationScheduler implements PermissionHelper.PermissionCallbacks{
    /**
     * Context from the last scheduleNotificationWork call, reused by onPermissionsGranted; it is
     * null until that method has run once.
     */
    public Context context;

    /**
     * Reminder type from the last scheduleNotificationWork call, replayed when permission is
     * granted.
     */
    public int requestCode;

    /**
     * Schedules the booking reminder for the given notification type (1 or 2).
     */
    public void scheduleNotificationWork(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
        Resources res = context.getResources();
        Log.d("TAG", "sentNotificationWork: "+DriverSetting.loadInstance(context).canBook() + "\n" + DriverSetting.loadInstance(context).hasCarBooking() + "\n" + DriverSetting.loadInstance(context).getTempAgreement() + "\n" + DriverSetting.loadInstance(context).getCarBookingId());


        // Only codes 1 and 2 schedule anything, and both skip when the driver already has a car
        // booking; any other code does nothing.
        switch (requestCode) {
            case 2:
                // Remaining time is compared in milliseconds, so this reminder needs at least 1000
                // ms left and fires when that time runs out.
                if (DriverSetting.getOrCreateInstance().getRemainingTime() >= 1000 && !DriverSetting.getOrCreateInstance().hasCarBooking()) {
                    scheduleAlarm(context, 2, res.getString(R.string.app_name), res.getString(R.string.notification_post_booking), DriverSetting.getOrCreateInstance().getRemainingTime());
                }
                break;
            case 1:
                // The default lead time is 180 seconds. The reserveCarPushSeconds setting
                // overrides it when a config exists and the value is not blank; a non-numeric
                // value makes parseInt throw.
                int pushSeconds = 180;
                if (MyApp.appSettings.getConfig() != null && TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("reserveCarPushSeconds"))) {
                    pushSeconds = Integer.parseInt(MyApp.appSettings.getConfig().getSetting("reserveCarPushSeconds"));
                }

                // Example with the default 180 s: 600000 ms remaining passes the 180000 ms check,
                // the text's * becomes 3 (minutes), and the alarm is set 420000 ms ahead.
                if (DriverSetting.getOrCreateInstance().getRemainingTime() >= (pushSeconds * 1000L) && !DriverSetting.getOrCreateInstance().hasCarBooking()) {
                    scheduleAlarm(context, 1, res.getString(R.string.app_name), res.getString(R.string.notification_booking).replace("*", "" + pushSeconds / 60), DriverSetting.getOrCreateInstance().getRemainingTime() - (pushSeconds * 1000L));
                }
                break;
        }
    }

    /**
     * delay is in milliseconds from now. On the Android 13+ path without exact-alarm access,
     * context is cast to Activity, so it must be one there.
     */
    public void scheduleAlarm(Context context, int requestCode, String title, String text,long delay) {
        // Work request carrying the notification title and text
        Data data = new Data.Builder()
                .putString("title",title)
                .putString("text",text)
                .build();

        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(NotifyWorker.class)
                .setInputData(data)
                .setInitialDelay(3, TimeUnit.MINUTES)  // Allow the work to be delayed
                .addTag("")
                .build();

        Log.d("NotificationWorkManager", "sentNotificationWork: start");


        // Schedule the alarm using AlarmManager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Intent to be triggered when the alarm goes off
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("text", text);

        // Check for permission for Android 13 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !alarmManager.canScheduleExactAlarms()) {
            // Ask user for permission to schedule exact alarms
            requestExactAlarmPermission((Activity) context);
        } else {
            // The request code keeps type 1 and type 2 alarms apart. FLAG_UPDATE_CURRENT refreshes
            // the extras of an existing intent with the same code, and setExact with that intent
            // replaces its earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Set the alarm to trigger at a specific time
            Calendar calendar = Calendar.getInstance();
            // The delay is truncated to whole seconds and narrowed to int; for example, 420999 ms
            // adds 420 seconds.
            calendar.add(Calendar.SECOND, (int) (delay / 1000));

            // Schedule the alarm
            if (alarmManager != null) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * The intent here carries no extras, but extras don't count when Android matches pending
     * intents, so this finds the alarm set with the same request code and class.
     */
    public void cancelNotification(Context context, int requestCode) {
        Log.d("NotificationWorkManager", "CancelNotification" );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
    /**
     * Exact-alarm access is granted on a system settings screen, not through a runtime prompt.
     */
    public void requestExactAlarmPermission(Activity activity) {
        // Ask for permission
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:" + activity.getPackageName()));
        // No alarm is set on this path; only onPermissionsGranted with code 1010 repeats the
        // scheduling.
        activity.startActivity(intent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // Reruns scheduling with the saved context and type, so scheduleNotificationWork must have
        // been called first.
        if (requestCode == 1010) {
            // retry - continue scheduling the alarm
            scheduleNotificationWork(context, this.requestCode);
        }
    }
    @Override
    public void onPermissionsDenied(int requestCode, List perms) {

    }

}
