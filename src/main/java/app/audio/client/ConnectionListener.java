package app.audio.client;

/**
 * Has no members, so implementing it adds no behavior.
 */
public interface ConnectionListener {
}
