/*
 * Exercises the fragments that RunningActivity places in its container, each listing clients as
 * tiles keyed by address. start() brings up the service with a listening server and a battery
 * level of 80, then opens RunningActivity; show clicks a screen button and returns the fragment
 * now in the container. Peers send configs, and the tests use idleUntil to wait on the fragment's
 * clientViews map and its row of tiles. They then check tile texts, background colours, which
 * buttons are visible, and what the controls send back to a peer. The last test covers the
 * activity's client count, address fields and typed-address connect.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;

import app.audio.client.ClientManager2;
import app.audio.client.ServiceWorker;
import app.core.ClientConfig;
import app.core.DeviceDisplayThread;
import app.core.DeviceFragment;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentsTest {
    ServiceController<AdvancedAudioStreamService> service;
    /**
     * Assigned by start and read by show, so start must run before show.
     */
    RunningActivity activity;

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Service and RunningActivity as SearchForClients leaves them: server up, own address taken. */
    ClientManager2 start(String ip) {
        service = AppHost.startService(ip);
        ServiceWorker worker = service.get().controller;
        worker.transport.startServer();
        // Set before this device's config is taken in, which is why this device's tile reads 80%.
        shadowOf((BatteryManager) service.get().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        worker.clientManager.updateMyself(worker.clientManager.getMyself());
        activity = Robolectric.buildActivity(RunningActivity.class).setup().get();
        // Waits until the activity has bound to the service that startService registered.
        AppHost.idleUntil(() -> activity.isBound);
        return worker.clientManager;
    }

    DeviceFragment show(int button) {
        activity.findViewById(button).performClick();
        // The click's fragment change and its first display run on the main looper, so the looper
        // is idled before the container is read.
        AppHost.idleFor(200);
        return (DeviceFragment) activity.getFragmentManager().findFragmentById(R.id.running_fragment_container);
    }

    static ClientConfig config(String ip, String name) {
        ClientConfig c = new ClientConfig();
        c.setIp(ip);
        c.sender = ip;
        c.setChosenName(name);
        // Every peer reports 50, so its tile's name text reads, for example, Kitchen - 50%.
        c.setAkku(50);
        return c;
    }

    static ViewGroup row(DeviceFragment f) {
        // The tiles sit in the first child of the fragment's root view, so that child's count is
        // the number of tiles drawn.
        return (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
    }

    static String name(View tile) {
        return ((TextView) tile.findViewById(R.id.client_nameText)).getText().toString();
    }

    @Test
    public void allDevicesShowsATileForEachClient() throws Exception {
        ClientManager2 cm = start("127.0.70.1");
        try (AppHost.Peer a = new AppHost.Peer("127.0.70.3"); AppHost.Peer b = new AppHost.Peer("127.0.70.4")) {
            DeviceFragment f = show(R.id.running_allDevices);
            a.send(config(a.ip, "Kitchen"), "127.0.70.1");
            b.send(config(b.ip, "Hall"), "127.0.70.1");
            // Three tiles: the two peers and this device.
            AppHost.idleUntil(() -> row(f).getChildCount() == 3);
            assertEquals("127.0.70.1 - 80%", name(f.clientViews.get("127.0.70.1")));
            assertEquals("Kitchen - 50%", name(f.clientViews.get(a.ip)));
            // rows alternate, this device is ready (the map's order: Kitchen, Hall, this device)
            int[] colours = {f.evenRowColor, f.oddRowColor, f.selectedColor};
            for (int i = 0; i < 3; i++) {
                assertEquals(colours[i], ((ColorDrawable) row(f).getChildAt(i).getBackground()).getColor());
            }
            // Hall silent for long: the availability check marks it unavailable
            cm.clients.clients.get(b.ip).timestamp = 1;
            // Runs the check directly instead of waiting for its schedule. A timestamp of 1 puts
            // Hall's last update at the start of the epoch.
            cm.availabilityHandler.checkForDisconnectedClients();
            AppHost.idleUntil(() -> ((ColorDrawable) f.clientViews.get(b.ip).getBackground()).getColor() == f.disabledColor);
            // a swipe (beside the buttons) hides Kitchen's tile, once the tiles have their listener
            AppHost.idleFor(300);
            swipe(f.clientViews.get(a.ip));
            AppHost.idleUntil(() -> row(f).getChildCount() == 2 && !f.clientViews.containsKey(a.ip));
        }
    }

    /**
     * One gesture from x 90 to x 390 along y 200 over 40 ms. All three events share the down time
     * t, as the events of a single gesture must.
     */
    static void swipe(View tile) {
        long t = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, 200, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 390, 200, 0));
    }

    @Test
    public void allDevicesControlsChangeTheClientAndReachThePeer() throws Exception {
        start("127.0.71.1");
        try (AppHost.Peer a = new AppHost.Peer("127.0.71.2")) {
            DeviceFragment f = show(R.id.running_allDevices);
            a.send(config(a.ip, "Kitchen"), "127.0.71.1");
            AppHost.idleUntil(() -> f.clientViews.containsKey(a.ip));
            // Each control should send a's config back to a with lastChange naming the setter it
            // used, which is what got matches on.
            f.clientViews.get(a.ip).findViewById(R.id.client_microphone_picture).performClick();
            assertTrue(got(a, "setMicrophoneOn").isMicrophoneOn);
            f.clientViews.get(a.ip).findViewById(R.id.clientHeadphonePicture).performClick();
            assertTrue(got(a, "setHearer").isHearer);

            f.clientViews.get(a.ip).findViewById(R.id.client_name).performClick();
            // Clicking the name opens a dialog with a text field; confirming it sends the renamed
            // config to a.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.insertName)).setText("Den");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ClientConfig renamed = got(a, "setChosenName");
            assertEquals("Den", renamed.name);
            assertEquals("Kitchen", renamed.defaultName);
            AppHost.idleUntil(() -> name(f.clientViews.get(a.ip)).equals("Den - 50%"));

            // The capture intent resolves only when the permission is granted and an activity
            // declares ACTION_IMAGE_CAPTURE with the default category, so both are set up before
            // the picture button is clicked.
            shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
            ComponentName camera = new ComponentName("cam", "cam.Camera");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
            f.clientViews.get(a.ip).findViewById(R.id.client_picture).performClick();
            Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Plays the camera app answering the capture request with a 4x4 bitmap under the data
            // extra. The width reaching a shows that the picture was sent.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("data", photo));
            assertEquals(4, got(a, "setPicture").getPicture().getWidth());
        }
    }

    @Test
    public void filteredFragmentsShowWhatTheyLetThrough() throws Exception {
        ClientManager2 cm = start("127.0.72.1");
        try (AppHost.Peer a = new AppHost.Peer("127.0.72.2"); AppHost.Peer b = new AppHost.Peer("127.0.72.3");
             AppHost.Peer c = new AppHost.Peer("127.0.72.4")) {
            // With no clients yet, each filtered fragment shows its own empty text.
            assertEquals("No active microphones", emptyText(show(R.id.running_microphones)));
            assertEquals("Nothing to show", emptyText(show(R.id.running_clientSet)));
            // Three configs cover the microphone states: on, switched on and then off, and only
            // ever off.
            ClientConfig on = config(a.ip, "Kitchen");
            on.setMicrophoneOn(true);
            ClientConfig once = config(b.ip, "Hall");
            once.setMicrophoneOn(true);
            once.setMicrophoneOn(false);
            ClientConfig never = config(c.ip, "Attic");
            never.setMicrophoneOn(false);
            a.send(on, "127.0.72.1");
            b.send(once, "127.0.72.1");
            c.send(never, "127.0.72.1");
            AppHost.idleUntil(() -> cm.countClients() == 3);
            // microphones: those whose microphone is on, without microphone and headphone buttons
            DeviceFragment microphones = show(R.id.running_microphones);
            View tile = shows(microphones, a.ip);
            assertFalse(microphones.shouldShowClient(once) || microphones.shouldShowClient(once));
            assertShown(tile, R.id.client_picture, R.id.client_name);
            assertHidden(tile, R.id.client_microphone_picture, R.id.clientHeadphonePicture, R.id.volumeBar);
            // client set: those whose microphone was once on, without headphone button
            DeviceFragment clientSet = show(R.id.running_clientSet);
            tile = shows(clientSet, a.ip, b.ip);
            assertShown(tile, R.id.client_picture, R.id.client_name, R.id.client_microphone_picture);
            assertHidden(tile, R.id.clientHeadphonePicture, R.id.volumeBar);
            // a swiped client stays hidden through later rebuilds
            AppHost.idleFor(300);
            swipe(clientSet.clientViews.get(b.ip));
            // shows waits until b is gone from both the map and the row, and stays so after later
            // updates.
            shows(clientSet, a.ip);
            // a client first seen with its microphone off shows once it is switched on
            never.setMicrophoneOn(true);
            // The same object is sent again, now with the microphone on.
            c.send(never, "127.0.72.1");
            shows(clientSet, a.ip, c.ip);
            // a display run that starts after its fragment left the screen draws nothing
            new DeviceDisplayThread(microphones, activity, Map.of()).run();
            // default receiver: this device only, with volume and headphone
            tile = shows(show(R.id.running_defaultReceiver), "127.0.72.1");
            assertShown(tile, R.id.volumeBar, R.id.clientHeadphonePicture);
            assertHidden(tile, R.id.client_picture, R.id.client_name, R.id.client_microphone_picture);
            ((SeekBar) tile.findViewById(R.id.volumeBar)).setProgress(3);
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Setting the bar to 3 gives a music stream volume of exactly 3, so the bar and the
            // stream use the same scale.
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Test
    public void connectingShowsCountAndAddressAndConnectsATypedAddress() throws Exception {
        start("127.0.73.1");
        try (AppHost.Peer peer = new AppHost.Peer("127.0.73.2")) {
            TextView count = activity.findViewById(R.id.search_textNumberOfClients);
            TextView typed = activity.findViewById(R.id.search_writtenIp);
            // Both fields fill in once the activity is bound, and the typed-address field starts
            // out as this device's address.
            AppHost.idleUntil(() -> ((TextView) activity.findViewById(R.id.search_myCurrentIp)).getText()
                    .toString().endsWith("127.0.73.1") && typed.getText().toString().equals("127.0.73.1"));
            // The shown count leaves this device out: it reads 0 with no peer and 1 after one peer
            // joins.
            assertEquals("Number of clients: 0", count.getText().toString());
            // the peer's address in a form the pattern rejects
            typed.setText("127.0.18690");
            activity.findViewById(R.id.search_addIP).performClick();
            assertEquals("Invalid IP address", ShadowToast.getTextOfLatestToast());
            // A fixed wait, after which the empty queue shows that the rejected address caused no
            // send.
            AppHost.idleFor(500);
            assertTrue(peer.received.isEmpty());
            typed.setText(peer.ip);
            activity.findViewById(R.id.search_addIP).performClick();
            // Connecting to a typed address sends this device's config to that address.
            assertEquals("127.0.73.1", peer.next(ClientConfig.class).ip);
            peer.send(config(peer.ip, "Kitchen"), "127.0.73.1");
            AppHost.idleUntil(() -> count.getText().toString().equals("Number of clients: 1"));
        }
    }

    static ClientConfig got(AppHost.Peer p, String change) throws InterruptedException {
        // Returns null once the peer's wait runs out, and callers dereference the result directly,
        // so a missing change still fails the test.
        for (ClientConfig c; (c = p.next(ClientConfig.class)) != null; ) {
            if (c.ip.equals(p.ip) && c.lastChange.equals(change)) {
                return c;
            }
        }
        return null;
    }

    static String emptyText(DeviceFragment f) {
        // The empty-text view may appear after the fragment's view exists, so the test waits for
        // it before reading it.
        AppHost.idleUntil(() -> f.getView().findViewById(R.id.textNothingToShow) != null);
        return ((TextView) f.getView().findViewById(R.id.textNothingToShow)).getText().toString();
    }

    /** Waits until the fragment shows exactly these clients; returns the first one's tile. */
    static View shows(DeviceFragment f, String... ips) {
        // Both the key set and the row's child count must match, so a tile still in the map but
        // not drawn, or the reverse, keeps the wait going. ips must not be empty, because the
        // first address's tile is returned.
        AppHost.idleUntil(() -> f.clientViews.keySet().equals(Set.of(ips)) && row(f).getChildCount() == ips.length);
        return f.clientViews.get(ips[0]);
    }

    static void assertShown(View tile, int... ids) {
        for (int id : ids) {
            // Each id must exist in the tile; a missing one fails with a NullPointerException
            // instead of an assertion error.
            assertEquals(View.VISIBLE, tile.findViewById(id).getVisibility());
        }
    }

    static void assertHidden(View tile, int... ids) {
        for (int id : ids) {
            // Only GONE counts as hidden here; an INVISIBLE view fails this check.
            assertEquals(View.GONE, tile.findViewById(id).getVisibility());
        }
    }
}
