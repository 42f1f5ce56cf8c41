package app.audio.client;

/**
 * Told when this device's connection, and with it its address, changed.
 */
public interface ConnectionListener {
    void onStateChanged();
}
