package com.priberia.buzz_car.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.priberia.buzz_car.prod.R;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.PlayServicesStandIn;
import stub.PlayServicesStandIn.FusedLocation;

/** The station map as the app brings it up from the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class})
public class StationMapTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** Starts the app as Android does, opens the map with the intent the splash builds and waits for the map. */
    public static MainActivity openMap() throws Exception {
        PlayServicesStandIn.install();
        // a fresh process: no image loader and no private-label mode left from an earlier test
        com.bumptech.glide.Glide.tearDown();
        MainActivity.showOnlyPrivateLabels = false;
        AppRunner.grantPermissions();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppRunner.launch(launcher);
        Intent[] next = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 30000));
        MainActivity main = (MainActivity) AppRunner.launch(next[0]);
        // the map comes up and, a second later, the app builds the main screen on it
        assertTrue(AppRunner.waitFor(() -> main.map != null && main.findViewById(R.id.input_search).hasOnClickListeners(), 5000));
        return main;
    }

    /** The device's location service reports a position (to the fused client and the GoogleApiClient listener). */
    public static void locate(MainActivity main, double lat, double lng) {
        FusedLocation.locate(lat, lng);
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        main.onLocationChanged(l);
    }

    public static List<Object> tags(PlayServicesStandIn map) {
        List<Object> out = new ArrayList<>();
        for (PlayServicesStandIn.Mark m : map.shown()) out.add(m.tag);
        return out;
    }

    /** The shown view (under root) whose text is the given one, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void mapShowsStationsAroundTheUserAndTheNearestCar() throws Exception {
        MainActivity main = openMap();
        PlayServicesStandIn map = PlayServicesStandIn.current;
        locate(main, 32.0760, 34.7750);
        assertTrue(AppRunner.waitFor(() -> tags(map).contains(101), 15000));
        assertTrue(AppRunner.server.calls("rent/buzzStations").get(0).contains("latitude=32.076&longitude=34.775"));
        // public stations get markers (the private-label one does not), and the user marker
        assertTrue(tags(map).containsAll(List.of(101, 102, 104, main.USER_MARKER_ID)));
        assertFalse(tags(map).contains(103));
        // the nearest station with cars (Dizengoff, 101) gets the camera and the "cars here" bubble above it
        assertTrue(AppRunner.waitFor(() -> bubble(map) != null, 5000));
        assertEquals(32.0755 + 0.00125, bubble(map).position.latitude, 1e-6);
        Object[] camera = map.cameras.get(map.cameras.size() - 1);
        assertEquals(32.0755 - 0.00125, ((LatLng) camera[1]).latitude, 1e-6);
        assertEquals(15f, camera[2]);

        // the user walks on: the user marker glides there along the great circle (maps.MarkerAnimator) in 2 s
        PlayServicesStandIn.Mark user = null;
        for (PlayServicesStandIn.Mark m : map.markers) if (!m.removed && Integer.valueOf(main.USER_MARKER_ID).equals(m.tag)) user = m;
        double from = user.position.latitude;
        locate(main, 32.0860, 34.7850);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals((from + 32.0860) / 2, user.position.latitude, 0.001);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(32.0860, user.position.latitude, 1e-5);
        assertEquals(34.7850, user.position.longitude, 1e-5);
    }

    /** A station the server sends without its "EndDateMandatory" key: the user taps it and its details open. */
    @Test
    public void aStationSentWithoutItsEndDateFlagOpensItsDetails() throws Exception {
        String flag = AppRunner.server.setStationKey(101, "EndDateMandatory", null);
        try {
            MainActivity main = openMap();
            PlayServicesStandIn map = PlayServicesStandIn.current;
            locate(main, 32.0760, 34.7750);
            assertTrue(AppRunner.waitFor(() -> tags(map).contains(101), 15000));
            for (PlayServicesStandIn.Mark m : map.shown()) if (Integer.valueOf(101).equals(m.tag)) map.tap(m);
            assertTrue("station details", AppRunner.waitFor(() -> main.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container) instanceof app.ui.popup.PopupManagerFragment, 5000));
        } finally {
            AppRunner.server.setStationKey(101, "EndDateMandatory", flag);
        }
    }

    static PlayServicesStandIn.Mark bubble(PlayServicesStandIn map) {
        for (PlayServicesStandIn.Mark m : map.markers) if (m.zIndex == 4f) return m; // shown for 4 s
        return null;
    }

    @Test
    public void stationsRefreshOnTheConfiguredPeriodAndBackAsksBeforeExit() throws Exception {
        MainActivity main = openMap();
        locate(main, 32.0760, 34.7750);
        assertTrue(AppRunner.waitFor(() -> main.stations != null && !main.isFirstLocation, 15000));
        AppRunner.waitFor(() -> false, 5000);
        int before = AppRunner.server.calls("rent/buzzStations").size();
        // mapRefreshPeriod is 60 s in the served config
        assertTrue(AppRunner.waitFor(() -> AppRunner.server.calls("rent/buzzStations").size() > before, 70000));

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_dialog_title), ((TextView) exit.findViewById(R.id.tv_title)).getText().toString());
        viewWithText(exit.getWindow().getDecorView(), main.getString(R.string.yes)).performClick();
        assertTrue(main.isFinishing());
    }
}
