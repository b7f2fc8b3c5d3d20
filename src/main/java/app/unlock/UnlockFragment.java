/*
 * Screen from which the user unlocks the car. Once the view exists, initialize creates a
 * DoorUnlocker presenter, captures two constraint sets, reads the parking-station flag, wires the
 * bottom layer and looks up the parent PopupManager. Tapping the next button shows progress and
 * asks the presenter to unlock. onUnlockSuccess and onUnlockError end the progress and then either
 * move on to CarUnlockedFragment or show the error.
 */
package app.unlock;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

import app.pricelist.BaseFragment;
import app.ui.popup.PopupManager;
import app.unlocked.CarUnlockedFragment;
import app.util2.AnimationUtil;
import unlock.DoorUnlocker;

public class UnlockFragment extends BaseFragment {
    public View rootView;
    public final androidx.constraintlayout.widget.ConstraintSet constraintSetLocked = new androidx.constraintlayout.widget.ConstraintSet();
    public final androidx.constraintlayout.widget.ConstraintSet constraintSetUnlocked = new androidx.constraintlayout.widget.ConstraintSet();
    public boolean isParkingStation;
    /**
     * The parent fragment as a PopupManager. It is null when the parent is absent, is of another
     * type, or after onDestroy, so each use checks for null.
     */
    public PopupManager callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unlock_open, container, false);
        // A null listener still makes the root clickable, so taps on blank areas stop here instead
        // of reaching views behind the fragment.
        rootView.setOnClickListener(null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
    }

    public void initialize() {
        logDebug("init");
        presenter = new DoorUnlocker(this);

        ConstraintLayout layout = rootView.findViewById(R.id.layout);
        // The locked set copies the live layout, while the unlocked set is read from the same
        // layout resource.
        constraintSetLocked.clone(layout);
        constraintSetUnlocked.clone(activity, R.layout.fragment_unlock_open);
        // A missing key reads as 0 from getInt, so absent arguments or any value other than 1 give
        // false.
        isParkingStation = getArguments() != null && getArguments().getInt("parkingStationType") == 1;
        bindBottomLayer();
        attachCallback();
        showDriverSetting();
    }

    public void showDriverSetting() {
        // Marks the car as locked in the stored driver setting when the screen opens.
        DriverSetting.getOrCreateInstance().setCarLocked(activity, true);
    }

    public void onUnlockSuccess() {
        logDebug("onUnLockCarSuccess");
        dismissProgressDialog();
        if (activity != null) {
            // Clears the "didnt reach car" flag in private preferences; apply writes in the
            // background.
            activity.getSharedPreferences("top message", 0).edit().putBoolean("didnt reach car", false).apply();
        }

        if (callback != null) {
            callback.showFragment(new CarUnlockedFragment(isParkingStation), false);
        }
    }

    public void onUnlockError(String errorMsg) {
        logDebug("onUnLockCarError= " + errorMsg);
        dismissProgressDialog();
        showErrorDialog(errorMsg, null, null);
    }

    private void unlockCar() {
        logDebug("onClickbtnUnLock");
        showProgress(activity);

        ((DoorUnlocker) presenter).unlockCar(activity);

        // Runs right after the request is issued, without waiting for its outcome.
        AnimationUtil.fadeIn(rootView.findViewById(R.id.bottomLayerNextBtn), activity);
    }

    private void bindBottomLayer() {
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.rent5_bottom_layer_black_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.rent5_bottom_layer_white_title);
        ((TextView) rootView.findViewById(R.id.bottomLayer_subTitle_tv)).setText(R.string.rent5_bottom_layer_subtitle);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.rent5_bottom_layer_next_btn);

        rootView.findViewById(R.id.bottomLayer_subTitle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the subtitle cancels the unlock flow: it sets the activity result to
                // cancelled and hands off to driving.
                UnlockFragment.this.activity.setResult(Activity.RESULT_CANCELED);
                if (callback != null) {
                    callback.goToDriving();
                }
            }
        });
        rootView.findViewById(R.id.bottomLayerNextBtn_drawableStart).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnlockFragment.this.unlockCar();
            }
        });
    }

    private void attachCallback() {
        Fragment fragment = getParentFragment();
        try {
            // Casting null succeeds, so a missing parent leaves callback null without an
            // exception.
            callback = ((PopupManager) fragment);
        } catch (ClassCastException e) {
            Log.d(getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so that onUnlockSuccess, which checks for null, no longer calls into the parent
        // once this fragment is destroyed.
        callback = null;
        super.onDestroy();
    }
}
