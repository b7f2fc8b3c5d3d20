/*
 * Relays booking and reservation work between the reservation screen and a BookingRepository. The
 * constructor installs the repository as the inherited delegate. Request methods cast it and pass
 * their arguments on, and the result methods cast the inherited owner to ReserveCarFragment and
 * call its matching handler. checkAvailability stores the station id and request tag, which
 * handleAvailability and showAvailabilityError read later, so it must run first for those replies
 * to carry the right values. saveDriverSettings writes the booking details into the DriverSetting
 * singleton and persists them before it signals success.
 */
package app.presenter.booking;

import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.responses.post.FutureAvailabilityResponse;
import com.priberia.buzz_car.network.server.responses.post.SendFutureReservationsResponse;
import com.priberia.buzz_car.network.server.responses.post.StationCategoriesResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.reservation.ReserveCarFragment;

import app.util2.TextHelper;

import app.view.BaseView;
import share.base.LoggingPresenter;
import booking.BookingRepository;

/*
 *  A presenter for car bookings and future reservations.
 *  Delegates requests to BookingRepository and forwards the results
 *  to ReserveCarFragment.
 * */
public class BookingPresenter extends LoggingPresenter {
    /**
     * Compared against each parking station code in handleAvailability to decide whether the
     * selected station is among them.
     */
    public int selectedStationId;
    /**
     * Passed back to the fragment with every availability outcome, success or error.
     */
    public String requestTag;

    public BookingPresenter(BaseView view) {
        super(view);
        // Every request method casts delegate to BookingRepository, so this assignment must stay a
        // BookingRepository.
        delegate = new BookingRepository(this);
    }

    public void bookCar(String licenseId, Cars bookingCarObject, String publicLabel, String reservationId) {
        if (!TextHelper.isNotBlank(licenseId)) {
            ((ReserveCarFragment) owner).onSaveFailed("licenseId->null");
        }
        // Locale.UK keeps the digits and format fixed whatever the device locale is, and Z renders
        // the offset in a form such as +0200. The formatted time is only used in the log line
        // below and is never sent to the repository.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
        String time = simpleDateFormat.format(new Date());
        // The car object is converted with String.valueOf for the repository, so a null car is
        // sent as the text "null".
        logShare("bookingCar licenseId= " + licenseId + " UserId= " + DriverSetting.getOrCreateInstance().getAppSessionId()
                + " reservationId= " + reservationId + " formattedDate= " + time + "cars= " + bookingCarObject);
        ((BookingRepository) delegate).bookCar(licenseId, DriverSetting.getOrCreateInstance().getAppSessionId(),
                String.valueOf(bookingCarObject), publicLabel, reservationId);

    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    /**
     * The arguments are passed unchanged to the repository's reserveCar method.
     */
    public void fetchAvailability(String reservationUrl, String currentBooking, String formattedDate, String reservationDate, String carTypeName, String publicLabel) {
        ((BookingRepository) delegate).reserveCar(reservationUrl, currentBooking, formattedDate, reservationDate, carTypeName, publicLabel);
    }
    /*
     *checkAvailability
     * */
    public void checkAvailability(String licensePlateUrl, String publicLabel, String startTime, String endTime, String categoryName, String tag) {
        // publicLabel must be a decimal integer string, for example "12" becomes 12. Otherwise
        // parseInt throws before the tag is stored and before any request is sent.
        selectedStationId = Integer.parseInt(publicLabel);
        requestTag = tag;
        ((BookingRepository) delegate).checkAvailability(licensePlateUrl, publicLabel, startTime, endTime, categoryName);
    }
    /*
     *fetchStations
     * */
    public void fetchStations(String licensePlateUrl, String location) {
        ((BookingRepository) delegate).loadBookings(licensePlateUrl, location);
    }
    /*
     * loads station categories
     * */
    public void fetchCategories(String permissionCode) {
        ((BookingRepository) delegate).loadStationCategories(permissionCode);
    }

    public void showAvailabilityError(String fatalError) {
        ((ReserveCarFragment) owner).showMessageAndClose(fatalError, requestTag);
    }

    /* checkAvailability response */
    public void handleAvailability(FutureAvailabilityResponse response) {
        if (response != null && response.getRes() != null) {
            FutureAvailabilityResponse.res res = response.getRes();
            boolean isOnStation = false;
            // The loop stops at the first matching code, and a null station list leaves
            // isOnStation false. For example, with selectedStationId 12 and station codes 5, 12
            // and 30, it stops after the second station and the result is true.
            for (int i = 0; res.getParkingStations() != null && i < res.getParkingStations().size() && !isOnStation; i++) {
                if (res.getParkingStations().get(i).getCode() == selectedStationId) isOnStation = true;
            }
            ((ReserveCarFragment) owner).setReturnLimit(isOnStation, res.getOptionalReturnDate(), requestTag);

        } else {
            ((ReserveCarFragment) owner).showMessageAndClose("Null values", requestTag);
        }
    }


    public void showFailure(String statusLine) {
        ((ReserveCarFragment) owner).showSlotsFailure(statusLine);
    }
    public void showStations(List stations) {
        ((ReserveCarFragment) owner).onAvailableSlots(stations);
    }
    /*
     * handle categories results
     * */
    public void showCategoriesError(String statusLine) {
        ((ReserveCarFragment) owner).showMissingStationError(statusLine);
    }

    public void showCategories(StationCategoriesResponse response) {
        ((ReserveCarFragment) owner).chooseCarCategory(response.getCars());
    }

    public void showReservationError(String curWebViewURL) {
        ((ReserveCarFragment) owner).onFutureOrderFailed(curWebViewURL);

    }

    public void showReservationResult(SendFutureReservationsResponse response) {
        ((ReserveCarFragment) owner).onFutureOrderSuccess(response);

    }

    public void showMessage(String curWebViewURL) {
        ((ReserveCarFragment) owner).onSaveFailed(curWebViewURL);
    }

    /**
     * Each value goes to the setter shown, for example accessCode is stored as the parking floor
     * and price as the balance. All six fields are set on the singleton before save, which uses
     * the fragment's activity, and onSaveSuccess is called only after save returns.
     */
    public void saveDriverSettings(String smsNumber, long timeMills, int accessCode, int paymentNumber, double price, String jsonBookingReport) {
        DriverSetting.getOrCreateInstance().setTempAgreement(smsNumber);
        DriverSetting.getOrCreateInstance().setBookingTimestamp(timeMills);
        DriverSetting.getOrCreateInstance().setParkingFloor(accessCode);
        DriverSetting.getOrCreateInstance().setBookingIndex(paymentNumber);
        DriverSetting.getOrCreateInstance().setBalance(price);
        DriverSetting.getOrCreateInstance().setJsonBookingReport(jsonBookingReport);

        DriverSetting.getOrCreateInstance().save(((ReserveCarFragment) owner).activity);
        ((ReserveCarFragment) owner).onSaveSuccess();
    }

    public void sendReservations(String reservationUrl, String formattedDate, String permissionDate, String reservationDate, String carTypeName, String categoryName, String licenseId) {
        ((BookingRepository) delegate).sendFutureReservations(reservationUrl, formattedDate, permissionDate, reservationDate, carTypeName, categoryName, licenseId);

    }
}
