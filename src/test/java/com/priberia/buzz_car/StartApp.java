package com.priberia.buzz_car;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;

/**
 * README's start command: starts the stand-in server, then MyApp and the LAUNCHER activity under Robolectric,
 * follows each activity the app starts and writes a PNG of every screen it reaches into target/screens/.
 * Not a test of its own (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void start() throws Exception {
        AppRunner.grantPermissions();
        Activity activity = AppRunner.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        int screen = 1;
        AppRunner.waitFor(() -> false, 1500);
        System.out.println("screen: " + AppRunner.screenshot(activity, screen++ + "-" + activity.getClass().getSimpleName()));
        for (int i = 0; i < 5; i++) {
            Intent[] next = new Intent[1];
            if (!AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 15000)) {
                break;
            }
            if (next[0].getComponent() == null) {
                System.out.println("hand-off outside the app: " + next[0]);
                continue;
            }
            activity = AppRunner.launch(next[0]);
            AppRunner.waitFor(() -> false, 1500);
            System.out.println("screen: " + AppRunner.screenshot(activity, screen++ + "-" + activity.getClass().getSimpleName()));
        }
    }
}
