package com.priberia.buzz_car;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.firebase.FirebaseApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.prod.R;

import stub.PlayServicesStandIn;

/**
 * README's start command: starts the stand-in server, then MyApp and the LAUNCHER activity under Robolectric,
 * follows each activity the app starts and writes a PNG of every screen it reaches into target/screens/.
 * The device's part is installed first: Google Play services (PlayServicesStandIn: the maps module, the fused
 * location provider with one position near the seed's stations) and Firebase, as FirebaseInitProvider sets it up.
 * On the map it waits for the station markers and taps the map's sign-in button.
 * Not a test of its own (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class StartApp {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void start() throws Exception {
        PlayServicesStandIn map = PlayServicesStandIn.install();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        AppRunner.grantPermissions();
        Activity activity = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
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
            if (activity instanceof MainActivity) {
                MainActivity main = (MainActivity) activity;
                View signIn = main.findViewById(R.id.ic_sign_in);
                AppRunner.waitFor(signIn::hasOnClickListeners, 5000);
                PlayServicesStandIn.FusedLocation.locate(32.0760, 34.7750);
                AppRunner.waitFor(() -> map.shown().stream().anyMatch(m -> m.tag instanceof Integer && !m.tag.equals(main.USER_MARKER_ID)), 15000);
                System.out.print("onMapReady: " + (main.map != null) + ", markers (tags):");
                for (PlayServicesStandIn.Mark m : map.shown()) System.out.print(" " + m.tag);
                System.out.println();
                System.out.println("screen: " + AppRunner.screenshot(activity, screen++ + "-map"));
                signIn.performClick();
            }
        }
    }
}
