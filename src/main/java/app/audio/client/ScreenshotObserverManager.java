package app.audio.client;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import c.a.a.a.a_2;

/**
 * Holds the context and listener a ScreenshotObserver uses to query images and send them.
 */
public class ScreenshotObserverManager {

    public HandlerThread handlerThread = null;
    public boolean running = false;
    public Context context = null;

    public ClientManager2 listener = null;

    public ScreenshotObserverManager(Context ctx, ClientManager2 listener) {
        super();
        context = ctx;
        this.listener = listener;
    }

    /**
     * Waits at most 100 ms for the handler thread, then drops the reference whether or not the
     * thread finished. An interrupt is only logged.
     */
    public void stop() {
        running = false;
        if (handlerThread != null) {
            try {
                handlerThread.join(100);
            } catch (final InterruptedException e) {
                Log.e("ImageObserver", a_2.a("Could not stop handler thread:").append(e.getMessage()).toString());
            }
        }
        handlerThread = null;
    }
}
