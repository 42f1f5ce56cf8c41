package app.audio.client;

import info.soltaro.advancedAudioStream.BackEnd.InterfaceJniImpl;

public class NativeStreamer implements StreamController {
    public InterfaceJniImpl jni;
    public boolean initialized;

    public int sampleRate;
    public int framesPerBuffer;

    public NativeStreamer() {
        super();
        jni = null;
        initialized = false;
        sampleRate = 0;
        framesPerBuffer = 0;
    }

    /**
     * Lazily initialize the jni interface on first use.
     */
    public final synchronized void ensureInitialized() {
        // Synchronized so concurrent first calls create exactly one native interface.
        if (!this.initialized) {
            this.jni = new InterfaceJniImpl();
            // They are read only here, so setAudioParameters has an effect only before the first
            // initialization.
            this.jni.JniInterface(sampleRate, framesPerBuffer);

            initialized = true;
        }
    }

    /**
     * Set the sample rate and frames per buffer to be used for native stream controller.
     */
    public void setAudioParameters(final int sampleRate, final int framesPerBuffer) {
        this.sampleRate = sampleRate;
        this.framesPerBuffer = framesPerBuffer;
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
