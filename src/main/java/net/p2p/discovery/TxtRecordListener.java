/*
 * Builds the shared foundDevices list of the DiscoveryService from Wi-Fi Direct DNS-SD TXT
 * records. A device is added once, and only when its record carries the service's own serviceId.
 */
package net.p2p.discovery;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Map;

public class TxtRecordListener implements WifiP2pManager.DnsSdTxtRecordListener {

    public final DiscoveryService service;

    public TxtRecordListener(DiscoveryService discoveryService) {
        service = discoveryService;
    }

    @Override
    public void onDnsSdTxtRecordAvailable(String fullDomainName, Map<String, String> record, WifiP2pDevice device) {
        if (!this.service.foundDevices.isEmpty()) {
            for (PeerDevice peerDevice : this.service.foundDevices) {
                // Duplicates are judged by deviceName alone, so a name already in the list blocks
                // a new entry even when its record differs.
                if (peerDevice.deviceName.equals(device.deviceName)) return;
            }
        }

        // containsValue matches the serviceId under any key of the record, not under one fixed
        // key.
        if (record.containsValue(this.service.serviceData.serviceId)) {
            this.service.foundDevices.add(new PeerDevice(device, record));
        }
    }
}
