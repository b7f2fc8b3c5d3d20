package app.reservation2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.pricelist.PriceListFragment;

import com.priberia.buzz_car.prod.R;

/**
 * First page of the future-reservations pager when the driver has no reservations. Back reports
 * -1 (the activity closes), the new-reservation button reports 1 (on to the date page).
 */
public class EmptyFragment extends PriceListFragment {

    public EmptyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_reserve_tlv_empty, container, false);
        rootView.findViewById(R.id.back).setOnClickListener(v -> {
            if (callback != null)
                callback.onResult(null, -1);
        });
        rootView.findViewById(R.id.tlv_empty_new_btn).setOnClickListener(v -> {
            if (callback != null)
                callback.onResult(null, 1);
        });
        return rootView;
    }
}
