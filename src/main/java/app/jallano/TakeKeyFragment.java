/*
 * Shows the take-key step: bottom-layer texts, a subtitle that opens an instructions dialog, and a
 * do-not-show-again checkbox. Pressing next, or close, which clicks it, logs a "skip_btn_rent"
 * event when the box is checked. It then stores the box state in the "shared prefs" file under "do
 * not show find key" and asks the parent PopupManager to show a new OpenWithKeyFragment.
 * fromSettings is used only to pick the analytics label. Views are bound in onCreateView, and the
 * listener is held from onAttach to onDestroy.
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

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;
import app.util2.AnalyticsEvents;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

public class TakeKeyFragment extends BaseFragment {

    public PopupManager listener;
    public ViewGroup rootView;
    /**
     * Tracks the check mark on cb_v; false until the box is clicked, and read only when next is
     * pressed.
     */
    public boolean doNotShowFind;
    /**
     * Set only by the constructor; the no-arg constructor leaves it false, which gives the "share"
     * label for other car types.
     */
    public boolean fromSettings;

    public TakeKeyFragment(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    public TakeKeyFragment() {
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cast to ViewGroup, so the layout's root must be one or this throws ClassCastException.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_take_key, container, false);
        rootView.setOnClickListener(null);
        setupViews();
        return rootView;
    }

    public void setupViews() {
        bindBottomLayer();
        // Closing acts like pressing the next button
        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.bottomLayerNextBtn).performClick();
            }
        });
    }

    private void bindBottomLayer() {
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.rent6_bottom_layer_black_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.rent6_bottom_layer_white_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_subTitle_tv)).setText(R.string.rent6_bottom_layer_subtitle);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.rent6_bottom_layer_next_btn);
        // Clears the subtitle container's padding, as OpenWithKeyFragment also does.
        rootView.findViewById(R.id.bottomLayer_subTitle_root).setPadding(0,0,0,0);

        rootView.findViewById(R.id.bottomLayer_subTitle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the open-with-key step, the returned Dialog is not used, so no image is
                // set.
                showInstructionsDialog(activity, getString(R.string.rent6_instructions_title), getString(R.string.rent6_instructions_content));
            }
        });

        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label example: a type one or three car gives "share-hour"; otherwise
                // fromSettings true gives "tlv" and false gives "share".
                if (doNotShowFind)
                    AnalyticsEvents.logGenericEvent(activity,
                            "skip_btn_rent",
                            DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false),
                            DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" : fromSettings ? "tlv" : "share",
                            MainActivity.showOnlyPrivateLabels,
                            activity.user.getCrmGuid());

                // Stored on every press, so an unticked box writes false over an earlier true;
                // apply() saves in the background.
                activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("do not show find key", doNotShowFind)
                        .apply();

                // Unlike the other steps, the next fragment gets no setArguments(getArguments()) call.
                listener.showFragment(new OpenWithKeyFragment(), true);
            }
        });

        // Order relative to the next listener doesn't matter, since that listener reads
        // doNotShowFind only when clicked.
        setupCheckbox();
    }

    private void setupCheckbox() {
        rootView.findViewById(com.appsflyer.R.id.checkbox).setVisibility(View.VISIBLE);
        ViewCompat.setBackgroundTintList(rootView.findViewById(R.id.cb_v), androidx.core.content.ContextCompat.getColorStateList(activity, R.color.black));
        ((TextView) rootView.findViewById(com.appsflyer.R.id.checkbox).findViewById(R.id.cb_tv)).setText(activity.getString(R.string.do_not_show_again));
        // Toggles the check mark and remembers the choice
        rootView.findViewById(com.appsflyer.R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A GONE mark means unchecked, so a click flips the value to true and shows the
                // mark; the next click flips it back and hides it.
                doNotShowFind = view.findViewById(R.id.cb_v).getVisibility() == View.GONE;
                view.findViewById(R.id.cb_v).setVisibility(doNotShowFind ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}
