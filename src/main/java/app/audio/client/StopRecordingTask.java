package app.audio.client;

public class StopRecordingTask implements Runnable {
    public final ClientManager clientManager;

    @Override
    public void run() {
        ((NativeStreamer) this.clientManager.sender).ensureInitialized();
        ((NativeStreamer) this.clientManager.sender).jni.StopRecording();
    }

    public StopRecordingTask(final ClientManager clientManager) {
        this.clientManager = clientManager;
    }
}
