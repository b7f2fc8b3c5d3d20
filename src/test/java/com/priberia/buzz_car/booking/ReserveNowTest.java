package com.priberia.buzz_car.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.ChooseCarCategory.ChooseCarCategoryActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;
import com.priberia.buzz_car.network.server.responses.post.StationCategoriesResponse;
import com.priberia.buzz_car.prod.R;

import app.network.NetworkCallback;
import app.ralnolor.RalnoLorFragment;
import app.reservation.ReserveCarFragment;

/** J16: reserve a car now from a station marker; J17 waiting list; J19 car category. */
@RunWith(RobolectricTestRunner.class)
public class ReserveNowTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void markerTapBooksTheCarAndTheRentalStatusReportsIt() throws Exception {
        MainActivity main = SignedIn.main();
        int bookings = AppRunner.server.calls("cars/1234567").size();
        main.onMarkerClick(SignedIn.marker(101));
        ReserveCarFragment[] page = new ReserveCarFragment[1];
        assertTrue("car page", AppRunner.waitFor(() -> (page[0] = SignedIn.page(main)) != null, 30000));
        assertEquals("1234567", page[0].car.getFormattedCarId(false));

        page[0].getView().findViewById(R.id.constraintLayout_btn_save).performClick();
        // Dana has an active voucher and the station allows vouchers: the voucher list opens; she picks none.
        Intent vouchers = AppRunner.nextStarted();
        assertEquals(VouchersActivity.class.getName(), vouchers.getComponent().getClassName());
        shadowOf(main).receiveResult(vouchers, Activity.RESULT_OK, new Intent());

        assertTrue("pre-drive screen", AppRunner.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager()
                .findFragmentById(R.id.pop_up_manager_container) instanceof RalnoLorFragment, 30000));
        assertEquals(bookings + 1, AppRunner.server.calls("cars/1234567").size());
        assertEquals("1234567", DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false));

        RentalStatusResponse[] status = new RentalStatusResponse[1];
        NetworkManager.getRentalStatus(SignedIn.OMER, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                status[0] = (RentalStatusResponse) response;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue(AppRunner.waitFor(() -> status[0] != null, 5000));
        assertEquals(1, status[0].getRentalStatus().getStatus());
        NetworkManager.unBookCar(DriverSetting.getOrCreateInstance().getTempAgreement(), SignedIn.OMER, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                status[0] = null;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue("booking released for the other tests", AppRunner.waitFor(() -> status[0] == null, 5000));
    }

    @Test
    public void emptyStationPutsTheUserOnTheWaitingList() throws Exception {
        MainActivity main = SignedIn.main();
        main.onMarkerClick(SignedIn.marker(104));
        ReserveCarFragment[] page = new ReserveCarFragment[1];
        assertTrue("empty station page", AppRunner.waitFor(() -> (page[0] = SignedIn.page(main)) != null, 30000));
        assertTrue(page[0].isEmptyStation && page[0].areAllStationsUnavailable);

        page[0].getView().findViewById(R.id.constraintLayout_btn_update).performClick();
        assertTrue("waiting list request", AppRunner.waitFor(() -> !AppRunner.server.calls("addToWaitingList").isEmpty(), 30000));
        List<String> calls = AppRunner.server.calls("addToWaitingList");
        String call = calls.get(calls.size() - 1);
        assertTrue(call, call.contains("userId=" + SignedIn.OMER) && call.contains("stationsCode=104"));
        assertTrue(AppRunner.waitFor(() -> main.getSharedPreferences("shared prefs", 0)
                .getBoolean("user in waiting list", false), 30000));
    }

    /** J19 rules: groups without a free car are greyed out; a single free group is chosen at once; none is an error. */
    @Test
    public void categoryPickerOffersOnlyFreeGroups() throws Exception {
        AppRunner.grantPermissions();
        Set<?>[] categories = new Set<?>[1];
        NetworkManager.getStationCategories("102", new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                categories[0] = ((StationCategoriesResponse) response).getCars();
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAuthenticationError() {
            }
        });
        assertTrue(AppRunner.waitFor(() -> categories[0] != null, 30000));
        assertEquals(2, categories[0].size());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChooseCarCategoryActivity.class)
                .putExtra(ChooseCarCategoryActivity.EXTRA_CATEGORIES_LIST, (java.io.Serializable) categories[0])
                .putExtra(ChooseCarCategoryActivity.EXTRA_GROUP_NAMES_LIST, new java.util.HashSet<>(List.of("C")));
        ChooseCarCategoryActivity one = (ChooseCarCategoryActivity) AppRunner.launch(open);
        one.findViewById(R.id.bottomLayerNextBtn).performClick();
        assertEquals("C", shadowOf(one).getResultIntent().getStringExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_GROUP_NAME));

        open.putExtra(ChooseCarCategoryActivity.EXTRA_GROUP_NAMES_LIST, new java.util.HashSet<>(List.of("Z")));
        ChooseCarCategoryActivity none = (ChooseCarCategoryActivity) AppRunner.launch(open);
        assertTrue("no free group: an error", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, none.selectedGroupName);
    }
}
