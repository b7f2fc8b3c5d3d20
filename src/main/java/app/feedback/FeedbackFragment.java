/*
 * Asks the user to rate the finished rental and routes to the next popup step. onViewCreated runs
 * initViews, which sets titles, registers this fragment as click listener for the good, bad and
 * next buttons, and takes the parent fragment as callback; onResume passes that callback to
 * setBackPressHandler and onDestroy clears it. Each click maps the view id to a rating, sends it
 * to the server when it is a real rating, moves on to RateUsFragment or ContactUsFragment or
 * finishes the rental, and logs an analytics event.
 */
package app.feedback;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;
import app.network.NetworkCallback;
import app.util2.AnalyticsEvents;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    public View rootView;

    public PopupManager callback;



    public FeedbackFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the parent reference so it is not held after onDestroy.
        callback = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        setBackPressHandler(callback);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews() {
        bindTexts();
        bindClickListeners();
        attachCallback();
    }

    private void bindTexts() {
        // Set texts
        TextView blackTitleTv = rootView.findViewById(R.id.bottomLayer_titleBlack_tv);
        blackTitleTv.setText(activity.getString(R.string.feedback_bottom_layer_black));
        TextView whiteTitleTv = rootView.findViewById(R.id.bottomLayer_titleWhite_tv);
        whiteTitleTv.setText(activity.getString(R.string.feedback_bottom_layer_white));
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.feedback_good).setOnClickListener(this);
        rootView.findViewById(R.id.feedback_bad).setOnClickListener(this);
        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(this);
    }

    /**
     * Good leads to RateUsFragment and bad to ContactUsFragment; any other value, including
     * RATING_NONE from the next button, finishes the rental. With a null callback every branch
     * does nothing.
     */
    public void navigateByRating(int rate) {
        if (rate == RATING_GOOD && callback != null) {
            callback.showFragment(new RateUsFragment(), false);
        } else if (rate == RATING_BAD && callback != null) {
            callback.showFragment(new ContactUsFragment(), false);
        } else {
            if (callback!= null) callback.finishRental();
        }
    }


    // Uses the parent fragment as the popup callback
    public void attachCallback() {
        Fragment ft = getParentFragment();
        try {
            callback = (PopupManager) ft;
        } catch (ClassCastException e) {
            Log.d(this.getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }


    public void submitRating(int rating) {
        // The request is skipped when there is no booking id; errors and authentication failures
        // are ignored, and only a success shows a toast.
        if (DriverSetting.getOrCreateInstance().getCarBookingId() != null) {
            NetworkManager.sendFeedback(DriverSetting.getOrCreateInstance().getCarBookingId(), rating, new NetworkCallback() {
                @Override
                public void onSuccess(Object response) {
                    showToast(activity.getString(R.string.receipt_bottom_layer_btn_next));
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onAuthenticationError() {
                }
            });
        }
    }


    public void shareRating (int rate) {
        // loadInstance is given the activity here; a missing car gives an empty station name and
        // skips the station type check.
        Cars car = DriverSetting.loadInstance(activity).getCar();
        // Type falls back to isTlv from the arguments when the car is not station type one or
        // three; the label gives rate 1 the first text, 3 the second, and any other rate, such as
        // -1 from the next button, the third.
        AnalyticsEvents.logRatingClick(activity,
                car != null ? car.getParkingStationName() : "",
                car != null && car.isParkingStationTypeOneOrThree()?"share-hour" :
                        getArguments() != null && getArguments().getBoolean("isTlv") ? "tlv" : "share",
                rate == 1 ? "מצויין" : rate ==3 ? "לשפר":"סגירה",
                activity.user.getCrmGuid(), MainActivity.showOnlyPrivateLabels);
    }

    /**
     * Instance constants compared by value in navigateByRating and onClick; RATING_NONE marks a
     * click on a view that is not a rating button.
     */
    public final int RATING_GOOD = 1;
    public final int RATING_MEDIUM = 2;
    public final int RATING_BAD = 3;
    public final int RATING_NONE = -1;

    @Override
    public void onClick(View v) {
        // The next button matches no case, so rating stays RATING_NONE: nothing is sent to the
        // server, but the rental still finishes and the click is still logged.
        int rating = RATING_NONE;
        switch (v.getId()) {
            case R.id.feedback_bad:
                rating = RATING_BAD;
                break;
            case R.id.feedback_good:
                rating = RATING_GOOD;
                break;
        }
        if(rating != RATING_NONE) submitRating(rating);
        navigateByRating(rating);
        shareRating(rating);
    }
}
