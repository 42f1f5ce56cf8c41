/*
 * Tests the transport between devices by driving the SearchForClients screen in network mode, with
 * AppHost.Peer objects on loopback addresses acting as the other devices. Each test starts the
 * service, either through open or through AppHost.startService. It then presses buttons and checks
 * the ClientConfig objects a peer receives, or what the screen shows. Each test uses its own
 * 127.0.x range, so one test's scans and sends never reach another test's peers.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ClientConfig;

/** The transport, driven from SearchForClients in network mode; peers play remote devices. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * Every test must assign this, either through open or directly, because tearDown destroys it
     * after each test.
     */
    ServiceController<AdvancedAudioStreamService> service;
    SearchForClients activity;

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Opens the screen in network mode (which scans the /24 of wifiIp) once it shows this device's address. */
    void open(String wifiIp) {
        // The battery level and bluetooth_name are set before the activity is built; the first
        // test checks that they arrive in the sent ClientConfig as akku 57 and name "t4phone".
        service = AppHost.startService(wifiIp);
        shadowOf((BatteryManager) service.get().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        Settings.Secure.putString(service.get().getContentResolver(), "bluetooth_name", "t4phone");
        activity = Robolectric.buildActivity(SearchForClients.class,
                new Intent().putExtra("isNetwork", true)).setup().get();
        // Waits until the screen shows this device's own address, so the service is bound before
        // the test acts.
        AppHost.idleUntil(() -> activity.myIpView.getText().toString().contains(wifiIp));
        AppHost.idleFor(300);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Opens manual entry, types the address and confirms it; valid and malformed input both take
     * this path.
     */
    void add(String typed) {
        click(R.id.search_manualButton);
        ((TextView) activity.findViewById(R.id.search_writtenIp)).setText(typed);
        click(R.id.search_addIP);
    }

    String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void addSendsConfigWithBatteryAndLastConnectionSendsAgain() throws Exception {
        open("127.0.41.1");
        try (AppHost.Peer peer = new AppHost.Peer("127.0.42.1")) {
            add(peer.ip);
            ClientConfig sent = peer.next(ClientConfig.class);
            assertEquals("127.0.41.1", sent.address.ip);
            assertEquals("t4phone", sent.name);
            assertEquals(57, sent.akku);
            // The peer just added is now the last connection, so this button sends it a second
            // config.
            click(R.id.search_lastConnectionButton);
            assertEquals("127.0.41.1", peer.next(ClientConfig.class).address.ip);
        }
    }

    @Test
    public void noLastConnectionAlertsAndMalformedAddressToasts() {
        open("127.0.43.1");
        click(R.id.search_lastConnectionButton);
        // With no earlier connection, the button shows an alert instead of sending.
        assertEquals(activity.getString(R.string.No_last_connection), alert());
        // Java reads this literal as 127.0.45.1, so a send would stay in this test's range.
        add("127.0.11521");
        // Although Java's parser accepts the shorthand, the screen rejects it and shows the
        // invalid-address toast.
        assertEquals(activity.getString(R.string.invalid_ip_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedConfigIsListedAndFinishOpensRunning() throws Exception {
        open("127.0.44.1");
        click(R.id.search_FinishConnecting);
        // Finishing with no clients found only shows an alert and starts nothing.
        assertEquals(activity.getString(R.string.Alert_Text_NotEnoughClientsFound), alert());
        try (AppHost.Peer peer = new AppHost.Peer("127.0.44.2")) {
            ClientConfig config = new ClientConfig();
            config.setIp(peer.ip);
            config.setChosenName("peer");
            config.onMessage(peer.ip);
            // The peer sends its config to this device's address, 127.0.44.1.
            peer.send(config, "127.0.44.1");
            LinearLayout list = activity.findViewById(R.id.search_ll_showClients);
            // Each row in the client list reads "ip - name", and the count label ends with the
            // number of clients.
            AppHost.idleUntil(() -> activity.clientCountView.getText().toString().endsWith(": 1")
                    && IntStream.range(0, list.getChildCount()).anyMatch(i ->
                    ((TextView) list.getChildAt(i)).getText().toString().equals("127.0.44.2 - peer")));
            // Clearing earlier starts makes the next assertion see only the activity that Finish
            // starts.
            shadowOf(activity).clearNextStartedActivities();
            click(R.id.search_FinishConnecting);
            assertEquals(RunningActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theSenderClosesItsConnectionAfterTheConfig() throws Exception {
        service = AppHost.startService("127.0.150.1");
        // A raw ServerSocket on port 4579 stands in for the peer, so connect must reach that port;
        // accept gives up after 15 s.
        try (ServerSocket peer = new ServerSocket(4579, 50, InetAddress.getByName("127.0.150.2"))) {
            peer.setSoTimeout(15000);
            service.get().controller.clientManager.connect("127.0.150.2");
            try (Socket s = peer.accept()) {
                // With a 1 s read timeout, a sender that keeps the connection open makes read
                // throw instead of returning -1.
                s.setSoTimeout(1000);
                ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                assertEquals(ClientConfig.class, in.readObject().getClass());
                assertEquals(-1, in.read()); // not a read timeout
            }
        }
    }

    @Test
    public void networkModeScanReachesPeerOnTheSubnet() throws Exception {
        try (AppHost.Peer peer = new AppHost.Peer("127.0.46.77")) {
            open("127.0.46.1");
            assertEquals("127.0.46.1", peer.next(ClientConfig.class).address.ip);
        }
    }

    @Test
    public void aNewConnectionKeepsTheNameChosenForThisDevice() {
        open("127.0.160.1");
        ClientConfig me = activity.clientManager.getMyself();
        me.setChosenName("Den");
        activity.clientManager.updateMyself(me);
        // Binding again simulates a new connection, which must keep "Den" rather than replace it
        // with the Bluetooth name "t4phone".
        activity.bindService();
        AppHost.idleFor(500);
        assertEquals("Den", activity.clientManager.getMyself().name);
    }
}
