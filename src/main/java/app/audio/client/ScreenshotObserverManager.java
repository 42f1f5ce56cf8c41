package app.audio.client;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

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
     * Quits the handler thread and waits at most 100 ms for it, then drops the reference whether
     * or not the thread finished. An interrupt is only logged.
     */
    public void stop() {
        running = false;
        if (handlerThread != null) {
            handlerThread.quit();
            try {
                handlerThread.join(100);
            } catch (final InterruptedException e) {
                Log.e("ImageObserver", new StringBuilder("Could not stop handler thread:").append(e.getMessage()).toString());
            }
        }
        handlerThread = null;
    }
}
