/*
 * Scans credit cards from camera preview frames with a native recognizer and reports at most one
 * outcome per scan to a listener on the main thread. init copies the model assets, initializes the
 * native engine, attaches the preview and creates a single-thread executor. prepare resets the
 * scan state and starts the preview. onPreviewFrame copies each accepted frame into the shared
 * buffer and queues processFrame once focus has succeeded. Success, timeout and cancel each call
 * stopDetector and post one callback, guarded by resultDelivered. The flags processing, stopping
 * and resultDelivered are shared between the camera callback thread and the worker thread.
 */
package calronor.ocr.creditcard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executors;

import calronor.ocr.common.OCRManager;
import calronor.ocr.common.OCRScanManager;
import calronor.ocr.common.SNByteArray;
import calronor.ocr.common.SNDirName;
import calronor.ocr.common.SNUtils;

public class CreditCardOCRManager extends OCRScanManager {
    //region Variables
    @Keep
    public static final String CREDIT_CARD_SCAN_RESULT_NUMBER = "CREDIT_CARD_SCAN_RESULT_NUMBER";
    /**
     * The keys below match the literal strings that notifySuccess and isTimedOut2 put into their
     * result maps, so listeners can read values with these constants.
     */
    @Keep
    public static final String CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_MONTH = "CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_MONTH";
    @Keep
    public static final String CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_YEAR = "CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_YEAR";
    @Keep
    public static final String CREDIT_CARD_SCAN_RESULT_IMAGE = "CREDIT_CARD_SCAN_RESULT_IMAGE";
    @Keep
    public static final String CREDIT_CARD_SCAN_RESULT_IMAGE_CROPPED = "CREDIT_CARD_SCAN_RESULT_IMAGE_CROPPED";
    @Keep
    public static final String CREDIT_CARD_ABORT_REASON = "ABORT_REASON";
    /**
     * When true, stopDetector turns the flash off and clears this flag; init starts it as false.
     */
    public boolean detectorReleaseNeeded;

    //endregion

    //region Voids and Functions/
    public CreditCardOCRManager() {
    }

    /**
     * Resets the per-scan flags so frames are accepted again. Native results are cleared and the
     * timer is started before the preview runs, so the timeout checks in onPreviewFrame measure
     * from this scan. A preview failure is rethrown wrapped in a new Exception.
     */
    public void startDetection() throws Exception {
        processing = false;
        stopping = false;
        resultDelivered = false;
        // Makes the first frame of this scan request autofocus once.
        resetPending = true;
        cleanResultsCreditCardOCR();
        startTimer();

        try {
            preview.startPreview();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Sets a fixed 720x1280 landscape preview with no rotation, then prepares the native engine,
     * the preview and the worker executor. Any failure is rethrown wrapped in a new Exception.
     */
    @Override
    public void init(FrameLayout previewHolder, Activity activity) throws Exception {
        this.activityRef = new WeakReference<>(activity);
        File path = activity.getDir(SNDirName.ASSETS_SNMODELS.getDirName(), Context.MODE_PRIVATE);
        String pathName = path.getCanonicalPath();
        this.portrait = false;
        this.rotationNeeded = false;
        this.detectorReleaseNeeded = false;
        this.previewWidth = 720;
        this.previewHeight = 1280;
        // The models are copied into the app-private directory before the native engine is given
        // its canonical path to load them.
        SNUtils.copyAssetDir(SNDirName.ASSETS_SNMODELS.getDirName(), activity);

        try {
            initCreditCardOCR(pathName, this);
        } catch (Exception e) {
            throw new Exception(e);
        }

        try {
            this.attachPreview(previewHolder);
        } catch (Exception e) {
            throw new Exception(e);
        }

        // With one worker thread, queued frames run one at a time on the same thread.
        this.executor = Executors.newFixedThreadPool(1);
        this.initialized = false;
        final Thread initThread = new Thread() {
            @Override
            public void run() {
                initialized = true;
            }
        };

        try {
            this.executor.execute(initThread);
        } catch (Exception e) {
            throw new Exception(e);
        }

        // Blocks in 50 ms steps until the executor's thread has run initThread. An interrupt ends
        // the wait at once.
        while (!this.initialized) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                this.initialized = true;
            }
        }

    }

    /**
     * Shuts scanning down in a set order. stopping is set first so processFrame skips the native
     * call, and the camera is released so no new frames arrive. The method then waits for any
     * running frame to finish before the native engine is deallocated, and shuts the executor down
     * last.
     */
    @Override
    public void free() throws Exception{
        this.stopping = true;

        try {
            preview.releaseCamera();
        }catch (Exception e) {
            throw new Exception(e);
        }

        // Waiting here keeps deallocCreditCardOCR from running while processCreditCardOCR may
        // still be using the engine. An interrupt ends the wait by clearing the flag.
        while (this.processing) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                this.processing = false;
            }
        }

        this.deallocated = false;
        // Deallocation runs on its own thread while this thread polls deallocated every 50 ms.
        new Thread() {
            @Override
            public void run() {
                deallocCreditCardOCR();
                deallocated = true;
            }
        }.start();

        while (!deallocated) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                this.deallocated = false;
            }
        }

        this.stopping = true;
        this.executor.shutdownNow();
    }

    /**
     * Runs on the executor thread. The native call fills result in place. On success, stopping is
     * set before notifySuccess, so any later frame skips the native call.
     */
    public void processFrame(final SNByteArray frameBuffer) {
        CreditCardOCRProcessResult result = new CreditCardOCRProcessResult();

        if (!stopping) {
            processCreditCardOCR(frameBuffer, result, preview.displayOrientation, this);
            if (result.success) {
                stopping = true;
                notifySuccess(result);
            }
        }
    }

    /**
     * Camera callback for each preview frame. While processing is true, the frame is only handed
     * back to the camera. Otherwise the frame is copied, possibly rotated, into buffer, and the
     * checks below decide whether it is queued. The array is cloned because the same array goes
     * back to the camera through addCallbackBuffer and will be overwritten.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        byte[] rotatedFrame;
        int rotation;
        if (!this.processing) {
            this.processing = true;
            // Rotation swaps the dimensions. For example, a 1280x720 preview rotated by 90 degrees
            // fills buffer as 720 wide and 1280 tall.
            if (this.rotationNeeded) {
                rotation = this.portrait ? 270 : 90;
                rotatedFrame = OCRManager.rotateYuv(data, this.previewSize.width, this.previewSize.height, rotation);
                this.buffer.width = this.previewSize.height;
                this.buffer.height = this.previewSize.width;
                this.buffer.data = rotatedFrame.clone();
            } else {
                this.buffer.width = this.previewSize.width;
                this.buffer.height = this.previewSize.height;
                this.buffer.data = data.clone();
            }

            if (this.resetPending) {
                this.resetPending = false;
                this.preview.requestAutoFocus();
            }

            // While isTimedOut reports true, autofocus is requested again on every copied frame.
            if (this.isTimedOut()) {
                preview.requestAutoFocus();
            }

            // Frames skipped here are not handed back to the camera
            if (this.stopping) {
                this.processing = false;
                return;
            } else if (this.resultDelivered) {
                this.processing = false;
                return;
            } else if (this.isTimedOut2()) {
                this.processing = false;
                return;
            } else if (this.preview.focusing) {
                this.processing = false;
                return;
            } else if (!this.preview.autoFocusSuccess) {
                this.processing = false;
                return;
            } else {
                // The Thread object is passed to the executor as a Runnable. buffer is not
                // overwritten while it runs, because onPreviewFrame copies nothing while
                // processing is true. Clearing processing afterwards lets the next frame in.
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        processFrame(buffer);
                        processing = false;
                    }
                };
                try {
                    thread.setPriority(1);
                    executor.execute(thread);
                } catch (Exception e) {
                    // If execute throws, for example after free has shut the executor down,
                    // processing is cleared so later frames are not locked out.
                    this.processing = false;
                }
            }
        }
        // Returns the preview array to the camera's callback-buffer queue once its contents have
        // been copied.
        camera.addCallbackBuffer(data);
    }

    /**
     * Elapsed time is (now - startTime) / 1000 in seconds. For example, with startTime 10000 ms
     * and now 25500 ms, elapsed is 15.5 s, which is above a timeoutSeconds of 15. Past the timeout
     * this returns true on every call, but the failure callback is posted only once.
     */
    public boolean isTimedOut2() {
        long currentMillis = System.currentTimeMillis();
        this.elapsedSeconds = (double)(currentMillis - this.startTime) / 1000.0D;
        final HashMap<String, Object> data = new HashMap<>();
        if (this.elapsedSeconds > (double)this.timeoutSeconds) {
            try {
                this.stopDetector();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The last copied frame is attached only when the buffer has positive dimensions;
            // otherwise the failure map is empty.
            if (this.buffer.width > 0 && this.buffer.height > 0) {
                Bitmap frame = SNUtils.yuvToBitmap(this.buffer, this.preview.displayOrientation);
                data.put("CREDIT_CARD_SCAN_RESULT_IMAGE", frame);
            }

            // resultDelivered ensures that only the first of success, timeout or cancel reaches
            // the listener.
            if (!this.resultDelivered) {
                this.resultDelivered = true;
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onScanFailed(data);
                        }

                    }
                });
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the elapsed time and sets stopping, which makes onPreviewFrame and processFrame
     * ignore further frames. Focus is cancelled before the camera is stopped, and failures in
     * either call are rethrown wrapped.
     */
    public void stopDetector() throws Exception {
        long currentMillis = System.currentTimeMillis();
        this.elapsedSeconds = (double)(currentMillis - this.startTime) / 1000.0D;
        this.stopping = true;
        if (this.detectorReleaseNeeded) {
            this.preview.turnOffFlash();
            this.detectorReleaseNeeded = false;
        }

        try {
            preview.cancelFocus();
            this.preview.stopCamera();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void prepare() throws Exception {
        try {
            this.startDetection();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * If stopDetector throws, the exception propagates and no cancel callback is posted.
     */
    @Override
    public void cancelScan() throws Exception {
        try {
            stopDetector();
        } catch (Exception e) {
            throw new Exception(e);
        }

        if (!this.resultDelivered) {
            this.resultDelivered = true;
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanCanceled();
                    }

                }
            });
        }
    }

    /**
     * Called from the worker thread. Failures in stopDetector are only printed, so the result is
     * still delivered. The native byte buffers are converted to bitmaps before the map is built.
     * The month and year go into the map as boxed Integers.
     */
    public void notifySuccess(CreditCardOCRProcessResult result) {
        try {
            this.stopDetector();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap inputImage = SNUtils.byteArrayToBitmap(result.inputImage);
        Bitmap cardImage = SNUtils.byteArrayToBitmap(result.cardImage);

        final HashMap<String, Object> data = new HashMap<>();
        data.put("CREDIT_CARD_SCAN_RESULT_NUMBER", result.cardNumber);
        data.put("CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_MONTH", result.expirationMonth);
        data.put("CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_YEAR", result.expirationYear);
        data.put("CREDIT_CARD_SCAN_RESULT_IMAGE", inputImage);
        data.put("CREDIT_CARD_SCAN_RESULT_IMAGE_CROPPED", cardImage);

        if (!this.resultDelivered) {
            this.resultDelivered = true;
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanSuccess(data);
                    }

                }
            });
        }

    }
    //endregion

    //region Natives and Objects
    public native static void initCreditCardOCR(String modelsPath, CreditCardOCRManager manager);

    /**
     * Fills result in place, using the preview's display orientation.
     */
    public native static void processCreditCardOCR(SNByteArray frame, CreditCardOCRProcessResult result, int orientation, CreditCardOCRManager manager);

    public native static void deallocCreditCardOCR();

    public native static void cleanResultsCreditCardOCR();

    @Keep
    public class CreditCardOCRProcessResult {

        /**
         * Both image buffers are allocated in the constructor, so the native call has objects to
         * fill.
         */
        SNByteArray inputImage;


        /**
         * Defaults to false, so a native call that sets nothing causes no notification.
         */
        boolean success;
        String cardNumber;
        int expirationMonth;
        int expirationYear;
        SNByteArray cardImage;

        public CreditCardOCRProcessResult() {
            this.inputImage = new SNByteArray();
            this.cardImage = new SNByteArray();
        }

        @Override
        public String toString() {
            return "CreditCardOCRProcessResult{" +
                    "success=" + success +
                    ", cardNumber='" + cardNumber + '\'' +
                    ", expirationMonth=" + expirationMonth +
                    ", expirationYear=" + expirationYear +
                    ", inputImage=" + inputImage +
                    ", cardImage=" + cardImage +
                    '}';
        }
    }
}
//endregion
