package reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.pricelist.BaseFragment;

import com.priberia.buzz_car.prod.R;

/**
 * Full-screen notice about the driver's held cars, shown by SaveCarFragment before a car is held.
 * Next confirms. With recoverOptions the close button is shown as well; it goes back to the
 * previous screen without confirming.
 */
public class ReservationDialog extends BaseFragment {

    public String title;
    public String message;
    /**
     * The daily limit the message refers to.
     */
    public int maxReservations;
    public boolean recoverOptions;
    public Callback callback;

    public ReservationDialog() {
    }

    /**
     * @param title shown above the message; null hides it
     */
    public ReservationDialog(String title, String message, int maxReservations, boolean recoverOptions, Callback callback) {
        this.title = title;
        this.message = message;
        this.maxReservations = maxReservations;
        this.recoverOptions = recoverOptions;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reservation_dialog, container, false);
        rootView.setOnClickListener(null);
        TextView titleView = rootView.findViewById(R.id.bottomLayer_titleBlack_tv);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(message);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.continue_);
        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(v -> {
            if (callback != null)
                callback.onConfirm();
        });
        View closeBtn = rootView.findViewById(R.id.closeBtn);
        closeBtn.setVisibility(recoverOptions ? View.VISIBLE : View.GONE);
        closeBtn.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return rootView;
    }

    public interface Callback {
        void onConfirm();
    }
}
