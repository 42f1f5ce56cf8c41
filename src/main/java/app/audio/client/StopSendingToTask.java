/*
 * Stops native sending to one address; cancelReceiver initializes the engine before running this
 * on a new thread.
 */
package app.audio.client;

public class StopSendingToTask implements Runnable {
    public final NativeStreamer handler;

    public final String address;

    @Override
    public void run() {
        this.handler.jni.onStopSendingTo(address);
    }

    public StopSendingToTask(final NativeStreamer handler, final String address) {

        this.handler = handler;
        this.address = address;
    }
}
