/*
 * Holds the lifecycle and animation logic shared by scan controllers; subclasses supply cancelScan
 * and freeScanManager. stop calls both once, then aborts the view with AppGoesToBackground unless
 * another path already set aborted. The moving-view animation needs two things first:
 * onTargetDrawn must have run, and a layout pass must have recorded the view's width. Until then,
 * startMovingAnimation polls every 300 ms. readIntentExtras copies instruction texts and a
 * typeface from intent extras into the view.
 */
package app.scan;

import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

import app.scanview.ScanView;
import serverevents.ServerEventListener;
import calronor.control.enums.SNAbortReason;
import calronor.control.views.SNScanTargetOverlay;

public abstract class BaseScanController implements ScanController {

    public static final String TAG = "fn.a";

    public ScanView view;
    /**
     * Raw map of scan results, replaced by subclasses when results arrive.
     */
    public HashMap results;
    /**
     * Set by any path that has ended the scan or will abort the view itself, so stop does not
     * issue a second abort.
     */
    public boolean aborted;
    /**
     * Makes stop run once; resume clears it so a later stop works again. It stays true even when
     * stop ends in an exception.
     */
    public boolean stopped;
    public boolean targetDrawn;
    public boolean animationStarted;
    public ServerEventListener serverManager;
    public Typeface typeface;
    /**
     * Stays 0 until the first global layout after onTargetDrawn; startMovingAnimation waits for a
     * value above 0.
     */
    public int movingViewWidth;

    @Override
    public void stop() {
        try {
            if (!stopped) {
                stopped = true;
                cancelScan();
                freeScanManager();
                if (!aborted) {
                    view.abort(SNAbortReason.AppGoesToBackground);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from cancelling or freeing turns into a SystemError abort instead of
            // the background abort.
            view.abort(SNAbortReason.SystemError);
        }
    }

    @Override
    public void onTargetDrawn() {
        targetDrawn = true;

        measureMovingView(view.getMovingView());

        Log.i(TAG, "trying to call moving view animation after target is drawn. moving view width: " + movingViewWidth);
    }

    @Override
    public void resume() {
        stopped = false;
    }

    @Override
    public void detachView() {
        view = null;
        Log.d(TAG, "view nullified");
    }

    public boolean isCameraAvailable() {
        Camera camera = null;

        try {
            // With no arguments this opens the first back-facing camera and returns null if there
            // is none. A RuntimeException means the camera is in use or cannot be opened.
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                // The camera is released on every path, so the scanner can open it afterwards.
                camera.release();
            }
        }

        return true;
    }

    public void measureMovingView(final View view){
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener in its first callback records the width once instead of on
                // every layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                movingViewWidth = view.getWidth();

                Log.i(TAG, "Moving width available: " + movingViewWidth);
            }
        });


    }

    public void startMovingAnimation(final SNScanTargetOverlay overlay) {
        if (!animationStarted && targetDrawn && movingViewWidth > 0) {
            Log.i(TAG, "call moving view animation. moving width: " + movingViewWidth);

            view.showMovingView();
            // The view travels from the target's left edge to its right edge minus its own width,
            // so its right side stops at the target's edge. Example: left 100, right 600, width 50
            // gives 100 to 550.
            view.animateMovingView(
                    view.getMovingView(),
                    overlay.getTargetRect().left,
                    overlay.getTargetRect().right - movingViewWidth);
            animationStarted = true;
        }
        else if (!animationStarted) {
            // retry until the target is drawn and the moving view has been measured
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        startMovingAnimation(overlay);
                    }
                }
            }, 300);
        }
    }

    public void readIntentExtras(Intent intent){

        // With no extras, the view keeps its instructions and its typeface is not set here.
        if(intent.getExtras() == null){
            return;
        }

        // Each default is the view's current text, so a missing key leaves that text unchanged.
        view.setScanInstructions(intent.getExtras().getString("SN_KEY_SCAN_INSTRUCTIONS", view.getScanInstructions()));
        view.setFadingScanInstructions(intent.getExtras().getString("SN_KEY_FADING_SCAN_INSTRUCTIONS", view.getFadingScanInstructions()));
        // The bundled bold font is the fallback; it stays in place if the SN_KEY_FONT_RES lookup
        // throws.
        typeface = Typeface.createFromAsset(view.getAssets(), "fonts/Orion-Bold.otf");

        if (intent.hasExtra("SN_KEY_FONT_RES")) {
            int fontRes = intent.getExtras().getInt("SN_KEY_FONT_RES");

            try {
                typeface = ResourcesCompat.getFont(view.getContext(), fontRes);
                Log.i(TAG, "Valid font resource found");

            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        view.setTypeface(typeface);
    }
}
