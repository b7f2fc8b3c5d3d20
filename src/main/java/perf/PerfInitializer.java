package perf;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.n_2;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

import appstate.AppStateMonitor;

public class PerfInitializer {

    /**
     * Sets up performance monitoring: gives the config the application context, registers the app
     * state monitor with a failure listener, then starts gauge collection.
     */
    public PerfInitializer(FirebaseApp firebaseApp,  n_2 firebaseInstallations, Executor backgroundExecutor){
        Context appContext = firebaseApp.k();
        // The performance config needs the application context.
        com.google.firebase.perf.config.a_2.g().O(appContext);

        AppStateMonitor appStateMonitor = AppStateMonitor.getInstance();
        appStateMonitor.register(appContext);
        appStateMonitor.registerInitListener(new AppInitFailureListener());

        // App start tracing runs only when an installations instance is supplied; its follow-up
        // task goes to the background executor instead of the calling thread.
        if (firebaseInstallations != null) {
            AppStartTrace appStartTrace = AppStartTrace.o();
            appStartTrace.y(appContext);
            backgroundExecutor.execute(new AppStartTrace.c_2(appStartTrace));
        }

        // Initialize gauge collection in SessionManager.
        SessionManager.getInstance().initializeGaugeCollection();
    }
}
