package app.core;

/**
 * Lets the controller's notifier update be run anywhere a Runnable is accepted.
 */
public final class NotifyRunnable implements Runnable {
    private final Controller controller;

    public final void run() {
        this.controller.notifier.notifyUpdate();
    }

    public NotifyRunnable(Controller controller) {
        this.controller = controller;
    }
}
