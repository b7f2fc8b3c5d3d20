/*
 * Shows a confirmation screen that, when auto-close is enabled, marks the upcoming order as
 * checked and reports result code 1 to the callback four seconds after the screen is flagged
 * visible.
 */
package app.reservation2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.pricelist.PriceListFragment;

import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.prod.R;

public class ReserveTlvDoneFragment extends PriceListFragment {

    private final int autoCloseDelayMs = 4000;
    private boolean autoCloseEnabled;

    public ReserveTlvDoneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_reserve_tlv_done, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // enableAutoClose must be called before this resume for the timer to start. The flag is
        // cleared so that the timer starts once for each time userVisible is raised.
        if (userVisible && autoCloseEnabled) {
            MainActivity.markUpcomingOrderChecked();
            scheduleAutoClose();
        }
        userVisible = false;
    }

    public void scheduleAutoClose() {
        // The Handler binds to the calling thread's looper, here the main thread. The delayed
        // result is skipped if callback is null when it fires.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onResult(null, 1);
            }
        }, autoCloseDelayMs);
    }

    public void enableAutoClose() {
        autoCloseEnabled = true;
    }
}
