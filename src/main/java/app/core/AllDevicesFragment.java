/*
 * Device list fragment that shows every client and keeps the IP of each registered client in a
 * set; getRegisteredNames returns that live set rather than a copy.
 */
package app.core;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AllDevicesFragment extends DeviceFragment {
    public Set<String> devices;

    @Override
    public void registerClient(ClientConfig clientConfig) {
        this.devices.add(clientConfig.ip);
    }

    @Override
    public boolean shouldShowClient(ClientConfig conf) {
        // No filtering: each client is shown whatever its state.
        return true;
    }

    public AllDevicesFragment() {
        Log.i("AllDevicesFragment", "Created AllDevicesFramgment");
        devices = new HashSet<>();
    }

    public static AllDevicesFragment newInstance() {
        Log.i("AllDevicesFragment", "Show all Devcie fragment");
        AllDevicesFragment fragment = new AllDevicesFragment();
        return fragment;
    }

    @Override
    public Set<String> getRegisteredNames() {
        return this.devices;
    }
}
