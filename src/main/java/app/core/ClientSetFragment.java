package app.core;

import java.util.HashSet;
import java.util.Set;

/**
 * ClientSet fragment for creating a fragment showing a set of client.
 */
public class ClientSetFragment extends DeviceFragment {
    public final Set<String> clientNames;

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
            result = false;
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
        // Returns the live set, which the other overrides add to.
        return clientNames;
    }
}
