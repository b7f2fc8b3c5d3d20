/*
 * Bridges the reservation screen and a ReservationPresenter. Request methods cast the inherited
 * delegate to ReservationPresenter and forward their arguments, and result methods cast owner to
 * ReserveTlvActivity and call a screen callback. showReservations stores the selected reservation
 * and the list it belongs to. showAvailableCars and handleSendResponse later read those two
 * fields, so they rely on showReservations having run first.
 */
package app.reserve;

import com.priberia.buzz_car.application.activities.reserveTlv.view.ReserveTlvActivity;
import com.priberia.buzz_car.entities.FutureReservation;
import com.priberia.buzz_car.network.server.responses.post.FutureAvailabilityResponse;
import com.priberia.buzz_car.network.server.responses.post.FutureReservationResponse;
import com.priberia.buzz_car.network.server.responses.post.SendFutureReservationsResponse;

import app.view.BaseView;
import reservation.ReservationPresenter;
import share.base.LoggingPresenter;

import java.util.List;
import java.util.Set;

public class ReserveTlvPresenter extends LoggingPresenter {

    /**
     * Both fields are set only by showReservations and are null until then.
     */
    public FutureReservation reservation;
    public List reservations;


    public ReserveTlvPresenter(BaseView owner) {
        super(owner);
        // The delegate is built with this presenter as its argument, and every forwarding method
        // casts it back to ReservationPresenter.
        delegate = new ReservationPresenter(this);
    }

    public void sendReservation(String reservationCategoryId, String carClass, String baby, String child, String tracking) {
        ReservationPresenter p = (ReservationPresenter) delegate;
        p.checkFutureAvailability(reservationCategoryId, carClass, baby, child, tracking);
    }


    @Override
    public void refresh() {
        // Authentication problems are passed straight to the owning screen and are not retried
        // here.
        owner.onAuthenticationError();
    }

    public void showReservations(List reservations, FutureReservation reservation) {
        this.reservation = reservation;
        this.reservations = reservations;
        ReservationPresenter p = (ReservationPresenter) delegate;
        // The reservation number is turned into text by string concatenation, so a number such as
        // 1234 becomes "1234". A null reservation argument throws here, after both fields have
        // been assigned.
        p.loadStations("" + this.reservation.getReservationNumber());
    }

    public void reportError(String tag) {
        ReservationPresenter p = (ReservationPresenter) delegate;
        p.loadFutureReservation(tag);
    }

    public void reportWarning(String value) {
        ReservationPresenter p = (ReservationPresenter) delegate;
        p.loadStationCategories(value);
    }

    public void showCarError(String message) {
        ((ReserveTlvActivity) owner).showErrorDialog(message);
    }

    /**
     * Unwraps the response to its parking stations before handing them to the screen, so getRes()
     * must return a value.
     */
    public void showAvailability(FutureAvailabilityResponse message) {
        ((ReserveTlvActivity) owner).onAvailabilityLoaded(message.getRes().getParkingStations());
    }

    public void showNotice(String message) {
        ((ReserveTlvActivity) owner).showErrorDialogAndRetry(message);
    }

    /**
     * Passes the stored reservation along with the list, so it is null unless showReservations ran
     * earlier.
     */
    public void showAvailableCars(List list) {
        ((ReserveTlvActivity) owner).openReservationEdit(list, reservation);
    }

    public void showFailure(String message) {
        ((ReserveTlvActivity) owner).onStationsFailure(message);
    }

    public void showReservation(FutureReservationResponse message) {
        ((ReserveTlvActivity) owner).onStationsLoaded(message.getReservations());
    }

    public void showTimeout(String message) {
        ((ReserveTlvActivity) owner).onStationCategoriesFailure(message);
    }


    public void showSelectedOptions(Set options) {
        ((ReserveTlvActivity) owner).onStationCategoriesSuccess(options);
    }

    public void showSuccessMessage(String message) {
        ((ReserveTlvActivity) owner).onReservationFailure(message);
    }

    public void showSendResult(SendFutureReservationsResponse message) {
        ((ReserveTlvActivity) owner).onReservationSuccess(message);
    }

    public void showInfo(String message) {
        ((ReserveTlvActivity) owner).onGenericFailure(message);
    }

    public void hideDialogs() {
        ((ReserveTlvActivity) owner).cancelReservation();
    }

    public void showDialog(String message) {
        ((ReserveTlvActivity) owner).onUpdateFailure(message);
    }

    public void handleSendResponse(Object message) {
        // Only a SendFutureReservationsResponse updates the expected amount. Any other message
        // still updates the stored reservation in the stored list.
        if (message instanceof SendFutureReservationsResponse) {
            reservation.setExpectedAmount(((SendFutureReservationsResponse) message).getRes().getExpectedAmount());
        }
        ((ReserveTlvActivity) owner).updateReservationInList(reservations, reservation);
    }


    public void sendFutureReservation(String authToken, String bookingCode, String agreementId, String pickUpDate, String returnDate, String voucherId, String deliveryData) {
        ReservationPresenter p = (ReservationPresenter) delegate;
        p.sendFutureReservations(authToken, bookingCode, agreementId, pickUpDate, returnDate, voucherId, deliveryData);
    }

    public void unBookCar(String agreementId, String authToken) {
        ReservationPresenter p = (ReservationPresenter) delegate;
        p.unBookCar(agreementId, authToken);
    }

    public void updateFutureReservation(String agreementId, String bookingCode, String pickUpDate, String returnDate) {
        ReservationPresenter p = (ReservationPresenter) delegate;
        p.updateFutureReservation(agreementId, bookingCode, pickUpDate, returnDate);
    }
}
