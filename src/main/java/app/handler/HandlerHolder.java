package app.handler;

import android.os.Handler;

/**
 * Holds the handler whose looper thread runs the SDK's calls; post queues work on that thread.
 */
public class HandlerHolder {
    public final HandlerWrapper handlerWrapper;

    public HandlerHolder(Handler handler) {
        this.handlerWrapper = new HandlerWrapper(handler);
    }

    public HandlerWrapper handlerWrapper() {
        return handlerWrapper;
    }

    public void post(Runnable runnable) {
        handlerWrapper.handler().post(runnable);
    }

    public static class HandlerWrapper {
        public final Handler handler;

        public HandlerWrapper(Handler handler) {
            this.handler = handler;
        }

        public Handler handler() {
            return handler;
        }
    }
}
