/*
 * Stand-in for the Wi-Fi Direct radio, a device this machine does not have.
 * A Robolectric shadow of WifiP2pManager extending Robolectric's own, which answers initialize,
 * createGroup, removeGroup, requestGroupInfo and requestConnectionInfo; this one answers the other
 * calls the app's DiscoveryService makes. Every channel is one device of this process:
 * - local services are kept for the process;
 * - discovery delivers the DNS-SD services that the other channels registered, with their TXT
 *   records, to the channel's DNS-SD listeners;
 * - connect forms a group whose owner is the device connected to, reports it through
 *   requestConnectionInfo and requestGroupInfo and broadcasts WIFI_P2P_CONNECTION_CHANGED_ACTION.
 * The group owner's address is the system property "p2p.groupOwnerAddress", by default 127.0.0.2
 * (a client's address is that of the group's interface, lo: 127.0.0.1).
 * Listed with shadows= in src/test/resources/robolectric.properties.
 */
package net.p2p.discovery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceResponse;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(WifiP2pManager.class)
public class ShadowWifiP2pRadio extends ShadowWifiP2pManager {

    public static final String GROUP_OWNER_ADDRESS = "p2p.groupOwnerAddress";

    /** One device per channel, for the application of the running test. */
    private static final Map<WifiP2pManager.Channel, Device> devices = new ConcurrentHashMap<>();
    private static Application application;

    private static class Device {
        final WifiP2pDevice device = new WifiP2pDevice();
        final List<WifiP2pServiceInfo> services = new CopyOnWriteArrayList<>();
        Handler handler;
        WifiP2pManager.DnsSdServiceResponseListener serviceListener;
        WifiP2pManager.DnsSdTxtRecordListener txtListener;
    }

    @Implementation
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
        synchronized (devices) {
            // a new test has a new application and starts with no devices
            if (application != RuntimeEnvironment.getApplication()) {
                devices.clear();
                application = RuntimeEnvironment.getApplication();
            }
            Device device = new Device();
            int number = devices.size() + 1;
            device.device.deviceName = "Device " + number;
            device.device.deviceAddress = String.format("02:00:00:00:00:%02x", number);
            device.handler = new Handler(looper);
            devices.put(channel, device);
        }
        return channel;
    }

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo servInfo, WifiP2pManager.ActionListener listener) {
        devices.get(c).services.add(servInfo);
        succeed(c, listener);
    }

    @Implementation
    protected void clearLocalServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        devices.get(c).services.clear();
        succeed(c, listener);
    }

    @Implementation
    protected void setDnsSdResponseListeners(WifiP2pManager.Channel c, WifiP2pManager.DnsSdServiceResponseListener servListener, WifiP2pManager.DnsSdTxtRecordListener txtListener) {
        devices.get(c).serviceListener = servListener;
        devices.get(c).txtListener = txtListener;
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel c, WifiP2pServiceRequest req, WifiP2pManager.ActionListener listener) {
        succeed(c, listener);
    }

    /**
     * Each query of another device's services is "bonjour <query> <response>" in hex, as the
     * radio's supplicant takes it; the DNS-SD response is parsed from both, as the radio reports it.
     */
    @Implementation
    protected void discoverServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        succeed(c, listener);
        final Device discovering = devices.get(c);
        for (Map.Entry<WifiP2pManager.Channel, Device> other : devices.entrySet()) {
            if (other.getKey() == c) {
                continue;
            }
            for (WifiP2pServiceInfo info : other.getValue().services) {
                for (String query : info.getSupplicantQueryList()) {
                    String[] parts = query.split(" ");
                    final WifiP2pDnsSdServiceResponse response = ReflectionHelpers.callStaticMethod(
                            WifiP2pDnsSdServiceResponse.class, "newInstance",
                            ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                            ClassParameter.from(WifiP2pDevice.class, other.getValue().device),
                            ClassParameter.from(byte[].class, HexFormat.of().parseHex(parts[1] + parts[2])));
                    discovering.handler.post(() -> {
                        if (response.getDnsType() == WifiP2pDnsSdServiceInfo.DNS_TYPE_PTR) {
                            if (discovering.serviceListener != null) {
                                discovering.serviceListener.onDnsSdServiceAvailable(response.getInstanceName(), response.getDnsQueryName(), response.getSrcDevice());
                            }
                        } else if (discovering.txtListener != null) {
                            discovering.txtListener.onDnsSdTxtRecordAvailable(response.getDnsQueryName(), response.getTxtRecord(), response.getSrcDevice());
                        }
                    });
                }
            }
        }
    }

    @Implementation
    protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        WifiP2pManager.Channel ownerChannel = null;
        for (Map.Entry<WifiP2pManager.Channel, Device> device : devices.entrySet()) {
            if (device.getValue().device.deviceAddress.equals(config.deviceAddress)) {
                ownerChannel = device.getKey();
            }
        }
        if (ownerChannel == null) {
            if (listener != null) {
                devices.get(c).handler.post(() -> listener.onFailure(WifiP2pManager.ERROR));
            }
            return;
        }
        InetAddress ownerAddress;
        try {
            ownerAddress = InetAddress.getByName(System.getProperty(GROUP_OWNER_ADDRESS, "127.0.0.2"));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(GROUP_OWNER_ADDRESS, e);
        }
        WifiP2pDevice owner = devices.get(ownerChannel).device;
        WifiP2pGroup ownerGroup = group(owner, true);
        ownerGroup.addClient(devices.get(c).device);
        setGroupInfo(ownerChannel, ownerGroup);
        setConnectionInfo(ownerChannel, info(true, ownerAddress));
        setGroupInfo(c, group(owner, false));
        setConnectionInfo(c, info(false, ownerAddress));
        super.connect(c, config, listener);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    private static WifiP2pGroup group(WifiP2pDevice owner, boolean isGroupOwner) {
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(owner);
        group.setIsGroupOwner(isGroupOwner);
        group.setInterface("lo");
        return group;
    }

    private static WifiP2pInfo info(boolean isGroupOwner, InetAddress ownerAddress) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = isGroupOwner;
        info.groupOwnerAddress = ownerAddress;
        return info;
    }

    private static void succeed(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            devices.get(c).handler.post(listener::onSuccess);
        }
    }
}
