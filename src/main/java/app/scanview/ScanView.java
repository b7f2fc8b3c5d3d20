package app.scanview;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

import calronor.control.enums.SNAbortReason;
import calronor.control.views.SNScanTargetOverlay;

/**
 * The scan screen as seen by a scan controller: its views, texts and the two ways it ends.
 */
public interface ScanView {

    Activity getContext();

    AssetManager getAssets();

    void setTypeface(Typeface typeface);

    String getScanInstructions();

    void setScanInstructions(String instructions);

    String getFadingScanInstructions();

    void setFadingScanInstructions(String instructions);

    View getMovingView();

    void showMovingView();

    void animateMovingView(View movingView, float fromX, float toX);

    SNScanTargetOverlay getTargetOverlay();

    /** The empty container the camera preview is added to. */
    FrameLayout getScanHost();

    View getCancelButton();

    void prepareScanViews();

    /** Ends the screen without a result, reporting why. */
    void abort(SNAbortReason reason);

    /** Ends the screen with the scan results as extras under their keys. */
    void finishWithResult(int resultCode, HashMap results);
}
