package app.audio.client;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;

/**
 * The transport: sends messages to peers (one ClientSocketHandler per message) and runs the
 * server (GroupOwnerSocketHandler on port 4579) on this device's address.
 */
public class ClientConnector {
    private static final String TAG = "ClientConnector";
    public ClientManager2 clientManager;
    public boolean ignoreSocketErrors = false;
    public boolean useWifiNetwork = true;
    /**
     * This device's address in the Wi-Fi Direct group, set by SalutHandler.
     */
    public String groupAddress = "";
    public GroupOwnerSocketHandler server = null;

    public void setUseWifiNetwork(boolean useWifiNetwork) {
        Log.d(TAG, "setUseWifiNetwork: " + useWifiNetwork);
        this.useWifiNetwork = useWifiNetwork;
    }

    public String getLocalIp() {
        if (!useWifiNetwork) {
            return groupAddress;
        }
        // The client manager's battery monitor was built with the service.
        Context context = clientManager.batteryMonitor.context;
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The address is an int in little-endian byte order.
        int ip = manager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    public synchronized void startServer() {
        String localIp = getLocalIp();
        if (server != null || localIp.isEmpty()) {
            return;
        }
        try {
            server = new GroupOwnerSocketHandler(clientManager, localIp, this);
            server.start();
        } catch (IOException e) {
            Log.e(TAG, "Server could not be started: " + e.getMessage());
        }
    }

    public synchronized void stopServer() {
        if (server != null) {
            Log.d(TAG, "stopServer");
            server.interrupt();
            server = null;
        }
    }

    public void sendConfig(Communicator message, String ip) {
        new ClientSocketHandler(ip, message, this).start();
    }
}
