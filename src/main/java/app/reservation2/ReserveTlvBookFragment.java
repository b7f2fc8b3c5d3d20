/*
 * Shows a booking summary for a chosen station and time window and walks the user through
 * confirming it. The station, the times and the category arrive through the constructor,
 * setBookingData and setCategory, and populateView, run from onResume, turns them into text, click
 * handlers and layout changes. The next button either opens a password fragment whose valid result
 * leads to an instructions dialog, or shows that dialog directly. Confirming the dialog reports
 * code 1 to the inherited callback and listener, and back reports -1.
 */
package app.reservation2;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

import app.vallevio.PasswordFragment;
import app.pricelist.BaseFragment;
import app.pricelist.PriceListFragment;
import app.util2.DateUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

import java.util.List;
import java.util.Locale;

public class ReserveTlvBookFragment extends PriceListFragment implements View.OnClickListener {

    public View rootView;
    public BuzzStations stations;
    public String startTime;
    public String endTime;
    /**
     * Both flags start false and are flipped on each header click before being passed to
     * animateExpand, so each one tracks whether its section is currently open.
     */
    public boolean priceListExpanded;
    public boolean circumstancesExpanded;
    public Cars car;
    public String categoryCode;
    public String categoryName;

    /**
     * A non-null categoryCode here takes precedence over the car's group name in bindPriceList,
     * and a non-null categoryName makes the category row visible.
     */
    public ReserveTlvBookFragment(Cars car, String categoryCode, String categoryName) {
        this.car = car;
        this.categoryCode = categoryCode;
        this.categoryName = categoryName;
    }

    /**
     * Leaves car and both category fields null, so bindPriceList looks up packages for "unknown"
     * unless setCategory supplies a code first.
     */
    public ReserveTlvBookFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // populateView runs only while userVisible is set, and the flag is cleared right after, so
        // a later onResume call rebinds nothing until userVisible is set again.
        if (userVisible) {
            populateView();
        }
        userVisible = false;
    }

    // Places the pickup row below the address and shows the details group instead of the driver group
    public void applyConstraints() {
        ConstraintSet set = new ConstraintSet();
        ConstraintLayout constraintLayout = rootView.findViewById(R.id.reservation_item);
        // Cloning copies the layout's current constraints, so applying the set changes only the
        // connection and the two visibilities set below.
        set.clone(constraintLayout);
        set.connect(R.id.reservation_item_pickup_root, ConstraintSet.TOP, R.id.reservation_item_address_root1, ConstraintSet.BOTTOM);
        set.setVisibility(R.id.reservation_item_driver_group, ConstraintSet.GONE);
        set.setVisibility(R.id.reservation_item_details_group, ConstraintSet.VISIBLE);

        set.applyTo(((ConstraintLayout) rootView.findViewById(R.id.reservation_item)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_reserve_tlv_book_car, container, false);
        return rootView;
    }

    /**
     * Needs rootView from onCreateView. Booking data should be set first: without a station,
     * bindReservationDetails returns early, but listeners and constraints are still applied.
     */
    public void populateView() {
        bindReservationDetails();
        bindClickListeners(rootView);
        applyConstraints();
        showStationPopup();
        View view = rootView.findViewById(R.id.reservation_item);
        view.findViewById(R.id.reservation_item_address_root1).findViewById(R.id.reservation_item_bg).setBackground(null);
        // In left-to-right languages both arrows start at 180 degrees, which looks the same as the
        // -180 collapsed angle that animateExpand uses for that direction.
        if (LocaleUtil.isLtrLanguageWithDefault(activity, LocaleUtil.getCurrentLanguage())) {
            rootView.findViewById(R.id.reservation_item_price_list_arrow_iv).setRotation(180);
            rootView.findViewById(R.id.reservation_item_circumstances_arrow_iv).setRotation(180);
        }
    }

    /**
     * Looks up a per-station text under "popup_station_" plus the station code and shows it in a
     * neutral dialog. A blank or missing value, a null station or a missing config shows nothing.
     */
    public void showStationPopup() {
        if (stations == null || MyApp.appSettings.getConfig() == null)
            return;
        String localizedPopup = MyApp.appSettings.getConfig().getSetting("popup_station_" + stations.getCode());
        if (TextHelper.isNotBlank(localizedPopup)) {
            activity.buildNeutralDialog(localizedPopup, true);
        }
    }

    private void bindReservationDetails() {
        if (stations == null)
            return;
        String addr = stations.getLocalizedAddress();
        String city = stations.getLocalizedCityName();
        // Distance is divided by 1000 and printed with one decimal in the default locale, so 1500
        // becomes "1.5" followed by the kilometer label.
        String dis = String.format(Locale.getDefault(), "%.1f %s", ((double) stations.getDistance()) / 1000, activity.getString(R.string.fragment_car_collection_dis_by_kilometer));
        // Each ISO timestamp is split into a day/month string and a 24-hour time string for the
        // pickup and return fields.
        String sDate = DateUtil.convertIsoToString(startTime, "dd/MM");
        String sTime = DateUtil.convertIsoToString(startTime, "HH:mm");
        String eDate = DateUtil.convertIsoToString(endTime, "dd/MM");
        String eTime = DateUtil.convertIsoToString(endTime, "HH:mm");
        View view = rootView.findViewById(R.id.reservation_item);
        ((TextView)view.findViewById(R.id.future_reservation_item_distance_tv)).setText(dis);
        ((TextView)view.findViewById(R.id.future_reservation_item_city_tv)).setText(city);
        ((TextView)view.findViewById(R.id.future_reservation_item_address_tv)).setText(addr);
        ((TextView)view.findViewById(R.id.reservation_item_pickup_date)).setText(sDate);
        ((TextView)view.findViewById(R.id.reservation_item_pickup_time)).setText(sTime);
        ((TextView)view.findViewById(R.id.reservation_item_return_date)).setText(eDate);
        ((TextView)view.findViewById(R.id.reservation_item_return_time)).setText(eTime);
        // The category row and its companion view are revealed only when a name was given;
        // otherwise they keep their layout visibility.
        if (categoryName != null) {
            rootView.findViewById(R.id.reservation_item_category_root).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.d).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.reservation_item_category)).setText(categoryName);
        }
        DriverSetting.getOrCreateInstance().getBalance();
        // The price row is hidden whatever the station or category; prices appear only through the
        // price list bound next.
        view.findViewById(R.id.reservation_item_price_root).setVisibility(View.GONE);
        bindPriceList(view);
    }

    public void bindPriceList(View view) {
        // Category falls back from categoryCode to the car's group name to "unknown", and the
        // station type falls back to -1 when there is no station.
        String category = categoryCode != null ? categoryCode : (car != null ? car.getGroupName() : "unknown");
        int stationId = stations != null ? stations.getParkingStationType() : -1;
        List priceLisList = BaseFragment.getPricePackages(category, stationId);
        // Only exactly one matching package is rendered. With zero or several, every price-list
        // and circumstances view is hidden, so neither expandable header can be clicked.
        if (priceLisList.size() == 1) {
            view.findViewById(R.id.reservation_item_price_list_ll).setVisibility(View.VISIBLE);
            renderPrices(((LinearLayout) view.findViewById(R.id.reservation_item_price_list_ll)), ((LinearLayout) view.findViewById(R.id.reservation_item_circumstances_expanded_root)), priceLisList);
        } else {
            view.findViewById(R.id.c).setVisibility(View.GONE);
            view.findViewById(R.id.e).setVisibility(View.GONE);
            view.findViewById(R.id.f).setVisibility(View.GONE);
            view.findViewById(R.id.reservation_item_price_list).setVisibility(View.GONE);
            view.findViewById(R.id.reservation_item_price_list_arrow_iv).setVisibility(View.GONE);
            view.findViewById(R.id.reservation_item_price_list_ll).setVisibility(View.GONE);
            view.findViewById(R.id.reservation_item_circumstances).setVisibility(View.GONE);
            view.findViewById(R.id.reservation_item_circumstances_arrow_iv).setVisibility(View.GONE);
            view.findViewById(R.id.reservation_item_circumstances_expanded_root).setVisibility(View.GONE);
        }
    }

    // Rotates the arrow between its collapsed angle (mirrored for RTL) and -90 and shows or hides the section
    public void animateExpand(LinearLayout layout, ImageView angleIv, boolean rotate) {
        boolean ltr = LocaleUtil.isLtrLanguageWithDefault(activity, LocaleUtil.getCurrentLanguage());
        // In LTR, expanding animates from -180 to -90 and collapsing from -90 back to -180. In RTL
        // the same goes between 0 and -90, over 500 ms each way.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(angleIv, "rotation", (!rotate) ? -90f : (ltr ? -180f : 0), (!rotate) ? (ltr ? -180f : 0) : -90f).setDuration(500);
        objectAnimator.start();

        // The delayed transition must begin before the visibility change below so that the layout
        // change is animated along with the arrow.
        TransitionManager.beginDelayedTransition((ViewGroup) angleIv.getRootView());
        layout.setVisibility((rotate ? View.VISIBLE : View.GONE));
    }

    private void showInstructionsDialog() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.reserve_tlv_instructions_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();

        String range;
        // The configured range replaces the %1 placeholder in the second bullet; without a config
        // the placeholder is replaced with nothing.
        if (MyApp.appSettings.getConfig() != null)
            range = MyApp.appSettings.getConfig().getSetting("TLV_fineCancelRange");
        else range = "";

        // Builds two lines, each led by a colored bullet and joined with a line break, and parses
        // them as HTML so the color applies.
        Spanned spanned = Html.fromHtml("<font color='#ff6900'>\u2022 </font>" +
                activity.getString(R.string.reserve_tlv_instructions_dialog_content1) +
                "<br>" + "<font color='#ff6900'>\u2022 </font>" + activity.getString(R.string.reserve_tlv_instructions_dialog_content2).replace("%1", range));
        TextView textView = dialogView.findViewById(R.id.reserve_tlv_instructions_content);
        textView.setText(spanned);
        dialog.setView(dialogView);
        dialog.show();
        // The lambda captures this dialog instance, so the confirm button dismisses exactly the
        // dialog it belongs to.
        dialogView.findViewById(R.id.reserve_tlv_instructions_btn).setOnClickListener(v -> onInstructionsConfirmed(dialog, v));
    }

    /**
     * After dismissing, code 1 goes to the callback and then to the listener, so both fire when
     * both are set.
     */
    public void onInstructionsConfirmed(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (callback != null) {
            callback.onResult(null, 1);
        }
        if (listener != null) {
            listener.onResult(null, 1);
        }
    }

    /**
     * Besides wiring the back, next and both section headers to onClick, hides the edit, cancel
     * and divider controls, which this summary does not offer.
     */
    private void bindClickListeners(View view) {
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.tlv_book_next_btn).setOnClickListener(this);
        view.findViewById(R.id.reservation_item).findViewById(R.id.reservation_item_price_list).setOnClickListener(this);
        view.findViewById(R.id.reservation_item).findViewById(R.id.reservation_item_circumstances).setOnClickListener(this);
        view.findViewById(R.id.reservation_item).findViewById(R.id.reservation_item_btns_divider).setVisibility(View.GONE);
        view.findViewById(R.id.reservation_item).findViewById(R.id.reservation_item_edit).setVisibility(View.GONE);
        view.findViewById(R.id.reservation_item).findViewById(R.id.reservation_item_cancel).setVisibility(View.GONE);
    }

    /**
     * The password container is hidden whatever the result; an invalid result simply returns to
     * the summary without the instructions dialog.
     */
    public void onPasswordResult(boolean isValid) {
        rootView.findViewById(R.id.password_container).setVisibility(View.GONE);
        if (isValid) {
            showInstructionsDialog();
        }
    }

    /**
     * The fragment goes into the container made visible above, and commitNowAllowingStateLoss
     * attaches it at once, even after state has been saved.
     */
    public void showPasswordDialog(String pwd) {
        rootView.findViewById(R.id.password_container).setVisibility(View.VISIBLE);
        PasswordFragment passwordFragment = new PasswordFragment(pwd, this::onPasswordResult);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.password_container, passwordFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Back reports -1, the two headers toggle their sections, and
        // next chooses between the password and instructions paths.
        int id = v.getId();
        if (id == R.id.back) {
            if (callback != null)
                callback.onResult(null, -1);
            if (listener != null)
                listener.onResult(null, -1);
        } else if (id == R.id.reservation_item_circumstances) {
            circumstancesExpanded = !circumstancesExpanded;
            animateExpand(((LinearLayout) rootView.findViewById(R.id.reservation_item_circumstances_expanded_root)), ((ImageView) rootView.findViewById(R.id.reservation_item_circumstances_arrow_iv)), circumstancesExpanded);
        } else if (id == R.id.reservation_item_price_list) {
            priceListExpanded = !priceListExpanded;
            animateExpand(((LinearLayout) rootView.findViewById(R.id.reservation_item_price_list_ll)), ((ImageView) rootView.findViewById(R.id.reservation_item_price_list_arrow_iv)), priceListExpanded);
        } else if (id == R.id.tlv_book_next_btn) {
            // Without a station the type stays -1, so the key looked up is "password_-1"; a
            // station of type 3 would use "password_3".
            int prkType = -1;
            if (stations != null) {
                prkType = stations.getParkingStationType();
            }
            // A non-blank password setting for this station type routes through the password
            // fragment first; otherwise the instructions dialog opens directly.
            if (MyApp.appSettings.getConfig() != null && TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("password_" + prkType))) {
                showPasswordDialog(MyApp.appSettings.getConfig().getSetting("password_" + prkType));
            } else {
                showInstructionsDialog();
            }
        }
    }

    /**
     * Must be called before populateView runs; otherwise bindReservationDetails finds no station
     * and leaves the summary fields unfilled.
     */
    public void setBookingData(BuzzStations station, String startDate, String endDate) {
        this.stations = station;
        this.startTime = startDate;
        this.endTime = endDate;
    }

    /**
     * Replaces any category given to the constructor; the new values take effect the next time
     * populateView runs.
     */
    public void setCategory(String categoryCode2, String categoryName2) {
        this.categoryCode = categoryCode2;
        this.categoryName = categoryName2;
    }
}
