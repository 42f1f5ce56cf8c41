/*
 * An Android Handler on the given Looper. The manager argument is not stored, and messages get
 * only the base Handler behaviour.
 */
package app.audio.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CommunicatorHandler extends Handler {

    public CommunicatorHandler(ScreenshotObserverManager manager, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
    }
}
