package calronor.ocr.common;

import androidx.annotation.Keep;

import java.util.HashMap;

/**
 * API interface for scanning operation
 */
@Keep
public interface ScanListener {

    /**
     * Triggered upon successful scan completion
     * @param results Results of scan
     */
    void onScanSuccess(HashMap<String, Object> results);

    /**
     * Triggered when scan fails
     * @param results Results of scan
     */
    void onScanFailed(HashMap<String, Object> results);

    /**
     * Triggered when scan is canceled
     */
    void onScanCanceled();

}
