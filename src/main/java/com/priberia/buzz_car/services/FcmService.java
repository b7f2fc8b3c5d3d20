/*
 * Receives Firebase push messages, records some payload keys in the "shared prefs" store, and
 * turns each handled message into one notification that opens either MainActivity_Youtube or
 * SplashActivity. onMessageReceived does this work only when c_2.b returns false; otherwise it
 * does nothing further. Both target activities get the deep link as the "url" extra through
 * showNotification. onNewToken forwards each refreshed token to AppsFlyer, the remote tracker and
 * the app server, and pairs it with the stored registered value.
 */
package com.priberia.buzz_car.services;

import androidx.core.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity_Youtube;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;

import app.network.NetworkCallback;
import app.util2.TextHelper;
import tracking.RemoteTracker;

import java.util.Map;

import n9.c_2;

public class FcmService extends FirebaseMessagingService {


    public static final String TAG = FcmService.class.getSimpleName();

    public FcmService() {
    }

    public static String getTag() {
        return TAG;
    }

    public void showNotification(String title, String body, String url, Intent intent) {

        intent.putExtra("url", url);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same activity
        // reuses the pending intent and replaces its extras, so the newest url wins.
        // FLAG_IMMUTABLE stops the system from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // notification text shows the body and the link on separate lines
        String notificationText;
        boolean isBackgroundService;
        // A body equal to the string RentWidgetService uses for its foreground notification makes
        // the notification silent.
        isBackgroundService = body.equals(getString(R.string.notification_background_service));
        // A blank url adds nothing after the newline: body "Hi" with a null url gives "Hi\n", and
        // with url "x" it gives "Hi\nx".
        notificationText = body + "\n" + (!TextHelper.isNotBlank(url) ? "" : url);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher_flag)
                        .setColor(getResources().getColor(R.color.app_orange))
                        .setContentTitle(title)
                        .setContentText(notificationText)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationText))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSilent(isBackgroundService)
                        .setAutoCancel(true)
                        .setDefaults(0)
                        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                        .setChannelId(channelId)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is always 0, each push replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom() + ":" + remoteMessage.getData().size() + ":" + remoteMessage.getNotification());

        // All payload handling below runs only when c_2.b returns false for this message.
        if (!c_2.b(this, remoteMessage)) {

            Map<String, String> data = remoteMessage.getData();

            Log.d(TAG, "Message data payload: " + data);


            SharedPreferences sharedPreferences = getSharedPreferences("shared prefs", MODE_PRIVATE);
            // Stores the clip url and resets its stop flag to false in the same edit.
            if (data.containsKey("youtubeClipUrl")) {
                sharedPreferences.edit()
                        .putBoolean("stop watching youtube from push", false)
                        .putString("youtube url from push", data.get("youtubeClipUrl"))
                        .apply();
            }
            // A WaitingList message, matched case-insensitively, resets the waiting-list state:
            // the membership flag becomes false, and the decline flag and the timestamp are
            // removed.
            if (data.containsKey("Message_type") && data.get("Message_type").equalsIgnoreCase("WaitingList")) {//clear join waiting list data in shared prefs
                sharedPreferences.edit()
                        .putBoolean("user in waiting list", false)
                        .remove("user declined waiting list")
                        .remove("waiting list timestamp")
                        .apply();
            }

            String deepLink = data.get("deep_link");
            Intent aIntent;
            // A non-blank deep link routes to MainActivity_Youtube; a missing or blank one opens
            // SplashActivity.
            if (TextHelper.isNotBlank(deepLink))
                aIntent = new Intent(this, MainActivity_Youtube.class);
            else
                aIntent = new Intent(this, SplashActivity.class);

            String title, body;
            // A title in the data payload wins; without one, the app name is used.
            title = data.containsKey("title") ? data.get("title") : getString(R.string.app_name);
            // Body must end up non-null because showNotification calls body.equals, so no
            // notification is shown without one.
            body = data.containsKey("body") ? data.get("body")
                    : remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
            if (body != null)
                showNotification(title, body, deepLink, aIntent);

        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        Log.d(TAG, "Refreshed token");

        // The new token goes to AppsFlyer for uninstall tracking before the tracker and the server
        // see it.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);

        //send actual push token to remote tracker system
        RemoteTracker.getInstance().setPushToken(s);

        //Send push token immediately
        String token = MyApp.appSettings.registered;
        // A null registered setting becomes an empty string, so the request always carries a
        // value.
        if (token == null)
            token = "";
        // The result is only logged, an authentication error is ignored, and no retry is made
        // here.
        NetworkManager.sendPushToken(token, s, "Android", new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d(getTag(), "Push token sent successfully");
            }

            @Override
            public void onError(String errorMessage) {
                Log.d(getTag(), "Push token error: " + errorMessage);
            }

            @Override
            public void onAuthenticationError() {
            }
        });
    }
}
