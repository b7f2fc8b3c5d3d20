package share.base;

/**
 * Minimal presenter contract; LoggingPresenter builds on it.
 */
public interface Presenter {

    void refresh();
}
