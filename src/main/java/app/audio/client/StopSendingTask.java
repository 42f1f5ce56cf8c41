/*
 * Stops all native sending; the owner's jni must already exist.
 */
package app.audio.client;

public class StopSendingTask implements Runnable {
    public final NativeStreamer owner;

    @Override
    public void run() {
        owner.jni.onStopSending();
    }

    public StopSendingTask(final NativeStreamer owner) {
        this.owner = owner;
    }
}
