/*
 * Marker contract for the splash presenter; it adds nothing to Presenter.
 */
package splash;

import share.base.Presenter;

public interface SplashContract extends Presenter {
}
