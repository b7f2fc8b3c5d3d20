/*
 * Wraps the NetworkManager calls behind the car unlock flow: additional drivers, door actions, BLE
 * authorization, return dates and rental status. Each public method starts one request with an
 * anonymous NetworkCallback. That callback turns success, error and authentication failure into a
 * call on the inherited presenter cast to UnlockPresenter, which therefore must be one.
 * Booking-scoped calls read the current booking id from the DriverSetting instance, and the
 * registered flag from MyApp.appSettings, so both must be set before these methods run.
 */
package app.vehicle;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.LastReturnDateResponse;
import com.priberia.buzz_car.network.server.responses.post.IturanResponse;
import com.priberia.buzz_car.network.server.responses.post.LockCarResponse;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;
import unlock2.UnlockPresenter;

import java.util.List;

public class AdditionalDriversPresenter extends BasePresenter {

    public AdditionalDriversPresenter(Presenter view) {
        super(view);
    }

    public void loadAdditionalDrivers() {
        // Both values are read when the request starts, not when the callback fires.
        NetworkManager.getAdditionalDrivers(MyApp.appSettings.registered, DriverSetting.getOrCreateInstance().getCarBookingId(), new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                List drivers = (List) object;
                // A null list and an authentication error both end in showConnecting through
                // reportDriversError. A network error reaches the same screen call directly, so
                // the view cannot tell these cases apart by method.
                if (drivers != null) {
                    logShare("onResponse GetAdditionalDrivers: " + drivers);
                    ((UnlockPresenter) presenter).showDevices(drivers);
                } else {
                    reportDriversError("No additional drivers.");
                }
            }

            @Override
            public void onError(String object) {
                ((UnlockPresenter) presenter).showConnecting(object);
            }

            @Override
            public void onAuthenticationError() {
                reportDriversError("onAuthenticationError");
            }
        });
    }

    public void unlockCar(String id, int partCode, String deviceUUID) {
        NetworkManager.doorsAction(id, partCode, deviceUUID, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                LockCarResponse unlockResponse = (LockCarResponse) object;
                // Success finishes the unlock. A null body and network errors both go to
                // notifyUnlock under the same "Doors_Action" label, while an authentication
                // failure calls refresh instead.
                if (unlockResponse != null) {
                    logShare("onResponse UnLockCar: " + unlockResponse);
                    ((UnlockPresenter) presenter).finishUnlock();
                } else {
                    ((UnlockPresenter) presenter).notifyUnlock("Doors_Action", "Returned UnLockCar is null.");
                }
            }

            @Override
            public void onError(String object) {
                ((UnlockPresenter) presenter).notifyUnlock("Doors_Action", object);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    public void loadDriverInfo(String licenseExpireDate, String childFreeId) {
        // The arguments are forwarded in a different order than this method declares them: booking
        // id, then childFreeId, then licenseExpireDate.
        NetworkManager.addDriverToAgreement(DriverSetting.getOrCreateInstance().getCarBookingId(), childFreeId, licenseExpireDate, new NetworkCallback() {
            // The result must be non-null, because its toString text is what showWarning displays.
            @Override
            public void onSuccess(Object object) {
                ((UnlockPresenter) presenter).showWarning(object.toString());
            }

            @Override
            public void onError(String object) {
                ((UnlockPresenter) presenter).showNotice(object);
            }

            @Override
            public void onAuthenticationError() {
                ((UnlockPresenter) presenter).showNotice("Authentication error");
            }
        });
    }

    public void requestBleAuth(String token, String id) {
        NetworkManager.authIturanViaPositive(token, id,new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                // A null result is routed through this callback's own onError, so the view gets
                // showProgress with the fixed message, just as it does for a server error.
                IturanResponse.BleAuth ituranObj = (IturanResponse.BleAuth) object;
                if (ituranObj != null) {
                    ((UnlockPresenter) presenter).showBleAuth(ituranObj);
                } else {
                    onError("BleAuth is null, error number:0");
                }
            }

            @Override
            public void onError(String object) {
                ((UnlockPresenter) presenter).showProgress(object);
            }

            @Override
            public void onAuthenticationError() {
                ((UnlockPresenter) presenter).refresh();
            }
        });
    }

    public void loadLastReturnDate(String carUserId, String token) {
        NetworkManager.getLastReturnDate(carUserId, token, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                // A null result and a null getRes both end in onError. The date comes from
                // getLastReturnDate, and the second value passed to showDialog is the status
                // field.
                if (object != null) {
                    LastReturnDateResponse response = (LastReturnDateResponse) object;
                    if (response.getRes() != null) {
                        String date = response.getRes().getLastReturnDate();
                        String time = response.getRes().getStatus();
                        ((UnlockPresenter) presenter).showDialog(date, time);
                    } else {
                        onError("object is null");
                    }
                } else {
                    onError("object is null");
                }
            }

            // The message argument is not displayed. MyApp.generalErrorMessage is shown for every
            // failure, including null results.
            @Override
            public void onError(String object) {
                ((UnlockPresenter) presenter).showUnlockStatus(MyApp.generalErrorMessage);
            }

            @Override
            public void onAuthenticationError() {
                ((UnlockPresenter) presenter).showUnlockStatus(MyApp.generalErrorMessage);
            }
        });
    }

    public void loadRentalStatus() {
        NetworkManager.getRentalStatus( MyApp.appSettings.registered, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                // Requires a non-null response, since getRentalStatus is called on it directly.
                RentalStatusResponse response = (RentalStatusResponse) object;
                ((UnlockPresenter) presenter).showRentalStatus(response.getRentalStatus());
            }

            // The error text is handed to showSuccess, and an authentication failure calls
            // refresh.
            @Override
            public void onError(String object) {
                ((UnlockPresenter) presenter).showSuccess(object);
            }

            @Override
            public void onAuthenticationError() {
                ((UnlockPresenter) presenter).refresh();
            }
        });
    }

    public void verifyBleAuth(String token, String id, String licenseExpireDate) {
        NetworkManager.ituranAction(token, id, licenseExpireDate, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                IturanResponse.BleAuth ituranObj = (IturanResponse.BleAuth) object;
                // Only the presence of the result matters here, since showRentalCode receives
                // nothing from it. A null result falls through to this callback's onError and then
                // to showLocked.
                if (ituranObj != null) {
                    ((UnlockPresenter) presenter).showRentalCode();
                } else {
                    onError("BleAuth is null");
                }
            }

            @Override
            public void onError(String object) {
                ((UnlockPresenter) presenter).showLocked(object);
            }

            @Override
            public void onAuthenticationError() {
                ((UnlockPresenter) presenter).refresh();
            }
        });
    }

    /**
     * Shared by loadAdditionalDrivers for its null-list and authentication cases; it shows the
     * message through showConnecting.
     */
    public void reportDriversError(String message) {
        ((UnlockPresenter) presenter).showConnecting(message);
    }


    /**
     * Used by removeAdditionalDriver for both network and authentication errors; it shows the
     * message through showTimeout.
     */
    public void reportError(String message) {
        ((UnlockPresenter)presenter).showTimeout(message);
    }

    public void removeAdditionalDriver(String faxNumber, String rentalCode) {
        // rentalCode is passed first and faxNumber second, the reverse of this method's parameter
        // order.
        NetworkManager.removeAdditionalDriver(rentalCode, faxNumber, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                // The result is logged and then shown as text through showFailure, so it must be
                // non-null for toString.
                logShare("onResponse removeAdditionalDriver: " + object);
                ((UnlockPresenter) presenter).showFailure(object.toString());
            }

            @Override
            public void onError(String object) {
                reportError(object);
            }

            @Override
            public void onAuthenticationError() {
                reportError("onAuthenticationError");
            }
        });
    }

    public void executeCommand(String timeArgument, String token, String idCard) {
        NetworkManager.updateReturnDate(timeArgument, token, idCard, new NetworkCallback() {
            // Concatenating with an empty string turns the result into text, giving "null" rather
            // than throwing when the result is null. For example, a result of 5 becomes "5".
            @Override
            public void onSuccess(Object object) {
                ((UnlockPresenter)presenter).showStatusMessage(object + "");
            }

            // A network error shows its own message, while an authentication failure shows
            // MyApp.generalErrorMessage.
            @Override
            public void onError(String object) {
                ((UnlockPresenter)presenter).showDoorsStatus(object);
            }

            @Override
            public void onAuthenticationError() {
                ((UnlockPresenter)presenter).showDoorsStatus(MyApp.generalErrorMessage);
            }
        });
    }

    public void writeLog(String userName, String password, int l,
                         String message, String fileName) {
        // The sixth argument is always null. Every outcome is only logged with logShare, so
        // nothing reaches the view and callers learn nothing of a failure.
        NetworkManager.writeLog(userName, password, l, message, fileName, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object object) {
                logShare("writeLog onResponse");
            }

            @Override
            public void onError(String object) {
                logShare("onError = " + object);
            }

            @Override
            public void onAuthenticationError() {
                logShare("onAuthenticationError");
            }
        });
    }
}
