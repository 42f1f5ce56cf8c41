package app.callbacks;

/**
 * A callback without arguments.
 */
public interface ActionCallback {
    void call();
}
