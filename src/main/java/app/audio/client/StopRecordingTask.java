/*
 * Stops native recording, creating the engine first if needed so the call has a jni. The manager's
 * streamController must be a NativeStreamer.
 */
package app.audio.client;

public class StopRecordingTask implements Runnable {
    public final ClientManager clientManager;

    @Override
    public void run() {
        ((NativeStreamer) this.clientManager.streamController).ensureInitialized();
        ((NativeStreamer) this.clientManager.streamController).jni.StopRecording();
    }

    public StopRecordingTask(final ClientManager clientManager) {
        this.clientManager = clientManager;
    }
}
