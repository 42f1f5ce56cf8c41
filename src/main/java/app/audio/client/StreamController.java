package app.audio.client;

/**
 * Responsible for communicating with a lower level implementation to really send or receive the
 * audio stream.
 */

public interface StreamController {
}
