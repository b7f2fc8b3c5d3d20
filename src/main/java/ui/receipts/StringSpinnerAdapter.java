/*
 * Spinner adapter over a fixed String array that inflates the same layout for the closed spinner
 * and its dropdown rows. The closed view always shows the arrow and turns it back to 0 degrees,
 * while in the dropdown only the first row shows it. Every view returned gets the regular font
 * through TextHelper.
 */
package ui.receipts;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.priberia.buzz_car.prod.R;

import app.util2.TextHelper;

public class StringSpinnerAdapter extends ArrayAdapter implements SpinnerAdapter {

    public String[] items;
    public int layoutRes;

    public StringSpinnerAdapter(Context context, int resId, String[] items) {
        super(context, resId, items);
        this.layoutRes = resId;
        this.items = items;
    }

    @Override
    public boolean isEmpty() {
        return items.length == 0;
    }

    /**
     * Observers are dropped, so changes to items are never announced to the spinner.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // Every item shares id 0, with hasStableIds false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // Reuses the recycled view when given one; otherwise inflates layoutRes without attaching
        // it.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.spinnerItemText)).setText(items[i]);
        ImageView arrowView = view.findViewById(R.id.spinnerArrow);
        arrowView.setVisibility(View.VISIBLE);
        // Animates over 250 ms back to rotation 0, resetting whatever rotation the arrow had.
        arrowView.animate().rotation(0).setDuration(250).start();
        applyFont(view);
        return view;
    }

    /**
     * Row 0 shows the arrow; other rows hide it with INVISIBLE, which keeps its space so the text
     * stays aligned.
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.spinnerItemText)).setText(items[i]);
        ((ImageView) view.findViewById(R.id.spinnerArrow)).setVisibility(
                i == 0 ? View.VISIBLE : View.INVISIBLE);
        applyFont(view);
        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public void applyFont(View view){
        TextHelper.applyFbRegularFontToTree(getContext(), view);
    }
}
