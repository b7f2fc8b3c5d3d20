package perf;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.StartupTime;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

import com.google.firebase.perf.application.AppStateMonitor;

public class PerfInitializer {

    /**
     * Sets up performance monitoring: gives the config the application context, registers the app
     * state monitor with a failure listener, then starts gauge collection.
     */
    public PerfInitializer(FirebaseApp firebaseApp,  StartupTime startupTime, Executor uiExecutor){
        Context appContext = firebaseApp.getApplicationContext();
        // The performance config needs the application context.
        com.google.firebase.perf.config.ConfigResolver.getInstance().setApplicationContext(appContext);

        AppStateMonitor appStateMonitor = AppStateMonitor.getInstance();
        appStateMonitor.registerActivityLifecycleCallbacks(appContext);
        appStateMonitor.registerForAppColdStart(new AppInitFailureListener());

        // App start tracing runs only when a startup time is supplied; its follow-up task goes to
        // the UI executor instead of the calling thread.
        if (startupTime != null) {
            AppStartTrace appStartTrace = AppStartTrace.getInstance();
            appStartTrace.registerActivityLifecycleCallbacks(appContext);
            uiExecutor.execute(new AppStartTrace.StartFromBackgroundRunnable(appStartTrace));
        }

        // Initialize gauge collection in SessionManager.
        SessionManager.getInstance().initializeGaugeCollection();
    }
}
