/*
 * Shows a booked car with a countdown, its details, and buttons to open the price list, confirm
 * the booking or cancel it. onCreateView reads the arguments, creates a CancelBookingPresenter and
 * calls initFragment, which resolves the parent PopupManager, wires the buttons, starts the timer
 * and, when a car was passed, fills in the image and details. Confirming goes through a
 * ReservationDialog whose onConfirm pops the back stack and hands the car to SaveCarListener.
 * Cancelling asks for confirmation, after which the presenter reports back through
 * onUnbookingSuccess or onUnbookingError.
 */
package savecar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import app.pricelist.BaseFragment;

import app.dialogs.PopupDialog;

import app.ui.popup.PopupManager;

import app.util2.IconResolver;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.price_list.view.NewPricelistActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.pricelistTexts.PricePackage;
import com.priberia.buzz_car.entities.pricelistTexts.PriceProduct;
import com.priberia.buzz_car.prod.R;

import reservation.ReservationDialog;

import app.ralnolor.CancelBookingPresenter;

import app.timer.CountdownListener;
import app.timer.CountdownTimer;

import java.util.Locale;

public class SaveCarFragment extends BaseFragment implements CountdownListener {


    public Cars car;
    public boolean isSpecialStation;
    public PopupManager parentCallback;
    public CountdownTimer timer;
    public View rootView;
    public SaveCarListener listener;
    public boolean isFutureReservationAllowed;
    /**
     * The field is static, so every instance shares it: it is set when the price list is opened
     * and cleared each time attachParentCallback runs.
     */
    public static boolean returningFromPricelist;


    private void setupButtons() {
        rootView.findViewById(R.id.save_car_tv_instructions3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returningFromPricelist = true;
                Intent intent = new Intent(activity, NewPricelistActivity.class);
                // -1 means no station type, which findProductName treats as matching any type; a
                // missing car is passed as "unknown", which matches any car group.
                int station_type = -1;
                if (getArguments() != null) {
                    station_type = getArguments().getInt("parkingStationType", -1);
                }
                intent.putExtra("bundle key product name", findProductName(car != null ? car.getGroupCode() : "unknown", station_type));
                activity.startActivity(intent);
            }
        });

        rootView.findViewById(R.id.save_car_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parking floor is passed as the reservation count and the booking index as
                // the maximum; showReservationsDialog falls back to a configured maximum when the
                // index is below 1.
                showReservationsDialog(DriverSetting.getOrCreateInstance().getParkingFloor(),
                        DriverSetting.getOrCreateInstance().getBookingIndex());
            }
        });

        rootView.findViewById(R.id.save_car_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelBookingDialog();
            }
        });
    }


    private void bindCarDetails() {
        ((TextView) rootView.findViewById(R.id.save_car_tv_car_des)).setText(car.getLocalizedModelDescription());
        ((TextView) rootView.findViewById(R.id.save_car_tv_car_des_number)).setText(car.getFormattedCarId(true));
        ((TextView) rootView.findViewById(R.id.save_car_tv_address)).setText(car.getParkingSpotAddress());

        if (isFutureReservationAllowed) { //booking in the future
            rootView.findViewById(R.id.save_car_expected_price_root).setVisibility(View.VISIBLE);
            // The expected price shown comes from the driver balance, and a zero balance leaves
            // the text view with its layout text.
            double price = DriverSetting.getOrCreateInstance().getBalance();

            // For example, a balance of 12.5 gives the label followed by "12.50", using the
            // decimal separator of the default locale.
            String expectedPriceString = String.format(Locale.getDefault(), "%s %.02f",
                    activity.getString(R.string.fragment_save_car_expected_price), price);

            if (price != 0) {
                ((TextView) rootView.findViewById(R.id.save_car_expected_price_tv)).setText(expectedPriceString);
            }

            // Future bookings show the extra price row, so the top guideline moves to 24% of the
            // height and the car image's vertical bias to 0.14.
            Guideline glideLine = rootView.findViewById(R.id.guideline_top);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) glideLine.getLayoutParams();
            layoutParams.guidePercent = .24f;//Edit the weight we want (0-1)
            glideLine.setLayoutParams(layoutParams);

            ImageView carImage = rootView.findViewById(R.id.img_car);
            ConstraintLayout.LayoutParams icLayoutParams = (ConstraintLayout.LayoutParams) carImage.getLayoutParams();
            icLayoutParams.verticalBias = .14f;
            carImage.setLayoutParams(icLayoutParams);
        }
    }


    @Override
    public void onTick(String timerRunnable, long hours, long minutes, long seconds) {
        logDebug("timerRunnable= " + timerRunnable);
        // Ends the booking when no time is left or, for bookings that are not future ones, at
        // exactly 15:00 remaining with no hours (15*60+0 = 900 seconds). The 900 check is an
        // equality, so it matches only that exact second.
        if ((hours <= 0) && (((minutes * 60) + seconds) <= 0 || (!isFutureReservationAllowed && ((minutes * 60) + seconds == 900)))) {
            timer.stop();
            DriverSetting.getOrCreateInstance().resetPickupTime(activity);
            DriverSetting.getOrCreateInstance().resetAttempts(activity);
            // Records, in the "top message" preferences, that the booking time ended.
            SharedPreferences preferences = activity.getSharedPreferences("top message", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("booking time ends", true).apply();
            if (parentCallback != null)
                parentCallback.finishRental();
        }

        // Hours are not displayed: only minutes and seconds are formatted, so 4 and 7 give
        // "04:07".
        String time = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        ((TextView) rootView.findViewById(R.id.save_car_tv_timer)).setText(time);
    }

    /**
     * Returns the name of the first price product, in list order, that has a package for the given
     * car group and lists the station type. "unknown" matches any group and -1 matches any station
     * type. No match, or no loaded products, yields an empty string.
     */
    public String findProductName(String carGroupName, int station_type) {
        if (MyApp.priceProducts == null || MyApp.priceProducts.isEmpty()) {
            return "";
        }
        for (PriceProduct product : MyApp.priceProducts) {
            for (PricePackage p : product.getPackages()) {
                if ((carGroupName.equals("unknown") || p.getCarGroupName().equals(carGroupName)) &&
                        (station_type == -1 || product.getParkingStationTypes().contains(station_type))) {
                    return product.getName();
                }
            }
        }
        return "";
    }

    public BaseFragment createReservationFragment(String title, String message, int maxReservations, boolean recoverOptions) {
        return new ReservationDialog(title, message, maxReservations, recoverOptions, new ReservationDialog.Callback() {
            @Override
            public void onConfirm() {
                goToNextStep();
            }
        });
    }

    public void showReservationsDialog(int reservationCount, int maxReservations) {
        // A maximum below 1 is replaced by the MaxReservationsPerDay config setting, with "4" as
        // the default passed in; Integer.parseInt throws if the setting is not a number.
        if (maxReservations < 1) {
            maxReservations = Integer.parseInt(MyApp.appSettings.getConfig().getSettingOrDefault("MaxReservationsPerDay", "4"));
        }
        BaseFragment reservationsFragment;
        // Equality with the maximum is checked first, so a count of 1 with a maximum of 1 shows
        // the limit-reached message, not the one-reservation message.
        if (reservationCount == maxReservations) {
            reservationsFragment = createReservationFragment(null,
                    activity.getString(R.string.fragment_save_car_bottom_layer_reservations4_white), maxReservations, false);

        } else if (reservationCount == 1) {
            reservationsFragment = createReservationFragment(null,
                    activity.getString(R.string.fragment_save_car_bottom_layer_reservations2_white).replace("$", "" + maxReservations), maxReservations, false);

        } else {
            // For example, with 2 of 4 reservations, "#" becomes 2 and "$" becomes 4 in the title;
            // only this branch passes recoverOptions as true.
            String title = activity.getString(R.string.fragment_save_car_bottom_layer_reservations3_black).replace("#", "" + reservationCount);
            title = title.replace("$", "" + maxReservations);
            reservationsFragment = createReservationFragment(title,
                    activity.getString(R.string.fragment_save_car_bottom_layer_reservations3_white), maxReservations, true);
        }
        ((MainActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.pop_up_manager_container, reservationsFragment).addToBackStack(null).commit();
    }

    public void initFragment() {
        Bundle args = getArguments();

        if (args != null) {
            // With no arguments or no "car" entry the car stays null, so the image and details are
            // skipped below while the buttons and timer still start.
            car = (Cars) args.getSerializable("car");
        }

        attachParentCallback();
        setupButtons();

        startTimer();

        if (car != null) {
            loadCarImage();
            bindCarDetails();
        }
    }

    public void loadCarImage() {
        Drawable drawable = IconResolver.getCategoryDrawable(activity, car.getManufacturerCode(),
                car.getModelCode(), isSpecialStation);
        ImageView img_car = rootView.findViewById(R.id.img_car);
        img_car.setImageDrawable(drawable);
    }

    public void startTimer() {
        // Stopping the old timer first keeps a repeated call from leaving an earlier timer still
        // running.
        if (timer != null) {
            timer.stop();
        }
        timer = new CountdownTimer(1);
        timer.start();
        timer.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialization
        rootView = inflater.inflate(R.layout.fragment_save_car, container, false);
        presenter = new CancelBookingPresenter(this);
        // Missing arguments mean no future booking and no special station; getInt defaults to 0,
        // so only a station type of 1 marks the station as special.
        isFutureReservationAllowed = getArguments() != null && getArguments().getBoolean("isFutureReservationAllowed");
        isSpecialStation = getArguments() != null && getArguments().getInt("parkingStationType") == 1;
        // Runs after the view is inflated and the presenter created, because initFragment finds
        // views through rootView and the cancel flow uses the presenter.
        initFragment();

        return rootView;
    }

    public void goToNextStep() {
        ((MainActivity) activity).getSupportFragmentManager().popBackStack();
        if (listener != null) {
            listener.onCarConfirmed(car);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
        // The timer is created during onCreateView, and stopping it here ends ticks that would
        // otherwise keep updating rootView.
        timer.stop();
    }

    public void attachParentCallback() {
        Fragment parentFragment = getParentFragment();
        try {
            // A null parent casts to null without error. A parent that is not a PopupManager
            // throws, which is logged and leaves parentCallback unchanged, so onTick skips
            // finishRental.
            parentCallback = (PopupManager) parentFragment;
        } catch (ClassCastException e) {
            Log.d(getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }

        returningFromPricelist = false;
    }

    public interface SaveCarListener {
        void onCarConfirmed(Cars car);

        void onUnbookingCompleted();
    }

    public void onUnbookingError(String error) {
        logDebug("onUnBookingCarError");
        dismissProgressDialog();
        // Hides the progress shown when the cancel was confirmed and shows the error, while the
        // timer keeps running.
        showErrorDialog(error, "", null);
    }

    public void onUnbookingSuccess() {
        logDebug("onUnBookingCarSuccess");
        // Mirrors the expiry path in onTick: the timer stops, and pickup time and attempts are
        // reset before the listener is told.
        timer.stop();
        DriverSetting.getOrCreateInstance().resetPickupTime(activity);
        DriverSetting.getOrCreateInstance().resetAttempts(activity);
        dismissProgressDialog();
        if (listener != null) {
            listener.onUnbookingCompleted();
        }
    }

    public void showCancelBookingDialog() {
        new PopupDialog(getContext(),
                getResources().getString(R.string.fragment_pre_driving_open_dialog_title),
                getResources().getString(R.string.fragment_pre_driving_open_dialog_sub_title),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                new PopupDialog.Listener() {
                    @Override
                    public void onPositive(PopupDialog dialog) {
                        dialog.dismiss();
                        ((CancelBookingPresenter) presenter).confirm();
                        showProgress(getContext());
                    }

                    @Override
                    public void onNegative(PopupDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
