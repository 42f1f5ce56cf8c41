package app.core;

import app.audio.client.ClientManager2;

import java.util.HashSet;
import java.util.Set;

/**
 * Records the address of every client other than this device, whether it came from an update or a
 * registration. It never hides a client.
 */
public class ReceiverTracker extends DeviceFragment {

    public String localAddress;

    public Set<String> seenAddresses;

    public ReceiverTracker() {
        super();
        localAddress = "";
        seenAddresses = new HashSet<>();
        initSettings();

        final ClientManager2 clientManager = BaseFragment.clientManager;
        if (clientManager != null) {
            localAddress = clientManager.getMyself().ip;
        }
    }

    /**
     * Show all clients that received an update.
     */
    @Override
    public boolean shouldShowClient(final ClientConfig config) {
        // The constructor leaves localAddress empty when no client manager existed yet, so it is
        // resolved here instead. This relies on BaseFragment.clientManager being set by now.
        if (localAddress.equals("")) {
            localAddress = BaseFragment.clientManager.getMyself().ip;
        }
        // skip myself
        if (!config.ip.equals(localAddress)) {
            seenAddresses.add(config.ip);
        }
        // Always true: addresses are only recorded, and every client is shown.
        return true;
    }

    /**
     * Register a {@link ClientConfig} with this {@link DeviceFragment}.
     *
     * @param config {@link ClientConfig} object
     */
    @Override
    public void registerClient(final ClientConfig config) {
        if (!config.ip.equals(localAddress)) {
            seenAddresses.add(config.ip);
        }
    }

    @Override
    public Set<String> getRegisteredNames() {
        // Returns the live set, not a copy, so callers see later additions.
        return seenAddresses;
    }
}
