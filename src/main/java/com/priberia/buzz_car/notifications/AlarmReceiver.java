/*
 * Turns a broadcast that carries "title" and "text" extras into a notification that opens the
 * splash screen when tapped. onReceive passes the extras to sendNotification, which asks the
 * static buildNotification for a heads-up builder and posts it under id 1. buildNotification must
 * register its channel before the builder is used, so it does both steps in one call and can be
 * reused by other callers.
 */
package com.priberia.buzz_car.notifications;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.prod.R;

public class AlarmReceiver extends BroadcastReceiver {


    public static NotificationCompat.Builder buildNotification(Context context, NotificationManager notificationManager, String message, String expandedMessage, boolean headUpNotification){
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK makes a
        // tap start a fresh task at the splash screen rather than stacking onto an existing one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with no update flag means the notifications built here share one
        // PendingIntent. A mutability flag is required on Android 12 and later.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);
        String channelId = context.getString(R.string.default_notification_channel_id);

        // true gives IMPORTANCE_HIGH so the notification can pop up on screen; false gives
        // IMPORTANCE_LOW.
        int importance = headUpNotification ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;

        // The channel id also serves as its visible name. The channel must be registered before
        // notifying on Android 8 and later, or the notification is not shown.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
        notificationManager.createNotificationChannel(notificationChannel);

        // Tapping opens the splash intent and dismisses the notification. BigTextStyle shows the
        // full expandedMessage when expanded, with message as the title.
        // setSilent(!headUpNotification) keeps the low-importance variant quiet.
        return new NotificationCompat.Builder(context.getApplicationContext(), context.getString(R.string.default_notification_channel_id))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setContentTitle(message)
                .setContentText(expandedMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(expandedMessage))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSilent(!headUpNotification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_flag))
                .setSmallIcon(R.drawable.ic_launcher_flag)
                .setColor(context.getResources().getColor(R.color.app_orange));
    }

    /**
     * Always builds the heads-up variant, whatever channel importance other callers asked for.
     */
    public void sendNotification(Context context, String title, String description) {
        Log.d("NotificationWorkManager", "sentNotificationWork: " + title + ":" + description);
        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =
                buildNotification(context, notificationManager, title, description, true);
        // Id 1 is also the id NotifyWorker posts with, so a new notification from either one
        // replaces one still shown by the other.
        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras arrive as null title and description.
        sendNotification(context,
                intent.getStringExtra("title"),
                intent.getStringExtra("text"));
    }
}
