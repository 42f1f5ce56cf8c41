/*
 * Background task that scans the subnet for neighbour clients once the activity's client manager
 * is ready.
 */
package app.core;

import android.util.Log;

import info.soltaro.advancedAudioStream.SearchForClients;

public class NeighbourConnectTask implements Runnable{
    public final SearchForClients activity;

    @Override
    public void run() {
        Log.d("SearchForClients", "Try to connect to neighbour devices");
        // triggers exception, if Clients manager is not ready
        String ownAddress;
        // If the lookup fails, the stack trace and an error are logged and the task ends without
        // scanning.
        try {
            ownAddress =
                    this.activity.getClientManager().getMyself().address.ip;
        } catch (NotReadyException e) {
            e.printStackTrace();
            Log.e("SearchForClients", "Could not get the client Manager, no automatic connect.");
            return;
        }
        SearchForClients.scanSubnet(this.activity.clientManager);
    }

    public NeighbourConnectTask(SearchForClients activity) {
        this.activity = activity;
    }
}
