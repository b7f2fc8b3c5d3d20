package app.unlocked;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.jallano.TakeKeyFragment;
import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;

import com.priberia.buzz_car.prod.R;

/**
 * Shown by UnlockFragment once the doors are open. Next goes on to the take-key step, or straight
 * to driving when the user chose "do not show find key".
 */
public class CarUnlockedFragment extends BaseFragment {

    public PopupManager listener;
    public boolean isParkingStation;

    public CarUnlockedFragment() {
    }

    /**
     * @param isParkingStation parking station type 1, passed on to TakeKeyFragment
     */
    public CarUnlockedFragment(boolean isParkingStation) {
        this.isParkingStation = isParkingStation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PopupManager) getParentFragment();
        } catch (ClassCastException e) {
            logDebug("onAttachToParentFragment: " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car_unlocked, container, false);
        // Taps on empty areas stop here and don't reach the map underneath.
        rootView.setOnClickListener(null);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.car_unlocked_black_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.car_unlocked_white_title);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.continue_);
        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(v -> onNext());
        return rootView;
    }

    public void onNext() {
        if (listener == null)
            return;
        if (activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getBoolean("do not show find key", false))
            listener.goToDriving();
        else
            listener.showFragment(new TakeKeyFragment(isParkingStation), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}
