/*
 * Receives Wi-Fi Direct DNS-SD service responses and only logs the instance name and registration
 * type. The DiscoveryService argument is not kept.
 */
package net.p2p.discovery;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public class ServiceResponseListener implements WifiP2pManager.DnsSdServiceResponseListener {

    public ServiceResponseListener(DiscoveryService discoveryService) {
    }

    @Override
    public void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice device) {
        Log.d("Salut", "Found 1 DnsSdService " + instanceName + " " + registrationType);
    }
}
