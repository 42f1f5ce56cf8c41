package net.p2p.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wi-Fi Direct service discovery: registers the app's DNS-SD service, finds the devices that
 * offer it, connects to one and hears the connection change.
 */
public class DiscoveryService {

    private static final String SERVICE_TYPE = "_audiostream._tcp";

    public final Context context;
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    public final ServiceData serviceData;
    public final List<PeerDevice> foundDevices = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver = null;

    public DiscoveryService(Context context) {
        this.context = context;
        this.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        this.channel = manager.initialize(context, context.getMainLooper(), null);
        this.serviceData = new ServiceData(context.getPackageName());
    }

    /**
     * Registers the app's local DNS-SD service; its TXT record carries the service id.
     */
    public void registerService(WifiP2pManager.ActionListener listener) {
        Map<String, String> record = new HashMap<>();
        record.put("id", serviceData.serviceId);
        manager.addLocalService(channel, WifiP2pDnsSdServiceInfo.newInstance(serviceData.serviceId, SERVICE_TYPE, record), listener);
    }

    /**
     * Sets the listeners for discovery up and asks for DNS-SD services. deviceFound runs when the
     * first device offering the app's service is found.
     */
    public void setupDiscovery(final Runnable deviceFound, WifiP2pManager.ActionListener listener) {
        foundDevices.clear();
        manager.setDnsSdResponseListeners(channel, new ServiceResponseListener(this), new TxtRecordListener(this) {
            @Override
            public void onDnsSdTxtRecordAvailable(String fullDomainName, Map<String, String> record, WifiP2pDevice device) {
                boolean noneFound = foundDevices.isEmpty();
                super.onDnsSdTxtRecordAvailable(fullDomainName, record, device);
                if (noneFound && !foundDevices.isEmpty()) {
                    deviceFound.run();
                }
            }
        });
        manager.addServiceRequest(channel, WifiP2pDnsSdServiceRequest.newInstance(), listener);
    }

    public void connect(PeerDevice device, WifiP2pManager.ActionListener listener) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        manager.connect(channel, config, listener);
    }

    /**
     * On every connection change the connection info is requested for the listener.
     */
    public void listenForConnection(final WifiP2pManager.ConnectionInfoListener listener) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manager.requestConnectionInfo(channel, listener);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    /**
     * Removes the local service and the group, and unregisters the connection receiver.
     */
    public void stop() {
        manager.clearLocalServices(channel, null);
        manager.removeGroup(channel, null);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * What the app's service is recognised by: its id, a value of its TXT record.
     */
    public static class ServiceData {
        public final String serviceId;

        public ServiceData(String serviceId) {
            this.serviceId = serviceId;
        }
    }
}
