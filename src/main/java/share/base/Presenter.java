/*
 * Presenter contract that is also a BaseView and adds refresh.
 */
package share.base;

import app.view.BaseView;

public interface Presenter extends BaseView {

    void refresh();
}
