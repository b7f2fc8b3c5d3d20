/*
 * Decides whether the car doors may be unlocked, sends the unlock command, and reports each
 * outcome to the owning screen while logging it as an event. unlockCar first runs canUnlock, which
 * compares the distance between the stored pickup and dropoff locations with a configured limit.
 * If the check passes, it hands the formatted car id, a timeout resource and the registration
 * value to the CarCommandSender built in the constructor. Failures and success both log through
 * logEvent, which sends the event via that same sender, then call back into the owner, which must
 * be an UnlockFragment.
 */
package unlock;

import android.content.Context;

import share.base.LoggingPresenter;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;
import command.CarCommandSender;
import app.unlock.UnlockFragment;
import app.view.BaseView;
import app.util2.MapUtil;

public class DoorUnlocker extends LoggingPresenter {

    public DoorUnlocker(BaseView owner) {
        super(owner);
        // unlockCar and logEvent cast delegate to CarCommandSender, so it must stay that type.
        delegate = new CarCommandSender(this);
    }

    public boolean canUnlock(final Context context) {
        // The default of 100 is kept whenever reading or parsing the distanceFromCar setting
        // throws, for example on a non-numeric value.
        float maxCarDistanceAllowed = 100;
        try {
            maxCarDistanceAllowed = Float.parseFloat(MyApp.appSettings.getConfig().getSetting("distanceFromCar"));
        } catch (Exception e) {
            logShare("Config.KEY_DISTANCE_FROM_CAR ->NumberFormatException= " + e.getMessage());
        }

        final float currentDistanceFromCar =
                MapUtil.distanceBetween(DriverSetting.getOrCreateInstance().pickupLocation, DriverSetting.getOrCreateInstance().dropoffLocation);
        // Without a context or theme no message can be built, so the check fails without a report.
        if (context == null || context.getTheme() == null) {
            return false;
        }
        // Each % in the text is replaced by the truncated distance, so a distance of 150.7 against
        // a limit of 100 shows 150.
        if (currentDistanceFromCar > maxCarDistanceAllowed) {
            final String msg = context.getString(R.string.fragment_pop_up_unlock_close_distance)
                    .replace("%", ""+ (int)currentDistanceFromCar);
            reportFailure("Temporary_Doors_Open", msg);
        } else if (currentDistanceFromCar == -1.0f) {
            final String msg = context.getString(R.string.fragment_pop_up_unlock_close_location);
            reportFailure("Temporary_Doors_Open", msg);
        } else {
            // A selected car is required, because unlockCar dereferences getCar() once this
            // returns true.
            if (DriverSetting.getOrCreateInstance().getCar() != null) {
                return true;
            } else {
                final String msg = context.getString(R.string.fragment_pop_up_unlock_close_general);
                reportFailure("Doors_Action", msg);
            }
        }

        return false;
    }

    public void reportFailure(final String eventName, final String message) {
        // Failures log with second level 1, while onUnlockSuccess logs with 0.
        logEvent(eventName, MyApp.MAIN_FLOW, 1, message);
        ((UnlockFragment) owner).onUnlockError(message);
    }

    public void onUnlockSuccess() {
        logEvent("Temporary_Doors_Open", MyApp.MAIN_FLOW, 0, "onUnLockCarSuccess");
        ((UnlockFragment) owner).onUnlockSuccess();
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    public void unlockCar(Context context) {
        if (canUnlock(context)) {
            // getCar() is non-null here because canUnlock returned true.
            final int timeout = context.getResources().getInteger(R.integer.unlock_car);
            ((CarCommandSender) delegate).sendCommand(
                    DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false),
                    timeout,
                    MyApp.appSettings.registered
            );
        }
    }

    public void logEvent(String eventName, String type, int secondLevel, String comment) {
        String eventPackInfo;
        // Coordinates are included only when both locations exist; otherwise a fixed note precedes
        // the comment.
        if(DriverSetting.getOrCreateInstance().pickupLocation != null &&
                DriverSetting.getOrCreateInstance().dropoffLocation != null){
            eventPackInfo = "{msg: " + comment +
                    ", user location lat: " + DriverSetting.getOrCreateInstance().pickupLocation.latitude +
                    ", user location long: " + DriverSetting.getOrCreateInstance().pickupLocation.longitude +
                    ", car location lat: " + DriverSetting.getOrCreateInstance().dropoffLocation.latitude  +
                    ", car location long: " + DriverSetting.getOrCreateInstance().dropoffLocation.longitude  + "}";
        } else {
            eventPackInfo =
                    "MyApp.driverSetting.currentUserLocation/originalParkingLocation null. Message: " + comment;
        }

        ((CarCommandSender) delegate).sendEvent(type, eventName, secondLevel,
                null, eventPackInfo);
    }

}
