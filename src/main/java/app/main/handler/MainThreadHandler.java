/*
 * Handler bound to the given looper that also exposes the process's main looper in a public field.
 */
package app.main.handler;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler extends Handler {

    public final Looper mainLooper;

    public MainThreadHandler(Looper mainLooper) {
        super(mainLooper);
        this.mainLooper = Looper.getMainLooper();
    }

}
