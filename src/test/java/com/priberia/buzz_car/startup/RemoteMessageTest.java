/*
 * Runs start-up against the local server with a replaced AndroidProd remote config, then checks
 * the dialog or fragment the splash shows and where start-up goes next. config stores the value
 * setRemoteConfig returns in before, and restore puts it back after each test so the next test
 * starts from the server's own config. dialog waits for the latest dialog to be showing and of the
 * asked type. Some tests count getSettings calls before the splash and again after the user acts,
 * which checks that the action made no further settings request.
 */
package com.priberia.buzz_car.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.splash_sdk.ViewIds;

import splash.ui.SplashDialog;
import splash.ui.SplashFragment;
import splash.ui.VersionsDialog;

/** The remote config (SettingsApi AndroidProd) shows a message or asks for an update before start-up goes on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMessageTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }
    private String before;

    private void config(String json) {
        // The test's fields are appended after app_id, so json is a bare list of pairs:
        // "\"show_message\":1" gives
        // {"os":1,"package":"com.priberia.buzz_car.prod","app_id":1,"show_message":1}.
        before = AppRunner.startServer().setRemoteConfig("AndroidProd",
                "{\"os\":1,\"package\":\"com.priberia.buzz_car.prod\",\"app_id\":1," + json + "}");
    }

    @After
    public void restore() {
        // before stays null in a test that never called config, and then nothing is written back.
        if (before != null) AppRunner.server.setRemoteConfig("AndroidProd", before);
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Both the type and isShowing are checked, so an earlier dialog of the same type that was
        // already dismissed does not pass the wait.
        assertTrue(type.getSimpleName() + " shows", AppRunner.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void messageDialogHoldsStartUpUntilClosed() throws Exception {
        // Type 1 is expected to open as a SplashDialog with a link button and a close button.
        config("\"show_message\":1,\"message\":{\"type\":1,\"text\":\"Service notice\",\"link\":\"example.com/news\","
                + "\"link_text\":\"Read more\",\"cancelable\":1}");
        // Counted before the splash starts, so the comparison after the link click covers the
        // whole time the dialog is open.
        int settingsCalls = AppRunner.server.calls("getSettings").size();
        Boot.splash(null);
        SplashDialog message = dialog(SplashDialog.class);
        assertEquals("Service notice", ((TextView) message.findViewById(ViewIds.text)).getText().toString());
        Button link = message.findViewById(ViewIds.linkButton);
        assertEquals("Read more", link.getText().toString());
        link.performClick();
        assertEquals("http://example.com/news", Boot.next(null).getDataString());
        assertEquals(settingsCalls, AppRunner.server.calls("getSettings").size());
        // Start-up goes on to MainActivity only after the close button is clicked.
        message.findViewById(ViewIds.closeButton).performClick();
        Boot.next(MainActivity.class);
    }

    @Test
    public void timedMessageFragmentClosesItselfAndStartUpGoesOn() throws Exception {
        // Type 2 with a duration is expected as a fragment tagged MessageFragment with its close
        // button hidden, so start-up must go on without any click.
        config("\"show_message\":1,\"message\":{\"type\":2,\"text\":\"Welcome back\",\"duration\":2}");
        SplashActivity splash = Boot.splash(null);
        assertTrue(AppRunner.waitFor(() -> splash.getFragmentManager().findFragmentByTag("MessageFragment") != null, 20000));
        SplashFragment fragment = (SplashFragment) splash.getFragmentManager().findFragmentByTag("MessageFragment");
        assertEquals("Welcome back", ((TextView) fragment.getView().findViewById(ViewIds.text)).getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(ViewIds.closeButton).getVisibility());
        Boot.next(MainActivity.class);
    }

    @Test
    public void forcedUpdateOffersOnlyTheStore() throws Exception {
        // A min_version of 2.0.0 makes the update forced here, which the hidden later button
        // confirms.
        config("\"versions\":{\"min_version\":\"2.0.0\",\"store_version\":\"2.0.0\",\"force_update_message\":\"Please update\"}");
        int settingsCalls = AppRunner.server.calls("getSettings").size();
        Boot.splash(null);
        VersionsDialog update = dialog(VersionsDialog.class);
        assertEquals("Please update", ((TextView) update.findViewById(ViewIds.messageText)).getText().toString());
        assertEquals(View.GONE, update.findViewById(ViewIds.laterButton).getVisibility());
        update.findViewById(ViewIds.updateButton).performClick();
        // The store link is built from the package field of the config.
        assertEquals("market://details?id=com.priberia.buzz_car.prod", Boot.next(null).getDataString());
        // After the update click the dialog is closed and no new getSettings call is made.
        assertFalse(update.isShowing());
        assertEquals(settingsCalls, AppRunner.server.calls("getSettings").size());
    }

    @Test
    public void suggestedUpdateCanBeLeftForLater() throws Exception {
        // store_version 1.2.0 is above min_version 1.0.0, which makes this a suggested update that
        // the later button can dismiss.
        config("\"versions\":{\"min_version\":\"1.0.0\",\"store_version\":\"1.2.0\",\"recommend_update_message\":\"New version\"}");
        Boot.splash(null);
        VersionsDialog update = dialog(VersionsDialog.class);
        assertEquals("New version", ((TextView) update.findViewById(ViewIds.messageText)).getText().toString());
        update.findViewById(ViewIds.laterButton).performClick();
        Boot.next(MainActivity.class);
    }

    @Test
    public void messageOfAnotherTypeLetsStartUpGoOn() throws Exception {
        // A message type that none of the other tests uses, so no dialog is expected and start-up
        // goes straight on.
        config("\"show_message\":1,\"message\":{\"type\":3,\"text\":\"Unknown kind\"}");
        Boot.splash(null);
        Boot.next(MainActivity.class);
    }

    @Test
    public void noStoreVersionAndAVersionAboveMinimumGoOnToTheMap() throws Exception {
        config("\"versions\":{\"min_version\":\"0.9.9.9\",\"force_update_message\":\"Please update\"}");
        Boot.splash(null);
        Boot.next(MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionsDialog);
    }
}
