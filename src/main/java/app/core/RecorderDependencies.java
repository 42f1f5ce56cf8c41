package app.core;

import app.audio.client.ClientManager2;
import app.audio.client.StreamController;

/**
 * Holds the dependencies of HandleRecording.
 */
public class RecorderDependencies {
    public final ClientManager2 clientManager;
    public final StreamController settings;

    /**
     * The workflow is stored under the name settings, and both references are kept as given.
     */
    public RecorderDependencies(ClientManager2 manager, StreamController workflow) {
        this.clientManager = manager;
        this.settings = workflow;
    }
}
