/*
 * Runs as a WorkManager task that posts a notification from its "title" and "text" input data.
 * doWork passes both to showNotification. That method registers a high-importance channel, builds
 * a notification with the default notification sound, and posts it under id 1, replacing any
 * notification this app shows with that id. The notification is silenced only when its text equals
 * the notification_background_service string.
 */
package com.priberia.buzz_car.notifications;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.priberia.buzz_car.prod.R;

public class NotifyWorker extends Worker {

    /**
     * Kept from the constructor for string, color and drawable lookups; the NotificationManager
     * itself comes from getApplicationContext().
     */
    public Context context;

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context=context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d("NotificationWorkManager", "sentNotificationWork: l=");

        showNotification(getInputData().getString("title"), getInputData().getString("text"));

        // Returning success marks the work finished, so WorkManager does not retry it, even when
        // no title or text was supplied.
        return ListenableWorker.Result.success();
    }

    public void showNotification(String title, String description){
        Log.d("NotificationWorkManager", "sentNotificationWork: l=");
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Shares its channel id with AlarmReceiver's channel but names it "Default". It must exist
        // before notify on Android 8 and later.
        NotificationChannel channel = new NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                "Default",
                NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);


        //build notification
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(getApplicationContext(), context.getString(R.string.default_notification_channel_id))
                .setContentTitle(title)
                .setContentText(description)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_flag))
                .setSmallIcon(R.drawable.ic_launcher_flag)
                .setColor(context.getResources().getColor(R.color.app_orange)) // ARGB color from resource
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION)

                .setSilent(description.equals(context.getString(R.string.notification_background_service)))
                .setChannelId(context.getString(R.string.default_notification_channel_id));

        // description must be non-null, because the builder above compares it with equals to
        // decide whether to silence the notification. Id 1 matches AlarmReceiver, so either one
        // replaces the other's notification.
        notificationManager.notify(1, notification.build());
    }
}
