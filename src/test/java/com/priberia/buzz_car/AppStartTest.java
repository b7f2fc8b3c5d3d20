/*
 * Checks that the app starts as Android starts it: the application object is MyApp, the manifest's
 * launcher intent names SplashActivity, and the splash, once permissions are granted, asks to
 * start MainActivity. By then the splash has fetched the settings from the server and MyApp holds
 * the resulting config.
 */
package com.priberia.buzz_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;

/** The app starts as Android starts it (MyApp, then the LAUNCHER activity) and reaches the map. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        // Only the first call in the JVM starts the server and sets buzzcar.server; later calls
        // return the same server.
        AppRunner.startServer();
    }

    @Test
    public void freshInstallReachesTheMapWithTheServersConfig() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest and
        // returns null when there is none, hence the next assertion.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("a LAUNCHER activity", launcher);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        AppRunner.grantPermissions();
        AppRunner.launch(launcher);
        Intent[] next = new Intent[1];
        // The one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals; waitFor idles the main looper for up to 20 seconds.
        assertTrue("the splash hands on", AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 20000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The server's call log for getSettings is non-empty only if the splash requested the
        // settings.
        assertFalse(AppRunner.server.calls("getSettings").isEmpty());
        assertNotNull(MyApp.appSettings.getConfig());
    }
}
