/*
 * Lists future reservations in a RecyclerView. Each row shows the station, pickup and return
 * times, the expected price and an optional category; when the station has exactly one price
 * package it also shows price list and terms sections filled by the owning PriceListFragment.
 * bindReservation drives each bind in a fixed order. toggleDetails animates a section's arrow and,
 * given a real position, shows or hides the section inside a transition on the RecyclerView stored
 * at attach time. Edit and cancel taps reach the ReservationListener with the row's adapter
 * position; a cancel starting within the configured fine window first shows a warning dialog whose
 * confirm button completes it.
 */
package app.adapters;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.FutureReservation;
import com.priberia.buzz_car.entities.pricelistTexts.PricePackage;
import com.priberia.buzz_car.prod.R;

import app.pricelist.BaseFragment;
import app.pricelist.PriceListFragment;

import java.util.List;
import java.util.Locale;

import app.util2.DateUtil;
import app.util2.LocaleUtil;

public class ReservationAdapter extends RecyclerView.Adapter {

    /**
     * itemView is the view passed to super, so every lookup searches the same reservation_item
     * layout.
     */
    public static class ReservationViewHolder extends RecyclerView.ViewHolder {

        public TextView addressText, pickupDate, pickupTime,
                returnDate, returnTime, priceText, priceListButton, circumstancesText;

        public ImageView priceListArrow, circumstancesArrow;

        public Button editButton, cancelButton;

        public ConstraintLayout categoryRoot;

        public LinearLayout priceListLayout, circumstancesLayout;

        public ReservationViewHolder(View priceListItemView) {
            super(priceListItemView);

            categoryRoot = priceListItemView.findViewById(R.id.reservation_item_category_root);
            addressText = itemView.findViewById(R.id.reservation_item_address);
            pickupDate = itemView.findViewById(R.id.reservation_item_pickup_date);
            pickupTime = itemView.findViewById(R.id.reservation_item_pickup_time);
            returnDate = itemView.findViewById(R.id.reservation_item_return_date);
            returnTime = itemView.findViewById(R.id.reservation_item_return_time);
            priceText = itemView.findViewById(R.id.reservation_item_price);
            editButton = itemView.findViewById(R.id.reservation_item_edit);
            cancelButton = itemView.findViewById(R.id.reservation_item_cancel);
            priceListButton = itemView.findViewById(R.id.reservation_item_price_list);
            circumstancesText = itemView.findViewById(R.id.reservation_item_circumstances);
            circumstancesArrow = itemView.findViewById(R.id.reservation_item_circumstances_arrow_iv);
            priceListArrow = itemView.findViewById(R.id.reservation_item_price_list_arrow_iv);
            priceListLayout = itemView.findViewById(R.id.reservation_item_price_list_ll);
            circumstancesLayout = itemView.findViewById(R.id.reservation_item_circumstances_expanded_root);
        }
    }

    public final List<FutureReservation> reservations;

    public final Context context;
    /**
     * Supplies the activity used as context and renders the price tables into each row.
     */
    public final PriceListFragment fragment;
    public final ReservationListener listener;
    /**
     * Set in onAttachedToRecyclerView and used as the root of the transition that shows and hides
     * sections.
     */
    public RecyclerView recyclerView;


    /**
     * Passes NO_POSITION (-1), so toggleDetails only rotates the arrow back to its collapsed
     * angle. The layout is then hidden here without a transition.
     */
    public void collapseIfVisible(LinearLayout layout, ImageView arrow) {
        if (layout.getVisibility() == View.VISIBLE) {
            toggleDetails(layout, arrow, false, RecyclerView.NO_POSITION);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * In LTR the arrow turns from -180 to -90 degrees to expand and from -90 to -180 to collapse;
     * otherwise from 0 to -90 and from -90 to 0. With position -1 only the arrow moves and the
     * caller handles visibility.
     */
    public void toggleDetails(LinearLayout layout, ImageView arrow, boolean expand, int position) {
        boolean ltr = LocaleUtil.isLtrLanguageWithDefault(context, LocaleUtil.getCurrentLanguage());

        ObjectAnimator.ofFloat(arrow, "rotation",
                expand ? (ltr ? -180 : 0) : -90,
                expand ? -90 : (ltr ? -180 : 0))
                .setDuration(500)
                .start();

        if (position != -1) {
            TransitionManager.beginDelayedTransition(recyclerView);
            layout.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The car saved in driver settings decides the station type when present; otherwise the
     * reservation's own type is used. Only a single package is rendered: with, say, two packages
     * both sections, their buttons, arrows and the bottom separator are hidden.
     */
    public void bindPickupStations(ReservationViewHolder h, int parkingStationType, String parkingLocationData) {
        Cars car = DriverSetting.loadInstance(context).getCar();
        int carType = car != null ? car.getParkingStationType() : parkingStationType;

        List<PricePackage> pricePackages = BaseFragment.getPricePackages(
                parkingLocationData,
                carType
        );

        boolean onePackage = pricePackages.size() == 1;
        if (onePackage) {
            fragment.renderPrices(h.priceListLayout, h.circumstancesLayout, pricePackages);
        } else {
            h.priceListLayout.setVisibility(View.GONE);
            h.circumstancesLayout.setVisibility(View.GONE);
        }
        int sectionVisibility = onePackage ? View.VISIBLE : View.GONE;
        h.itemView.findViewById(R.id.reservation_separator_line_bottom).setVisibility(sectionVisibility);
        h.priceListButton.setVisibility(sectionVisibility);
        h.circumstancesText.setVisibility(sectionVisibility);
        h.priceListArrow.setVisibility(sectionVisibility);
        h.circumstancesArrow.setVisibility(sectionVisibility);
    }

    /**
     * Each bind reapplies these constraints: pickup root under the second address root, driver
     * group shown, details group gone. The item root must be a ConstraintLayout for the casts.
     */
    public void applyItemConstraints(View convertView) {
        ConstraintSet pricelistItemChangeConstraintSet = new ConstraintSet();
        pricelistItemChangeConstraintSet.clone((ConstraintLayout) convertView);
        pricelistItemChangeConstraintSet.connect(R.id.reservation_item_pickup_root, ConstraintSet.TOP, R.id.reservation_item_address_root2, ConstraintSet.BOTTOM);
        pricelistItemChangeConstraintSet.setVisibility(R.id.reservation_item_driver_group, ConstraintSet.VISIBLE);
        pricelistItemChangeConstraintSet.setVisibility(R.id.reservation_item_details_group, View.GONE);
        pricelistItemChangeConstraintSet.applyTo((ConstraintLayout) convertView);
    }

    public void onPriceListClick(ReservationViewHolder viewHolder, int position, View v) {
        // The section expands only when it is GONE; any other visibility collapses it.
        boolean expand = viewHolder.priceListLayout.getVisibility() == View.GONE;
        toggleDetails(viewHolder.priceListLayout, viewHolder.priceListArrow, expand, position);
    }

    public void onCircumstancesClick(ReservationViewHolder viewHolder, int position, View v) {
        boolean expand = viewHolder.circumstancesLayout.getVisibility() == View.GONE;
        toggleDetails(viewHolder.circumstancesLayout, viewHolder.circumstancesArrow, expand, position);
    }

    /**
     * The position is read at tap time rather than captured at bind, so it follows moves made
     * since.
     */
    public void onEditClick(ReservationViewHolder viewHolder, View v) {
        if (listener != null) {
            listener.onEdit(viewHolder.getAdapterPosition());
        }
    }

    public void onCancelClick(FutureReservation reservation, ReservationViewHolder viewHolder, View v) {
        // TLV_fineCancelRange is read as whole hours, and a non-numeric value makes parseInt throw
        // NumberFormatException. The 60L makes the hour-to-millisecond product long arithmetic, so
        // large ranges don't overflow int.
        int fineCancelRange = Integer.parseInt(MyApp.appSettings.getConfig().getSetting("TLV_fineCancelRange"));
        long rangeStartDate = System.currentTimeMillis() + fineCancelRange * 60L * 60 * 1000;

        long reservationStart = DateUtil.parseIsoDate(reservation.reservationStartDate);

        // A reservation starting before now plus the range draws the warning. For example, with a
        // range of 24 a booking 10 hours away shows the dialog, while one 30 hours away is
        // cancelled directly.
        if (reservationStart < rangeStartDate) {
            showFineWarning(viewHolder.getAdapterPosition(), fineCancelRange);
        } else if (listener != null) {
            listener.onCancel(viewHolder.getAdapterPosition());
        }
    }

    /**
     * Dismisses before cancelling, using the position captured when the warning was shown.
     */
    public void onFineConfirmClick(AlertDialog fineDialog, int position, View v) {
        fineDialog.dismiss();

        if (listener != null) {
            listener.onCancel(position);
        }
    }

    /**
     * Steps run in this order: dates and price, price packages, category row, collapse of leftover
     * sections, constraints, click listeners, then arrow rotation.
     */
    public void bindReservation(ReservationViewHolder viewHolder, final int position) {
        FutureReservation reservation = reservations.get(position);

        bindDates(viewHolder, reservation);

        // The car group name is what the package lookup receives as its location data.
        bindPickupStations(viewHolder, reservation.getParkingStationType(), reservation.getCarGroupName());

        // The category row is made visible here. A null category hides the row and its separator.
        if (reservation.getDigitalCarCategory() != null) {
            viewHolder.categoryRoot.setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.reservation_separator_line_top).setVisibility(View.VISIBLE);

            TextView categoryTextView = viewHolder.categoryRoot.findViewById(R.id.reservation_item_category);
            categoryTextView.setText(reservation.getDigitalCarCategory());
        } else {
            viewHolder.categoryRoot.setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.reservation_separator_line_top).setVisibility(View.GONE);
        }

        // A recycled holder may still show a section expanded by another row. This resets the
        // sections and arrows before the new row is shown.
        collapseIfVisible(viewHolder.priceListLayout, viewHolder.priceListArrow);
        collapseIfVisible(viewHolder.circumstancesLayout, viewHolder.circumstancesArrow);

        applyItemConstraints(viewHolder.itemView);

        // The section toggles use the position captured at bind; the cancel handler keeps this
        // row's reservation for the fine check.
        viewHolder.priceListButton.setOnClickListener(v -> onPriceListClick(viewHolder, position, v));
        viewHolder.circumstancesText.setOnClickListener(v -> onCircumstancesClick(viewHolder, position, v));
        viewHolder.editButton.setOnClickListener(v -> onEditClick(viewHolder, v));
        viewHolder.cancelButton.setOnClickListener(v -> onCancelClick(reservation, viewHolder, v));

        // Only LTR sets both arrows to 180 degrees; otherwise their current rotation is kept.
        if (LocaleUtil.isLtrLanguageWithDefault(context, LocaleUtil.getCurrentLanguage())) {
            viewHolder.priceListArrow.setRotation(180);
            viewHolder.circumstancesArrow.setRotation(180);
        }
    }

    @NonNull
    @Override
    public ReservationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View pricelistItemView = inflater.inflate(R.layout.reservation_item, parent, false);
        return new ReservationViewHolder(pricelistItemView);
    }


    /**
     * The start and end ISO dates are each formatted twice, as day/month and as 24-hour time. The
     * expected amount is parsed as a double, so non-numeric text throws. It is shown with two
     * decimals in the default locale, e.g. "45.5" becomes 45.50.
     */
    public void bindDates(ReservationViewHolder viewHolder, FutureReservation reservation) {
        String pickupDate = DateUtil.convertIsoToString(reservation.reservationStartDate, "dd/MM");
        String pickupTime = DateUtil.convertIsoToString(reservation.reservationStartDate, "HH:mm");

        String returnDate = DateUtil.convertIsoToString(reservation.reservationEndDate, "dd/MM");
        String returnTime = DateUtil.convertIsoToString(reservation.reservationEndDate, "HH:mm");

        viewHolder.addressText.setText(reservation.getStationName());

        viewHolder.pickupDate.setText(pickupDate);
        viewHolder.pickupTime.setText(pickupTime);

        viewHolder.returnDate.setText(returnDate);
        viewHolder.returnTime.setText(returnTime);

        double price = Double.parseDouble(reservation.getExpectedAmount());
        viewHolder.priceText.setText(String.format(Locale.getDefault(), "%.02f", price));
    }

    /**
     * Every %1 in the dialog's content text is replaced with the hour count, e.g. 24. The buttons
     * are wired after show: confirm cancels through onFineConfirmClick and close only dismisses.
     * The context must be a BaseActivity for its layout inflater.
     */
    public void showFineWarning(int position, int fineCancelRange) {
        View dialogView = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.fine_warning_dialog, null);

        String content = ((TextView) dialogView.findViewById(R.id.fine_warning_content)).getText().toString()
                .replace("%1", "" + fineCancelRange);

        ((TextView) dialogView.findViewById(R.id.fine_warning_content)).setText(content);

        AlertDialog fineDialog = new AlertDialog
                .Builder(context)
                .create();
        fineDialog.setView(dialogView);
        fineDialog.show();

        dialogView.findViewById(R.id.fine_warning_btn).setOnClickListener(v -> ReservationAdapter.this.onFineConfirmClick(fineDialog, position, v));
        dialogView.findViewById(R.id.closeBtn).setOnClickListener(v -> dismissDialog(fineDialog, v));
    }

    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public int getItemCount() {
        return reservations != null ? reservations.size() : 0;
    }

    /**
     * The context is taken from fragment.activity, so the fragment must have it set before this
     * adapter is built.
     */
    public ReservationAdapter(PriceListFragment fragment, List<FutureReservation> reservations, ReservationListener listener) {
        this.fragment = fragment;
        this.context = fragment.activity;
        this.reservations = reservations;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReservation((ReservationViewHolder) holder, position);
    }
    /**
     * Positions are adapter positions, read at tap time or captured when the fine warning opened.
     */
    public interface ReservationListener {
        void onEdit(int position);
        void onCancel(int position);
    }
}
