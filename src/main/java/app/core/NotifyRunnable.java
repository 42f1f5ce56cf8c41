package app.core;

/**
 * Lets the controller's recording stop be run anywhere a Runnable is accepted.
 */
public final class NotifyRunnable implements Runnable {
    private final RecordFragment controller;

    public final void run() {
        this.controller.m_recording.stopRecording();
    }

    public NotifyRunnable(RecordFragment controller) {
        this.controller = controller;
    }
}
