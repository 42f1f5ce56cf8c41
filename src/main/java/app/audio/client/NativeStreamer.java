package app.audio.client;

import info.soltaro.advancedAudioStream.BackEnd.InterfaceJniImpl;

public class NativeStreamer implements StreamController {
    public InterfaceJniImpl jni;
    public boolean initialized;

    public int sendPort;
    public int receivePort;

    public NativeStreamer() {
        super();
        jni = null;
        initialized = false;
        sendPort = 0;
        receivePort = 0;
    }

    /**
     * Lazily initialize the jni interface on first use.
     */
    public final synchronized void ensureInitialized() {
        // Synchronized so concurrent first calls create exactly one native interface.
        if (!this.initialized) {
            this.jni = new InterfaceJniImpl();
            // The ports are read only here, so setPorts has an effect only before the first
            // initialization.
            this.jni.JniInterface(sendPort, receivePort);

            initialized = true;
        }
    }

    /**
     * Set the ports to be used for native stream controller.
     */
    public void setPorts(final int sendPort, final int receivePort) {
        this.sendPort = sendPort;
        this.receivePort = receivePort;
    }

    /**
     * Start receiving an audio stream from a given address.
     */
    public void startReceiving(final String address) {
        this.ensureInitialized();
        // Each call starts a new thread; stopping runs in place.
        new Thread(new SetIpAndStartReceivingTask(this, address)).start();
    }

    /**
     * Stop receiving an audio stream.
     */
    public void stopReceiving() {
        this.ensureInitialized();
        new StopReceivingTask(this).run();
    }

    /**
     * Stop sending and receiving on the engine, in place, before jni is dropped.
     */
    public void stopStream() {
        new StopSendingTask(this).run();
        new StopReceivingTask(this).run();
    }
}
