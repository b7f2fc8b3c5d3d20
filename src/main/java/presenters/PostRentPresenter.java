package presenters;

import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.post.CloseAgreementResponse;
import com.priberia.buzz_car.network.server.responses.post.FetchPaymentResponse;
import com.priberia.buzz_car.network.server.responses.post.IturanResponse;

import java.util.List;

import app.quarinia.EndRentFragment;
import app.server.presenter.ServerPresenter;
import app.view.BaseView;
import share.base.LoggingPresenter;

/**
 * Presenter of the end-of-rent screen. The owner must be an EndRentFragment and the delegate is a
 * ServerPresenter, which casts this presenter back in every callback.
 */
public class PostRentPresenter extends LoggingPresenter {

    /**
     * The last code sent by sendBleError; a successful server fallback hands it back to the view
     * so that the BLE chain moves on from that step.
     */
    private String bleErrorCode;

    public PostRentPresenter(BaseView view) {
        super(view);
        delegate = new ServerPresenter(this);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    /**
     * Asks the server whether the car stands in its parking spot. Arguments: agreement id, car
     * latitude and longitude, user latitude and longitude.
     */
    public void checkParking(String agreementId, String carLat, String carLong, String userLat, String userLong) {
        ((ServerPresenter) delegate).startAgreement(agreementId, carLat, carLong, userLat, userLong);
    }

    /**
     * First step of closing: loads the driver's valid vouchers for the agreement. The view ends
     * the rent from showVouchers or showVoucherError.
     */
    public void closeAgreement(String authToken, String driverToken, boolean activeOnly, String agreementId) {
        ((ServerPresenter) delegate).fetchDriverVouchers(authToken, driverToken, activeOnly, agreementId);
    }

    /**
     * Closes a Bluetooth car with the readings taken over BLE. One of voucher and couponCode is
     * empty.
     */
    public void closeBleAgreement(String authToken, String agreementId, String km, String fuel,
                                  String carLat, String carLong, String userLat, String userLong,
                                  String voucher, String couponCode) {
        // NetworkManager.closeIturan takes the user id first, then the agreement (its path).
        ((ServerPresenter) delegate).confirmAgreement(authToken, agreementId, km, fuel, carLat, carLong,
                userLat, userLong, voucher, couponCode);
    }

    /**
     * Closes a car without Bluetooth at the car's station, with the user's location. The key check
     * is not skipped ("0").
     */
    public void endRent(String voucher, String couponCode) {
        DriverSetting setting = DriverSetting.getOrCreateInstance();
        ((ServerPresenter) delegate).closeAgreement(setting.getCarBookingId(),
                setting.getCar().getParkingStationCode(),
                ((EndRentFragment) owner).activity.user.getAuthToken(), "0", voucher, couponCode,
                "" + setting.pickupLocation.latitude, "" + setting.pickupLocation.longitude);
    }

    public void fetchPayment(String authToken, String agreementId) {
        ((ServerPresenter) delegate).fetchPayment(authToken, agreementId);
    }

    public void getIturanDetails(String authToken, String licensePlate) {
        ((ServerPresenter) delegate).fetchBleAuth(authToken, licensePlate);
    }

    /**
     * Reports a failed BLE step to the server, which performs it instead.
     */
    public void sendBleError(String authToken, String licensePlate, String code) {
        bleErrorCode = code;
        ((ServerPresenter) delegate).submitBleAuth(authToken, licensePlate, code);
    }

    /**
     * Level 0 marks success and 1 a failure.
     */
    public void sendLog(int level, String action, User user, String message) {
        ((ServerPresenter) delegate).sendRequest(user.getAuthToken(), action, level, message, message);
    }

    public void showAuthenticationError() {
        owner.onAuthenticationError();
    }

    public void showBleAuth(IturanResponse.BleAuth bleAuth) {
        ((EndRentFragment) owner).onIturanSuccess(bleAuth.getBluetoothUuid(), bleAuth.getAuthPackage(), bleAuth.getHwType());
    }

    public void showBleAuthError(String error) {
        ((EndRentFragment) owner).onIturanFailure(error);
    }

    public void showCloseError(CloseAgreementResponse response) {
        ((EndRentFragment) owner).onCloseAgreementError(response);
    }

    public void showCloseFailure(CloseAgreementResponse response) {
        ((EndRentFragment) owner).onCloseAgreementSuccessWithError(response.getError(), response.getErrorDescription());
    }

    public void showCloseSuccess(double price, String voucherUsed, String couponUsed) {
        keepReceipt(price, voucherUsed, couponUsed);
        ((EndRentFragment) owner).onCloseAgreementSuccess();
    }

    public void showConfirmSuccess(double price, String voucherUsed, String couponUsed) {
        keepReceipt(price, voucherUsed, couponUsed);
        ((EndRentFragment) owner).onCloseAgreementSuccess();
    }

    /**
     * The receipt screen shows the price and, when either flag is "true", that a voucher was used;
     * it reads them from DriverSetting's total price, agreement number and reservation id.
     */
    private void keepReceipt(double price, String voucherUsed, String couponUsed) {
        DriverSetting setting = DriverSetting.getOrCreateInstance();
        setting.setTotalPrice(price);
        setting.setAgreementNumber(voucherUsed);
        setting.setReservationId(couponUsed);
    }

    public void showConfirmError(String error) {
        ((EndRentFragment) owner).onCloseAgreementFailed(error);
    }

    public void showParkingAvailable() {
        ((EndRentFragment) owner).onParkingDataReceived();
    }

    public void showParkingError(String error) {
        ((EndRentFragment) owner).handleParkingFailure(error);
    }

    public void showPayment(FetchPaymentResponse.Res.Payment payment) {
        ((EndRentFragment) owner).showPaymentReceipt(payment);
    }

    public void showPaymentError(String error) {
        ((EndRentFragment) owner).showErrorMessage(error);
    }

    public void showSubmitSuccess() {
        ((EndRentFragment) owner).onNfcCheckResult(bleErrorCode);
    }

    public void showSubmitError(String error) {
        ((EndRentFragment) owner).onCloseAgreementFailed(error);
    }

    public void showVouchers(List vouchers) {
        ((EndRentFragment) owner).handleVouchers(vouchers);
    }

    public void showVoucherError(String error) {
        ((EndRentFragment) owner).onVouchersFailure(error);
    }
}
