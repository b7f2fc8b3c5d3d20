/*
 * Presenter that issues reservation requests through NetworkManager and routes each reply to the
 * wrapped presenter, cast to ReserveTlvPresenter. Every method has one shape: it starts one call,
 * hands a success body to a show or handle method, and sends error text to a message method.
 * Authentication errors reach that same message method as the literal text
 * "onAuthenticationError", except in unBookCar, which calls refresh() instead. Several methods
 * treat a null success body like an error, with the text "object is null".
 */
package reservation;

import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
import com.priberia.buzz_car.network.server.responses.post.FutureAvailabilityResponse;
import com.priberia.buzz_car.network.server.responses.post.FutureReservationResponse;
import com.priberia.buzz_car.network.server.responses.post.SendFutureReservationsResponse;
import com.priberia.buzz_car.network.server.responses.post.StationCategoriesResponse;

import app.reserve.ReserveTlvPresenter;
import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;

import java.util.List;

public class ReservationPresenter extends BasePresenter {

    /**
     * Every callback casts the presenter to ReserveTlvPresenter, so the one passed here must be
     * that type or replies throw ClassCastException.
     */
    public ReservationPresenter(Presenter presenter) {
        super(presenter);
    }


    public void checkFutureAvailability(
            String stationCode,
            String groupName,
            String startDate,
            String endDate,
            String isSend) {
        // Passes null for the sixth argument; success goes to showAvailability, and both error
        // kinds go to showCarError.
        NetworkManager.getAvailableCars(stationCode, groupName, startDate, endDate, isSend, null, new NetworkCallback() {

            @Override
            public void onSuccess(Object o) {
                ((ReserveTlvPresenter)presenter).showAvailability((FutureAvailabilityResponse) o);
            }

            @Override
            public void onError(String errorMessage) {
                ((ReserveTlvPresenter)presenter).showCarError(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((ReserveTlvPresenter)presenter).showCarError("onAuthenticationError");
            }
        });
    }

    public void loadStations(String station) {
        // Requests slots with false and no extra argument. The success body is cast to a raw List
        // for showAvailableCars, and failures go to showNotice.
        NetworkManager.getAvailableSlots(false, station, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                ((ReserveTlvPresenter)presenter).showAvailableCars((List) o);
            }

            @Override
            public void onError(String errorMessage) {
                ((ReserveTlvPresenter)presenter).showNotice(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((ReserveTlvPresenter)presenter).showNotice("onAuthenticationError");
            }
        });
    }

    /**
     * Static so that the anonymous callback in unBookCar can log through this presenter's
     * logShare.
     */
    public static void logResponse(ReservationPresenter reservationPresenter, String response) {
        reservationPresenter.logShare(response);
    }

    public void loadFutureReservation(String driverId) {
        // The success body goes to showReservation and failures go to showFailure.
        NetworkManager.getDriverFutureReservations(driverId, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                ((ReserveTlvPresenter)presenter).showReservation((FutureReservationResponse) o);
            }

            @Override
            public void onError(String errorMessage) {
                ((ReserveTlvPresenter)presenter).showFailure(errorMessage);
            }
            @Override
            public void onAuthenticationError() {
                ((ReserveTlvPresenter)presenter).showFailure("onAuthenticationError");
            }
        });
    }

    public void loadStationCategories(String stationCode) {
        NetworkManager.getStationCategories(stationCode, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                // A null body counts as a failure and reaches showTimeout, like network errors do.
                if (o != null) {
                    ((ReserveTlvPresenter)presenter).showSelectedOptions(((StationCategoriesResponse) o).getCars());
                } else {
                    ((ReserveTlvPresenter)presenter).showTimeout("object is null");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((ReserveTlvPresenter)presenter).showTimeout(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((ReserveTlvPresenter)presenter).showTimeout("onAuthenticationError");
            }
        });
    }

    public void sendFutureReservations(String authToken, String bookingCode, String agreementId, String pickUpDate, String returnDate, String voucherId, String deliveryData) {
        // Arguments are forwarded in the same order. A null body and all failures go to
        // showSuccessMessage, so that method also receives error text.
        NetworkManager.sendFutureReservation(authToken,bookingCode,agreementId,pickUpDate,returnDate,voucherId,deliveryData, new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    ((ReserveTlvPresenter)presenter).showSendResult((SendFutureReservationsResponse) o);
                } else {
                    ((ReserveTlvPresenter)presenter).showSuccessMessage("object is null");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((ReserveTlvPresenter)presenter).showSuccessMessage(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((ReserveTlvPresenter)presenter).showSuccessMessage("onAuthenticationError");
            }
        });
    }

    /**
     * Sends unBookCar with the given agreement id and auth token. A non-null reply is only logged and
     * the dialogs hidden; the reply content is not inspected.
     */
    public void unBookCar(String agreementId, String authToken) {
        NetworkManager.unBookCar(agreementId,authToken,new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                BaseResponseV2 response = (BaseResponseV2) object;
                if (response != null) {
                    logResponse(ReservationPresenter.this, "onResponse BuzzStationsResponse: " + response);
                    ((ReserveTlvPresenter)presenter).hideDialogs();
                } else {
                    ((ReserveTlvPresenter)presenter).showInfo("Returned BuzzStationsResponse is null.");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((ReserveTlvPresenter)presenter).showInfo(errorMessage);
            }
            @Override
            public void onAuthenticationError() {
                // Only here does an authentication error go to refresh() rather than to a message
                // method.
                presenter.refresh();
            }
        });
    }

    public void updateFutureReservation( String agreementId, String bookingCode, String pickUpDate, String returnDate) {
        NetworkManager.updateFutureReservation(agreementId,bookingCode,pickUpDate,returnDate,new NetworkCallback() {
            @Override
            public void onSuccess(Object o) {
                // A non-null body is passed uncast to handleSendResponse; a null body and failures
                // go to showDialog.
                if (o != null) {
                    ((ReserveTlvPresenter) presenter).handleSendResponse(o);
                } else {
                    ((ReserveTlvPresenter) presenter).showDialog("object is null");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((ReserveTlvPresenter)presenter).showDialog(errorMessage);
            }
            @Override
            public void onAuthenticationError() {
                ((ReserveTlvPresenter)presenter).showDialog("onAuthenticationError");
            }
        });
    }



}
