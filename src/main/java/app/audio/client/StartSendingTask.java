/*
 * Starts the native engine sending to one address under the given sending id. The handler's jni
 * must already exist, which addReceiver ensures before starting this task.
 */
package app.audio.client;

public class StartSendingTask implements Runnable {
    public final NativeStreamer handler;
    public final int sendingId;

    public final String address;

    @Override
    public void run() {
        this.handler.jni.onStartSending(sendingId, address);
    }

    public StartSendingTask(final NativeStreamer handler, final int sendingId, final String address) {
        this.handler = handler;
        this.sendingId = sendingId;
        this.address = address;
    }
}
