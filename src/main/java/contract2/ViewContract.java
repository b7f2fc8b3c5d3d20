/*
 * Marker view contract that adds nothing to BaseView.
 */
package contract2;

import app.view.BaseView;

public interface ViewContract extends BaseView {
}
