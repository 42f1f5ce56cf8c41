package app.audio.client;

import android.app.Service;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import app.callbacks.ActionCallback;
import net.p2p.discovery.DiscoveryService;

/**
 * Sets Wi-Fi Direct up and runs it for the P2P state machine, through the DiscoveryService: the
 * host creates a group and offers the app's service, a client finds the service and joins.
 */
public class SalutHandler implements NetworkHost {

    private static final String TAG = "SalutHandler";

    public final ClientManager2 listener;
    public final DiscoveryService discovery;
    // set by the state machine
    public P2PStateMachine.P2PState state;
    public EventQueue queue;

    private ActionCallback error;
    private ActionCallback clientConnected;
    private ActionCallback hostStarted;

    public SalutHandler(Service context, ClientManager2 listener) {
        this.listener = listener;
        this.discovery = new DiscoveryService(context);
    }

    /**
     * The host creates a group and reports hostStarted; a client reports hostStarted once it can
     * discover.
     */
    public void setupP2P(ActionCallback error, ActionCallback clientConnected, ActionCallback hostStarted) {
        this.error = error;
        this.clientConnected = clientConnected;
        this.hostStarted = hostStarted;
        discovery.listenForConnection(this::onConnectionInfo);
        if (state.isHost) {
            discovery.manager.createGroup(discovery.channel, actionListener(hostStarted));
        } else {
            discovery.setupDiscovery(this::connectToFirstDevice, actionListener(hostStarted));
        }
    }

    /**
     * The host offers the app's service; clientConnected is reported when a client joins its group.
     */
    public void startNetworkService(ActionCallback clientConnected, ActionCallback error) {
        this.clientConnected = clientConnected;
        this.error = error;
        discovery.registerService(actionListener(() -> Log.d(TAG, "service registered")));
    }

    /**
     * A client discovers; it connects to the first device offering the app's service.
     */
    public void discoverServices() {
        discovery.manager.discoverServices(discovery.channel, actionListener(() -> Log.d(TAG, "discovering")));
    }

    public void retryConnect() {
        stop();
        setupP2P(error, clientConnected, hostStarted);
    }

    public void stop() {
        discovery.stop();
    }

    private void connectToFirstDevice() {
        Log.d(TAG, "connect to " + discovery.foundDevices.get(0).deviceName);
        discovery.connect(discovery.foundDevices.get(0), actionListener(() -> Log.d(TAG, "connecting")));
    }

    /**
     * Once this device is in a group with a peer, its address in the group is the transport's
     * local address: the group owner address on the owner, the address of the group's interface
     * on a client. A client then sends itself to the group owner, after the machine took the
     * new address.
     */
    private void onConnectionInfo(final WifiP2pInfo info) {
        if (!info.groupFormed) {
            return;
        }
        discovery.manager.requestGroupInfo(discovery.channel, group -> {
            if (group == null || (info.isGroupOwner && group.getClientList().isEmpty())) {
                return;
            }
            final String owner = info.groupOwnerAddress.getHostAddress();
            try {
                listener.transport.groupAddress = info.isGroupOwner ? owner : interfaceAddress(group.getInterface());
            } catch (SocketException e) {
                Log.e(TAG, "no address on " + group.getInterface(), e);
                error.call();
                return;
            }
            clientConnected.call();
            if (!info.isGroupOwner) {
                queue.execute(() -> listener.connect(owner));
            }
        });
    }

    private static String interfaceAddress(String name) throws SocketException {
        for (InetAddress address : Collections.list(NetworkInterface.getByName(name).getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        throw new SocketException("no IPv4 address");
    }

    private WifiP2pManager.ActionListener actionListener(final ActionCallback success) {
        return new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                success.call();
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "Wi-Fi Direct action failed: " + reason);
                error.call();
            }
        };
    }
}
