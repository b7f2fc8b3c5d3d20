package calronor.ocr.common;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

/**
 * ScanManager should be the base class for all types of scanningManager. It is extending the common
 * OCRManager class.
 */
@SuppressWarnings("unused")
public abstract class OCRScanManager extends OCRManager {

    public abstract void prepare() throws Exception;

    @Keep
    public abstract void init(FrameLayout containerView, Activity activity) throws Exception;

    @Keep
    public abstract void cancelScan() throws Exception;

    @Keep
    public abstract void free() throws Exception;

    public ScanListener listener;

    /**
     * The listener is a plain field, so a later call replaces it and null clears it.
     */
    @Keep
    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses override this to report their service, and the base returns NOT_SPECIFIED.
     */
    public SNService getService() {
        return SNService.NOT_SPECIFIED;
    }

}
