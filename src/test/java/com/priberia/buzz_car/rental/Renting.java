package com.priberia.buzz_car.rental;

import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.PlayServicesStandIn;

/** A seed driver of the rental tests (Ron unless a test sets who) books or rents through the server's API, then the app starts signed in and located. */
final class Renting {
    static final String RON = "2204";
    static final String RON_DRIVER_TOKEN = "92eb5ffee6ae2fec3ad71c777531578f";
    static String who = RON;

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.server.baseUrl() + "/carshare-app/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The driver's hold on the car (as after booking it now); returns its order id. */
    static String hold(String car) throws Exception {
        // The tests book more often than a driver may in one day.
        String max = AppRunner.server.setSetting("MaxReservationsPerDay", "999");
        try {
            return post("cars/" + car, "userId=" + who).replaceAll(".*\"OrderId\":\"(\\d+)\".*", "$1");
        } finally {
            AppRunner.server.setSetting("MaxReservationsPerDay", max);
        }
    }

    /** The driver's open rental of the car (hold plus contract); returns the agreement id. */
    static String rent(String car) throws Exception {
        return post("openContract", "ReservationId=" + hold(car) + "&userId=" + who + "&otp_uuid_token="
                + post("drivers/" + who, "").replaceAll(".*\"otp_uuid_token\":\"(\\w+)\".*", "$1"))
                .replaceAll(".*\"AgreementId\":\"(\\d+)\".*", "$1");
    }

    /** What the server now says about the driver: {"status":0|1|2,...}. */
    static String status() throws Exception {
        return post("rentalStatus", "userId=" + who);
    }

    /** Ends whatever the driver holds or rents, so each test starts from a free driver. */
    static void release() throws Exception {
        String s = status();
        if (s.contains("\"status\":1")) post("cancelReservations/" + s.replaceAll(".*\"reservationId\":\"(\\d+)\".*", "$1"), "userId=" + who);
        if (s.contains("\"status\":2")) post("agreements/" + s.replaceAll(".*\"agreementId\":\"(\\d+)\".*", "$1") + "/close", "userId=" + who);
    }

    /** The app starts signed in as the driver, and the device reports a position next to the cars of station 101. */
    static MainActivity start() throws Exception {
        DriverSetting.instance = null;
        AppRunner.signedIn(who);
        MyApp.appSettings.registered = who;
        PlayServicesStandIn.install();
        MainActivity main = (MainActivity) AppRunner.startToMain();
        Location here = new Location("fused");
        here.setLatitude(32.0756);
        here.setLongitude(34.7749);
        PlayServicesStandIn.FusedLocation.locate(here.getLatitude(), here.getLongitude());
        main.onLocationChanged(here);
        return main;
    }

    /** The fragment of this type the rental popup shows, or null. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        Fragment popup = a.getSupportFragmentManager().findFragmentByTag("popup");
        if (popup == null || !popup.isAdded()) return null;
        for (Fragment f : popup.getChildFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    private Renting() {
    }
}
