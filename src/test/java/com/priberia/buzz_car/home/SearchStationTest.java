/*
 * Drives the map's search box: a click opens SearchPlaceFragment, typed text filters stations by
 * street, and a street no public station matches makes the app call geocoding. The test reads the
 * panel back by its fragment tag after each step, since it may be replaced or removed. It reads
 * the map's recorded cameras to confirm a pick moved the view. Back must remove the panel and hide
 * its container.
 */
package com.priberia.buzz_car.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.fragments.map_search.SearchPlaceFragment;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.prod.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.PlayServicesStandIn;

/** Searching a station from the map's search box; an address no station has goes to geocoding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class},
        qualifiers = "h3000dp")
public class SearchStationTest {

    // The server's station list gives the street searches below their fixed results.
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    // Returns null when no fragment with this tag is added, which the back test relies on.
    static SearchPlaceFragment panel(MainActivity main) {
        return (SearchPlaceFragment) main.getSupportFragmentManager().findFragmentByTag("searchPlaceFragment");
    }

    @Test
    public void unknownStreetIsGeocodedAndAPickMovesTheCamera() throws Exception {
        MainActivity main = StationMapTest.openMap();
        PlayServicesStandIn map = PlayServicesStandIn.current;
        StationMapTest.locate(main, 32.0760, 34.7750);
        // The search filters loaded stations, so it needs them in place before typing.
        assertTrue(AppRunner.waitFor(() -> main.stations != null, 15000));

        EditText box = main.findViewById(R.id.input_search);
        View clear = main.findViewById(R.id.input_search_close);
        assertEquals("no clear button on an empty search", View.GONE, clear.getVisibility());
        box.performClick();
        // The panel's rootView is awaited too, because the steps below read views from it.
        assertTrue(AppRunner.waitFor(() -> panel(main) != null && panel(main).rootView != null, 5000));
        box.setText("Kaplan");
        // A fixed 500 ms pause, since the condition is never true, lets the text watcher update
        // the list and the clear button.
        AppRunner.waitFor(() -> false, 500);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The first match for the typed street must be station 102.
        assertEquals(102, (int) ((BuzzStations) panel(main).stations.get(0)).getCode());

        // Jabotinsky is only a private-label station's street: no public station matches, so the app geocodes it
        box.setText("Jabotinsky");
        // With no public match the app asks the server to geocode the typed text; the first such
        // call must carry it.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.server.calls("geocode").isEmpty(), 10000));
        assertTrue(AppRunner.server.calls("geocode").get(0).contains("Jabotinsky"));
        TextView title = panel(main).rootView.findViewById(R.id.search_close_stations);
        // The panel title names the geocoded place the app reports having no stations at.
        assertTrue(AppRunner.waitFor(() -> title.getText().toString().equals("No stations near Jabotinsky 1"), 10000));

        // the nearest stations to that place are listed; picking one moves the camera to it
        View pick = StationMapTest.viewWithText(panel(main).rootView, "Dizengoff 50");
        (pick.hasOnClickListeners() ? pick : (View) pick.getParent()).performClick();
        AppRunner.waitFor(() -> false, 1500);
        // Each camera record is an array whose second element is the target LatLng; the last one
        // is the move caused by the pick.
        Object[] camera = map.cameras.get(map.cameras.size() - 1);
        // Compared within 1e-6 degrees, so rounding in the conversion does not fail the check.
        assertEquals(32.0755, ((LatLng) camera[1]).latitude, 1e-6);
        assertEquals(View.GONE, main.findViewById(R.id.fragment_container_search).getVisibility());
    }

    @Test
    public void backClosesTheSearchPanel() throws Exception {
        MainActivity main = StationMapTest.openMap();
        main.findViewById(R.id.input_search).performClick();
        assertTrue(AppRunner.waitFor(() -> panel(main) != null, 5000));
        // Back from the activity removes the search panel rather than leaving the map.
        main.onBackPressed();
        AppRunner.waitFor(() -> false, 500);
        assertNull(panel(main));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_container_search).getVisibility());
    }
}
