/*
 * Tracks which known clients are still reachable by comparing each config's last update timestamp
 * with the current time. It also runs a background loop that repeats that check and republishes
 * this device's own config. checkForDisconnectedClients walks the shared ClientList, flips each
 * config's available flag and notifies the given Observable only when that flag changes.
 * UpdateThread runs the check, stores the battery level on the own config, bumps its change count,
 * forces an update through the controller, sleeps 60 s and stops once interrupted.
 */
package app.audio.client;

import android.util.Log;

import app.core.ClientConfig;

import java.util.Map;
import java.util.Observable;

public class AvailabilityHandler {
    public final Thread updateThread;
    public final ConnectionListener controller;
    public final Observable notifier;
    public final ClientList configs;

    public AvailabilityHandler(final ConnectionListener controller, final ClientList configs, final Observable notifier) {
        // The constructor creates the thread but does not start it.
        this.updateThread = new UpdateThread();
        this.controller = controller;
        this.notifier = notifier;
        this.configs = configs;
    }

    public void checkForDisconnectedClients() {
        Log.d("AvailabilityHandler", "checkForDisconnectedClients");
        for (final Map.Entry<String, ClientConfig> stringClientEntry : configs.clients.entrySet()) {
            final ClientConfig client = stringClientEntry.getValue();
            final long currentTime = System.currentTimeMillis();
            final long difference = currentTime - client.timestamp;
            // The age is in milliseconds and is compared with a fixed 60,010,000 ms, so a config
            // updated 61,000 ms ago is not stale, while one updated 60,010,001 ms ago is.
            if (difference > 60010000L) {
                if (client.available) {
                    // client was available
                    if (this.configs.isMyself(client)) {
                        // The own config stays available however old its timestamp is, and no
                        // notification is sent for it.
                        client.available = true;
                        continue;
                    } else {
                        Log.i("AvailabilityHandler", new StringBuilder("this config is not available since ").append(difference / 1000L).append(", currentTime: ").append(currentTime).append(", config.lastUpdate ").append(client.timestamp).append(", therefore remove ").append(client.ip).toString());
                        // A timestamp of zero gets onConnected instead of being marked
                        // unavailable, and it skips the notification below.
                        if (client.timestamp == 0L) {
                            Log.w("AvailabilityHandler", "This config has no update time. What happend?");
                            client.onConnected();
                            continue;
                        } else {
                            client.available = false;
                        }
                    }
                } else {
                    continue;
                }
            } else if (!client.available) {
                client.available = true;
            } else {
                continue;
            }

            // Reached only when availability changed.
            this.notifier.notifyObservers(client.getPeer());
            // Each change sends two notifications: one with the client's peer and one with no
            // argument.
            this.notifier.notifyObservers();
        }
    }

    public class UpdateThread extends Thread {
        @Override
        public void run() {
            // Thread.run with no Runnable target does nothing, so this call has no effect.
            super.run();

            while (!this.isInterrupted()) {
                AvailabilityHandler.this.checkForDisconnectedClients();

                // update timestamp of this client
                final ClientManager2 clientManager = ((ClientManager2) AvailabilityHandler.this.controller);
                // The controller must be a ClientManager2, since its client list and battery level
                // are read here.
                final ClientList clients = clientManager.clients;
                final ClientConfig myself = clients.getMyself();
                // Stores the battery level and bumps the change count so the forced update is sent
                // as a change.
                myself.setAkku(clientManager.getBatteryLevel());
                myself.bumpChanges();
                clientManager.forceUpdate(myself);

                // The interrupt flag is checked here, after sleeping and in the loop condition, so
                // a stop request during the update or just after waking ends the thread without
                // another pass.
                if (this.isInterrupted()) {
                    Log.d("AvailabilityHandler", "updatePeriodicallyThread interrupted - stop");
                    return;
                }

                try {
                    Thread.sleep(60000L);
                } catch (final InterruptedException e) {
                    // Thread.sleep clears the interrupted flag when it throws, so the thread must
                    // return here instead of relying on the loop condition.
                    Log.d("AvailabilityHandler", "updatePeriodicallyThread interrupted - stop");
                    return;
                }

                if (this.isInterrupted()) {
                    Log.d("AvailabilityHandler", "updatePeriodicallyThread interrupted - stop");
                    return;
                }
            }
        }
    }
}
