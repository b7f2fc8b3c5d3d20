/*
 * Invites the user to rate the app in the store at the end of a rental. onViewCreated runs
 * initViews, which sets the titles, wires the close and next buttons and takes the parent fragment
 * as the PopupManager callback; onResume passes that callback to setBackPressHandler. Close only
 * ends the rental, while next first logs an analytics event and opens the store listing, then ends
 * the rental.
 */
package app.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;
import app.util2.AnalyticsEvents;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

public class RateUsFragment extends BaseFragment {

    public View rootView;
    public PopupManager callback;

    public RateUsFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setBackPressHandler(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_us, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    public void initViews() {
        bindViews();
        // attachCallback comes last, but the listeners read callback only on click, so they see
        // the value it sets.
        bindCloseButton();
        attachCallback();
    }

    // Uses the parent fragment as the popup callback
    public void attachCallback() {
        // A null parent yields a null callback; a parent that is not a PopupManager is logged and
        // leaves callback unchanged.
        Fragment ft = getParentFragment();
        try {
            callback = (PopupManager) ft;
        } catch (ClassCastException e) {
            Log.d(this.getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }

    public void bindCloseButton() {
        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback !=null) callback.finishRental();
            }
        });
    }

    private void bindViews() {
        // Set texts
        TextView blackTitleTv = rootView.findViewById(R.id.bottomLayer_titleBlack_tv);
        // setText with a resource id resolves the string through the view's own context rather
        // than through activity.
        blackTitleTv.setText(R.string.feedback_rate_us_bottom_layer_black);
        TextView whiteTitleTv = rootView.findViewById(R.id.bottomLayer_titleWhite_tv);
        whiteTitleTv.setText(R.string.feedback_rate_us_bottom_layer_white);

        Button bottomLayerNextBtn = rootView.findViewById(R.id.bottomLayerNextBtn_text);
        bottomLayerNextBtn.setText(R.string.feedback_rate_us_bottom_layer_btn);

        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openStore handles ActivityNotFoundException itself, so the rental is still
                // finished when no store app or browser opens.
                openStore();
                if (callback != null) callback.finishRental();
            }
        });

    }

    public void openStore(){
        try {
            // Logging sits inside the try but runs once, before either intent; a missing car is
            // logged with the text "null" as station name.
            AnalyticsEvents.logGoToStoreClick(activity,
                    DriverSetting.getOrCreateInstance().getCar() != null ? DriverSetting.getOrCreateInstance().getCar().getParkingStationName() : "null",
                    DriverSetting.getOrCreateInstance().getCar() != null && DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" :
                            getArguments() != null && getArguments().getBoolean("isTlv") ? "tlv" : "share",
                    MainActivity.showOnlyPrivateLabels,
                    activity.user.getCrmGuid());
            // The market scheme targets an installed store app for this package; if none handles
            // it, the same listing is tried as a web URL, and only if that also fails is a toast
            // shown.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                showToast(activity.getString(R.string.error_no_google_play));
            }
        }
    }
}
