/*
 * Shows the return-key step with a do-not-show-again checkbox and a next button. Pressing next, or
 * close, which clicks it, logs a skip analytics event when the box is checked and a car is set. It
 * then stores the box state in the "shared prefs" file under "do not show return key" and asks the
 * parent PopupManager to show CheckForgottenFragment. checkForgotten both picks the analytics
 * label and becomes that fragment's returnFlag, and the arguments Bundle is passed along too.
 */
package app.jallano;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;
import app.util2.AnalyticsEvents;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

public class ReturnKeyFragment extends BaseFragment {

    public PopupManager listener;
    public View rootView;
    /**
     * Mirrors the check mark on cb_v; it starts false and changes only through the checkbox click
     * handler.
     */
    public boolean doNotShowAgain;
    /**
     * Set only by the constructor; the no-arg constructor leaves it false.
     */
    public boolean checkForgotten;

    public ReturnKeyFragment(boolean checkForgotten) {
        this.checkForgotten = checkForgotten;
    }

    public ReturnKeyFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If getParentFragment() is not a PopupManager, the exception is only logged and listener stays null.
            this.listener = (PopupManager) getParentFragment();
        } catch (ClassCastException e) {
            logDebug("onAttachToParentFragment: " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_return_key, container, false);
        // A null click listener still makes the root clickable, so taps on empty space don't reach
        // views underneath.
        rootView.setOnClickListener(null);
        setupViews();
        return rootView;
    }

    public void setupViews() {
        bindBottomLayer();
        setupCheckbox();
        // Closing acts like pressing the next button
        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.bottomLayerNextBtn).performClick();
            }
        });
    }

    private void bindBottomLayer() {
        // This step shows no titles or subtitle in the bottom layer, only the next button with its
        // own text.
        rootView.findViewById(R.id.bottomLayer_titleBlack_tv).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottomLayer_titleWhite_tv).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottomLayer_subTitle_root).setVisibility(View.GONE);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.rent9_bottom_layer_next_btn);

        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The null check covers all three getCar() calls. Label example: a type one or
                // three car gives "share-hour"; otherwise checkForgotten true gives "tlv" and
                // false gives "share".
                if (doNotShowAgain && DriverSetting.getOrCreateInstance().getCar() != null)
                    AnalyticsEvents.logGenericEvent(activity,
                            "skip_btn_finish_rent",
                            DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false),
                            DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" : checkForgotten ? "tlv" : "share",
                            MainActivity.showOnlyPrivateLabels,
                            activity.user.getCrmGuid());

                // Written on every press, so leaving the box unticked stores false and overwrites
                // an earlier true; apply() writes in the background.
                activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("do not show return key", doNotShowAgain)
                        .apply();

                Fragment fragment = new CheckForgottenFragment(checkForgotten);
                // Passes this fragment's arguments on, as CheckForgottenFragment does to
                // EndRentFragment.
                fragment.setArguments(getArguments());
                listener.showFragment(fragment, true);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public void setupCheckbox() {
        rootView.findViewById(com.appsflyer.R.id.checkbox).setVisibility(View.VISIBLE);
        ViewCompat.setBackgroundTintList(rootView.findViewById(R.id.cb_v), androidx.core.content.ContextCompat.getColorStateList(activity, R.color.black));
        ((TextView) rootView.findViewById(com.appsflyer.R.id.checkbox).findViewById(R.id.cb_tv)).setText(activity.getString(R.string.do_not_show_again));
        // Toggles the check mark and remembers the choice
        rootView.findViewById(com.appsflyer.R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check mark's visibility is the state: a GONE mark turns the value true and
                // is shown, a visible mark turns it false and is hidden.
                doNotShowAgain = view.findViewById(R.id.cb_v).getVisibility() == View.GONE;
                view.findViewById(R.id.cb_v).setVisibility(doNotShowAgain ? View.VISIBLE : View.GONE);
            }
        });
    }
}
