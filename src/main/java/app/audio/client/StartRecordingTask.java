/*
 * Only logs when run; the ClientManager passed in is not used.
 */
package app.audio.client;

import android.util.Log;

public class StartRecordingTask implements Runnable {
    public StartRecordingTask(final ClientManager clientManager) {
    }

    @Override
    public void run() {
        Log.i("ActionHandler", "startRecording in ClientManager");
    }
}
