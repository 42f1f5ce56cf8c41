/*
 * Stops native receiving; the owner's jni must already exist.
 */
package app.audio.client;

public class StopReceivingTask implements Runnable {
    private final NativeStreamer owner;

    @Override
    public void run() {
        owner.jni.onStopReceiving();
    }

    public StopReceivingTask(final NativeStreamer owner) {
        this.owner = owner;
    }
}
