/*
 * Shows a live preview from the legacy android.hardware.Camera API on a SurfaceView and feeds its
 * frames to an OCRManager. The constructor copies settings from the manager, registers the view as
 * its own surface callback and calls configureCamera. configureCamera opens the front or back
 * camera if none is open, attaches the surface, derives the display orientation, picks and
 * publishes the preview size and applies the focus mode. startPreview and surfaceChanged run
 * configureCamera again, onMeasure sizes the view from the ratio it records, and touches request
 * autofocus guarded by the focusing flag. releaseCamera or stopCamera closes the camera; a later
 * startPreview reopens it.
 */
package calronor.ocr.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"DrawAllocation", "NewApi"})
public class SNCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    // Degrees passed to setDisplayOrientation, set by configureCamera to 0, 90, 180 or 270, and
    // also used to decide whether preview width and height are swapped. If no row of the
    // orientation table matches, the earlier value (initially 0) stays.
    public int displayOrientation;
    // Null until configureCamera opens it and again after releaseCamera or stopCamera;
    // configureCamera opens a camera only while this is null, so repeated calls reuse the open
    // one.
    public Camera camera;
    // Set by setListener. releaseCamera casts it to FrameLayout, so it must be one by then, while
    // onMeasure only adjusts layout when it is.
    public View container;

    public SurfaceHolder holder;

    // The aspect that onMeasure scales to fit; these defaults hold only until configureCamera
    // overwrites both with the chosen preview size, swapped for 90 and 270 degree orientations.
    public int ratioWidth = 720;
    public int ratioHeight = 1280;
    // Copied from manager.swapPreviewSize; together with the orientation it decides which of the
    // manager's requested dimensions is matched against camera widths.
    public boolean swapSize;
    public Camera.Size previewSize = null;

    public WeakReference activityRef;
    public OCRManager manager;
    public String focusMode;
    public boolean useFrontCamera;
    // True from the moment an autofocus request is sent until the callback, cancelFocus,
    // startPreview or a failed request clears it; while true, requestAutoFocus does nothing.
    public boolean focusing;
    public boolean autoFocusSuccess;

    // Needs manager.activityRef to hold a live Context; the manager's camera settings are copied
    // once here, so later changes on the manager are not seen.
    public SNCameraPreview(OCRManager manager) throws Exception {
        super((Context) manager.activityRef.get());
        activityRef = manager.activityRef;
        useFrontCamera = manager.useFrontCamera;
        swapSize = manager.swapPreviewSize;
        this.manager = manager;
        focusMode = manager.focusMode;
        focusing = false;
        autoFocusSuccess = false;

        holder = getHolder();
        holder.addCallback(this);

        // On failure the camera opened so far is released and nulled before rethrowing, so a view
        // that was never built does not keep the device camera.
        try {
            configureCamera();
        } catch (Exception e){
            if (camera != null) {
                camera.release();
                camera = null;
            }
            throw new Exception(e);
        }
    }


    //Choose the nearest to required width
    //but let height be as close as possible
    public static Camera.Size chooseOptimalSize(Camera.Parameters parameters, int createdWidth, int createdHeight) {
        // Three passes: find the smallest width difference, keep every size whose width difference
        // is within 1.1 times it, then take the nearest height among those. Example: a 1280x720
        // request with sizes 640x480, 1280x960, 1280x720 and 1920x1080 has a smallest difference
        // of 0, so the tolerance is 0 and only the two 1280-wide sizes survive; height differences
        // of 240 and 0 then select 1280x720. An empty list returns null.
        List<Camera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
        // Starting at Double.MAX_VALUE lets the first size win its first comparison; the strict <
        // keeps the earliest size on ties.
        double minimumWidthDiff = Double.MAX_VALUE;
        double minimumHeightDiff = Double.MAX_VALUE;
        Camera.Size pickSize = null;

        //Choose the size which width is the nearest to required
        for (Camera.Size item : cameraSizes) {
            if (Math.abs(item.width - createdWidth) < minimumWidthDiff) {
                minimumWidthDiff = Math.abs(item.width - createdWidth);
                pickSize = item;
            }
        }

        //Collect the sizes whose width is close enough to the nearest one
        List<Camera.Size> equalWidthItems = new ArrayList<>();
        for (Camera.Size item : cameraSizes) {
            // The 10% margin lets near-equal widths compete on height. For a request of 1000 with
            // widths 960 and 1040, both are 40 away and the limit is 44, so both are kept.
            if (Math.abs(item.width - createdWidth) <= 1.1 * minimumWidthDiff) {
                equalWidthItems.add(item);
            }
        }

        //Now choose the size which height is the nearest to required
        if (equalWidthItems.size() > 0) {
            for(Camera.Size item:equalWidthItems) {
                if (Math.abs(item.height-createdHeight) < minimumHeightDiff) {
                    minimumHeightDiff = Math.abs(item.height - createdHeight);
                    pickSize = item;
                }
            }
        }

        return pickSize;
    }

    // Clears focusing even without a camera, so the next touch can start a new request.
    public void cancelFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
        focusing = false;
    }

    // Returns the index of the first camera with the given facing; with no match it returns the
    // facing constant itself (0 for back, 1 for front) as the index.
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return facing;
    }

    public void configureCamera() throws Exception {
        // Because the camera is opened only when it is null, startPreview and surfaceChanged can
        // call this repeatedly; each call still reattaches the surface and reapplies orientation,
        // size and focus mode.
        if (camera == null) {
            if (useFrontCamera) {
                try {
                    camera = Camera.open(findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT));
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }
            else {
                try {
                    camera = Camera.open(findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK));
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }
        }

        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new Exception(ioe);
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        if (useFrontCamera) {
            Camera.getCameraInfo(findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT), info);
        }
        else {
            Camera.getCameraInfo(findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK), info);
        }

        //Combine the screen rotation with the camera sensor orientation
        int rotation = ((Activity) activityRef.get()).getWindowManager().getDefaultDisplay().getRotation();

        // The table amounts to (sensor orientation − screen rotation in degrees + 360) mod 360,
        // with ROTATION_0 to ROTATION_270 standing for 0 to 270 degrees. Example: ROTATION_0 with
        // a sensor at 90 gives 90; ROTATION_270 with a sensor at 0 gives (0 − 270 + 360) mod 360 =
        // 90.
        if (rotation == Surface.ROTATION_0 && info.orientation == 0) this.displayOrientation = 0;
        if (rotation == Surface.ROTATION_90 && info.orientation == 90) this.displayOrientation = 0;
        if (rotation == Surface.ROTATION_180 && info.orientation == 180) this.displayOrientation = 0;
        if (rotation == Surface.ROTATION_270 && info.orientation == 270) this.displayOrientation = 0;

        if (rotation == Surface.ROTATION_0 && info.orientation == 90) this.displayOrientation = 90;
        if (rotation == Surface.ROTATION_90 && info.orientation == 180) this.displayOrientation = 90;
        if (rotation == Surface.ROTATION_180 && info.orientation == 270) this.displayOrientation = 90;
        if (rotation == Surface.ROTATION_270 && info.orientation == 0) this.displayOrientation = 90;

        if (rotation == Surface.ROTATION_0 && info.orientation == 180) this.displayOrientation = 180;
        if (rotation == Surface.ROTATION_90 && info.orientation == 270) this.displayOrientation = 180;
        if (rotation == Surface.ROTATION_180 && info.orientation == 0) this.displayOrientation = 180;
        if (rotation == Surface.ROTATION_270 && info.orientation == 90) this.displayOrientation = 180;

        if (rotation == Surface.ROTATION_0 && info.orientation == 270) this.displayOrientation = 270;
        if (rotation == Surface.ROTATION_90 && info.orientation == 0) this.displayOrientation = 270;
        if (rotation == Surface.ROTATION_180 && info.orientation == 90) this.displayOrientation = 270;
        if (rotation == Surface.ROTATION_270 && info.orientation == 180) this.displayOrientation = 270;

        // For the front camera the result moves by another 180 degrees, so 90 becomes 270 and 270
        // wraps to 90.
        if (useFrontCamera) {
            this.displayOrientation = (this.displayOrientation + 180) % 360;
        }

        //Set orientation of the display
        camera.setDisplayOrientation(this.displayOrientation);

        Camera.Parameters parameters = camera.getParameters();

        //Pick the preview size; requested width and height and the view ratio
        //are swapped depending on the display orientation and the swap flag
        if(swapSize) {
            if (displayOrientation != 0 && displayOrientation != 180) {
                previewSize = chooseOptimalSize(parameters, manager.previewHeight, manager.previewWidth);
                ratioWidth = previewSize.height;
                ratioHeight = previewSize.width;
            } else {
                previewSize = chooseOptimalSize(parameters, manager.previewWidth, manager.previewHeight);
                ratioWidth = previewSize.width;
                ratioHeight = previewSize.height;
            }
        }
        else {
            if (displayOrientation != 0 && displayOrientation != 180) {
                previewSize = chooseOptimalSize(parameters, manager.previewWidth, manager.previewHeight);
                ratioWidth = previewSize.height;
                ratioHeight = previewSize.width;
            } else {
                previewSize = chooseOptimalSize(parameters, manager.previewHeight, manager.previewWidth);
                ratioWidth = previewSize.width;
                ratioHeight = previewSize.height;
            }
        }

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // Gives the manager the same size the frames will have, since startPreview registers it as
        // the preview callback.
        manager.previewSize = previewSize;

        // The manager's focus mode is applied only when the device lists it; otherwise the camera
        // keeps its current mode.
        List<String> supportedCameraModes = parameters.getSupportedFocusModes();
        boolean camFocusModeSupported = parameters.getSupportedFocusModes().contains(focusMode); //Check if appropriate focus mode is supported on this device
        if(supportedCameraModes != null && camFocusModeSupported) {
            parameters.setFocusMode(focusMode);
        }

        // Orientation-dependent size and focus changes take effect only with this single write.
        camera.setParameters(parameters);
    }

    // Clears the container's views even when no camera is open, then stops the preview, detaches
    // the callback and surface and releases the camera. If any step throws, the wrapped exception
    // leaves the camera open and still referenced.
    public void releaseCamera() throws Exception {
        //Make sure that there are no views in FrameLayout before releasing
        if (((FrameLayout)container).getChildCount() > 0) {
            ((FrameLayout) container).removeAllViews();
        }

        if (camera == null) return;

        try {
            camera.stopPreview();
        } catch (Exception e) {
            throw new Exception(e);
        }

        try {
            camera.setPreviewCallback(null);
        } catch (Exception e){
            throw new Exception(e);
        }

        try {
            camera.setPreviewDisplay(null);
        } catch (Exception e) {
            throw new Exception(e);
        }

        camera.release();
        camera = null;
    }

    // Runs when an autoFocus request finishes; clearing focusing here is what lets the next touch
    // start another request.
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusSuccess = success;
            focusing = false;
        }
    };

    // Does nothing on devices without the autofocus feature or in continuous-picture mode;
    // otherwise at most one request is pending, and each request it starts stamps
    // manager.lastResetTime.
    public void requestAutoFocus() {
        if (!((Activity)activityRef.get()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            return;
        }

        if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return;
        }

        if (camera != null) {
            try {
                if (focusing) return;
                focusing = true;
                manager.lastResetTime = System.currentTimeMillis();
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                Log.d("RequestFocus", e.getMessage());
                // Clearing the flag after a failed request keeps later touches from being ignored
                // for good.
                focusing = false;
            }
        }
    }

    public void setListener(View container) {
        this.container = container;
    }

    // Reconfiguring first reopens the camera after stopCamera or releaseCamera; the manager
    // becomes the preview callback before the preview starts.
    public void startPreview() throws Exception {

        try {
            configureCamera();
        } catch (Exception e) {
            throw new Exception(e);
        }

        focusing = false;
        autoFocusSuccess = false;

        camera.setPreviewCallback(manager);
        try {
            camera.startPreview();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    // Unlike releaseCamera, leaves the container's views and the preview display untouched;
    // pending focus is cancelled first, and any failure is rethrown wrapped.
    public void stopCamera() throws Exception {
        try {
            if (camera != null) {
                cancelFocus();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
        catch (Exception e) {
            throw new Exception(e);
        }
    }

    public void turnOffFlash() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }


    // Scales the recorded ratio by the larger of the two fit factors so the view covers the given
    // area, and negative margins centre the overflow. Example: 1080x2160 with a ratio of 720x1280
    // gives factors 1.5 and 1.6875, so the view becomes 1215x2160 with leftMargin (1080 − 1215) /
    // 2 = −67.
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = View.resolveSize(getSuggestedMinimumWidth(), widthSpec);
        int height = View.resolveSize(getSuggestedMinimumHeight(), heightSpec);

        float ratioH = (float) height / (float) this.ratioHeight;
        float ratioW = (float) width / (float) this.ratioWidth;

        int actualHeight;
        int actualWidth;

        if (ratioW > ratioH) {
            actualWidth = (int) (this.ratioWidth * ratioW);
            actualHeight = (int) (this.ratioHeight * ratioW);
        }
        else {
            actualWidth = (int) (this.ratioWidth * ratioH);
            actualHeight = (int) (this.ratioHeight * ratioH);
        }

        // Layout params are replaced only inside a FrameLayout; any other container keeps its own
        // params.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity=Gravity.CENTER;
            layoutParams.topMargin = (height - actualHeight) / 2;
            layoutParams.leftMargin = (width - actualWidth) / 2;
            setLayoutParams(layoutParams);
        }

        setMeasuredDimension(actualWidth, actualHeight);
    }

    // Returning true for every event, ACTION_DOWN included, is what makes the view receive the
    // later ACTION_UP that requests focus.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                requestAutoFocus();
                return true;
        }
        return true;
    }


    /*
     *  Methods from SurfaceHolder.Callback
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    // Runs after each format or size change and reruns configureCamera so orientation, size and
    // surface follow it; exceptions from it are dropped here, so no error reaches the caller.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if(holder.getSurface() == null)
            return;

        // A different holder is adopted, and this view registers on it as well.
        if (holder != this.holder) {
            this.holder = holder;
            holder.addCallback(this);
        }

        try {
            configureCamera();
        } catch (Exception e) {

        }

        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // The camera is not released here; releaseCamera or stopCamera does that.
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
