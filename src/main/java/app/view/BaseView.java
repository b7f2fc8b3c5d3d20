package app.view;

/**
 * Owner of a presenter: an activity, a fragment, or another presenter. Models report an
 * authentication failure to their presenter's refresh(), and each presenter passes it on to its
 * owner under one of these names. The defaults send every name to refresh().
 */
public interface BaseView {

    void refresh();

    default void onLogout() {
        refresh();
    }

    default void onAuthenticationError() {
        refresh();
    }

    default void refreshView() {
        refresh();
    }

    default void onReady() {
        refresh();
    }
}
