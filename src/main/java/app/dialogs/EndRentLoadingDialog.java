/*
 * Full-screen, non-cancelable loading dialog fragment. onCreateView inflates the layout and calls
 * initViews, which loads two typed arrays of images and texts, gives the Lottie view its asset and
 * fills a remark text from app config. initViews then calls startRotation, which runs a
 * CountDownTimer that shows the next image and text pair every four seconds, advancing tickIndex.
 * playLoader and stopLoader read rootView, so they only work after onCreateView. onDestroyView
 * cancels the timer so no tick runs against a destroyed view.
 */
package app.dialogs;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.dialog.FullScreenDialogFragment;
import app.ui.popup.PopupManager;
import app.util2.AnimationUtil;

public class EndRentLoadingDialog extends FullScreenDialogFragment {

    public String tag = "EndRentLoadingDialog";

    /**
     * The two arrays are read in step at the same index, so item N of each forms one image and
     * text pair.
     */
    public TypedArray loaderDrawables;
    public TypedArray loaderTexts;
    /**
     * Index of the next pair to show. It only grows, and it stops advancing once it reaches the
     * shorter array's length, so the last pair shown stays on screen.
     */
    public int tickIndex = 0;
    public View rootView;

    public PopupManager callback;

    private CountDownTimer rotationTimer;

    public EndRentLoadingDialog() {
    }

    private void initViews() {
        // onCreateView has normally set rootView already. Inflation here, with no parent, only
        // happens when this runs before that.
        if (rootView == null)
            rootView = getLayoutInflater().inflate(R.layout.dialog_end_rent_loading, null);

        Log.d(tag, "retry init: " + rootView);
        // The host is recreated only when rootView is still null after inflation. This cast
        // expects hostContext to be a BaseActivity.
        if (rootView == null) {
            ((BaseActivity) hostContext).recreate();
        }

        // Falls back to getActivity() and then getContext() only while hostContext is still null. If all stay null,
        // the typed arrays and the remark text are not set.
        if (hostContext == null) hostContext = getActivity();
        if (hostContext == null) hostContext = getContext();
        if (hostContext != null) {
            loaderDrawables = hostContext.getResources().obtainTypedArray(R.array.loader_drawables);
            loaderTexts = hostContext.getResources().obtainTypedArray(R.array.loader_texts);

            // The asset is set but not played here. playLoader starts it and stopLoader cancels
            // it.
            LottieAnimationView imageView = rootView.findViewById(R.id.splashProgressBar);
            imageView.setAnimation("loader.json");

            // When no config is loaded, the remark keeps the layout's default text.
            if (MyApp.appSettings.getConfig() != null) {
                TextView remarkTv = rootView.findViewById(R.id.remark_tvTitle);
                remarkTv.setText(MyApp.appSettings.getConfig().getSetting("stayOnScreen"));
            }
        }

        // Each call starts a new timer and overwrites rotationTimer. onDestroyView cancels the one
        // currently stored.
        startRotation(rootView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_end_rent_loading, container, false);

        // Blocks back-press dismissal, so only code can close this dialog.
        setCancelable(false);

        initViews();

        setCancelable(false);

        return rootView;
    }

    public static EndRentLoadingDialog newInstance() {
        return new EndRentLoadingDialog();
    }


    public void startRotation(View inflatedView) {
        final TextView titleTv = inflatedView.findViewById(R.id.tvTitle);
        final ImageView imgIv = inflatedView.findViewById(R.id.img);

        // Rotates from 0 to 350 degrees around the point (15, 15) in pixels, repeating forever at
        // 300 ms per turn.
        final Animation anim = new RotateAnimation(
                0.0f, 350.0f, 15.0f, 15.0f
        );
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(300);

        // Cycles through the loader images and texts, one per tick
        rotationTimer = new CountDownTimer(4000 * 6, 4000) {

            // With a 24000 ms total and a 4000 ms interval, onTick fires about six times, starting
            // right away. That shows at most six pairs before onFinish.
            @Override
            public void onTick(long millisUntilFinished) {

                // The fade runs on every tick, including ticks after tickIndex has passed the end
                // of the arrays.
                AnimationUtil.fadeInSlow(imgIv, hostContext);
                AnimationUtil.fadeInSlow(titleTv, hostContext);

                // Both lengths are checked so an image is never shown with a missing text. For
                // example, with 5 images and 6 texts the pairs stop changing after index 4.
                if (loaderDrawables.length() > tickIndex &&
                        loaderTexts.length() > tickIndex) {
                    imgIv.setBackground(loaderDrawables.getDrawable(tickIndex));
                    titleTv.setText(loaderTexts.getString(tickIndex));
                    // The content description repeats the text for screen readers.
                    titleTv.setContentDescription(loaderTexts.getString(tickIndex));

                    tickIndex++;
                }
            }

            @Override
            public void onFinish() {
                // onFinish only logs. The callback is not invoked here, and the last pair stays
                // visible.
                Log.d(tag, "onFinish: " + callback);

            }
        }.start();

    }

    /**
     * rootView is null until onCreateView runs, so call this only after the view exists.
     */
    public void playLoader() {
        LottieAnimationView imageView = rootView.findViewById(R.id.splashProgressBar);
        imageView.playAnimation();
    }

    public void stopLoader() {
        LottieAnimationView imageView = rootView.findViewById(R.id.splashProgressBar);
        imageView.cancelAnimation();
    }

    public void setCallback(PopupManager callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops further ticks from touching views that belong to the destroyed
        // layout.
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }
        super.onDestroyView();
    }
}
