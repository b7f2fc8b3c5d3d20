package app.base2;

/**
 * Marks the model side of a presenter (BasePresenter); LoggingPresenter keeps it as its delegate.
 */
public interface ShareGateway {
}
