/*
 * Hosts the rental pop-up flow in a child fragment container. When its view is created it reads a
 * STATUS int from its arguments and shows the matching screen: car collection, booked car,
 * driving, return key, finished rental or unlock. Each screen is put into pop_up_manager_container
 * with a child FragmentManager replace, and currentFragment tracks it so that dismiss and finish
 * can remove it. The attached context, when it implements StationsView, gets map and rental-state
 * callbacks. The DriverSetting singleton holds booking data that dismiss and finish clear, and
 * notifications 1 and 2 are scheduled on booking and cancelled when the rental ends.
 */
package app.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.priberia.buzz_car.application.fragments.popUp.carCollection.CarCollectionsPagerAdapterFragment;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.services.RentWidgetService;

import app.pricelist.BaseFragment;
import app.receipt.ui.ReceiptFragment;
import app.ralnolor.BookedCarFragment;
import app.jallano.ReturnKeyFragment;
import app.unlock.UnlockFragment;
import app.quarinia.EndRentFragment;
import app.driving.DrivingFragment;
import maps.StationsView;
import notification.NotificationScheduler;

import java.util.List;

/*
    PopupManagerFragment is a navigation controller that manages
    the rental flow state machine.
*/

public class PopupManagerFragment extends BaseFragment implements PopupManager, savecar.SaveCarFragment.SaveCarListener {

    /**
     * Set in onAttach only when the context implements StationsView; otherwise it stays null and
     * every call to it below is skipped by a null check.
     */
    public StationsView listener;
    public NotificationScheduler serviceNotifier;

    /**
     * Filled from the "cars" argument by goToCarCollection.
     */
    public List carList;
    /**
     * The fragment last placed in the container; dismissPopUp and finishRental remove it.
     */
    public Fragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the notifier before routing, because goToBookedCar schedules through it without
        // a null check.
        View view = inflater.inflate(R.layout.fragment_pop_up_manager, container, false);
        serviceNotifier = new NotificationScheduler();
        // Routing runs on every view creation, and the transactions it commits run after this
        // view, which holds the container, has been returned.
        routeByRentalStatus();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StationsView) {
            listener = (StationsView) context;
        }
    }

    @Override
    public void dismissPopUp() {
        // Removal is skipped when detached, but the booking is still cleared and the listener
        // reset either way.
        if (isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .remove(currentFragment).commitAllowingStateLoss();
        }
        clearDriverSetting();

        if (listener != null) {
            listener.resetRentalStatus();
        }
    }

    public void clearDriverSetting() {
        DriverSetting.getOrCreateInstance().clearBooking(activity);
    }

    @Override
    public void openMainScreen() {
        if (listener != null) {
            // A null station with true asks the listener for the main map state rather than a
            // specific station.
            listener.updateStation(null, true);
        }
    }

    @Override
    public void showFragment(Fragment fragment, boolean addToStack) {
        // A null fragment means go back: the child back stack is popped at once and nothing is
        // added.
        if (fragment == null) {
            getChildFragmentManager().popBackStackImmediate();
            return;
        }
        addFragment(fragment, addToStack);
    }

    @Override
    public void onCarConfirmed(Cars car) {
        goToBookedCar(car);
    }

    @Override
    public void goToReceipt() {
        logDebug("go to quariNiaFragment");
        dismissProgressDialog();

        if (!isAdded()) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Car arguments are built from a fresh empty Cars. If getArguments() is null,
        // passCarArguments returns early and ReceiptFragment gets no arguments.
        currentFragment = new ReceiptFragment();
        Bundle args = getArguments();
        Cars priceListProduct = new Cars();
        passCarArguments(currentFragment, args, priceListProduct);

        // Slides the receipt in; the pop-exit animation slide_down applies if this entry is later
        // popped.
        ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, 0, R.animator.slide_down)
                .replace(R.id.pop_up_manager_container, currentFragment)
                .commitAllowingStateLoss();

        // Showing the receipt ends the rental side effects: notifications 1 and 2 are cancelled
        // and RentWidgetService is stopped.
        updateNotifications();
        activity.stopService(new Intent(activity, RentWidgetService.class));

    }

    @Override
    public void selectStation(BuzzStations station) {
        if (listener != null) {
            listener.showStation(station);
        }
    }

    @Override
    public void showError(String errorMessage) {
        if (listener != null) {
            listener.showError(errorMessage);
        }
    }

    @Override
    public void finishRental() {
        logDebug("quariNia");
        if (isAdded() && currentFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(currentFragment).commitAllowingStateLoss();
        }
        // Clearing runs 2000 ms later through a Handler on the calling thread's Looper, so it
        // comes after the notifications, the service stop and postRent below.
        new Handler().postDelayed(this::clearDriverSetting, 2000);
        updateNotifications();
        activity.stopService(new Intent(activity, RentWidgetService.class));
        if (listener != null) {
            listener.postRent();
        }
    }

    /**
     * Cancels ids 1 and 2, the same ids goToBookedCar schedules; the two must stay in step.
     */
    public void updateNotifications() {
        // serviceNotifier is null until onCreateView runs and getContext() is null once detached;
        // in either case nothing is cancelled.
        if (getContext() != null && serviceNotifier != null) {
            serviceNotifier.cancelNotification(getContext(), 1);
            serviceNotifier.cancelNotification(getContext(), 2);
        }
    }

    @Override
    public void openReservation() {
        if (listener != null) {
            listener.focusCurrentUserLocation();
        }
    }

    public void goToCarCollection() {
        logDebug("goToCarCollection");
        Bundle args = getArguments();
        if(args != null){
            // Without the "cars" list nothing is shown. Otherwise the pager fragment receives the
            // same argument bundle, not a copy built here.
            carList = (List) args.getSerializable("cars");

            if(carList != null){
                Fragment fragment = new CarCollectionsPagerAdapterFragment();
                Bundle args1 = getArguments();
                fragment.setArguments(args1);
                addFragment(fragment,false);
            }

        }


    }

    public void addFragment(Fragment fragment, boolean addToBackStack){
        if (!isAdded()) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        currentFragment = fragment;

        // The tag is the class name only for back-stack entries and an empty string otherwise; the
        // back-stack entry itself is unnamed.
        ft.replace(R.id.pop_up_manager_container, fragment, addToBackStack ? fragment.getClass().getName() : "");
        if (addToBackStack) {
            ft.addToBackStack(null);
            logDebug("addToBackStack=========================");
        }
        // commitAllowingStateLoss lets the change go through even after state is saved, at the
        // cost of it being lost if the state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void goToBookedCar(Cars car) {
        logDebug("goToRalnoLorFragment");
        // Order: the listener is told first, then the screen is added without back stack, then
        // notifications 1 and 2 are scheduled. Scheduling happens even if addFragment returned
        // early because the fragment is detached.
        if (listener != null) {
            listener.preDriving();
        }
        Fragment fragment = new BookedCarFragment();
        passCarArguments(fragment, getArguments(), car);
        addFragment(fragment,false);

        serviceNotifier.scheduleNotificationWork(activity, 1);
        serviceNotifier.scheduleNotificationWork(activity, 2);

    }

    public void goToUnlock() {
        logDebug("goToPopUpUnLockFragment");

        if (!isAdded()) {
            return;
        }

        if (listener != null) {
            listener.lockCar();
        }

        // The locked flag is written and saved before the transaction is built, and the branch
        // below reads it back through loadInstance: locked means a plain replace, otherwise the
        // slide animations.
        DriverSetting.getOrCreateInstance().setCarLocked(activity, true);
        DriverSetting.getOrCreateInstance().save(activity);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        currentFragment = new UnlockFragment();
        Bundle args = getArguments();
        if (args != null) {
            // Writing back its own value makes the key explicitly present, as false when it was
            // missing.
            args.putBoolean("isFutureReservationAllowed", args.getBoolean("isFutureReservationAllowed"));
        }

        // When there are no arguments, the unlock screen is given null.
        currentFragment.setArguments(args);
        if (DriverSetting.loadInstance(activity).isCarLocked())
            ft.replace(R.id.pop_up_manager_container, currentFragment).commitAllowingStateLoss();
        else
            ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, 0, R.animator.slide_down)
                    .replace(R.id.pop_up_manager_container, currentFragment)
                    .commitAllowingStateLoss();
    }

    public void routeByRentalStatus() {
        // The stored car is used only by the booked-car route.
        Cars car = DriverSetting.getOrCreateInstance().getCar();
        Bundle args = getArguments();
        // A missing STATUS reads as 0 and routes nowhere, as do values with no case, such as 4 or
        // 5. For example, STATUS 3 opens the driving screen and 7 finishes the rental.
        if (args != null && args.getInt("STATUS") != 0) {
            final int status = args.getInt("STATUS");
            logDebug("rental status: " + status);
            switch (status) {
                case 1:
                    goToCarCollection();
                    break;
                case 2:
                    goToBookedCar(car);
                    break;
                case 3:
                    goToDriving();
                    break;
                case 6:
                    goToReturnKey();
                    break;
                case 7:
                    finishRental();
                    break;
                case 8:
                    goToUnlock();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void goToDriving() {
        logDebug("goToPopUpDrivingFragment");
        Fragment fragment = new DrivingFragment();
        Bundle args = getArguments();
        if (args != null) {
            // Re-putting both values makes the keys explicit, with false and 0 as defaults, in the
            // bundle that DrivingFragment shares with this fragment.
            args.putBoolean("isFutureReservationAllowed", args.getBoolean("isFutureReservationAllowed"));
            args.putInt("parkingStationType", args.getInt("parkingStationType"));
        }
        fragment.setArguments(args);

        // Driving goes on the back stack, so back returns to the previous screen.
        addFragment(fragment,true);
        if (listener != null) {
            listener.driving();
        }

    }

    @Override
    public void goToReturnKey() {
        if (listener != null) {
            listener.driving();
        }
        Fragment fragment;
        // When the stored preference is set, the return-key screen is skipped and EndRentFragment
        // is shown directly.
        if(activity != null && activity.getSharedPreferences("shared prefs" , Context.MODE_PRIVATE).getBoolean("do not show return key",false)) {
            fragment = new EndRentFragment();
        }else {
            // isDalkan is true only when parkingStationType equals 1, so 2 or a missing value
            // gives false.
            boolean isDalkan = getArguments() != null && 1 == getArguments().getInt("parkingStationType");
            fragment = new ReturnKeyFragment(isDalkan);
        }
        currentFragment = fragment;
        // The whole original argument bundle is passed on, not one rebuilt by passCarArguments.
        currentFragment.setArguments(getArguments());
        addFragment(currentFragment,true);
    }

    public void passCarArguments(Fragment fragment, Bundle bundle, Cars car) {
        // With no bundle or no car, this does nothing and the fragment keeps whatever arguments it
        // had.
        if (bundle == null || car == null) {
            return;
        }
        String address = bundle.getString("address");
        // An address in the bundle wins and the car's parking spot address is the fallback; a
        // missing distance reads as 0.0.
        if (address == null) {
            address = car.getParkingSpotAddress();
        }
        final double distance = bundle.getDouble("distance");
        logDebug("PopupManagerFragment car address:" + address);
        Bundle args = new Bundle();
        args.putSerializable("car", car);
        args.putString("address", address);
        args.putDouble("distance", distance);
        args.putInt("parkingStationType", bundle.getInt("parkingStationType"));
        args.putBoolean("isDalkan", bundle.getBoolean("isDalkan"));
        // This flag comes from the car's isEndDateMandatory, unlike goToDriving and goToUnlock,
        // which copy the incoming bundle's value.
        args.putBoolean("isFutureReservationAllowed", car.isEndDateMandatory());
        fragment.setArguments(args);
    }

    @Override
    public void onUnbookingCompleted() {
        // The progress dialog is closed before finishRental removes the screen and schedules the
        // booking clear.
        dismissProgressDialog();
        finishRental();
    }

}
