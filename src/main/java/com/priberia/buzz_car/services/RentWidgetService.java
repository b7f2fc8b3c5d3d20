/*
 * Runs as a foreground service that refreshes every placed rent clock widget once per second from
 * DriverSetting, showing the remaining time in mode 1 and the time since start in mode 2. onCreate
 * must set context before onStartCommand reads the mode from the intent and calls
 * startClockUpdates. That method posts the foreground notification and schedules ClockUpdateTask
 * on the shared timer. The task stops the service and cancels the timer once booking is no longer
 * possible or the booking id is gone. The "do not show app widget timeout" preference is set by
 * onTimeout and cleared 8 seconds after each start.
 */
package com.priberia.buzz_car.services;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.notifications.AlarmReceiver;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.receivers.RentClockAppWidgetReceiver;

import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RentWidgetService extends Service {
    public static String MODE_EXTRA = "widget mode";
    public Context context;
    public Timer timer = new Timer();
    /**
     * Stays -1 until a start command supplies a mode; any value other than 1 or 2 makes the
     * widgets show -99999.
     */
    public int mode = -1;

    public RentWidgetService() {
    }

    public static Context getContext(RentWidgetService rentWidgetService) {
        return rentWidgetService.context;
    }

    public static int getMode(RentWidgetService rentWidgetService) {
        return rentWidgetService.mode;
    }

    public static Timer getTimer(RentWidgetService rentWidgetService) {
        return rentWidgetService.timer;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Mode 2 is sticky: once it is set, later intents cannot change it, and a null intent from
        // a START_STICKY restart keeps the mode already held.
        if (mode != 2 && Objects.nonNull(intent))
            mode = intent.getIntExtra(MODE_EXTRA, -1);
        startClockUpdates();
        return START_STICKY;
    }

    public void startClockUpdates() {
        try {
            String channelId = context.getString(R.string.default_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, channelId, 4);
            String title = context.getResources().getString(R.string.app_name);
            String body = context.getResources().getString(R.string.notification_background_service);
            NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder =
                    AlarmReceiver.buildNotification(context, manager, title, body, false);
            long now = new Date().getTime();
            // Seconds since the epoch, folded into int range; 3,000,000,000 s would become
            // 852,516,353.
            long notificationId = now / 1000 % Integer.MAX_VALUE;

            // On Android 14 and later, the special-use service type is passed with the start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground((int) notificationId, notificationBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground((int) notificationId, notificationBuilder.build());
            }
            // Clears the timeout flag 8 seconds after start, on the looper of the calling thread.
            new Handler().postDelayed(this::resetTimeoutFlag, 8000);

            // The first update runs at once, then one runs every 1000 ms.
            timer.schedule(new ClockUpdateTask(), 0, 1000);

        } catch (IllegalStateException e) {
            // Reached when startForeground or schedule throws IllegalStateException, as schedule
            // does on a cancelled timer. A fresh timer restarts the updates without retrying
            // startForeground.
            try {
                timer = new Timer();
                timer.schedule(new ClockUpdateTask(), 0, 1000);
            } catch (Exception ex) {
                Log.e("RentWidgetService", "Could not start clock updates", ex);
            }

        } catch (Exception e) {
            Log.e("RentWidgetService", "Could not start clock updates", e);
        }
    }

    @Override
    public void onTimeout(int startId) {
        // When the system ends the allowed foreground time, the service stops, updates cease and
        // the flag is set so the timeout is recorded in preferences.
        super.onTimeout(startId);
        stopForeground(true);
        stopSelf();
        timer.cancel();
        context.getSharedPreferences("shared prefs", MODE_PRIVATE)
                .edit().putBoolean("do not show app widget timeout", true)
                .apply();
    }

    public void resetTimeoutFlag() {
        context.getSharedPreferences("shared prefs", MODE_PRIVATE)
                .edit().putBoolean("do not show app widget timeout", false)
                .apply();
    }

    public class ClockUpdateTask extends TimerTask {

        public ClockUpdateTask() {
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread and calls loadInstance on every tick.
            DriverSetting driverSetting = DriverSetting.loadInstance(context);
            long timer;
            if (mode == 1)
                timer = driverSetting.getRemainingTime();
            else if (mode == 2)
                timer = driverSetting.getTimeSinceStart();
            else
                timer = -99999;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, RentClockAppWidgetReceiver.class));
            RentClockAppWidgetReceiver clockAppWidgetReceiver = new RentClockAppWidgetReceiver();

            // Mode 1 ends when canBook is false, and mode 2 ends when no car booking id is left;
            // other modes never end here.
            boolean ended = (mode == 1 && !driverSetting.canBook()) || (mode == 2 && driverSetting.getCarBookingId() == null);
            for (int appWidgetId : appWidgetIds) {
                // Shows 0 once there is nothing to count.
                if (ended) {
                    clockAppWidgetReceiver.updateWidget(context, appWidgetManager, appWidgetId, 0, mode);
                } else {
                    clockAppWidgetReceiver.updateWidget(context, appWidgetManager, appWidgetId, timer, mode);
                }
            }
            if (ended) {
                // Stops the service once there is nothing to count, whether or not widgets are placed.
                stopSelf();
                // Qualified because the local long named timer shadows the Timer field.
                RentWidgetService.this.timer.cancel();
            }
        }
    }


}
