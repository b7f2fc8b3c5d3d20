/*
 * Shows a full-screen camera view for reading a credit card and returns the outcome to the calling
 * activity. onCreate builds the views in code, creates the OcrScanController with the intent's
 * timeout (15 when absent) and web service URL, then gives it a CreditCardOCRManager. The scan
 * starts only after the target overlay first reports its bounds, and the controller then drives
 * the screen through the ScanView methods: instructions, typeface, moving line and the cancel
 * button. Every end goes through abort or finishWithResult, which set the result and finish once.
 */
package calronor.control.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.priberia.buzz_car.prod.R;

import java.util.HashMap;

import app.graphics.RectCallback;
import app.scan.OcrScanController;
import app.scanview.ScanView;
import calronor.control.enums.SNAbortReason;
import calronor.control.models.Scanovate;
import calronor.control.views.SNScanTargetOverlay;
import calronor.ocr.common.OCRManager;
import calronor.ocr.common.SNUtils;
import calronor.ocr.creditcard.CreditCardOCRManager;

/**
 * The credit card camera screen started by Scanovate.Builder with request code 4948. An
 * OcrScanController drives a CreditCardOCRManager over the preview in scanHost. The screen ends
 * with OCRManager.SN_RESULT_SCAN_SUCCEEDED and the CREDIT_CARD_SCAN_RESULT_* extras,
 * SN_RESULT_SESSION_TIMEOUT, or SN_RESULT_SCAN_ABORTED with the SNAbortReason under
 * SCAN_RESULT_ABORT_REASON. Landscape only: the manager takes frames unrotated.
 */
@Keep
public class SNCreditCardScanActivity extends Activity implements ScanView {

    /**
     * Added to the root first, so the camera preview drawn in it lies under the overlay, the scan
     * line, the texts and the cancel button.
     */
    public FrameLayout scanHost;
    public SNScanTargetOverlay targetOverlay;
    public View movingView;
    public TextView instructionsText;
    public TextView fadingInstructionsText;
    public ImageButton cancelButton;
    public OcrScanController controller;
    /**
     * Held only so onDestroy can cancel the endlessly repeating sweep; a later call to
     * animateMovingView replaces it.
     */
    private ObjectAnimator movingAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist before the controller is built, so any ScanView getter it calls while
        // being constructed returns a real view.
        buildViews();

        // The controller probes the camera first and aborts with CannotOpenCamera if there is none.
        controller = new OcrScanController(this,
                getIntent().getIntExtra(Scanovate.SN_KEY_TIMEOUT, 15),
                getIntent().getStringExtra(Scanovate.SN_KEY_WEB_SERVICE_URL),
                getIntent());
        // After an early abort no manager is set and no draw callback is registered, so the scan
        // can never start.
        if (controller.aborted) {
            return;
        }

        try {
            // LinkageError covers both UnsatisfiedLinkError and NoClassDefFoundError, which can
            // surface when the manager class loads its native code.
            controller.setScanManager(new CreditCardOCRManager());
        } catch (LinkageError e) {
            // The native OCR library is not on this device, so there is no manager to open.
            e.printStackTrace();
            abort(SNAbortReason.CannotOpenManager);
            return;
        }

        // Scanning starts after the first layout, once the target frame is drawn.
        targetOverlay.setOnTargetDraw(new RectCallback() {
            @Override
            public void onBounds(RectF rectF) {
                // The overlay may report bounds on every draw; the start runs only while
                // targetDrawn is false and the controller has not aborted.
                if (!controller.targetDrawn && !controller.aborted) {
                    controller.onTargetDrawn();
                    // Posting runs startScan after the current draw pass returns, instead of
                    // inside the overlay's drawing.
                    targetOverlay.post(new Runnable() {
                        @Override
                        public void run() {
                            controller.startScan();
                        }
                    });
                }
            }
        });
    }

    /** Preview host, dimmed target frame, moving scan line, two instruction texts and cancel. */
    public void buildViews() {
        // Converts dp to pixels: the 4 dp scan line is 4 * density pixels wide, 12 pixels at
        // density 3, and the 16 dp top margin becomes 48.
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        scanHost = new FrameLayout(this);
        root.addView(scanHost, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        targetOverlay = new SNScanTargetOverlay(this, null);
        root.addView(targetOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        movingView = new View(this);
        // Alpha 160 of 255 makes the line about 63 percent opaque white.
        movingView.setBackgroundColor(Color.argb(160, 255, 255, 255));
        // INVISIBLE rather than GONE keeps the line laid out, so its size is known before
        // showMovingView reveals it.
        movingView.setVisibility(View.INVISIBLE);
        root.addView(movingView, new FrameLayout.LayoutParams((int) (4 * density), ViewGroup.LayoutParams.MATCH_PARENT));

        instructionsText = new TextView(this);
        instructionsText.setTextColor(Color.WHITE);
        instructionsText.setGravity(Gravity.CENTER);
        instructionsText.setText(R.string.credit_card_scanner_front);
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        topParams.topMargin = (int) (16 * density);
        root.addView(instructionsText, topParams);

        fadingInstructionsText = new TextView(this);
        fadingInstructionsText.setTextColor(Color.WHITE);
        fadingInstructionsText.setGravity(Gravity.CENTER);
        root.addView(fadingInstructionsText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        cancelButton = new ImageButton(this);
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setContentDescription(getString(android.R.string.cancel));
        // Clickable only once the scan has started (OcrScanController.startScan).
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.cancel();
            }
        });
        // Must come after setOnClickListener, which makes the view clickable again.
        cancelButton.setClickable(false);
        // TOP | END puts the button in the top corner on the text's trailing side, so it mirrors
        // in right-to-left layouts.
        root.addView(cancelButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the screen directly; the controller's cancel
        // path decides the result.
        controller.cancel();
    }

    /** Leaving the screen ends the scan; the caller gets AppGoesToBackground unless it already ended. */
    @Override
    public void onPause() {
        super.onPause();
        controller.stop();
    }

    @Override
    public void onDestroy() {
        // Null when animateMovingView never ran, for example after an early abort.
        if (movingAnimator != null) {
            movingAnimator.cancel();
        }
        // Null only if the controller's constructor threw before the assignment.
        if (controller != null) {
            controller.detachView();
        }
        super.onDestroy();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        SNUtils.applyTypeface(typeface, instructionsText);
        SNUtils.applyTypeface(typeface, fadingInstructionsText);
    }

    @Override
    public String getScanInstructions() {
        return instructionsText.getText().toString();
    }

    @Override
    public void setScanInstructions(String instructions) {
        instructionsText.setText(instructions);
    }

    @Override
    public String getFadingScanInstructions() {
        return fadingInstructionsText.getText().toString();
    }

    @Override
    public void setFadingScanInstructions(String instructions) {
        fadingInstructionsText.setText(instructions);
    }

    @Override
    public View getMovingView() {
        return movingView;
    }

    @Override
    public void showMovingView() {
        movingView.setVisibility(View.VISIBLE);
    }

    /** Sweeps the scan line across the target and back until the screen closes. */
    @Override
    public void animateMovingView(View movingView, float fromX, float toX) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(movingView, View.TRANSLATION_X, fromX, toX);
        // Each pass takes 1500 ms; with REVERSE a full sweep out and back takes 3000 ms.
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        movingAnimator = animator;
    }

    @Override
    public SNScanTargetOverlay getTargetOverlay() {
        return targetOverlay;
    }

    @Override
    public FrameLayout getScanHost() {
        return scanHost;
    }

    @Override
    public View getCancelButton() {
        return cancelButton;
    }

    /** The fixed instructions stay; the fading ones disappear over the first seconds of the scan. */
    @Override
    public void prepareScanViews() {
        instructionsText.setVisibility(View.VISIBLE);
        fadingInstructionsText.setVisibility(View.VISIBLE);
        // The text stays VISIBLE but reaches zero alpha 3000 ms after this call: 2000 ms of delay,
        // then a 1000 ms fade.
        fadingInstructionsText.animate().alpha(0f).setStartDelay(2000).setDuration(1000);
    }

    /** Only the first end counts: the controller may report again while the screen closes. */
    @Override
    public void abort(SNAbortReason reason) {
        // A second end while closing is ignored, so the first result set is the one the caller
        // receives.
        if (isFinishing()) {
            return;
        }
        // The abort is reported to the server only when the controller has a server manager; the
        // result is set either way.
        if (controller != null && controller.serverManager != null) {
            controller.reportAbort(reason);
        }
        setResult(OCRManager.SN_RESULT_SCAN_ABORTED, new Intent().putExtra(OCRManager.SCAN_RESULT_ABORT_REASON, reason));
        finish();
    }

    @Override
    public void finishWithResult(int resultCode, HashMap results) {
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        // The controller copies the scan results into the result intent under the extras the
        // caller reads.
        controller.putResultsInIntent(results, data);
        setResult(resultCode, data);
        finish();
    }
}
