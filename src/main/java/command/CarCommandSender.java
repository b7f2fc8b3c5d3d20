package command;

import com.priberia.buzz_car.network.server.NetworkManager;

import app.base2.BasePresenter;
import app.network.NetworkCallback;
import share.base.Presenter;
import unlock.DoorUnlocker;

/**
 * Sends door commands and log events for the unlock screen. The presenter must be a DoorUnlocker.
 */
public class CarCommandSender extends BasePresenter {

    public CarCommandSender(Presenter presenter) {
        super(presenter);
    }

    /**
     * Sends a door action for the car. A null reply is reported like a server error.
     */
    public void sendCommand(String licensePlate, int action, String userId) {
        NetworkManager.doorsAction(licensePlate, action, userId, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    ((DoorUnlocker) presenter).onUnlockSuccess();
                } else {
                    ((DoorUnlocker) presenter).reportFailure("Doors_Action", "Returned UnLockCar is null.");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((DoorUnlocker) presenter).reportFailure("Doors_Action", errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                presenter.refresh();
            }
        });
    }

    /**
     * Writes a server log entry; the outcome is only logged locally.
     */
    public void sendEvent(String userId, String action, int level, String shortMessage, String message) {
        NetworkManager.writeLog(userId, action, level, shortMessage, message, null, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                logShare("sendEvent onResponse");
            }

            @Override
            public void onError(String errorMessage) {
                logShare("sendEvent onError = " + errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                logShare("sendEvent onAuthenticationError");
            }
        });
    }
}
