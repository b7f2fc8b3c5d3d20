/*
 * Feeds FcmService a new token and data messages directly, each through a freshly created service.
 * The effects are read from shared preferences, the test server and the notification posted under
 * id 0. push packs alternating key/value strings into a Bundle, delivers it, and returns the
 * intent saved in that notification's content PendingIntent. One test sets waiting-list flags in
 * the "shared prefs" file and reads them back after later pushes.
 */
package com.priberia.buzz_car.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity_Youtube;
import com.priberia.buzz_car.services.FcmService;

/** Firebase hands the service a new token and data messages, as its messaging runtime does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Driver id that is signed in before the token is sent.
     */
    static final String DANA = "2203";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    static FcmService service() {
        // Each call builds and creates a new service instance through Robolectric.
        return Robolectric.buildService(FcmService.class).create().get();
    }

    /** A data message the way FirebaseMessagingService builds it from the intent extras. */
    static Intent push(String... kv) {
        Bundle b = new Bundle();
        // kv is read in pairs, so an odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        service().onMessageReceived(new RemoteMessage(b));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification under id 0; each push's own intent is found there, so the newest
        // push occupies that id.
        return shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenOfASignedInDriverReachesTheServer() throws Exception {
        AppRunner.signedIn(DANA);
        AppRunner.startToMain();
        service().onNewToken("fcm-token-1");
        // The token reaches the server as a pushToken parameter together with the signed-in user's
        // id.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.server.calls("pushToken=fcm-token-1").isEmpty(), 10000));
        assertTrue(AppRunner.server.calls("pushToken=fcm-token-1").get(0).contains("userId=" + DANA));
    }

    @Test
    public void messagesStoreTheClipClearTheWaitingListAndOpenTheRightScreen() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared prefs", 0);
        // commit writes synchronously, so the service already sees both flags.
        prefs.edit().putBoolean("user in waiting list", true).putLong("waiting list timestamp", 1L).commit();

        Intent open = push("title", "New clip", "body", "Watch it", "youtubeClipUrl", "https://youtu.be/abc");
        assertEquals("https://youtu.be/abc", prefs.getString("youtube url from push", null));
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // A clip push leaves the waiting-list flag alone.
        assertTrue(prefs.getBoolean("user in waiting list", false));

        // A waitinglist-type message clears both the flag and its timestamp.
        push("body", "A car is free", "Message_type", "waitinglist");
        assertFalse(prefs.getBoolean("user in waiting list", true));
        assertFalse(prefs.contains("waiting list timestamp"));

        open = push("body", "See how", "deep_link", "https://youtu.be/xyz");
        assertEquals(MainActivity_Youtube.class.getName(), open.getComponent().getClassName());
        assertEquals("https://youtu.be/xyz", open.getStringExtra("url"));
    }

    @Test
    public void aPushWithoutBodyIsHandledAndEachDeepLinkPushOpensItsOwnLink() {
        Bundle noBody = new Bundle();
        noBody.putString("title", "Only a title");
        // A message with only a title must be handled without throwing; no notification intent is
        // read for it.
        service().onMessageReceived(new RemoteMessage(noBody));

        push("body", "First", "deep_link", "https://youtu.be/one");
        Intent open = push("body", "Second", "deep_link", "https://youtu.be/two");
        assertEquals("https://youtu.be/two", open.getStringExtra("url"));
    }
}
