/*
 * Starts station, route, rental and waiting-list requests through NetworkManager and turns each
 * callback into a call on the presenter field, cast to MainPresenter. Each method has the same
 * shape. Success passes the result on, errors become a displayed message, and an authentication
 * error either calls presenter.refresh() or shows a fixed message. Only addToWaitingList reports
 * its outcome through logAnalyticsEvent, which sends a remote log entry and records that send's
 * own outcome with logShare. The casts need the presenter to be a MainPresenter, or a
 * ClassCastException is thrown when a callback runs.
 */
package app.presenter;

import com.google.android.gms.maps.model.LatLng;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.AlternativeStations;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.BuzzStationsResponse;
import com.priberia.buzz_car.network.server.responses.get.DirectionsResponse;
import com.priberia.buzz_car.network.server.responses.get.LocationResponse;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import buzz.presenter.MainPresenter;
import share.base.Presenter;

import java.util.List;

public class StationsPresenter extends BasePresenter {

    public StationsPresenter(Presenter presenter) {
        super(presenter);
    }

    // The logged actor falls back to the app's user id, then to "unknown".
    public void addToWaitingList(final String id, List stationsList, String otherReason) {

        NetworkManager.addToWaitingList(id, stationsList, otherReason, new NetworkCallback<Object>() {

            @Override
            public void onSuccess(final Object res) {
                // Example: with id null and registered "u42" the actor is "u42", and with both
                // null it is "unknown". Type 0 is used here on success and 1 in both failure
                // paths. res.toString() becomes the info, and it throws if res is null.
                logAnalyticsEvent((id != null ? id : (MyApp.appSettings.registered != null ? MyApp.appSettings.registered : "unknown")), "Add_to_waiting_list", 0, res.toString(), null);
                ((MainPresenter) presenter).displayError(res.toString());
            }

            @Override
            public void onError(String error) {
                logAnalyticsEvent((id != null ? id : (MyApp.appSettings.registered != null ? MyApp.appSettings.registered : "unknown")), "Add_to_waiting_list", 1, error, null);
                ((MainPresenter) presenter).displayToast(error);
            }

            @Override
            public void onAuthenticationError() {
                // No error text arrives on this path, so the literal "onAuthenticationError"
                // serves as both the logged info and the toast.
                logAnalyticsEvent((id != null ? id : (MyApp.appSettings.registered != null ? MyApp.appSettings.registered : "unknown")), "Add_to_waiting_list", 1, "onAuthenticationError", null);
                ((MainPresenter) presenter).displayToast("onAuthenticationError");
            }

        });

    }

    public void getAlternativeStations(String stationId) {

        NetworkManager.getAlternativeStations(stationId, new NetworkCallback<AlternativeStations>() {

            @Override
            public void onSuccess(AlternativeStations alternativeStations) {
                ((MainPresenter) presenter).displayAlternatives(alternativeStations);
            }

            @Override
            public void onError(String error) {
                ((MainPresenter) presenter).displayNotice(error);
            }

            // Unlike the refresh paths below, an authentication error here shows
            // MyApp.generalErrorMessage instead of calling refresh().
            @Override
            public void onAuthenticationError() {
                ((MainPresenter) presenter).displayNotice(MyApp.generalErrorMessage);
            }

        });

    }
    public void getBuzzStations(final double lat, final double lng) {

        NetworkManager.getBuzzStations(lat, lng, new NetworkCallback<BuzzStationsResponse>() {

            @Override
            public void onSuccess(BuzzStationsResponse buzzStationsResposne) {
                List<BuzzStations> buzzStationsList = buzzStationsResposne.getBuzzStations();
                // Only the list is tested. A null response object would already throw at
                // getBuzzStations() before this check.
                if (buzzStationsList != null) {
                    ((MainPresenter) presenter).updateStationsList(buzzStationsList);
                } else {
                    ((MainPresenter) presenter).displayWarning("Returned BuzzStationsResponse is null.");
                }
            }

            @Override
            public void onError(String error) {
                logShare(error);
                ((MainPresenter) presenter).displayWarning(error);
            }

            @Override
            public void onAuthenticationError() {
                // Logs the fixed text "error" and then refreshes, so no warning is displayed on
                // this path.
                logShare("error");
                presenter.refresh();
            }

        });

    }

    /**
     * Only the email is sent. The station is held by the callback so that it can be shown together
     * with the result or the error text.
     */
    public void getStationDetails(final BuzzStations station, final String email) {

        NetworkManager.getClosestReturnDate(email, new NetworkCallback<Object>() {

            // bc + "" turns the result into text, so a null result gives "null" instead of
            // throwing.
            @Override
            public void onSuccess(Object bc) {
                ((MainPresenter) presenter).displayStationDetails(station, bc + "");
            }

            @Override
            public void onError(String error) {
                ((MainPresenter) presenter).displayStation(station, error);
            }

            @Override
            public void onAuthenticationError() {
                ((MainPresenter) presenter).displayStation(station, MyApp.generalErrorMessage);
            }

        });

    }

    public void getDirections(String origin, LatLng dst, LatLng destination) {

        NetworkManager.getDirections(origin, dst, destination, new NetworkCallback<DirectionsResponse>() {

            @Override
            public void onSuccess(DirectionsResponse dirs) {
                if (dirs != null) {
                    ((MainPresenter) presenter).displayDirections(dirs);
                } else {
                    ((MainPresenter) presenter).displayMessageBanner("Returned getDirections is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((MainPresenter) presenter).displayMessageBanner(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }

        });

    }

    public void getLocation(final String originLatLng, final String originRegex, final String query) {

        // The search text is originRegex and query joined with no separator, for example "A" and
        // "b" give "Ab". originRegex alone is then passed back to displayLocation.
        NetworkManager.getLocation(originLatLng, originRegex + query, new NetworkCallback<LocationResponse>() {

            @Override
            public void onSuccess(LocationResponse loc) {
                if (loc != null) {
                    ((MainPresenter) presenter).displayLocation(loc, originRegex);
                } else {
                    ((MainPresenter) presenter).displayInfo("Returned getLocation is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((MainPresenter) presenter).displayInfo(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }

        });

    }


    public void getRentalStatus(String email) {

        NetworkManager.getRentalStatus(email, new NetworkCallback<RentalStatusResponse>() {

            @Override
            public void onSuccess(RentalStatusResponse rentalStatusResponse) {
                if (rentalStatusResponse != null) {
                    ((MainPresenter) presenter).handleRentalStatus(rentalStatusResponse);
                } else {
                    ((MainPresenter) presenter).displayInfo("Returned getRentalStatus is null.");
                }
            }

            @Override
            public void onError(String error) {
                ((MainPresenter) presenter).displayInfo(error);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }

        });

    }

    /**
     * error is passed through unchanged, and it is null from addToWaitingList. The argument after
     * it is always null. Each outcome of the write only goes to logShare, so a failed log write
     * never reaches the user.
     */
    public void logAnalyticsEvent(String actor, String action, int type, String info, String error) {

        NetworkManager.writeLog(actor, action, type, info, error, null, new NetworkCallback<Object>() {

            @Override
            public void onSuccess(Object response) {
                logShare("onResponse");
            }

            @Override
            public void onError(String error) {
                logShare("onError = " + error);
            }

            @Override
            public void onAuthenticationError() {
                logShare("onAuthenticationError");
            }

        });

    }

}
