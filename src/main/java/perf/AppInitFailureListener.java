/*
 * On app cold start, checks that FirebasePerformance can be obtained. If getInstance throws
 * IllegalStateException, it logs an error carrying the exception instead of letting it propagate.
 */
package perf;

import app.logging.Logger;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.application.AppStateMonitor;

public final class AppInitFailureListener implements AppStateMonitor.AppColdStartCallback {

    public static final Logger logger = Logger.getInstance();

    @Override
    public void onAppColdStart() {
        try {
            FirebasePerformance.getInstance();
        } catch (IllegalStateException e) {
            logger.logErrorFormat(
                    "FirebaseApp is not initialized. Firebase Performance will not be collecting any performance metrics until initialized. %s",
                    new Object[]{e});
        }
    }
}
