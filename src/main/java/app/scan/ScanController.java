/*
 * Declares the operations a scan screen uses to drive a controller. These cover giving it a
 * manager, starting, stopping, resuming, cancelling, detaching its view, reporting aborts and
 * copying results into an Intent.
 */
package app.scan;

import android.content.Intent;

import java.util.Map;

import calronor.control.enums.SNAbortReason;
import calronor.ocr.common.OCRScanManager;

public interface ScanController {
    public void setScanManager(OCRScanManager scanManager);

    public void onTargetDrawn();

    public void putResultsInIntent(Map results, Intent intent);

    public void stop();

    public void resume();

    public void detachView();

    public void cancel();

    public void cancelScan();

    public void freeScanManager();

    public void reportAbort(SNAbortReason abortReason);

    public void startScan();
}
