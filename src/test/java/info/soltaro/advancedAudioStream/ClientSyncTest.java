/*
 * Drives the service's ClientManager2 with loopback peers that play other devices: each peer sends
 * ClientConfig objects over sockets and collects what the app sends back. start() sets up the
 * service, then each test sends configs and waits for replies through await. It then inspects the
 * manager's client map, its observers, or the engine calls that appear as InterfaceJni log lines.
 * Each test uses its own set of loopback addresses.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import app.audio.client.ClientManager2;
import app.audio.client.ServiceWorker;
import app.core.BitmapHolder;
import app.core.ChooseWorkflow;
import app.core.ClientConfig;
import app.core.HandleRecording;
import app.core.ImageClientInfo;
import app.core.RecorderDependencies;

/** Config sync, availability, streaming decisions and pictures through the service's ClientManager2. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientSyncTest {
    ServiceController<AdvancedAudioStreamService> service;
    /**
     * The service's worker and its client manager, both taken from the service created in start,
     * so start must run first in each test.
     */
    ServiceWorker worker;
    ClientManager2 cm;

    /** The service as SearchForClients sets it up: server on the Wi-Fi address, myself taken in. */
    void start(String ip) {
        service = AppHost.startService(ip);
        worker = service.get().controller;
        cm = worker.clientManager;
        // Must run before any peer sends, since a peer's send connects to the app's address on
        // port 4579 and fails if nothing is listening.
        worker.transport.startServer();
        cm.updateMyself(cm.getMyself());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * The sender is set apart from ip, so a test can present one device's config as relayed by
     * another. numberOfChanges is the version the manager compares with the one it already holds.
     */
    static ClientConfig config(String ip, String sender, double changes) {
        ClientConfig c = new ClientConfig();
        c.setIp(ip);
        c.sender = sender;
        c.numberOfChanges = changes;
        return c;
    }

    /**
     * Takes configs from the peer in arrival order and drops those that fail the predicate.
     * peer.next returns null once its 15 s wait runs out, which ends the loop and fails the test.
     */
    static ClientConfig await(AppHost.Peer peer, Predicate<ClientConfig> wanted) throws InterruptedException {
        for (ClientConfig c; (c = peer.next(ClientConfig.class)) != null; ) {
            if (wanted.test(c)) {
                return c;
            }
        }
        throw new AssertionError("no such config at " + peer.ip);
    }

    /**
     * Each log message is compared whole, so the expected text must match the engine call and its
     * arguments exactly.
     */
    static boolean engineDid(String call) {
        return ShadowLog.getLogsForTag("InterfaceJni").stream().anyMatch(l -> l.msg.equals(call));
    }

    @Test
    public void configsAreStoredRelayedAndAnsweredAndForcedChangesReachAll() throws Exception {
        start("127.0.30.1");
        try (AppHost.Peer a = new AppHost.Peer("127.0.30.2"); AppHost.Peer b = new AppHost.Peer("127.0.30.3")) {
            a.send(config(a.ip, a.ip, 1), "127.0.30.1");
            // The app answers a first config with this device's own config, so receiving it also
            // shows that a's config arrived.
            await(a, c -> c.ip.equals("127.0.30.1"));
            assertTrue(cm.getClients().containsKey(a.ip));
            // b lacks a: it gets a's config and mine
            b.send(config(b.ip, b.ip, 1), "127.0.30.1");
            Set<String> known = new HashSet<>();
            // Two configs are read without a filter, and collecting their ips in a set makes the
            // check independent of arrival order.
            known.add(b.next(ClientConfig.class).ip);
            known.add(b.next(ClientConfig.class).ip);
            assertEquals(Set.of(a.ip, "127.0.30.1"), known);

            // change count not above the known one: ignored; the lower one gets the newer config
            ClientConfig same = config(a.ip, a.ip, 1);
            same.name = "same";
            a.send(same, "127.0.30.1");
            ClientConfig older = config(a.ip, a.ip, 0.5);
            older.name = "older";
            a.send(older, "127.0.30.1");
            // The config that comes back to a carries version 1.0, the answer to the lower
            // version. The empty name shows that neither the same-version nor the older config
            // replaced what was stored.
            assertEquals(1.0, await(a, c -> c.ip.equals(a.ip)).numberOfChanges, 0);
            assertEquals("", cm.getClients().get(a.ip).name);

            // as a tile's headphone button does
            ClientConfig forced = cm.getClientByUuid(b.ip);
            forced.setHearer(true);
            // forceUpdate should send the changed config to every known client, including b, even
            // though the config is b's own.
            cm.forceUpdate(forced);
            await(a, c -> c.ip.equals(b.ip) && c.isHearer);
            await(b, c -> c.ip.equals(b.ip) && c.isHearer);
        }
    }

    @Test
    public void silentClientsTurnUnavailableAndBackAndMyConfigIsRepublished() throws Exception {
        start("127.0.32.1");
        try (AppHost.Peer a = new AppHost.Peer("127.0.32.2")) {
            a.send(config(a.ip, a.ip, 1), "127.0.32.1");
            await(a, c -> c.ip.equals("127.0.32.1"));
            // c is relayed by a, so no update time is known for it
            a.send(config("127.0.32.9", a.ip, 1), "127.0.32.1");
            AppHost.idleUntil(() -> cm.getClients().containsKey("127.0.32.9"));
            // Moves a's last update that many milliseconds into the past, so the next availability
            // check treats a as silent.
            cm.clients.clients.get(a.ip).timestamp = System.currentTimeMillis() - 60011000L;
            List<Object> heard = new CopyOnWriteArrayList<>();
            cm.addObserver((o, arg) -> heard.add(arg));

            // Starts the manager's periodic work. The wait below ends when this device's config is
            // republished with a positive change count.
            cm.ensureStarted();
            await(a, c -> c.ip.equals("127.0.32.1") && c.numberOfChanges > 0);
            assertFalse(cm.getClients().get(a.ip).available);
            assertTrue(heard.stream().anyMatch(o -> o instanceof ClientConfig
                    && ((ClientConfig) o).ip.equals(a.ip) && !((ClientConfig) o).available));
            // The relayed client has no update time of its own, so the check leaves it available.
            assertTrue(cm.getClients().get("127.0.32.9").available);

            // A higher change count from a makes the manager mark it available again.
            a.send(config(a.ip, a.ip, 2), "127.0.32.1");
            AppHost.idleUntil(() -> cm.getClients().get(a.ip).available);
        }
    }

    @Test
    public void configChangesStartAndStopTheEngine() throws Exception {
        start("127.0.31.1");
        // This device's sendingId. It is handed to a below so that the two ids collide.
        int id = cm.getMyself().sendingId;
        try (AppHost.Peer a = new AppHost.Peer("127.0.31.2"); AppHost.Peer b = new AppHost.Peer("127.0.31.3")) {
            ClientConfig hearer = config(a.ip, a.ip, 1);
            hearer.isHearer = true;
            hearer.sendingId = id;
            a.send(hearer, "127.0.31.1");
            b.send(config(b.ip, b.ip, 1), "127.0.31.1");
            AppHost.idleUntil(() -> cm.countClients() == 2);

            ChooseWorkflow choose = new ChooseWorkflow(cm, worker.getWorkflow());
            choose.startReceiving();
            // startReceiving makes the engine take this device's address and begin receiving.
            AppHost.idleUntil(() -> engineDid("onSetIp(127.0.31.1)") && engineDid("onStartReceiving()"));

            HandleRecording recording = new HandleRecording(new RecorderDependencies(cm, worker.getWorkflow()), "x");
            recording.startRecording();
            // Recording starts sending only to hearers: a is one and b is not yet.
            AppHost.idleUntil(() -> engineDid("onStartSending(" + id + ", " + a.ip + ")"));
            // a held my sendingId: a gets a new one
            assertNotEquals(id, await(a, c -> c.ip.equals(a.ip)).sendingId);
            assertFalse(engineDid("onStartSending(" + id + ", " + b.ip + ")"));
            ClientConfig active = config(b.ip, b.ip, 2);
            active.isHearer = true;
            // A higher change count that makes b a hearer starts sending to it while the recording
            // continues.
            b.send(active, "127.0.31.1");
            AppHost.idleUntil(() -> engineDid("onStartSending(" + id + ", " + b.ip + ")"));

            recording.stopRecording();
            // Stopping the recording stops sending to each hearer.
            AppHost.idleUntil(() -> engineDid("onStopSendingTo(" + a.ip + ")") && engineDid("onStopSendingTo(" + b.ip + ")"));

            // startSending turns this device's microphone on, and stopSending is expected to end
            // the engine's recording.
            choose.startSending();
            AppHost.idleUntil(() -> cm.getMyself().isMicrophoneOn);
            choose.stopSending();
            AppHost.idleUntil(() -> engineDid("StopRecording()"));
        }
    }

    @Test
    public void aPictureTravelsWithItsBitmap() throws Exception {
        start("127.0.33.1");
        try (AppHost.Peer a = new AppHost.Peer("127.0.33.2")) {
            a.send(config(a.ip, a.ip, 1), "127.0.33.1");
            await(a, c -> c.ip.equals("127.0.33.1"));
            // A 2x3 bitmap with one red pixel at (1, 2). The received height and that pixel show
            // that the bitmap itself crossed the socket, not only its holder.
            Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
            bitmap.setPixel(1, 2, Color.RED);
            ImageClientInfo image = new ImageClientInfo();
            image.meta = new BitmapHolder(bitmap);
            cm.sendImage(image);
            Bitmap received = a.next(ImageClientInfo.class).meta.bitmap;
            assertEquals(3, received.getHeight());
            assertEquals(Color.RED, received.getPixel(1, 2));
        }
    }
}
