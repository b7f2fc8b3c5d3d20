package app.inject;

import com.google.firebase.perf.FirebasePerformance;

/**
 * Entry point for callers to obtain the FirebasePerformance built by ServiceComponentImpl.
 */
public interface ServiceProvider {
  FirebasePerformance getService();
}
