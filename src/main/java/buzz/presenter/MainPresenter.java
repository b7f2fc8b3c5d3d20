/*
 * Sits between the main screen and a StationsPresenter. The request methods check or gather input
 * and call the delegate, which is cast to StationsPresenter. The methods in the lower region take
 * results and pass each one to a MainActivity method. handleRentalStatus first writes rental state
 * into the DriverSetting singleton, and updateStationsList sets its extended flag before notifying
 * the screen. Because of the casts, owner must be a MainActivity or those calls throw
 * ClassCastException.
 */
package buzz.presenter;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.AlternativeStations;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.RentalStatus;
import com.priberia.buzz_car.entities.RentalStatusData;
import com.priberia.buzz_car.network.server.responses.get.DirectionsResponse;
import com.priberia.buzz_car.network.server.responses.get.LocationResponse;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;

import app.presenter.StationsPresenter;
import app.util2.AppUtil;
import app.util2.TextHelper;
import app.view.BaseView;
import share.base.LoggingPresenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainPresenter extends LoggingPresenter {

    public MainPresenter(BaseView view) {
        // owner and delegate are inherited. The delegate is assigned right after this call and
        // given this presenter, and every request method later casts it to StationsPresenter.
        super(view);
        //interactor
        delegate = new StationsPresenter(this);
    }

    @Override
    public void refresh() {
        this.owner.refresh();
    }

    //region callbacks to interactor
    public void requestBuzzStations(LatLng latLng) {
        // Only whether a location was given is logged, never the coordinates. A null location
        // sends no request and gives the screen no feedback.
        logShare("BuzzStations->getBuzzStations:" + (latLng != null));
        if (latLng != null) {
            ((StationsPresenter) this.delegate).getBuzzStations(latLng.latitude, latLng.longitude);
        }
    }

    public void fetchStationsWithKey(Context context, final String str, final List<BuzzStations> list) {
        // addToWaitingList runs inside onToken, so it happens only once a token is delivered. str
        // and list are final so the callback can capture them.
        AppUtil.fetchFcmToken(new AppUtil.TokenListener() {
            @Override
            public void onToken(String token) {
                ((StationsPresenter) MainPresenter.this.delegate).addToWaitingList(str, list, token);
            }
        });
    }

    public void saveStation(BuzzStations buzzStations, String kind) {
        ((StationsPresenter) this.delegate).getStationDetails(buzzStations, kind);
    }

    public void loadStationsById(String appString) {
        ((StationsPresenter) this.delegate).getAlternativeStations(appString);
    }

    public void requestDirections(Context context, LatLng latLngStart, LatLng latLngEnd) {
        String directionsKey;
        // A missing config or either missing endpoint ends in displayAlert, which reaches
        // MainActivity.onDirectionsError instead of making a request.
        if (MyApp.appSettings.getConfig() == null || latLngStart == null || latLngEnd == null) {
            displayAlert("Check your parameters");
        } else {
            directionsKey = MyApp.appSettings.getConfig().getSetting("directions_api_key");
            ((StationsPresenter) this.delegate).getDirections(directionsKey, latLngStart, latLngEnd);
        }
    }

    public void requestRentalUpdate(String code, String agreementId, String from) {
        ((StationsPresenter) this.delegate).getLocation(code, agreementId, from);
    }

    public void requestRentalStatus() {
        // If the session id fails isNotBlank, displayInfo("UserId null") shows it through
        // MainActivity.showRentalStatusError.
        if (TextHelper.isNotBlank(DriverSetting.getOrCreateInstance().getAppSessionId()))

            ((StationsPresenter) this.delegate).getRentalStatus(DriverSetting.getOrCreateInstance().getAppSessionId());
        else {
            displayInfo("UserId null");
        }
    }

    //endregion

    //region callbacks from interactor
    public void handleRentalStatus(RentalStatusResponse rentalStatusResponse) {
        // Status 0 only clears the booking. Statuses 1 and 2 clear it and then copy reservation or
        // agreement fields into DriverSetting. Any other value leaves DriverSetting untouched.
        // onRentalStatusSuccess runs for every status except 1 or 2 with null data, where the
        // early return skips it.
        RentalStatus rentalStatus = rentalStatusResponse.getRentalStatus();
        RentalStatusData statusData = rentalStatus.getData();
        logShare("rental status: " + rentalStatus.getStatus());
        switch (rentalStatus.getStatus()) {
            case 1:
                // Clearing comes first, so the old booking is removed even when statusData is null
                // and the method returns early.
                DriverSetting.getOrCreateInstance().clearBooking(((MainActivity) owner));

                if (statusData == null) return;
                if (TextHelper.isNotBlank(statusData.getReservationId()))
                    DriverSetting.getOrCreateInstance().setTempAgreement(statusData.getReservationId());
                // The left time is parsed as a long and stored as the booking timestamp, so "900"
                // becomes 900L. The attach and dalkan flags below are written whether or not a car
                // is present.
                if (TextHelper.isNotBlank(statusData.getLeftTime()))
                    DriverSetting.getOrCreateInstance().setBookingTimestamp(Long.parseLong(statusData.getLeftTime()));
                if (statusData.getCar() != null)
                    DriverSetting.getOrCreateInstance().setCar(statusData.getCar());
                DriverSetting.getOrCreateInstance().setCheckedIn(statusData.isAttach());
                DriverSetting.getOrCreateInstance().setActive(statusData.isDalkan());

                // Only the latitude is null-checked, but both coordinates are parsed. A
                // NumberFormatException is logged and leaves the last known location as it was.
                if (statusData.getCar() != null && statusData.getCar().getCarLocationLatitude() != null) {
                    try {
                        LatLng live_location = new LatLng(Double.parseDouble(statusData.getCar().getCarLocationLatitude()), Double.parseDouble(statusData.getCar().getCarLocationLongitude()));
                        DriverSetting.getOrCreateInstance().setLastKnownLocation(live_location);

                    } catch (NumberFormatException e) {
                        logShare("NumberFormatException =" + e);
                    }
                }
                break;
            case 2:
                DriverSetting.getOrCreateInstance().clearBooking(((MainActivity) owner));

                if (statusData == null) return;
                // Status 2 stores the agreement id as the car booking id and the parsed start date
                // as the start time, in place of status 1's reservation id and left time.
                if (TextHelper.isNotBlank(statusData.getAgreementId()))
                    DriverSetting.getOrCreateInstance().setCarBookingId(statusData.getAgreementId());
                if (TextHelper.isNotBlank(statusData.getStartDate()))
                    DriverSetting.getOrCreateInstance().setStartTime(Long.parseLong(statusData.getStartDate()));
                if (statusData.getCar() != null)
                    DriverSetting.getOrCreateInstance().setCar(statusData.getCar());
                DriverSetting.getOrCreateInstance().setCheckedIn(statusData.isAttach());
                DriverSetting.getOrCreateInstance().setActive(statusData.isDalkan());
                if (statusData.getCar() != null && statusData.getCar().getCarLocationLatitude() != null) {
                    try {
                        LatLng live_location = new LatLng(Double.parseDouble(statusData.getCar().getCarLocationLatitude()), Double.parseDouble(statusData.getCar().getCarLocationLongitude()));
                        // The live location is saved before this line. If getParkingSpot() returns
                        // null, the caught NullPointerException leaves dropoffLocation at its old
                        // value while the new location stays stored.
                        DriverSetting.getOrCreateInstance().setLastKnownLocation(live_location);
                        DriverSetting.getOrCreateInstance().dropoffLocation = new LatLng(statusData.getParkingSpot().getLatitude(), statusData.getParkingSpot().getLongitude());

                    } catch (NumberFormatException e) {
                        logShare("NumberFormatException =" + e);
                    } catch (NullPointerException e) {
                        e.getStackTrace();
                    }
                }
                break;
            case 0:
                DriverSetting.getOrCreateInstance().clearBooking(((MainActivity) owner));
                break;
        }
        ((MainActivity) this.owner).onRentalStatusSuccess(rentalStatus.getStatus());

    }

    public void displayLocation(LocationResponse response, String kind) {
        ((MainActivity) this.owner).showAddressSearchResults(response, kind);
    }

    public void displayMessageBanner(String message) {
        ((MainActivity) this.owner).onLocationError(message);
    }

    public void displayStationDetails(BuzzStations stations, String cluster) {
        ((MainActivity) this.owner).showStationFromMarker(stations, cluster);
    }

    public void displayStation(BuzzStations s, String cluster) {
        ((MainActivity) this.owner).showStationWithReset(s, cluster);
    }

    public void updateStationsList(List<BuzzStations> list) {
        // The flag is set before the activity is notified, so onGetBuzzStationsSuccess sees the
        // value computed for this same list.
        DriverSetting.getOrCreateInstance().setExtended(hasMatchingStation(list));
        ((MainActivity) owner).onGetBuzzStationsSuccess(list);
    }


    public void displayWarning(String message) {
        ((MainActivity) this.owner).onGetBuzzStationsError(message);
    }

    public void displayAlternatives(AlternativeStations stations) {

        // Maps station code to distance, and a repeated code keeps the last distance: [(12, 300),
        // (12, 450)] gives {12=450}. An empty list still opens the dialog, with an empty map.
        List<AlternativeStations.Alternative> list = stations.getAlternatives();
        Map<Integer, Integer> distances = new HashMap<>(list.size());
        String availableUntil = stations.getReservationEndDate();
        String reservationId = stations.getReservationId();
        if (!list.isEmpty()) {
            for (AlternativeStations.Alternative alternative : list) {
                distances.put(alternative.getStationCode(), alternative.getDistance());
            }
        }
        ((MainActivity) this.owner).showReservationDialog(distances, availableUntil, reservationId);
    }

    public void displayDirections(DirectionsResponse response) {
        ((MainActivity) this.owner).showDirectionsRoute(response);
    }

    /**
     * These forwarders call MainActivity methods whose names differ from their own: notice goes to
     * retryWithMessage, alert to onDirectionsError, error to saveWaitingListFlags and toast to
     * navigateToScreen.
     */
    public void displayNotice(String message) {
        ((MainActivity) this.owner).retryWithMessage(message);

    }

    public void displayAlert(String message) {
        ((MainActivity) this.owner).onDirectionsError(message);

    }

    public void displayError(String message) {
        ((MainActivity) this.owner).saveWaitingListFlags(message);

    }

    public void displayInfo(String s) {
        ((MainActivity) this.owner).showRentalStatusError(s);
    }

    public void displayToast(String message) {
        ((MainActivity) this.owner).navigateToScreen(message);
    }
    //endregion

    // True when the station of the current car is in the list and allows vouchers.
    public boolean hasMatchingStation(List<BuzzStations> nearest) {
        // The car is read once. A null car means no element is checked and the result is false.
        // Null stations are skipped.
        Cars car = DriverSetting.getOrCreateInstance().getCar();
        for (BuzzStations buzzStations : nearest) {
            if ((car != null) && (buzzStations != null)) {
                // Codes are compared as text through "" + value, so a number 42 matches a string
                // "42", and two null codes match as "null". The first match decides: with car code
                // 42 and stations 10, 42 (voucher 0), 42 (voucher 1), the result is false.
                if (("" + car.getParkingStationCode()).equals("" + buzzStations.getCode())) {
                    return buzzStations.getVoucherAllowed() != 0;
                }
            }
        }
        return false;
    }
}
