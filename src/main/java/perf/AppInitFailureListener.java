package perf;

import app.logging.Logger;
import appstate.AppStateMonitor;

/**
 * Logs an error when Firebase initialization fails.
 */
public final class AppInitFailureListener implements AppStateMonitor.InitListener {

    public static final Logger logger = Logger.getInstance();

    @Override
    public void onFirebaseInitFailure() {
        // An IllegalStateException from the check is logged and swallowed, so this callback never
        // throws it.
        try {
            PerfEngine.checkInitialized();
        } catch (IllegalStateException e) {
            logger.logErrorFormat(
                    "FirebaseApp is not initialized. Firebase Performance will not be collecting any performance metrics until initialized. %s",
                    new Object[]{e});
        }
    }
}
