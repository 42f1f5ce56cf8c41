/*
 * Sets the native engine's peer address and then starts receiving, in that order; the owner's jni
 * must already exist.
 */
package app.audio.client;

public class SetIpAndStartReceivingTask implements Runnable {
    private final NativeStreamer owner;
    private final String ip;

    @Override
    public void run() {
        owner.jni.onSetIp(ip);
        owner.jni.onStartReceiving();
    }

    public SetIpAndStartReceivingTask(final NativeStreamer owner, final String ip) {
        this.owner = owner;
        this.ip = ip;
    }
}
