package app.iter;

/**
 * Carrier format passed to Tracer.inject and Tracer.extract together with the carrier object.
 */
public interface Format {}
