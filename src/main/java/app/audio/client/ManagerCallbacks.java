/*
 * Lets the client manager acquire and release the host's wake lock.
 */
package app.audio.client;

public interface ManagerCallbacks {
    void acquireWakeLock();

    void releaseWakeLock();
}
