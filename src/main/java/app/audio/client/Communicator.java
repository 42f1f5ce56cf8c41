package app.audio.client;

/**
 * A message exchanged with peers: ClientConfig, ImageClientInfo and VersionInfo.
 */
public interface Communicator {
    MessageType getMessageType();

    void onMessage(String data);

    Communicator getPeer();

    void onConnected();
}
