package com.priberia.buzz_car.contract;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.prod.R;

/** A signed-in user starts the app (splash, then the map) and taps rows of the side menu. */
public final class SignedIn {
    private static boolean started;

    /** The test class starts the server in its @BeforeClass, before MyApp is made. */
    public static MainActivity start(String userId) throws Exception {
        AppRunner.signedIn(userId);
        AppRunner.grantPermissions();
        // An earlier splash may still re-post its hand-over (it polls every second): let it run out first.
        AppRunner.waitFor(() -> false, started ? 3000 : 0);
        while (AppRunner.nextStarted() != null) {
            // screens an earlier start asked for are gone with it
        }
        started = true;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppRunner.launch(launcher);
        Intent[] next = new Intent[1];
        assertTrue("the splash hands on", AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 20000));
        MainActivity main = (MainActivity) AppRunner.launch(next[0]);
        assertTrue("the user's details", AppRunner.waitFor(() -> main.user.getFirstName() != null
                && main.getSupportFragmentManager().findFragmentByTag("hj.c") != null, 10000));
        return main;
    }

    /** The stand-in server's answer to the app's user call (drivers/{userId}). */
    public static String serverUser(String userId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.server.baseUrl() + "/api/v3/carshare-app/drivers/" + userId).openConnection();
        c.setRequestMethod("POST");
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Taps the side-menu row showing this text (scrolling the menu to it) and returns the screen the app starts, if any. */
    public static Intent tap(MainActivity main, int text) {
        String label = main.getString(text);
        View menu = main.findViewById(R.id.fragment_container_navigation_view);
        View[] row = new View[1];
        AppRunner.waitFor(() -> find(menu, RecyclerView.class, null) != null, 5000);
        RecyclerView list = (RecyclerView) find(menu, RecyclerView.class, null);
        for (int i = 0; row[0] == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRunner.waitFor(() -> (row[0] = find(list, TextView.class, label)) != null, 200);
        }
        assertTrue("menu row " + label, row[0] != null);
        row[0].performClick();
        AppRunner.waitFor(() -> false, 300);
        return AppRunner.nextStarted();
    }

    private static View find(View v, Class<?> type, String label) {
        if (type.isInstance(v) && (label == null || label.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), type, label);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private SignedIn() {
    }
}
