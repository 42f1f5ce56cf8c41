package app.audio.client;

/**
 * The host a P2P state holds: what sets up and runs Wi-Fi Direct for the state machine.
 */
public interface NetworkHost {
}
