package app.audio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import info.soltaro.advancedAudioStream.AdvancedAudioStreamService;
import info.soltaro.advancedAudioStream.AppHost;
import net.p2p.discovery.ShadowWifiP2pRadio;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {
    static final String OWNER = "127.0.60.1";
    // a client's address in the group is that of lo
    static final String CLIENT = "127.0.0.1";
    final List<ServiceController<AdvancedAudioStreamService>> services = new ArrayList<>();

    @Before
    public void setUp() {
        System.setProperty(ShadowWifiP2pRadio.GROUP_OWNER_ADDRESS, OWNER);
        // what the transport falls back to once stopped
        AppHost.setWifiAddress(RuntimeEnvironment.getApplication(), "127.0.61.1");
    }

    @After
    public void tearDown() {
        services.forEach(ServiceController::destroy);
        System.clearProperty(ShadowWifiP2pRadio.GROUP_OWNER_ADDRESS);
    }

    ServiceWorker startP2P(boolean asHost) {
        ServiceController<AdvancedAudioStreamService> service =
                Robolectric.buildService(AdvancedAudioStreamService.class).create();
        services.add(service);
        ServiceWorker worker = service.get().controller;
        worker.p2pReady = asHost;
        worker.startP2P();
        return worker;
    }

    static long registered() {
        return ShadowLog.getLogsForTag("SalutHandler").stream()
                .filter(log -> log.msg.equals("service registered")).count();
    }

    /** Waits without idling the main looper, where the radio's answers wait. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void clientFindsHostConnectsAndBothListEachOther() {
        ServiceWorker host = startP2P(true);
        AppHost.idleUntil(() -> registered() == 1);
        ServiceWorker client = startP2P(false);
        // As on the radio, the owner has its address before a client is given one: the client's
        // machine goes on once the owner's server runs.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                client.p2pHandler.host.queue.execute(() -> await(() -> host.transport.server != null));
            }
        }, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));

        // the exchange ends with its third config: the client's, the host's answer, the client's again
        AppHost.idleUntil(() -> ShadowLog.getLogsForTag("IncomingConnectionHandler").size() == 3);
        assertTrue(host.clientManager.getClients().containsKey(CLIENT));
        assertTrue(client.clientManager.getClients().containsKey(OWNER));
        assertEquals(P2PStateMachine.CONNECTED, host.p2pHandler.stateMachine.state.current);
        assertEquals(P2PStateMachine.CONNECTED, client.p2pHandler.stateMachine.state.current);
        assertEquals(OWNER, host.clientManager.getMyself().ip);
        assertEquals(CLIENT, client.clientManager.getMyself().ip);
    }

    @Test
    public void errorWhilePostedReleasesAndRetries() {
        ServiceWorker host = startP2P(true);
        P2PStateMachine machine = host.p2pHandler.stateMachine;
        AppHost.idleUntil(() -> registered() == 1);
        assertEquals(P2PStateMachine.POSTED, machine.state.current);

        // what the handlers' error callbacks fire when a Wi-Fi Direct action fails
        machine.errorCallback.trigger(machine.state);
        // the retry's new group is reported on the main looper, not idled yet
        await(() -> P2PStateMachine.RELEASED.equals(machine.state.current));
        assertEquals(P2PStateMachine.RELEASED, machine.state.current);

        AppHost.idleUntil(() -> registered() == 2);
        assertEquals(P2PStateMachine.POSTED, machine.state.current);
    }
}
