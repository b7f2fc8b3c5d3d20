/*
 * Sets the clip settings on the local server, starts the splash and plays the clip activity it
 * opens. The test reports a network, waits briefly, finds the player's WebView and drives its
 * JavaScript bridge until the video is loaded and ends. It then hands the clip's result back to
 * the splash and checks that MainActivity follows. A second start skips the clip because of
 * youtubeShowOnce. The previous settings are kept in before and written back by restore.
 */
package com.priberia.buzz_car.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity_Youtube;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;

/**
 * Config youtubeShowClip plays the clip before start-up goes on. The player page cannot run here, so the test
 * plays the page's part: it calls the player's JavaScript bridge as the IFrame API would.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeClipTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }
    private static final String[][] SETTINGS = {{"youtubeShowClip", "1"}, {"youtubeShowOnce", "1"},
            {"youtubeClipUrl", "https://www.youtube.com/watch?v=M7lc1UVf-VE"}};
    private final String[] before = new String[SETTINGS.length];

    @After
    public void restore() {
        for (int i = 0; i < SETTINGS.length; i++) AppRunner.server.setSetting(SETTINGS[i][0], before[i]);
    }

    /**
     * Depth-first search that returns the first WebView under v, or null if there is none; the
     * instanceof check in the loop condition stops the search at views that are not groups.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void clipPlaysToItsEndThenTheMapOpensAndShowOnceSkipsItNextTime() throws Exception {
        for (int i = 0; i < SETTINGS.length; i++) before[i] = AppRunner.startServer().setSetting(SETTINGS[i][0], SETTINGS[i][1]);
        SplashActivity splash = Boot.splash(null);
        Intent clip = Boot.next(MainActivity_Youtube.class);
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", clip.getStringExtra("url"));

        Activity player = AppRunner.launch(clip);
        // the player starts once the system reports a network
        ConnectivityManager connectivity = player.getSystemService(ConnectivityManager.class);
        // Every registered callback is told that a network is available, since the player waits
        // for that before it sets up its page.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // The condition never holds, so this just pauses for the whole 300 to let the player
        // attach its WebView.
        AppRunner.waitFor(() -> false, 300);
        WebView page = webView(player.findViewById(com.priberia.buzz_car.prod.R.id.youtube_player_view));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        // The ready events are sent in the order the IFrame API sends them; the page should then
        // be told to load the video.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // The video id is taken from the v parameter of the configured watch URL.
        assertTrue(AppRunner.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("loadVideo('M7lc1UVf-VE'"), 5000));
        // The player must stay open while the clip has not ended.
        assertFalse(player.isFinishing());
        bridge.sendStateChange("ENDED");
        assertTrue(AppRunner.waitFor(player::isFinishing, 5000));

        // The test hands the clip activity's result back to the splash itself; a cancelled result
        // still lets start-up go on.
        shadowOf(splash).receiveResult(clip, Activity.RESULT_CANCELED, null);
        Boot.next(MainActivity.class);

        Boot.splash(null);
        Boot.next(MainActivity.class);
        // The second start goes straight to MainActivity and reports the skip to the server as
        // Clip_Skipped.
        assertFalse(AppRunner.server.calls("Clip_Skipped").isEmpty());
    }
}
