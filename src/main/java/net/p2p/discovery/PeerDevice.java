package net.p2p.discovery;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.Map;

/**
 * A device found offering the app's service: its name, and its address to connect to.
 */
public class PeerDevice {

    public final String deviceName;
    public final String deviceAddress;

    public PeerDevice(WifiP2pDevice device, Map<String, String> record) {
        this.deviceName = device.deviceName;
        this.deviceAddress = device.deviceAddress;
    }
}
