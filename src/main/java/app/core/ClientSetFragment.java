package app.core;

import java.util.HashSet;
import java.util.Set;

/**
 * ClientSet fragment for creating a fragment showing a set of client.
 */
public class ClientSetFragment extends DeviceFragment {
    public final Set<String> clientNames;
    // Clients hidden only because their microphone was never on; they leave both sets once it is.
    private final Set<String> neverMicrophoneNames = new HashSet<>();

    public ClientSetFragment() {
        super();
        settings.showHeadphone = false;
        clientNames = new HashSet<>();

    }

    @Override
    public boolean shouldShowClient(ClientConfig client) {
        boolean result = true;
        if (!client.wasOnceMicrophone) {
            clientNames.add(client.ip);
            neverMicrophoneNames.add(client.ip);
            result = false;
        } else if (neverMicrophoneNames.remove(client.ip)) {
            clientNames.remove(client.ip);
        } else if(clientNames.contains(client.ip)) {
            result = false;
        }
        return result;
    }

    @Override
    public void registerClient(ClientConfig client) {
        clientNames.add(client.ip);
    }

    @Override
    public Set<String> getRegisteredNames() {
        // Returns the live set, which the other overrides change directly.
        return clientNames;
    }
}
