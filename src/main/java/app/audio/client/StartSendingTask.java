package app.audio.client;

/**
 * Runs the native start-sending call off the caller's thread. The streamer must be initialized
 * first, since jni stays null until then.
 */
public class StartSendingTask implements Runnable {
    public final NativeStreamer handler;
    public final int receiverId;

    public final String address;

    @Override
    public void run() {
        this.handler.jni.onStartSending(receiverId, address);
    }

    public StartSendingTask(final NativeStreamer handler, final int receiverId, final String address) {
        this.handler = handler;
        this.receiverId = receiverId;
        this.address = address;
    }
}
