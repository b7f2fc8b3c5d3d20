/*
 * Drives the driving screen by turning user actions into calls on an AdditionalDriversPresenter
 * delegate, and maps results onto DrivingFragment callbacks. The actions cover driver lookup, BLE
 * auth, rental status, return date, door unlock, commands and logging. The owner must be a
 * DrivingFragment, because the show and notify methods cast to it. Unlocking checks a measured
 * distance against a configured limit, then needs a context and a current car before calling the
 * delegate. startUnlock stores the token that showRentalCode later passes on, so it must run
 * first.
 */
package unlock2;

import android.content.Context;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.RentalStatus;
import com.priberia.buzz_car.network.server.responses.post.IturanResponse;
import com.priberia.buzz_car.prod.R;

import java.util.List;

import app.driving.DrivingFragment;

import app.vehicle.AdditionalDriversPresenter;

import app.util2.MapUtil;

import app.view.BaseView;

import share.base.LoggingPresenter;

public class UnlockPresenter extends LoggingPresenter{
    /**
     * Token saved by startUnlock and handed to handleBleCommandCode by showRentalCode; it is null
     * until startUnlock runs.
     */
    public String code;
    /**
     * Overwritten by each isFarFromCar call; unlockDoors puts it in the distance message and
     * treats -1 as its own case.
     */
    public float distanceFromCar;

    public UnlockPresenter(BaseView view) {
        super(view);
        delegate = new AdditionalDriversPresenter(this);
    }

    public void forwardPair(String phone,String plateNumber) {
        ((AdditionalDriversPresenter) delegate).loadDriverInfo(phone,plateNumber);
    }
    public void sendKey(String phoneNo, String otpCode) {
        ((AdditionalDriversPresenter) delegate).requestBleAuth( phoneNo,  otpCode);
    }
    /**
     * Booking id and driver token come from the shared DriverSetting instance; only the token
     * lookup uses the context.
     */
    public void refreshStatus(Context context){
        ((AdditionalDriversPresenter) delegate).loadLastReturnDate(DriverSetting.getOrCreateInstance().getCarBookingId(),DriverSetting.getOrCreateInstance().getDriverToken(context));
    }
    public void startScan(){
        ((AdditionalDriversPresenter) delegate).loadRentalStatus();
    }
    public void startUnlock(String boockingId,String phone,String token){
        code = token;
        ((AdditionalDriversPresenter) delegate).verifyBleAuth(boockingId,phone,token);
    }
    public void showStatusMessage(String msg){
        ((DrivingFragment)owner).onChangeReturnDateSuccess(msg);
    }
    public void sendRequest(String phone,String carNumber){
        ((AdditionalDriversPresenter) delegate).removeAdditionalDriver(phone,carNumber);
    }
    /**
     * Checks run in a fixed order: distance limit, then the -1 value, then context, then current
     * car. Each failed check ends the method.
     */
    public void unlockDoors(Context context) {
        // Refuse to unlock when the car is too far away or its distance is unknown
        if (isFarFromCar()) {
            // % is replaced by the distance truncated to whole metres (153.7 becomes 153). Without
            // a context, a built-in fallback message with the same placeholder is used.
            notifyUnlock("Temporary_Doors_Open",((context!=null)?context.getString(R.string.fragment_pop_up_unlock_close_distance):"הרכב נמצא % מטר ממך, לא ניתן לפתוח דלתות").replace("%",""+(int)distanceFromCar));
            return;
        }

        // -1 never exceeds a non-negative limit, so that value passes the first check and lands
        // here; with a null context it goes on to the return below.
        if (distanceFromCar == -1 && context != null) {
            notifyUnlock("Temporary_Doors_Open",context.getString(R.string.fragment_pop_up_unlock_close_location));
            return;
        }

        // Past the distance checks, a missing context or theme ends the method without any
        // callback.
        if(context==null || context.getTheme()==null)
            return;

        // The functionality code comes from an integer resource and goes to the delegate with the
        // formatted car id and the registered flag.
        int functionality = context.getResources().getInteger(R.integer.unlock_car);
        if (DriverSetting.getOrCreateInstance().getCar() != null) {
            ((AdditionalDriversPresenter) delegate).unlockCar(DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false), functionality, MyApp.appSettings.registered);
        } else {
            // Without a current car, a general failure is logged under Doors_Action and shown.
            notifyUnlock("Doors_Action",context.getString(R.string.fragment_pop_up_unlock_close_general));
        }
    }

    /**
     * The limit comes from the distanceFromCar setting. A missing config or non-numeric value is
     * caught, logged, and replaced by 100; for example, a limit of 50 and a measured 80 returns
     * true.
     */
    private boolean isFarFromCar() {
        float distance;
        try {
             distance = Float.parseFloat(MyApp.appSettings.getConfig().getSetting("distanceFromCar"));
        } catch (Exception e) {
            distance = 100;
            logShare("Config.KEY_DISTANCE_FROM_CAR -> NumberFormatException= " + e.getMessage());
        }
        // The measured distance is between the stored pickup and dropoff locations, and is kept in
        // the field for unlockDoors.
        distanceFromCar = MapUtil.distanceBetween(DriverSetting.getOrCreateInstance().pickupLocation,DriverSetting.getOrCreateInstance().dropoffLocation);
        return distanceFromCar>distance;
    }
    /**
     * Booking id and token are read from settings loaded with the given context and sent along
     * with the action.
     */
    public void reportDoorEvent(Context context, String action){
        ((AdditionalDriversPresenter) delegate).executeCommand(DriverSetting.loadInstance(context).getCarBookingId(),DriverSetting.loadInstance(context).getDriverToken(context),action);
    }

    /**
     * Every log carries the registered flag from app settings.
     */
    public void logEvent(String event,int logType,String desc){
        ((AdditionalDriversPresenter) delegate).writeLog (MyApp.appSettings.registered,event,logType,null,desc);
    }

    public void cancelRequest() {
        ((AdditionalDriversPresenter) delegate).loadAdditionalDrivers();
    }

    public void showNotice(String msg){
        ((DrivingFragment)owner).showErrorMessage(msg);
    }
    public void showWarning(String msg){
        ((DrivingFragment)owner).markPendingDriverVerified(msg);
    }
    public void showProgress(String msg){
        ((DrivingFragment)owner).onIturanFailure(msg);
    }
    public void showBleAuth(IturanResponse.BleAuth ble){
        ((DrivingFragment)owner).onIturanSuccess(ble.getBluetoothUuid(),ble.getAuthPackage(),ble.getHwType());
    }
    public void showConnecting(String msg) {
        ((DrivingFragment)owner).onAdditionalDriverError(msg);
    }
    public void showDevices(List additionalDrivers){
        ((DrivingFragment)owner).onAdditionalDriversLoaded(additionalDrivers);
    }
    public void showLocked(String msg){
        ((DrivingFragment)owner).onUnlockCarFailure(msg);
    }
    public void showRentalCode() {
        ((DrivingFragment)owner).handleBleCommandCode(code);
    }
    public void showUnlockStatus(String msg){
        ((DrivingFragment)owner).onChangeReturnDateError(msg);
    }

    public void showDialog(String warning,String doorsStatus){
        ((DrivingFragment)owner).onReturnDateReceived(warning,doorsStatus);
    }
    public void showTimeout(String msg){
        ((DrivingFragment)owner).onDeleteDriverError(msg);
    }
    public void showFailure(String msg){
        ((DrivingFragment)owner).onDeleteDriverSuccess(msg);
    }
    public void showSuccess(String msg) {
        ((DrivingFragment)owner).onNavigationError(msg);
    }
    public void showRentalStatus(RentalStatus status){
        ((DrivingFragment)owner).onRentalStatusReceived(status);
    }
    /**
     * The first argument is logged as the event with type 1 and the second as its description; the
     * fragment receives only the second.
     */
    public void notifyUnlock(String message,String title){
        logEvent(message,1,title);
        ((DrivingFragment)owner).onUnlockCarError(title);
    }
    /**
     * The success is logged with type 0 before the fragment is told.
     */
    public void finishUnlock() {
        logEvent("Temporary_Doors_Open",0,"onUnLockCarSuccess");
        ((DrivingFragment)owner).onUnlockCarSuccess();
    }
    @Override
    public void refresh(){
        ((DrivingFragment)owner).refresh();
    }

    public void showDoorsStatus(String string) {
        ((DrivingFragment)owner).onChangeReturnDateError(string);
    }
}
