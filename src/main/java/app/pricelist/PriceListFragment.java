/*
 * Abstract base for price-list screens. It renders price packages into two LinearLayouts and
 * controls a shared Next button found in the activity's layout. onAttach opens the preferences and
 * looks up that button, so setNextEnabled has no effect before attach. Subclasses report results
 * through ResultCallback or the wider BookingCallback, each stored by its setter.
 */
package app.pricelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util2.TextHelper;

import com.priberia.buzz_car.entities.FutureReservation;
import com.priberia.buzz_car.entities.pricelistTexts.PriceHead;
import com.priberia.buzz_car.entities.pricelistTexts.PricePackage;
import com.priberia.buzz_car.entities.pricelistTexts.PriceTerm;
import com.priberia.buzz_car.prod.R;

import java.util.List;

public abstract class PriceListFragment extends BaseFragment {
    public ResultCallback listener;
    public ConstraintLayout nextButtonLayer;
    public SharedPreferences prefs;
    /**
     * Mirrors the last value passed to setMenuVisibility.
     */
    public boolean userVisible;
    public BookingCallback callback;

    private void initNextButton() {
        // Looked up in the activity rather than in this fragment's view; setNextEnabled skips the
        // work while this is null.
        nextButtonLayer = (ConstraintLayout) activity.findViewById(R.id.bottomLayerNextBtn);
        setNextEnabled(false);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        userVisible = visible;
    }

    public void renderPrices(LinearLayout llParent, LinearLayout llTerms, List<PricePackage> packages) {
        // Both layouts are cleared first, so repeated calls replace the rows instead of appending
        // to them.
        llParent.removeAllViewsInLayout();
        llTerms.removeAllViewsInLayout();

        for (PricePackage pricePackage : packages) {
            for (PriceHead priceHead : pricePackage.getHeads()) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated against the root view only for its layout params; the row is attached
                // to llParent below.
                View view = inflater.inflate(R.layout.price_head_item, (ViewGroup) llParent.getRootView(), false);
                TextView tvHours = view.findViewById(R.id.price_item_hours_tv);
                tvHours.setText(priceHead.getDesc());

                TextView tvPrice = view.findViewById(R.id.price_item_price_tv);
                tvPrice.setText(priceHead.getTotalPrice());

                TextView tvNis = view.findViewById(R.id.price_item_nis_tv);
                tvNis.setText(TextHelper.currencyLabel(activity.getResources(), priceHead.getCurrency()));

                // Dots are hidden only when both the currency and the total price are blank, for
                // example on a heading-only row.
                if (priceHead.getCurrency().trim().isEmpty() && priceHead.getTotalPrice().trim().isEmpty()) {
                    View dots = view.findViewById(R.id.price_item_dots);
                    dots.setVisibility(View.GONE);
                }
                llParent.addView(view);
            }
            for (PriceTerm pt : pricePackage.getTerms()) {
                TextHelper.addPriceRow(activity, llTerms, pt.getDesc(), pt.getTotal(),
                        TextHelper.currencyLabel(activity.getResources(), pt.getCurrencyName()), false);
            }
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setCallback(BookingCallback callback) {
        this.callback = callback;
    }

    public void setNextEnabled(boolean single) {
        if (nextButtonLayer != null) {
            // Half alpha marks the button as disabled, alongside setEnabled.
            nextButtonLayer.setAlpha(single ? 1 : 0.5f);
            nextButtonLayer.setEnabled(single);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = activity.getSharedPreferences("shared prefs accident", Context.MODE_PRIVATE);
        initNextButton();
    }

    public interface BookingCallback extends ResultCallback {
        void onSelect(String carId, String carType, String station);

        void onBookingSelected(List timeList, FutureReservation reservation);

        void onBack();

        void onContact(String carId, String carLabel);
    }

    public interface ResultCallback {
        void onResult(Bundle result, int code);
    }
}
