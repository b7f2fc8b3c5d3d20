/*
 * Runs the multi-page future-reservation flow: a ViewPager of five fragments, walked from the last
 * index down to index 0, collects a station, car category, voucher and dates, then submits the
 * order through ReserveTlvPresenter. Presenter results come back through public callbacks such as
 * onAvailabilityLoaded, onStationsLoaded and onReservationSuccess, which close the loading dialog
 * and move the pager. Fragment events arrive through the BookingCallback built in setupPages and
 * go through goToPage. goToPage uses the current index and the result bundle to decide whether to
 * move, submit, query the presenter or finish. Contract, payment, category and voucher screens are
 * chained through onActivityResult by request codes 1004 to 1007.
 */
package com.priberia.buzz_car.application.activities.reserveTlv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapters.CarFragmentAdapter;
import app.dialogs.PopupDialog;
import app.pricelist.PriceListFragment;
import app.reserve.ReserveTlvPresenter;
import app.reservation2.EmptyFragment;
import app.reservation2.ReserveTlvBookFragment;
import app.reservation2.ReserveTlvCarsListFragment;
import app.reservation2.ReserveTlvDateFragment;
import app.reservation2.ReserveTlvDoneFragment;
import app.reservation2.ReserveTlvDriverReservationsFragment;
import app.util2.AnalyticsEvents;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.ChooseCarCategory.ChooseCarCategoryActivity;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.view.PaymentDetailsActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.FutureReservation;
import com.priberia.buzz_car.entities.Voucher;
import com.priberia.buzz_car.network.server.responses.post.FutureAvailabilityResponse;
import com.priberia.buzz_car.network.server.responses.post.SendFutureReservationsResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.views.LockableScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReserveTlvActivity extends BaseActivity {

    public static String stationsBundleKey = "bundle stations";
    public static String pickupBundleKey = "bundle key pickup";
    public static String returnBundleKey = "bundle key return";
    public static String parkingStationCodeBundleKey = "bundle key parking station code";
    public static String cityBundleKey = "bundle key city";
    public static String hasReservationsBundleKey = "bundle key has reservations";
    public static String availableSlotsBundleKey = "bundle key available slots";
    public static String reservationIdBundleKey = "bundle key reservation id";
    /**
     * Numeric station code kept as a string; it is parsed with Integer.parseInt wherever stations
     * are looked up, so it must hold digits before those lookups run.
     */
    public String parkingStationCode;
    /**
     * Raw list of BuzzStations read from the launching intent in initData; every station lookup
     * and enrichment reads it.
     */
    public List stations;
    /**
     * Car group names collected from every availability response; the HashSet drops duplicates and
     * is never cleared, so it grows across reloads.
     */
    public Set categories = new HashSet<>();
    /**
     * Index 0 done, 1 book, 2 cars list, 3 date, 4 driver reservations or empty placeholder;
     * several methods cast pages by these fixed indices.
     */
    public PriceListFragment[] pages;
    public ViewPager viewPager;
    /**
     * Set by cancelReservation and read by onStationsLoaded to show the cancel dialog once the
     * pages are rebuilt.
     */
    public boolean reservationCancelled;
    public String selectedPickup;
    public String selectedReturn;
    public String pickupDate;
    public String returnDate;
    public Voucher selectedVoucher;
    public String selectedCategory;
    /**
     * Static, so it is shared by every instance. While true, a date-page result on index 3 is not
     * sent as a new reservation because an existing one is being edited.
     */
    public static boolean reservationPending = false;
    /**
     * Returned to the caller as an intent extra when the activity finishes.
     */
    public boolean hasReservations;

    /**
     * The next button and image start hidden; onStationsLoaded and goToPage reveal the button
     * through updateBottomLayer. A click moves one page forward.
     */
    private void setupBottomLayer() {
        TextView titleBlack = (TextView) findViewById(R.id.bottomLayer_titleBlack_tv);
        titleBlack.setText(R.string.reserve_tlv_bottom_layer_black);
        TextView titleWhite = (TextView) findViewById(R.id.bottomLayer_titleWhite_tv);
        titleWhite.setText(R.string.reserve_tlv_bottom_layer_white);
        Button button = ((Button) findViewById(R.id.bottomLayerNextBtn_text));
        button.setText(R.string.reserve_tlv_driver_reservation_btn);
        findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);
        findViewById(R.id.bottom_layer_iv).setVisibility(View.GONE);
        findViewById(R.id.bottomLayerNextBtn_text).setOnClickListener(view -> {
            goToPage(null, 1, false);
        });
    }

    /**
     * When the layer is hidden the guideline moves to 1.0 so the content fills the screen.
     * Otherwise it uses the dimension resource that leaves room for the layer.
     */
    public void updateBottomLayer(boolean hideLayer, boolean showNext) {
        findViewById(R.id.reserve_tlv_bottom_layer).setVisibility(hideLayer ? View.GONE : View.VISIBLE);
        View nextBtn = findViewById(R.id.reserve_tlv_bottom_layer).findViewById(R.id.bottomLayerNextBtn_text);
        nextBtn.setVisibility(showNext ? View.VISIBLE : View.GONE);
        Guideline guideLine = (Guideline) findViewById(R.id.screen_bottom_guideLine2);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideLine.getLayoutParams();
        layoutParams.guidePercent = hideLayer ? 1.0f : ResourcesCompat.getFloat(getResources(), R.dimen.bottom_layer_horizontal_percentage_with_margin);
        guideLine.setLayoutParams(layoutParams);
    }


    /**
     * The static helpers below only forward to instance members, so the anonymous callbacks in
     * setupPages can reach the activity.
     */
    public static void updateBottomLayerFor(ReserveTlvActivity activity, boolean hideLayer, boolean showNext) {
        activity.updateBottomLayer(hideLayer, showNext);
    }

    public static void navigateFromCallback(ReserveTlvActivity activity, Bundle results, int numOfPages, boolean showNext) {
        activity.goToPage(results, numOfPages, showNext);
    }

    public static void showLoadingFor(ReserveTlvActivity activity, Context context) {
        activity.showLoadingDialog(context);
    }

    public static String setSelectedPickup(ReserveTlvActivity activity, String message) {
        activity.selectedPickup = message;
        return message;
    }

    public static String setSelectedReturn(ReserveTlvActivity activity, String message) {
        activity.selectedReturn = message;
        return message;
    }

    public static void showLoadingForActivity(ReserveTlvActivity activity, Context context) {
        activity.showLoadingDialog(context);
    }

    public static boolean checkContractsFor(ReserveTlvActivity activity) {
        return activity.hasRequiredContracts();
    }

    /**
     * True only when a station matches parkingStationCode, the user has more than zero active
     * vouchers and the station's voucherAllowed value is above zero. For example, with 2 vouchers
     * and voucherAllowed 0 the result is false. Integer.parseInt throws NumberFormatException if
     * the code is null or not numeric.
     */
    public boolean canUseVoucher() {
        List<BuzzStations> buzzStations = filterStationsByCode(Arrays.asList(Integer.parseInt(parkingStationCode)));
        boolean parkingAllowed = false;
        if (!buzzStations.isEmpty()) {
            int parkingTypeAllowed = buzzStations.get(0).getVoucherAllowed();
            logDebug("Active vouchers: " + user.getActiveVouchers() + ", voucherAllowed: " + parkingTypeAllowed + ", parkingTypeAllowed: " + parkingStationCode);
            if (Integer.parseInt(user.getActiveVouchers()) > 0 && parkingTypeAllowed > 0) {
                parkingAllowed = true;
            }
        }
        return parkingAllowed;
    }

    /**
     * The dialog cannot be cancelled by touch or back; only its close button dismisses it, through
     * onCancelDialogClick.
     */
    public void showCancelDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.reserve_tlv_cancel_dialog, null);
        View closeBtn = alertLayout.findViewById(R.id.closeBtn);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(alertLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();
        closeBtn.setOnClickListener(v -> onCancelDialogClick(alertDialog, v));
    }

    /**
     * The analytics label depends only on registration and whether the user is foreign. The chosen
     * screen is started for resultCode, so onActivityResult continues the flow.
     */
    public void showContractDialog(String message, final Class<?> activityClass, final int resultCode) {
        final String userType;
        if (registered && user != null) {
            userType = user.isForeign() ? "תייר" : "ישראלי";
        } else {
            userType = "לא ידוע";
        }
        PopupDialog popup = new PopupDialog(ReserveTlvActivity.this, null, message, getString(R.string.continue_), getString(R.string.cancel),
                new PopupDialog.Listener() {
                    @Override
                    public void onPositive(PopupDialog popup) {
                        Intent intent = new Intent(ReserveTlvActivity.this, activityClass);
                        intent.putExtra("intent key id", user.getIdNumber());
                        // Only the contract screen gets the name, passport flag and contract-only
                        // state; the payment screen receives just the id.
                        if (activityClass == ContractActivity.class) {
                            intent.putExtra("intent key full name", user.getFirstName() + " " + user.getLastName());
                            intent.putExtra("intent key passport type", user.isForeign());
                            intent.putExtra("state", ContractActivity.State.STATE_CONTRACT_ONLY_2);
                        }
                        startActivityForResult(intent, resultCode);
                        popup.dismiss();
                        AnalyticsEvents.logCompletionPopupClick(ReserveTlvActivity.this, userType, "המשך", user.getCrmGuid());
                    }

                    @Override
                    public void onNegative(PopupDialog popup) {
                        popup.dismiss();
                        AnalyticsEvents.logCompletionPopupClick(ReserveTlvActivity.this, userType, "בטל", user.getCrmGuid());
                    }
                });
        popup.setIcon(R.drawable.ic_launcher_flag);
        // The popup is built in any case but shown only while the activity is not finishing.
        if (!isFinishing()) {
            popup.show();
        }
    }

    /**
     * Forwards the group and category chosen in ChooseCarCategoryActivity. It adds the parking
     * station type only when the current code matches a station, and its result returns under
     * request code 1007.
     */
    public void openVoucherPicker(Intent data) {
        Intent intent = new Intent(ReserveTlvActivity.this, VouchersActivity.class);
        intent.putExtra("choose voucher mode", true);
        intent.putExtra("remove cash vouchers", true);
        intent.putExtra("user object", user);
        intent.putExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_GROUP_NAME, data.getStringExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_GROUP_NAME));
        intent.putExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_CATEGORY, data.getStringExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_CATEGORY));
        List<BuzzStations> buzzStations = filterStationsByCode(Collections.singletonList(Integer.parseInt(parkingStationCode)));
        if (!buzzStations.isEmpty()) {
            intent.putExtra("parking station type", buzzStations.get(0).getParkingStationType());
        }
        startActivityForResult(intent, 1007);
    }

    /**
     * Picks one missing requirement and shows its dialog. For example, contract 0 and card 0 opens
     * the contract with 1005, and onActivityResult then chains to payment with 1004. Contract 0
     * alone opens the contract with 1004, and card 0 alone opens payment with 1004. It returns
     * true only when both values are non-zero.
     */
    public boolean hasRequiredContracts() {
        if (user.getDriverLastSignedContractDocDC() == 0 && user.getValidCreditCard() == 0) {
            showContractDialog(getString(R.string.contract_missing_dc_cc), ContractActivity.class, 1005);
        } else if (user.getDriverLastSignedContractDocDC() == 0) {
            showContractDialog(getString(R.string.contract_missing_dc), ContractActivity.class, 1004);
        } else if (user.getValidCreditCard() == 0) {
            showContractDialog(getString(R.string.contract_missing_cc), PaymentDetailsActivity.class, 1004);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Stations must be read before loading starts, because the responses are filtered against
     * them.
     */
    public void initData() {
        stations = (List) getIntent().getSerializableExtra(stationsBundleKey);
        loadAvailability(user.getAuthToken());
        setupBottomLayer();
    }

    /**
     * The pickup and return dates are stored on the activity because page 1 later submits the
     * future order with them.
     */
    public void submitReservation(String parkingCode, String pickupDate, String returnDate, String city) {
        this.pickupDate = pickupDate;
        this.returnDate = returnDate;
        // Falls back to the registration setting when there is no user object.
        String authToken = user != null ? user.getAuthToken() : MyApp.appSettings.registered;
        showLoadingDialog(this);
        ((ReserveTlvPresenter) presenter).sendReservation(authToken, parkingCode, pickupDate, returnDate, city);
    }

    /**
     * Maps city name to city code (the date page shows the names and sends the code) for stations
     * that allow future orders and are enabled. The map is empty when no stations are
     * loaded.
     */
    public Map buildStationMap() {
        Map map = new HashMap<>();
        if (stations != null && !stations.isEmpty()) {
            for (BuzzStations station : (List<BuzzStations>) stations) {
                BuzzStations buzzStation = station;
                if (buzzStation.getFutureOrderAllowed() > 0 && !buzzStation.isDisabled()) {
                    // A later station with the same localized city name replaces the earlier
                    // entry.
                    map.put(buzzStation.getLocalizedCityName(), buzzStation.getCityCode());
                }
            }
        }
        return map;
    }

    /**
     * Shows the loading dialog before the presenter call; each result callback dismisses it.
     */
    public void loadAvailability(String authToken) {
        showLoadingDialog(this);
        ((ReserveTlvPresenter) presenter).reportError(authToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment or contract completed: the user is marked as holding both a card and a signed
        // contract locally, any pending edit is cleared and the flow moves one page forward.
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            user.setValidCreditCard(1);
            user.setDriverLastSignedContractDocDC(1);
            if (user != null) {
                AnalyticsEvents.logFutureOrderClick(ReserveTlvActivity.this, registered ? user.isForeign() ? "תייר" : "ישראלי" : "לא ידוע", "תפריט", user.getCrmGuid());
            }
            reservationPending = false;
            goToPage(null, 1, false);
        } else if (requestCode == 1005 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, PaymentDetailsActivity.class);
            startActivityForResult(intent, 1004);
        } else if (requestCode == 1006 && canUseVoucher()) {
            if (data != null) {
                openVoucherPicker(data);
            }
        } else if (requestCode == 1007 || (requestCode == 1006 && !canUseVoucher())) {
            dismissLoadingDialog();
            if (resultCode == RESULT_OK) {
                goToPage(data != null ? data.getExtras() : null, 1, false);
            }
        }
    }

    /**
     * Clears the dates on the date page arguments so a later visit does not reuse edited dates.
     * Back moves one page toward the end, and on the last page it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = pages[3].getArguments();
        if (bundle != null) {
            bundle.putString(pickupBundleKey, null);
            bundle.putString(returnBundleKey, null);
            pages[3].setArguments(bundle);
        }
        goToPage(null, -1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and presenter must exist before initData, which finds views and calls the
        // presenter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_tlv);
        presenter = new ReserveTlvPresenter(ReserveTlvActivity.this);
        setTitle(getString(R.string.reserve_tlv_bottom_layer_black) + " " + getString(R.string.reserve_tlv_bottom_layer_white));
        initData();
    }

    public void goToPage(Bundle results, int pages2, boolean showNext) {
        // For example, pages2 = 1 from index 3 targets 2, and pages2 = -1 from index 4 leaves the
        // flow.
        int currentItem = viewPager.getCurrentItem();
        // Pages are laid out in reverse order, so moving forward lowers the index.
        int nextItem = currentItem - pages2;
        boolean showBottomNext = false;
        // Moving past either end returns hasReservations to the caller and finishes. This happens
        // only when there is no caller or the caller's package matches; otherwise nothing happens.
        if ((currentItem == 0 && pages2 > 0) || (currentItem == pages.length - 1 && pages2 < 0)) {
            if (getCallingActivity() == null || (getCallingActivity() != null && getCallingActivity().getPackageName().equals("com.priberia.buzz_car.prod"))) {
                getIntent().putExtra(hasReservationsBundleKey, hasReservations);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        } else if (currentItem == 1 && pages2 > 0) {
            // Leaving the book page submits the order instead of paging; onReservationSuccess
            // moves to the done page. The voucher id is empty when no voucher was picked.
            String authToken = user.getAuthToken();
            String parkingStationCode = this.parkingStationCode;
            submitFutureOrder(authToken, parkingStationCode, pickupDate, returnDate, selectedVoucher != null ? selectedVoucher.getId() : "", "3");
        } else if (results != null && results.containsKey(parkingStationCodeBundleKey)) {
            // A station was chosen: its code is stored and the presenter is queried, and the pager
            // stays where it is.
            String stationCode = results.getString(parkingStationCodeBundleKey);
            this.parkingStationCode = stationCode;
            showLoadingDialog(this);
            ((ReserveTlvPresenter) presenter).reportWarning(stationCode);
        } else if (results != null && currentItem == 2 && pages2 > 0) {
            // Category and voucher results from onActivityResult fill the book page. get(0) needs
            // a station matching the stored code.
            selectedVoucher = (Voucher) results.getSerializable("voucher");
            selectedCategory = results.getString(ChooseCarCategoryActivity.EXTRA_SELECTED_GROUP_NAME);
            String subCategory = results.getString(ChooseCarCategoryActivity.EXTRA_SELECTED_CATEGORY);
            ((ReserveTlvBookFragment) pages[nextItem]).setBookingData(filterStationsByCode(Collections.singletonList(Integer.parseInt(parkingStationCode))).get(0), pickupDate, returnDate);
            ((ReserveTlvBookFragment) pages[nextItem]).setCategory(selectedCategory, subCategory);
            viewPager.setCurrentItem(nextItem);
        } else if (currentItem == 3 && !reservationPending && results != null && results.containsKey(pickupBundleKey)) {
            // New dates from the date page are sent as a reservation unless an existing
            // reservation is being edited.
            submitReservation(null, results.getString(pickupBundleKey), results.getString(returnBundleKey), results.getString(cityBundleKey));
        } else if (currentItem == 4) {
            ((ReserveTlvDateFragment) pages[nextItem]).addCities(buildStationMap());
            // The date page receives the city map just before it is shown. This cast holds because
            // index 4 moving backward is handled by the first branch.
            viewPager.setCurrentItem(nextItem);
        } else {
            viewPager.setCurrentItem(nextItem);
        }
        // The bottom layer is hidden on the book and done pages. Next shows only when the target
        // is index 4 and the caller asked for it. This runs even when the branch above finished or
        // only sent a request.
        boolean hideLayer = nextItem == 1 || nextItem == 0;
        if (nextItem == 4 && showNext) {
            showBottomNext = true;
        }
        updateBottomLayer(hideLayer, showBottomNext);
    }

    public void setupPages(List<FutureReservation> driverStations) {
        // With no reservations, index 4 holds an EmptyFragment, so casts of pages[4] work only
        // when data was present.
        final boolean hasData = driverStations != null && !driverStations.isEmpty();
        pages = new PriceListFragment[]{new ReserveTlvDoneFragment(), new ReserveTlvBookFragment(),
                new ReserveTlvCarsListFragment(true, false, new ReserveTlvCarsListFragment.ModeListener() {
                    @Override
                    public void onMapTouch(boolean enable) {
                        ((LockableScrollView) findViewById(R.id.horizontalScrollView)).setScrollingEnabled(enable);
                    }

                    @Override
                    public void onModeChanged(boolean mapMode) {
                        updateBottomLayerFor(ReserveTlvActivity.this, mapMode, false);
                    }
                }),
                new ReserveTlvDateFragment(), hasData ? new ReserveTlvDriverReservationsFragment(enrichReservations(driverStations)) : new EmptyFragment()};

        // Fragments report back through this callback; each method forwards to the activity or
        // presenter.
        PriceListFragment.BookingCallback bookingCB = new PriceListFragment.BookingCallback() {
            @Override
            public void onBack() {
                // The boolean result is ignored here; a failed check just shows the relevant
                // dialog.
                checkContractsFor(ReserveTlvActivity.this);
            }

            @Override
            public void onResult(Bundle values, int pageCount) {
                // A plain page result ends any edit in progress. hasData decides whether Next may
                // appear when the flow returns to index 4.
                reservationPending = false;
                navigateFromCallback(ReserveTlvActivity.this, values, pageCount, hasData);
            }

            @Override
            public void onBookingSelected(List pickupReturnReservations, FutureReservation selectedRes) {
                // Marks an edit in progress so goToPage does not treat the date result as a new
                // reservation.
                reservationPending = true;
                ((ReserveTlvPresenter) presenter).showReservations(pickupReturnReservations, selectedRes);
            }

            @Override
            public void onContact(String subject, String phone) {
                showLoadingFor(ReserveTlvActivity.this, ReserveTlvActivity.this);
                ((ReserveTlvPresenter) presenter).unBookCar(subject, phone);
            }

            @Override
            public void onSelect(String category, String pickupDate, String returnDate) {
                // The dates are stored first because updateReservationInList later writes them
                // into the edited reservation.
                setSelectedPickup(ReserveTlvActivity.this, pickupDate);
                setSelectedReturn(ReserveTlvActivity.this, returnDate);
                showLoadingForActivity(ReserveTlvActivity.this, ReserveTlvActivity.this);
                ((ReserveTlvPresenter) presenter).updateFutureReservation(user.getAuthToken(), category, pickupDate, returnDate);
            }
        };

        // Only the current fragment is resumed. The pager starts on the last page, and an
        // offscreen limit of 1 keeps one neighbour on each side.
        CarFragmentAdapter adapter = new CarFragmentAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages, bookingCB);

        viewPager = (ViewPager) findViewById(R.id.reserve_tlv_vp);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pages.length - 1);
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Uses the same caller check as the edge case in goToPage before returning the result and
     * finishing.
     */
    public void onCancelDialogClick(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        if (getCallingActivity() == null || (getCallingActivity() != null && getCallingActivity().getPackageName().equals("com.priberia.buzz_car.prod"))) {
            getIntent().putExtra(hasReservationsBundleKey, hasReservations);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * After the user confirms, the flow steps one page back with Next hidden; the retry variant
     * below shows Next instead.
     */
    public void showErrorDialog(String msg) {
        dismissLoadingDialog();
        showSupportErrorDialog(msg, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
                navigateFromCallback(ReserveTlvActivity.this, null, -1, false);
            }
        });
    }

    public void onAvailabilityLoaded(List<FutureAvailabilityResponse.res.ParkingStation> response) {
        dismissLoadingDialog();
        // An empty list shows an error; otherwise the group names are gathered, stations are
        // filtered to the returned codes and the pager moves one page forward.
        if (response.isEmpty()) {
            showErrorDialog("לא נמצאו תחנות");
        } else {
            for (FutureAvailabilityResponse.res.ParkingStation station : response) {
                categories.addAll(station.getCarGroupName());
            }
            List<Integer> list = new ArrayList<>();
            for (FutureAvailabilityResponse.res.ParkingStation station : response) {
                list.add(station.getCode());
            }
            List<BuzzStations> filtered = filterStationsByCode(list);
            PriceListFragment carListFragment = pages[2];
            // Index 2 is checked by type before use, unlike the other fixed-index casts.
            if (carListFragment instanceof ReserveTlvCarsListFragment) {
                ((ReserveTlvCarsListFragment) carListFragment).setStations(filtered);
            }
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    public void showErrorDialogAndRetry(String message) {
        dismissLoadingDialog();
        showSupportErrorDialog(message, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
                navigateFromCallback(ReserveTlvActivity.this, null, -1, true);
            }
        });
    }

    /**
     * The same bundle becomes the date page arguments and the goToPage results. The reservation
     * number is stored as a string.
     */
    public void openReservationEdit(List<String> available, FutureReservation futureReservation) {
        Bundle bundle = new Bundle();
        bundle.putString(pickupBundleKey, futureReservation.getReservationStartDate());
        bundle.putString(returnBundleKey, futureReservation.getReservationEndDate());
        bundle.putString(reservationIdBundleKey, "" + futureReservation.getReservationNumber());
        bundle.putSerializable(availableSlotsBundleKey, (Serializable) available);
        pages[3].setArguments(bundle);
        goToPage(bundle, 1, true);
    }

    /**
     * A failed load still builds the pager, with the empty placeholder at index 4.
     */
    public void onStationsFailure(String error) {
        dismissLoadingDialog();
        setupPages(null);
    }

    public void onStationsLoaded(List<FutureReservation> driverStations) {
        dismissLoadingDialog();
        boolean hasData = driverStations != null && !driverStations.isEmpty();
        hasReservations = hasData;
        // Next is shown only when the driver already has reservations; setupPages runs after this
        // and rebuilds the pager.
        updateBottomLayer(false, hasData);
        setupPages(driverStations);
        if (reservationCancelled) {
            showCancelDialog();
        }
    }

    public void onStationCategoriesFailure(String s) {
        logDebug("onGetStationCategoriesFailure: " + s);
        dismissLoadingDialog();
    }

    /**
     * Sends both the categories passed in and the group names gathered from availability; the
     * choice returns under request code 1006.
     */
    public void onStationCategoriesSuccess(Set<String> categories) {
        logDebug("onGetStationCategoriesSuccess: ");
        dismissLoadingDialog();
        Intent intent = new Intent(this, ChooseCarCategoryActivity.class);
        intent.putExtra(ChooseCarCategoryActivity.EXTRA_CATEGORIES_LIST, (Serializable) categories);
        intent.putExtra(ChooseCarCategoryActivity.EXTRA_GROUP_NAMES_LIST, (Serializable) this.categories);
        startActivityForResult(intent, 1006);
    }

    /**
     * Analytics are sent only when a station code is known; a missing station is reported with a
     * null name and false type.
     */
    public void onReservationFailure(String error) {
        if (parkingStationCode != null) {
            List<BuzzStations> buzzStations = filterStationsByCode(Arrays.asList(Integer.parseInt(parkingStationCode)));
            AnalyticsEvents.logShareEvent(this,
                    "future_order_failed",
                    buzzStations.size() > 0 ? buzzStations.get(0).getName() : null, error, buzzStations.size() > 0 ? buzzStations.get(0).isParkingStationTypeOne() : false,
                    "תפריט", user.getCrmGuid());
        }
        dismissLoadingDialog();
        buildNeutralDialog(error, true);
    }

    public void onReservationSuccess(SendFutureReservationsResponse response) {
        List<BuzzStations> buzzStations = filterStationsByCode(Arrays.asList(Integer.parseInt(parkingStationCode)));
        AnalyticsEvents.logShareEvent(this,
                "future_order_success",
                buzzStations.size() > 0 ? buzzStations.get(0).getName() : null, null, buzzStations.size() > 0 ? buzzStations.get(0).isParkingStationTypeOne() : false, "תפריט", user.getCrmGuid());
        // Enables auto-close on the done page and moves from index 1 to index 0.
        hasReservations = true;
        dismissLoadingDialog();
        ((ReserveTlvDoneFragment) pages[0]).enableAutoClose();
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void onGenericFailure(String msg) {
        dismissLoadingDialog();
        showSupportErrorDialog(msg, null, null);
    }

    /**
     * Keeps the stations list order, not the order of codes. Null codes or no loaded stations give
     * an empty list.
     */
    public List<BuzzStations> filterStationsByCode(List<Integer> codes) {
        List<BuzzStations> list = new ArrayList<>();
        if (stations != null && !stations.isEmpty()) {
            for (BuzzStations station : (List<BuzzStations>) stations) {
                if (codes != null && codes.contains(station.getCode())) {
                    list.add(station);
                }
            }
        }
        return list;
    }

    /**
     * Modifies the given reservations in place and returns the same list. A reservation is filled
     * from the station whose code equals its exit parking code; unmatched reservations keep their
     * values.
     */
    public List enrichReservations(List<FutureReservation> reservations) {
        if (stations != null && !stations.isEmpty() && reservations != null && !reservations.isEmpty()) {
            for (BuzzStations station : (List<BuzzStations>) stations) {
                for (FutureReservation reservation : reservations) {
                    if (reservation != null && reservation.getExitParkingCode() == station.getCode()) {
                        reservation.setStationName(station.getName());
                        reservation.setParkingStationType(station.getParkingStationType());
                    }
                }
            }
        }
        return reservations;
    }

    /**
     * Logs the cancel, reloads availability and sets the flag that onStationsLoaded reads to show
     * the cancel dialog. Without a known station the event carries the raw code in the name field.
     */
    public void cancelReservation() {
        List<BuzzStations> stationsList = null;
        if (parkingStationCode != null) {
            List<BuzzStations> buzzStations = filterStationsByCode(Arrays.asList(Integer.parseInt(parkingStationCode)));
            stationsList = buzzStations;
        }

        AnalyticsEvents.logShareEvent(this,
                "menu_future_order_canceled",
                stationsList != null && stationsList.size() > 0 ? stationsList.get(0).getName() : "No station found. Parking station code: " + parkingStationCode, null, stationsList != null && stationsList.size() > 0 ? stationsList.get(0).isParkingStationTypeOne() : false, "תפריט", user.getCrmGuid());
        dismissLoadingDialog();
        loadAvailability(user.getAuthToken());
        reservationCancelled = true;
    }

    public void onUpdateFailure(String message) {
        dismissLoadingDialog();
        buildNeutralDialog(message, true);
    }

    /**
     * The reservation is found with indexOf, so it must be in the list by equals. The dates stored
     * by onSelect are written into it before the list is refreshed and the pager steps back.
     */
    public void updateReservationInList(List<FutureReservation> onlyReservations, FutureReservation reservation) {
        dismissLoadingDialog();
        int index = onlyReservations.indexOf(reservation);
        onlyReservations.get(index).setReservationStartDate(selectedPickup);
        onlyReservations.get(index).setReservationEndDate(selectedReturn);
        ((ReserveTlvDriverReservationsFragment) pages[4]).updateReservations(onlyReservations);
        goToPage(null, -1, true);
    }

    /**
     * The category comes from selectedCategory, which the page-2 branch of goToPage sets, not from
     * a parameter.
     */
    public void submitFutureOrder(String authToken, String parkingStationCode, String pickupDate, String returnDate, String voucherCode, String future_order_attempt) {
        showLoadingDialog(this);
        ((ReserveTlvPresenter) presenter).sendFutureReservation(authToken, parkingStationCode, selectedCategory, pickupDate, returnDate, voucherCode, future_order_attempt);
    }
}
