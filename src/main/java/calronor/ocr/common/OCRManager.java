/*
 * Base for scanners that receive camera preview frames through Camera.PreviewCallback, with the
 * native imaging library loaded when the class is first initialised. It holds scan settings and
 * state flags for subclasses, static device checks for whether scanning can run, a YUV rotation
 * helper, and attachPreview, which places an SNCameraPreview in a FrameLayout. startTimer resets
 * the clock that isTimedOut measures, so it must run before isTimedOut gives a meaningful answer.
 */
package calronor.ocr.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

/**
 * OCRManager is the base generic class for all scan byte implementations.
 */
@SuppressWarnings("unused")
public abstract class OCRManager implements Camera.PreviewCallback {

    static {
        // Native imaging library
        System.loadLibrary("ScanovateImagingCreditCard");
    }

    /**
     * Has the same string value as Scanovate.SN_KEY_TIMEOUT, so either constant names the same
     * extra.
     */
    @Keep
    public static final String SN_KEY_TIMEOUT = "SN_KEY_TIMEOUT";
    @Keep
    public static final String SCAN_RESULT_ABORT_REASON = "SCAN_RESULT_ABORT_REASON";
    @Keep
    public static final int SN_RESULT_SCAN_SUCCEEDED = -1001;
    @Keep
    public static final int SN_RESULT_SESSION_TIMEOUT = -2002;
    @Keep
    public static final int SN_RESULT_SCAN_ABORTED = -3003;

    public enum AUTHORIZATION_STATUS {
        REQUEST_START_SCAN(0),
        SCAN_COMPLETED(1),
        SCAN_FAILED(2),
        SCAN_CANCELED(3);

        public final int code;

        AUTHORIZATION_STATUS(int code) {
            this.code = code;
        }
    }

    /** Number of times the timer was started. */
    public static int timerStartCount;

    public Camera.Size previewSize;

    public String focusMode;

    public int previewHeight;
    public boolean enabled = true;
    public SNByteArray buffer;
    public double timeoutSeconds = 0;
    public double elapsedSeconds, idleLimitSeconds;
    public int previewWidth;
    public long startTime, lastResetTime;
    public boolean stateFlag, modeFlag, paused, finished, autoFocus, statusFlag, optionFlag, controlFlag;
    public boolean useFrontCamera, swapPreviewSize, portrait, rotationNeeded, resultDelivered, resetPending;
    /** Shared between the camera thread, the frame worker and the native free/init threads. */
    public volatile boolean processing, stopping, deallocated, initialized;
    public SNCameraPreview preview;
    public WeakReference<Activity> activityRef;

    public Date expiryDate;
    public View containerView;

    public ExecutorService executor;

    /**
     * Defaults: a 720 by 1280 preview, a 15 second session timeout and a 3 second idle limit for
     * isTimedOut. If the date fails to parse, the error is printed and expiryDate stays null.
     */
    public OCRManager() {

        DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            expiryDate = simpleDateFormat.parse("01/01/2999");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        focusMode = Camera.Parameters.FLASH_MODE_AUTO;
        previewWidth = 720;
        previewHeight = 1280;
        startTime = 0;
        paused = finished = false;
        autoFocus = true;
        stateFlag = modeFlag = statusFlag = optionFlag = controlFlag = false;
        setTimeoutInSeconds(15);
        idleLimitSeconds = 3;
        buffer = new SNByteArray();
    }

    /**
     * Check number of pixels in x and y directions.
     *
     * @param activity context from application
     * @return true if size is enough
     */
    @Keep
    public static boolean canScanIn200DPI(Activity activity) {
        Camera camera;
        boolean widthOK;
        boolean heightOK;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size optimum = SNCameraPreview.chooseOptimalSize(parameters, 1280, 720);
            camera.release();
            // Accepts the size chooseOptimalSize picks for 1280x720 unless it falls short by more
            // than 320 pixels in width or 240 in height: 960x540 passes (-320, -180), 800x480
            // fails on width. Any exception returns false.
            int diffInWidth = optimum.width - 1280;
            int diffInHeight = optimum.height - 720;
            widthOK = !(diffInWidth <= 0 && (Math.abs(diffInWidth) > 320));
            heightOK = !(diffInHeight <= 0 && (Math.abs(diffInHeight) > 240));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return widthOK && heightOK;
    }

    /**
     * @param activity context from application
     * @return true if a camera can be opened and the device supports OpenGL ES 2.0 or higher.
     */
    @Keep
    public static boolean canScan(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        boolean canProcessFrames = false;
        try {
            // A camera that opens and releases without throwing counts as usable; any exception
            // leaves the flag false.
            Camera camera = Camera.open();
            camera.release();
            canProcessFrames = true;
        } catch (Exception ignored) {
        }
        boolean supportsOpenGLES = false;
        try {
            final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != activityManager) {
                final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
                // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means
                // OpenGL ES 2.0.
                supportsOpenGLES = configurationInfo.reqGlEsVersion >= 0x20000;
            }
        } catch (Exception ignored) {
        }
        return canProcessFrames & supportsOpenGLES;
    }

    @Keep
    public static String getInfo() {
        return String.format("Foundation: %s.\nExpiryDate: %s.\n", "01/01/2999");
    }

    /**
     * Rotates a semi-planar YUV frame clockwise: a width*height luma plane followed by interleaved
     * chroma pairs, one pair per 2x2 block, so src must hold width*height*3/2 bytes. Rotation 0
     * returns src itself, not a copy; values other than 0, 90, 180 or 270 throw
     * IllegalArgumentException.
     */
    public static byte[] rotateYuv(byte[] src, int width, int height, int rotation) {
        if (rotation == 0) {
            return src;
        }
        if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
            throw new IllegalArgumentException("0 <= rotation < 360, " +
                    "rotation % 90 == 0");
        }

        byte[] output = new byte[src.length];
        int frameSize = width * height;
        // 90 swaps axes and flips x, 180 flips both, 270 swaps and flips y. For a 4x2 frame at 90,
        // pixel (0,0) lands at column 1 of row 0 in the 2-wide output, index 1.
        boolean swap = rotation % 180 != 0;
        boolean xflip = rotation % 270 != 0;
        boolean yflip = rotation >= 180;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int yIn = j * width + i;
                // Rounding x down to even and halving y makes all four pixels of a 2x2 block share
                // one chroma pair.
                int uIn = frameSize + (j >> 1) * width + (i & ~1);
                int vIn = uIn + 1;

                int wOut = swap ? height : width;
                int hOut = swap ? width : height;
                int iSwapped = swap ? j : i;
                int jSwapped = swap ? i : j;
                int iOut = xflip ? wOut - iSwapped - 1 : iSwapped;
                int jOut = yflip ? hOut - jSwapped - 1 : jSwapped;

                int yOut = jOut * wOut + iOut;
                int uOut = frameSize + (jOut >> 1) * wOut + (iOut & ~1);
                int vOut = uOut + 1;

                output[yOut] = (byte) (0xFF & src[yIn]);
                output[uOut] = (byte) (0xFF & src[uIn]);
                output[vOut] = (byte) (0xFF & src[vIn]);
            }
        }
        return output;
    }

    /**
     * Creates the camera {@link #preview} and adds it to the given container.
     *
     * @param view Empty Frame layout view to be filled with {@link #preview}.
     * @throws Exception if the preview can't be created or the view isn't a FrameLayout
     */
    public void attachPreview(View view) throws Exception {

        // containerView and preview are set before the FrameLayout check, so a rejected view still
        // leaves them assigned. Index 0 puts the preview behind any children already in the
        // layout.
        containerView = view;
        try {
            preview = new SNCameraPreview(this);
        } catch (Exception e) {
            throw new Exception(e);
        }
        preview.container = containerView;
        if (view instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            preview.setLayoutParams(layoutParams);
            ((FrameLayout) containerView).addView(preview, 0);
            containerView.setBackgroundColor(Color.BLACK);
        } else {
            throw new Exception("View type not Supported");
        }
    }


    /**
     * Use this method to set the timeout in seconds.
     *
     * @param seconds time in seconds
     */
    @Keep
    public void setTimeoutInSeconds(double seconds) {
        timeoutSeconds = seconds;
    }

    /**
     * The counter is static, so it counts starts across all instances. elapsedSeconds comes from
     * two readings a moment apart in whole-second long division, so it is 0 here.
     */
    public void startTimer() {
        timerStartCount++;
        startTime = System.currentTimeMillis();
        elapsedSeconds = ((System.currentTimeMillis() - startTime) / (long) 1000);
        lastResetTime = System.currentTimeMillis();
    }

    /**
     * Measures time since the last startTimer against idleLimitSeconds, not timeoutSeconds: with
     * the default 3, 3500 ms gives 3.5 and returns true. lastResetTime is 0 until startTimer runs,
     * so it returns true before then.
     */
    public boolean isTimedOut() {
        float diffInSeconds = (float) (System.currentTimeMillis() - lastResetTime) / (float) 1000;
        return diffInSeconds > idleLimitSeconds;
    }

    @Keep
    public void saveTextFile(String fileName, String contentString) {
        // Dummy Method
    }

    @Keep
    public void saveDebug(byte[] data, int width, int height, String pathKey) {
        // Dummy Method
    }

}
