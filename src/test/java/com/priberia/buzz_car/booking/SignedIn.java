package com.priberia.buzz_car.booking;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.application.fragments.popUp.carCollection.CarCollectionsPagerAdapter;
import com.priberia.buzz_car.application.activities.splash.view.SplashActivity;
import com.priberia.buzz_car.prod.R;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import app.reservation.ReserveCarFragment;
import buzz.presenter.MainPresenter;

/**
 * A returning user (seed driver Omer, signed in earlier: the secure "is registered" entry holds his id) starts the app
 * and reaches the map. Google Play services are missing under Robolectric, so the test gives what the location service
 * and the Maps SDK would: a position (the stations request MainActivity.fetchBuzzStations makes) and marker taps.
 */
final class SignedIn {
    static final String OMER = "2209";

    static MainActivity main() throws Exception {
        DriverSetting.instance = null; // a new process has none
        AppRunner.grantPermissions();
        AppRunner.signedIn(OMER);
        AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Intent[] next = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 60000));
        MainActivity main = (MainActivity) AppRunner.launch(next[0]);
        assertTrue(AppRunner.waitFor(() -> main.user != null && main.user.getFirstName() != null, 30000));
        ((MainPresenter) main.presenter).requestBuzzStations(new LatLng(32.0755, 34.7748));
        assertTrue("stations", AppRunner.waitFor(() -> main.stations != null, 30000));
        return main;
    }

    /** A marker as the Maps SDK hands it to onMarkerClick: only its tag (the station code) is read. */
    static Marker marker(Object tag) {
        Class<?> delegate;
        try {
            delegate = Class.forName("com.google.android.gms.internal.maps.zzx");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Object proxy = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[]{delegate},
                (p, m, a) -> m.getName().equals("zzh") ? ObjectWrapper.wrap(tag)
                        : m.getReturnType() == boolean.class ? false
                        : m.getReturnType() == int.class ? 0 : m.getReturnType() == float.class ? 0f : null);
        try {
            return Marker.class.getConstructor(delegate).newInstance(proxy);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The car page the station popup shows now (PopupManagerFragment > car pager > ReserveCarFragment). */
    static ReserveCarFragment page(MainActivity main) {
        Fragment popup = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (popup == null || !popup.isAdded()) return null;
        Fragment pager = popup.getChildFragmentManager().findFragmentById(R.id.pop_up_manager_container);
        if (pager == null || pager.getView() == null) return null;
        ViewPager vp = pager.getView().findViewById(R.id.activity_main_view_pager);
        Object item = ((CarCollectionsPagerAdapter) vp.getAdapter()).fragments.get(vp.getCurrentItem());
        return item instanceof ReserveCarFragment && ((ReserveCarFragment) item).getView() != null
                ? (ReserveCarFragment) item : null;
    }

    private SignedIn() {
    }
}
