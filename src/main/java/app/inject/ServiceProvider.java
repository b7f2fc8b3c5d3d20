package app.inject;

import perf.PerfEngine;

/**
 * Entry point for callers to obtain the PerfEngine built by ServiceComponentImpl.
 */
public interface ServiceProvider {
  PerfEngine getService();
}
