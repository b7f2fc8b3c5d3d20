/*
 * Drives an OCR scan manager through a scan and turns its callbacks into view results. The
 * constructor checks the camera, stores settings, applies intent extras and leaves scanManager
 * null. setScanManager must run before startScan: it sets the timeout, initialises the manager,
 * builds the server communication manager and registers the listener. Success, failure and cancel
 * callbacks mark aborted, report to serverManager, free the manager once (guarded by freed) and
 * then finish or abort the view.
 */
package app.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.scanview.ScanView;
import calronor.control.enums.SNAbortReason;
import calronor.ocr.common.OCRScanManager;
import calronor.ocr.common.SNServerCommunicationManagerTrusted;
import calronor.ocr.common.SNUtils;
import calronor.ocr.common.ScanListener;

public class OcrScanController extends BaseScanController {

    public static final String SCANNER_TAG = "c";

    public int timeoutSeconds;
    public String serverKey;
    public OCRScanManager scanManager;
    /**
     * Set only after free succeeds, so a failed free leaves it false and a later call tries again.
     */
    public boolean freed;

    public OcrScanController(ScanView view,
                             int timeoutSeconds,
                             String serverKey,
                             Intent intent) {
        // A null manager is passed; if the camera check fails, timeoutSeconds and serverKey stay
        // at 0 and null.
        initialize(view, null, timeoutSeconds, serverKey);
        readIntentExtras(intent);
    }

    @Override
    public void cancelScan() {

        try {
            // The null check allows stop to cancel before any manager has been set.
            if (scanManager != null) {
                scanManager.cancelScan();
            }

        } catch (Exception e) {
            e.printStackTrace();
            view.abort(SNAbortReason.UserCanceled);
        }
    }

    @Override
    public void reportAbort(SNAbortReason abortReason) {
        // serverManager exists only after setScanManager.
        serverManager.onError(abortReason.getDescription());
    }

    @Override
    public void startScan() {
        view.prepareScanViews();
        // startMovingAnimation polls until the target is drawn, so it can be started before the
        // manager is prepared.
        startMovingAnimation(view.getTargetOverlay());
        view.getCancelButton().setClickable(true);

        try {
            // scanManager must already be set by setScanManager; exceptions here abort the scan.
            scanManager.prepare();

            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    serverManager.onStart();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            aborted = true;
            view.abort(SNAbortReason.CannotOpenManager);
        }
    }

    @Override
    public void setScanManager(OCRScanManager scanManager) {
        this.scanManager = scanManager;
        // Initialisation comes first because the server manager below is built from the manager's
        // service.
        initScanManager(scanManager, timeoutSeconds);

        serverManager = new SNServerCommunicationManagerTrusted(serverKey, scanManager.getService());
        registerScanListener();
    }

    @Override
    public void putResultsInIntent(Map map, Intent intent) {
        Iterator iterator = map.entrySet().iterator();

        Log.d(SCANNER_TAG, "Results received from scanner. begin parsing into intent");

        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();

            // Order matters. Bitmap is tested before Parcelable, so bitmaps travel as JPEG bytes
            // at quality 90 rather than as Parcelables. Null or other values match no test and are
            // removed from the caller's map through the iterator, which avoids a
            // ConcurrentModificationException.
            if (Integer.class.isInstance(pair.getValue())) {
                intent.putExtra(String.valueOf(pair.getKey()), (int) (Integer) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as int");
            } else if (pair.getValue() instanceof String) {
                intent.putExtra(String.valueOf(pair.getKey()), (String) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as String");
            } else if (pair.getValue() instanceof HashMap) {
                intent.putExtra(String.valueOf(pair.getKey()), (HashMap) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as Map");
            } else if (pair.getValue() instanceof Bitmap) {
                intent.putExtra(String.valueOf(pair.getKey()), SNUtils.bitmapToJpeg((Bitmap) pair.getValue(), 90));
                System.out.println(pair.getValue() + " was inserted to intent as JPEG byte array");
            } else if (pair.getValue() instanceof Parcelable) {
                intent.putExtra(String.valueOf(pair.getKey()), (Parcelable) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as Parcelable");
            } else if (pair.getValue() instanceof Serializable) {
                intent.putExtra(String.valueOf(pair.getKey()), (Serializable) pair.getValue());
                System.out.println(pair.getValue() + " was inserted to intent as Serializable");
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        if (scanManager != null) {
            // After the view is nulled, the listener is cleared so callbacks no longer reach it.
            scanManager.setScanListener(null);
        }
    }

    @Override
    public void cancel() {
        // aborted is set first so a later stop does not add an AppGoesToBackground abort after
        // UserCanceled.
        aborted = true;
        cancelScan();
        view.abort(SNAbortReason.UserCanceled);
    }

    @Override
    public void freeScanManager() {
        try {
            if (!freed) {
                scanManager.setScanListener(null);
                scanManager.free();
                freed = true;

            } else {
                // A second free is expected after success, because onScanSuccess frees the manager
                // and stop calls free again.
                Log.i(SCANNER_TAG,
                        "Tried to free scan manager twice. Ignoring second attempt. This is normal when process succeeds.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            view.abort(SNAbortReason.SystemError);
        }
    }

    public void runWhenReady(Runnable runnable) {
    }

    public void initialize(ScanView view,
                           OCRScanManager scanManager,
                           int timeoutSeconds,
                           String serverKey) {
        this.view = view;

        // results starts as an empty map even when the camera check fails.
        results = new HashMap();

        if (!isCameraAvailable()) {
            aborted = true;
            view.abort(SNAbortReason.CannotOpenCamera);
            return;
        }

        this.scanManager = scanManager;
        this.timeoutSeconds = timeoutSeconds;
        this.serverKey = serverKey;
    }

    public void initScanManager(OCRScanManager manager, int timeoutSeconds) {
        // The timeout is applied before init.
        manager.setTimeoutInSeconds(timeoutSeconds);

        try {
            manager.init(view.getScanHost(), view.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            aborted = true;
            view.abort(SNAbortReason.CannotOpenManager);
        }
    }

    public void registerScanListener() {
        scanManager.setScanListener(new ScanListener() {
            @Override
            public void onScanSuccess(HashMap resultsMap) {
                // Setting aborted keeps a later stop from aborting a view that is finishing with a
                // result.
                aborted = true;
                results = resultsMap;

                serverManager.onSuccess();
                freeScanManager();
                view.finishWithResult(-1001, resultsMap);
            }

            @Override
            public void onScanFailed(HashMap resultsMap) {
                results = resultsMap;

                Intent data = new Intent();
                // Besides filling data, this removes entries with unsupported values from
                // resultsMap, so finishWithResult receives the filtered map.
                putResultsInIntent(resultsMap, data);

                aborted = true;
                serverManager.onError("session_timeout");

                freeScanManager();
                view.finishWithResult(-2002, resultsMap);
            }

            @Override
            public void onScanCanceled() {
                aborted = true;
                freeScanManager();
                view.abort(SNAbortReason.UserCanceled);
            }
        });
    }
}
