/*
 * Marks activity views; adds nothing beyond app.view.BaseView.
 */
package app.base;

public interface BaseActivityView extends app.view.BaseView {

}
