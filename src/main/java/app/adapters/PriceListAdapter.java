/*
 * Binds a list of price packages to RecyclerView rows, each with a station icon, a block of head
 * rows and a table of term rows. onBindViewHolder passes every row to bindPackage, which rebuilds
 * both tables, applies the single expanded position kept in expandedPosition, and wires the arrow
 * and display text to toggleItem. setExpanded stores the new expanded position and animates the
 * arrow, and the click handlers then rebind every row. In compact mode bindExpandedHead also
 * strips the icons and divider and turns the display text into a header. onCreateViewHolder stores
 * the parent that fillPriceTable uses when inflating head rows.
 */
package app.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.pricelistTexts.PriceHead;
import com.priberia.buzz_car.entities.pricelistTexts.PricePackage;
import com.priberia.buzz_car.entities.pricelistTexts.PriceTerm;
import com.priberia.buzz_car.prod.R;

import java.util.List;

import app.util2.LocaleUtil;
import app.util2.TextHelper;

public class PriceListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "PriceListAdapter";

    public Context context;
    public List<PricePackage> packages;
    public ViewGroup parentView;
    public final boolean compact;
    /**
     * Position of the one row showing its term table, or -1 when none is; setExpanded writes it
     * and bindPackage reads it.
     */
    public int expandedPosition = -1;
    public boolean expandable = true;

    public PriceListAdapter(Context context, List<PricePackage> packages, boolean compact) {
        this.context = context;
        this.packages = packages;
        this.compact = compact;
    }

    /**
     * A position of -1 leaves expandedPosition and the row alone and only resets the text and
     * animates the arrow. Otherwise expand true clears expandedPosition and false stores position,
     * so true means the row is currently expanded and is being collapsed. In LTR the arrow turns
     * from -180 to -270 degrees for true and from -90 to 0 for false; in RTL from -180 to -90 and
     * from 90 to 0.
     */
    public void setExpanded(PriceViewHolder viewHolder, boolean expand, int position) {
        Log.d(TAG, "expand: " + expand + ":" + position);

        if (position != -1) {
            expandedPosition = expand ? -1 : position;
            notifyItemChanged(position);
        }

        viewHolder.displayText.setText(context.getString(R.string.price_list_item_show));
        boolean ltr = LocaleUtil.isLtrLanguageWithDefault(context, LocaleUtil.getCurrentLanguage());
        ObjectAnimator.ofFloat(viewHolder.arrow, "rotation",
                expand ? -180 : (ltr ? -90 : 90),
                expand ? (ltr ? -270 : -90) : 0)
                .setDuration(500)
                .start();
    }

    /**
     * Clears both layouts first because a recycled holder still carries the rows of the package it
     * showed before; without this each bind would append duplicates.
     */
    public void fillPriceTable(LinearLayout headLayout, LinearLayout tableLayout, PricePackage pricePackage) {
        headLayout.removeAllViewsInLayout();
        tableLayout.removeAllViewsInLayout();

        View itemView;
        List<PriceHead> heads = pricePackage.getHeads();
        List<PriceTerm> terms = pricePackage.getTerms();

        // The term loop runs after the head loop, so each term adds one row. For example,
        // 2 heads and 3 terms add 3 rows.
        for (PriceHead head : heads) {
            Log.d(TAG, "handlePackages: " + head.getDesc());
            itemView = LayoutInflater.from(context).inflate(R.layout.price_head_item, parentView,false);
            TextView priceItemHoursTv = itemView.findViewById(R.id.price_item_hours_tv);
            priceItemHoursTv.setText(head.getDesc());
            TextView priceItemPriceTv = itemView.findViewById(R.id.price_item_price_tv);
            priceItemPriceTv.setText(head.getTotalPrice());
            TextView priceItemNisTv = itemView.findViewById(R.id.price_item_nis_tv);
            priceItemNisTv.setText(TextHelper.currencyLabel(context.getResources(), head.getCurrency()));

            // The dotted leader is hidden only when both currency and price are blank after
            // trimming, so a head with just a description shows no dots.
            if (head.getCurrency().trim().isEmpty() && head.getTotalPrice().trim().isEmpty()) {
                itemView.findViewById(R.id.price_item_dots).setVisibility(View.GONE);
            }

            // Compact rows use 12 pixel vertical padding, the regular typeface and the light dots
            // drawable.
            if (compact) {
                itemView.setPadding(0, 12, 0, 12);
                TextHelper.setFbRegularTypeface(context, priceItemHoursTv);
                View dotsView = itemView.findViewById(R.id.price_item_dots);
                dotsView.setBackgroundResource(R.drawable.dots_light);
            }

            headLayout.addView(itemView);
        }

        for (PriceTerm term : terms) {
            Log.d(TAG, "handleTerms: " + term.getDesc());
            // The context is cast to BaseActivity here, so this adapter must be built with an
            // activity of that type. Each term adds one row with its description, total and
            // currency label.
            TextHelper.addPriceRow(((BaseActivity) context), tableLayout, term.getDesc(), term.getTotal(), TextHelper.currencyLabel(context.getResources(), term.getCurrencyName()), false);
        }
    }

    /**
     * Fills the row in order: title row, icon, both tables, expanded state, click listeners, arrow
     * rotation, then compact restyling. bindExpandedHead must run after the expanded state because
     * it reads the head layout's visibility.
     */
    public void bindPackage(PriceViewHolder h, int position) {
        PricePackage pricePackage = packages.get(position);

        h.titleRoot.setVisibility(View.VISIBLE);

        int carIcon;
        // Extra item 1 selects the tlv_station icon set, otherwise the share_station set; within a
        // set package code 2 gives electric, 1 hybrid and any other code sole_car. For example,
        // extras [1] with code 1 gives ic_tlv_station_hybrid.
        if (pricePackage.getExtraItems().contains(1)) {
            if (pricePackage.getPackageCode() == 2)
                carIcon = R.drawable.ic_tlv_station_electric;
            else if (pricePackage.getPackageCode() == 1)
                carIcon = R.drawable.ic_tlv_station_hybrid;
            else
                carIcon = R.drawable.ic_tlv_station_sole_car;
        } else {
            if (pricePackage.getPackageCode() == 2)
                carIcon = R.drawable.ic_share_station_electric;
            else if (pricePackage.getPackageCode() == 1)
                carIcon = R.drawable.ic_share_station_hybrid;
            else
                carIcon = R.drawable.ic_share_station_sole_car;
        }
        // The package comment becomes the header text that bindExpandedHead puts in the display
        // text.
        String stationType = pricePackage.getComment();
        h.markerIcon.setImageResource(carIcon);

        fillPriceTable(h.headLayout, h.expandedRoot, packages.get(position));

        // Only the row at expandedPosition hides its heads and shows its terms; every other row
        // shows heads and hides terms.
        boolean expanded = expandedPosition == position;
        h.headLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
        updateExpandedView(h, expanded);
        bindClickListeners(h, position);

        // The arrow starts at 270 degrees, or at 180 in LTR, where the car icon is also mirrored
        // horizontally.
        h.arrow.setRotation(270);
        if (LocaleUtil.isLtrLanguageWithDefault(context, LocaleUtil.getCurrentLanguage())) {
            h.arrow.setRotation(180);
            h.carIcon.setRotationY(180);
        }

        if (compact) {
            // The display text and arrow are offered only with more than one package; a single
            // package leaves the display text invisible and removes the arrow.
            bindExpandedHead(h, stationType, packages.size() > 1);
        }
    }

    /**
     * If the terms were showing from the holder's previous bind, setExpanded with -1 resets the
     * text and animates the arrow without touching expandedPosition.
     */
    public void updateExpandedView(PriceViewHolder h, boolean expanded) {
        if (h.expandedRoot.getVisibility() == View.VISIBLE) {
            setExpanded(h, true, -1);
        }

        h.expandedRoot.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
    /**
     * Holds the views of one item_price row, looked up once per inflated layout and reused on
     * every rebind.
     */
    public static class PriceViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout itemRoot, titleRoot;
        public LinearLayout headLayout, expandedRoot;
        public TextView titleText,categoryText, displayText;
        public ImageView arrow, titleArrow, markerIcon, carIcon;

        public PriceViewHolder(View priceListItemView) {
            super(priceListItemView);
            Log.d(TAG, "PriceViewHolder: ");

            itemRoot = priceListItemView.findViewById(R.id.price_item_root);
            titleRoot = priceListItemView.findViewById(R.id.price_item_title_root);
            titleText = priceListItemView.findViewById(R.id.titleTxtVw);
            categoryText = priceListItemView.findViewById(R.id.categoryTxtVw);
            carIcon = priceListItemView.findViewById(R.id.price_item_icon_car);
            markerIcon = priceListItemView.findViewById(R.id.price_item_icon_marker);
            headLayout = priceListItemView.findViewById(R.id.price_item_head_ll);
            titleArrow = priceListItemView.findViewById(R.id.price_item_title_arrow_iv);
            arrow = priceListItemView.findViewById(R.id.price_item_arrow_iv);
            expandedRoot = priceListItemView.findViewById(R.id.price_item_expanded_root);
            displayText = priceListItemView.findViewById(R.id.price_item_display_tv);
        }
    }

    /**
     * Both targets run the same toggle with the position captured at bind. Tapping the expanded
     * row shows its heads and clears expandedPosition; tapping any other row hides its heads and
     * makes it the expanded one. For example, with expandedPosition 2 a tap on row 0 sets it to 0,
     * and row 2 collapses when notifyDataSetChanged rebinds all rows.
     */
    public void bindClickListeners(PriceViewHolder h, int position) {
        h.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = position == expandedPosition;
                h.headLayout.setVisibility(expand ? View.VISIBLE : View.GONE);
                PriceListAdapter.toggleItem(PriceListAdapter.this, h, expand, position);
                PriceListAdapter.this.notifyDataSetChanged();
            }
        });

        h.displayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = position == expandedPosition;
                h.headLayout.setVisibility(expand ? View.VISIBLE : View.GONE);
                PriceListAdapter.toggleItem(PriceListAdapter.this, h, expand, position);
                PriceListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void bindExpandedHead(PriceViewHolder h, String stationType, boolean expandable) {
        h.itemRoot.findViewById(R.id.price_list_divider).setVisibility(View.GONE);
        // bindPackage hides the heads only for the expanded package, whose terms stay shown.
        h.expandedRoot.setVisibility(h.headLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        h.markerIcon.setVisibility(View.GONE);
        h.categoryText.setVisibility(View.GONE);
        h.carIcon.setVisibility(View.GONE);

        // bindExpandedHead is called only from bindPackage when compact is true, so on that path
        // the title is always hidden.
        h.titleText.setVisibility(compact ? View.GONE : View.VISIBLE);
        h.displayText.setVisibility(expandable ? View.VISIBLE : View.INVISIBLE);

        // The cloned constraint set stacks the display text under the title and the heads under
        // the display text. The display text is then styled as a black bold header holding the
        // station type.
        if (expandable) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(h.itemRoot);
            constraintSet.connect(R.id.price_item_display_tv, ConstraintSet.TOP, R.id.titleTxtVw, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(R.id.price_item_head_ll, ConstraintSet.TOP, R.id.price_item_display_tv, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(h.itemRoot);

            h.displayText.setTextColor(Color.BLACK);
            h.displayText.setTextSize(16);
            h.displayText.setText(stationType);
            TextHelper.setFbBoldTypeface(context, h.displayText);
            h.arrow.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        } else {
            // When not expandable the arrow is removed, while the display text stays invisible but
            // keeps its space.
            h.arrow.setVisibility(View.GONE);
        }
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View priceListItemView = inflater.inflate(R.layout.item_price, parent, false);
        // Kept so fillPriceTable can inflate head rows against the list; it is set whenever a row
        // is created.
        this.parentView = parent;
        return new PriceViewHolder(priceListItemView);
    }

    @Override
    public int getItemCount() {
        return packages != null ? packages.size() : 0;
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
    public RecyclerView recyclerView;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         bindPackage((PriceViewHolder) holder, position);
    }

    /**
     * Static entry point the click handlers use; it only forwards to setExpanded on the given
     * adapter.
     */
    public static void toggleItem(PriceListAdapter priceAdapter, PriceViewHolder viewHolder, boolean expand, int position) {
        priceAdapter.setExpanded(viewHolder, expand, position);
    }


}
