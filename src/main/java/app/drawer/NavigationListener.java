/*
 * Callback that carries a menu tag and an Intent up to the handler.
 */
package app.drawer;

import android.content.Intent;

public interface NavigationListener {
    void onNavigate(String tag, Intent intent);
}
