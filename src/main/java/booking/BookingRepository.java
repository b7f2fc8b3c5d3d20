/*
 * Connects booking screens to NetworkManager. Each public method starts one request and routes its
 * callback results to the presenter held by BasePresenter, cast to BookingPresenter, so the
 * presenter given to the constructor must be a BookingPresenter. bookCar and reserveCar both
 * unpack the returned BookingCar into saveDriverSettings and call presenter.refresh on an
 * authentication error. The availability, station, category and future-reservation requests
 * instead pass the literal text "onAuthenticationError" to their own error method. Every response
 * object is cast to its concrete type before use.
 */
package booking;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.BookingCar;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.BookingCarResponse;
import com.priberia.buzz_car.network.server.responses.post.FutureAvailabilityResponse;
import com.priberia.buzz_car.network.server.responses.post.SendFutureReservationsResponse;
import com.priberia.buzz_car.network.server.responses.post.StationCategoriesResponse;

import app.base2.BasePresenter;
import share.base.Presenter;
import app.network.NetworkCallback;
import app.presenter.booking.BookingPresenter;

import java.util.List;

public class BookingRepository extends BasePresenter {
    public BookingRepository(Presenter presenter) {
        super(presenter);
    }

    /**
     * Only this call sends MyApp.appSettings.registered. A successful response is unpacked into driver settings.
     */
    public void bookCar(String lastKm, String timeZoneId, String page, String platform, String carId) {

        // MyApp.appSettings.registered is read when the request is made, not when the callback
        // runs. Arguments go out in the order lastKm, timeZoneId, page, platform, carId,
        // registered.
        NetworkManager.bookCarSimple(lastKm, timeZoneId, page, platform, carId, MyApp.appSettings.registered, new NetworkCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                // A null response shows a fixed message. A non-null one is expected to carry a
                // BookingCar, since getBookingCar() is dereferenced for each of the six values.
                BookingCarResponse response = (BookingCarResponse) responseObject;
                if (response != null) {
                    logShare("onResponse bookingCar: " + response);
                    ((BookingPresenter) presenter).saveDriverSettings(response.getBookingCar().getOrderId(),
                            response.getBookingCar().getLeftTimeUnixSeconds(), response.getBookingCar().getTotalReservations(),
                            response.getBookingCar().getMaxReservationsPerDay(), response.getBookingCar().getExpectedAmountValue(),
                            response.getBookingCar().getOptionalReturnDate());
                } else {
                    ((BookingPresenter) presenter).showMessage("Returned bookingCar is null.");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((BookingPresenter) presenter).showMessage(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                // Here an authentication failure refreshes the presenter instead of showing an
                // error.
                presenter.refresh();
            }
        });
    }

    /**
     * The signature takes platform before page, but NetworkManager receives page, reservePrice,
     * platform. Callers must follow this method's order, not the network call's order.
     */
    public void reserveCar(String lastKm, String timeZoneId, String platform, String page, String reservePrice, String carId) {
        NetworkManager.bookCarWithPrice(lastKm, timeZoneId, page, reservePrice, platform, carId, new NetworkCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                BookingCarResponse response = (BookingCarResponse) responseObject;
                if (response != null) {
                    logShare("onResponse bookingCar: " + response);
                    // The BookingCar is read once and yields the same six values that bookCar
                    // passes to saveDriverSettings.
                    BookingCar bookingCar = response.getBookingCar();
                    String optionalReturnDate = bookingCar.getOptionalReturnDate();
                    ((BookingPresenter) presenter).saveDriverSettings(bookingCar.getOrderId(),
                            bookingCar.getLeftTimeUnixSeconds(), bookingCar.getTotalReservations(),
                            bookingCar.getMaxReservationsPerDay(), bookingCar.getExpectedAmountValue(), optionalReturnDate);
                } else {
                    ((BookingPresenter) presenter).showMessage("Returned bookingCar is null.");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((BookingPresenter) presenter).showMessage(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    public void checkAvailability(String timeZoneId, String lastKm, String StationId, String platform, String reservationsCounter) {
        // A constant empty string fills the slot between reservationsCounter and StationId.
        NetworkManager.getAvailableCars(timeZoneId, lastKm, platform, reservationsCounter, "", StationId, new NetworkCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                // The cast result goes to handleAvailability without a null check, so a null
                // response reaches the presenter as null.
                FutureAvailabilityResponse futureAvailabilityResponse = (FutureAvailabilityResponse) responseObject;
                ((BookingPresenter) presenter).handleAvailability(futureAvailabilityResponse);
            }

            @Override
            public void onError(String errorMessage) {
                ((BookingPresenter) presenter).showAvailabilityError(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((BookingPresenter) presenter).showAvailabilityError("onAuthenticationError");
            }
        });
    }

    public void loadBookings(String languageId, String stationsIds) {
        // The first argument is always true. The response is handed on as a raw List with no
        // element type checked.
        NetworkManager.getAvailableSlots(true, languageId, stationsIds, new NetworkCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                ((BookingPresenter) presenter).showStations((List) responseObject);
            }

            @Override
            public void onError(String errorMessage) {
                ((BookingPresenter) presenter).showFailure(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((BookingPresenter) presenter).showFailure("onAuthenticationError");
            }
        });
    }

    public void loadStationCategories(String languageId) {
        // Both failure kinds end in showCategoriesError, so the screen cannot tell an
        // authentication error from another error except by its text.
        NetworkManager.getStationCategories(languageId, new NetworkCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                ((BookingPresenter) presenter).showCategories((StationCategoriesResponse) responseObject);
            }

            @Override
            public void onError(String errorMessage) {
                ((BookingPresenter) presenter).showCategoriesError(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((BookingPresenter) presenter).showCategoriesError("onAuthenticationError");
            }
        });
    }

    public void sendFutureReservations(String languageId, String endTime, String stationsIdsCommaSeparated, String pickupTime, String page, String reservePrice, String flexi) {
        NetworkManager.sendFutureReservation(languageId, endTime, stationsIdsCommaSeparated, pickupTime, page, reservePrice, flexi, new NetworkCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                // Unlike the other list calls, a null success object is turned into an error with
                // the text "object is null".
                if (responseObject != null) {
                    ((BookingPresenter) presenter).showReservationResult((SendFutureReservationsResponse) responseObject);
                } else {
                    ((BookingPresenter) presenter).showReservationError("object is null");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((BookingPresenter) presenter).showReservationError(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((BookingPresenter) presenter).showReservationError("onAuthenticationError");
            }
        });
    }
}
