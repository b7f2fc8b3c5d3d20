/*
 * Turns rental actions from the booked-car screen into agreement requests and turns their results
 * back into fragment callbacks. Starting a rental sends the stored temporary agreement, the
 * session id, the OTP and a timestamp. A successful start with a non-blank car id writes the
 * booking into the shared DriverSetting instance and saves it before the fragment is told.
 * Cancelling checks that both stored ids are non-blank before any request is sent, and finishing
 * uses the id given to setReservationId. Outcomes are reported through logRentalEvent, which
 * submits a text summary only when the message is non-blank.
 */
package app.rental;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;

import app.ralnolor.BookedCarFragment;
import app.agreement.AgreementPresenter;
import app.util2.TextHelper;

import app.view.BaseView;
import share.base.LoggingPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The owner must be a BookedCarFragment, because nearly every callback casts it. Agreement calls
 * are delegated to AgreementPresenter.
 */
public class RentalPresenter extends LoggingPresenter {

    /**
     * Tag attached to every rating submitted from this class, for success, failure and status
     * events alike.
     */
    public final String startRentalTag = "Start_Rental";
    public String reservationId;

    public RentalPresenter(BaseView view) {
        super(view);
        // The delegate is given this presenter so that its results come back through the methods
        // below.
        delegate = new AgreementPresenter(this);
    }

    public void showError(String text) {
        ((BookedCarFragment) owner).onRenewError(text);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public void onStartFailure(String s) {
        // Passes 1 as isAnyError, so the logged score is false.
        logRentalEvent(MyApp.appSettings.registered, 1, s);
        ((BookedCarFragment) owner).onStartAgreementError(s);
    }

    public void onStartSuccess(String carId, long endTime) {
        // A blank car id is handled as a failed start with a fixed message, and no booking state
        // is saved.
        if (TextHelper.isNotBlank(carId)){
            logRentalEvent(MyApp.appSettings.registered, 0, "onStartAgreementSuccess");
            DriverSetting.getOrCreateInstance().setCarBookingId(carId);
            DriverSetting.getOrCreateInstance().setStartTime(endTime);
            DriverSetting.getOrCreateInstance().setCarLocked(((BookedCarFragment) owner).activity,true);
            // save runs after all three fields are set, so the persisted settings include them.
            DriverSetting.getOrCreateInstance().save(((BookedCarFragment) owner).activity);
            ((BookedCarFragment) owner).onStartAgreementSuccess();
        }

        else {
            onStartFailure("Returned BuzzStationsResponse is null.");
        }
    }

    /**
     * Reports to the fragment first, then records the status and message as an error rating.
     */
    public void onStartStatus(int status, String message) {
        ((BookedCarFragment) owner).onStartAgreementFailed(status,message);
        ((AgreementPresenter) delegate).submitRating(MyApp.appSettings.registered, startRentalTag, 1,
                "Start agreement status:" + status + ", message: " + message);
    }

    public void showMessage(String text) {
        ((BookedCarFragment) owner).onUnBookingCarError(text);
    }

    public void hideProgress() {
        ((BookedCarFragment) owner).onUnBookingCarSuccess();
    }

    public void showErrorMessage(String s) {
        ((BookedCarFragment) owner).onRenewError(s);
    }

    public void onUserUpdated(User user) {

        // A null user is logged but still passed to onRenewSuccess, so the fragment receives null
        // in that case.
        if (user == null){
            logRentalEvent(MyApp.appSettings.registered, 1,
                    "Renew user token before renting: user object is null -> user token were not updated!!");
        }
        ((BookedCarFragment) owner).onRenewSuccess(user);
    }

    public void checkRental(String otp) {
        ((AgreementPresenter) delegate).sendOtp(otp);
    }

    public void startRental(String otp) {
        // Pattern Z gives a numeric offset such as +0100 in the device's default time zone;
        // Locale.UK only fixes the formatting symbols.
        String startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK)
                .format(new Date());
        ((AgreementPresenter) delegate).startAgreement(DriverSetting.getOrCreateInstance().getTempAgreement(),
                DriverSetting.getOrCreateInstance().getAppSessionId(), otp, startTime);
    }

    public void cancelBooking() {
        // Each id is checked separately so the error names the one that is blank, and no request
        // is sent unless both pass.
        if (!TextHelper.isNotBlank(DriverSetting.getOrCreateInstance().getTempAgreement())) {
            ((BookedCarFragment) owner).onUnBookingCarError("ReservationId = null");
            return;
        }
        if (!TextHelper.isNotBlank(DriverSetting.getOrCreateInstance().getAppSessionId())) {
            ((BookedCarFragment) owner).onUnBookingCarError("UserId = null");
            return;
        }
        ((AgreementPresenter) delegate).submitStation(DriverSetting.getOrCreateInstance().getTempAgreement(),
                DriverSetting.getOrCreateInstance().getAppSessionId());
    }

    /**
     * Uses the id stored by setReservationId; it stays null if that was never called.
     */
    public void finishRental(String otp) {
        ((AgreementPresenter) delegate).validateOtp(this.reservationId, otp);
    }

    public void logRentalEvent(String isTokenRefreshed, int isAnyError, String errorGenericMessage) {

        DriverSetting driverSetting = DriverSetting.getOrCreateInstance();

        // score is the inverse of the error flag: isAnyError 1 gives false and 0 gives true.
        // Missing locations print as 0.0, so logRentalEvent(r, 1, "x") with no pickup or car
        // location yields {msg: x, score: false, user location lat: 0.0, ...}.
        String errorMsg = "{msg: " + errorGenericMessage + ", score: " + (isAnyError != 1) +
                ", user location lat: " + (driverSetting.pickupLocation != null ? driverSetting.pickupLocation.latitude : 0.0D) +
                ", user location long: " + (driverSetting.pickupLocation != null ? driverSetting.pickupLocation.longitude : 0.0D) +
                ", car location lat: " + (driverSetting.getCarLocation() != null ? driverSetting.getCarLocation().latitude : 0.0D) +
                ", car location long: " + (driverSetting.getCarLocation() != null ? driverSetting.getCarLocation().longitude : 0.0D) +
                "}";

        // A blank message skips the submission entirely, although the summary has already been
        // built.
        if (TextHelper.isNotBlank(errorGenericMessage)){
            ((AgreementPresenter) delegate).submitRating(isTokenRefreshed, startRentalTag, isAnyError, errorMsg);
        }
    }
}
