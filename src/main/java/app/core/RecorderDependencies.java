package app.core;

import app.audio.client.ClientManager2;
import app.audio.client.StreamController;

/**
 * Holds the dependencies of HandleRecording.
 */
public class RecorderDependencies {
    public final ClientManager2 clientManager;
    public final StreamController workflow;

    /**
     * Both references are kept as given.
     */
    public RecorderDependencies(ClientManager2 manager, StreamController workflow) {
        this.clientManager = manager;
        this.workflow = workflow;
    }
}
