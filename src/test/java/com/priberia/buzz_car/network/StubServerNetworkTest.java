package com.priberia.buzz_car.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.BuzzStationsResponse;
import com.priberia.buzz_car.network.server.responses.get.GetUserResponse;
import com.priberia.buzz_car.network.server.responses.post.BookingCarResponse;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;
import com.priberia.buzz_car.network.server.responses.post.SignInResponse;

import app.network.NetworkCallback;

/** The app's own Retrofit client and NetworkManager calls against the stand-in server (issues 3 and 4). */
@RunWith(RobolectricTestRunner.class)
public class StubServerNetworkTest {
    private static final String AVI = "a5bfc9e07964f8dddeb95fc584cd965d";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** Runs one NetworkManager call and returns what it hands to onSuccess. */
    private static Object call(Consumer<NetworkCallback> request) {
        Object[] out = new Object[1];
        request.accept(new NetworkCallback() {
            @Override
            public void onSuccess(Object o) { out[0] = o; }

            @Override
            public void onError(String message) { out[0] = new AssertionError(message); }

            @Override
            public void onAuthenticationError() { out[0] = new AssertionError("authentication error"); }
        });
        assertTrue(AppRunner.waitFor(() -> out[0] != null, 10000));
        if (out[0] instanceof AssertionError) throw (AssertionError) out[0];
        return out[0];
    }

    @Test
    public void gsonReadsAndWritesTheJsonNamesOfTheAnnotations() throws Exception {
        GetUserResponse response = MyApp.api.getUser(null, AVI, null, "en").execute().body();
        User user = response.getUser();
        assertEquals(732, response.getError());
        assertEquals(AVI, user.getAuthToken());
        assertEquals("Avi", user.getFirstName());
        assertEquals("0522345678", user.getPhone());
        JsonObject back = new Gson().toJsonTree(user).getAsJsonObject();
        assertEquals(AVI, back.get("userId").getAsString());
        assertEquals("311111116", back.get("IdNumber").getAsString());
    }

    @Test
    public void signInWithSmsCodeThenFindACarBookItAndCancel() {
        SignInResponse signIn = (SignInResponse) call(cb -> NetworkManager.signIn("ID", "311111116", "6667778", "1982-05-03", "Android", cb));
        String code = AppRunner.server.lastOtp("0522345678");
        User user = (User) call(cb -> NetworkManager.validateOtpAndSave(signIn.getResponse().getOtpToken(), code, "", "", 1, cb));
        assertEquals(AVI, user.getAuthToken());

        List<BuzzStations> stations = ((BuzzStationsResponse) call(cb -> NetworkManager.getBuzzStations(32.0718, 34.7862, cb))).getBuzzStations();
        assertEquals("Sarona", stations.get(0).getName());
        String car = ((Cars) stations.get(0).getCars().get(0)).getFormattedCarId(false);

        BookingCarResponse booking = (BookingCarResponse) call(cb -> NetworkManager.bookCarSimple(car, AVI, "{}", "", "", AVI, cb));
        String order = booking.getBookingCar().getOrderId();
        RentalStatusResponse status = (RentalStatusResponse) call(cb -> NetworkManager.getRentalStatus(AVI, cb));
        assertEquals(1, status.getRentalStatus().getStatus());
        assertEquals(order, status.getRentalStatus().getData().getReservationId());

        call(cb -> NetworkManager.unBookCar(order, AVI, cb));
        assertEquals(0, ((RentalStatusResponse) call(cb -> NetworkManager.getRentalStatus(AVI, cb))).getRentalStatus().getStatus());
    }
}
