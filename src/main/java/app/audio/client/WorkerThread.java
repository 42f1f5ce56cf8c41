/*
 * Declares a Thread subclass that adds no behaviour of its own.
 */
package app.audio.client;

public class WorkerThread extends Thread {
}
