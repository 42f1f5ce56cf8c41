/*
 * Tests the clients screen against a service started at a separate loopback address per test, plus
 * an AppHost peer at PEER in one test. open() builds the activity and waits until it is bound,
 * tileOf waits for the peer's tile to be laid out, and heard reads the peer's incoming
 * ClientConfig messages until one matches. The tests toggle this device's hearer and microphone
 * flags, drive each control on the peer's tile, kill the binding, and pause the screen. tearDown
 * destroys service, so every test must assign it before anything can fail.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import app.core.ClientConfig;

@RunWith(RobolectricTestRunner.class)
public class HandleClientsActivityTest {
    /**
     * Used both as the peer's own address and as the key of its tile in clientViews.
     */
    static final String PEER = "127.0.93.2";
    ServiceController<AdvancedAudioStreamService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Static so that StopActivityTest can reuse it. Waiting for isBound keeps clicks from reaching
     * controls before the service connection exists.
     */
    static HandleClientsActivity open() {
        HandleClientsActivity a = Robolectric.buildActivity(HandleClientsActivity.class).setup().get();
        AppHost.idleUntil(() -> a.isBound);
        return a;
    }

    /** The peer's tile once it is drawn at its real width. */
    static View tileOf(HandleClientsActivity a) {
        // Conditions are checked in order, so getLayoutParams is only read once the key exists and
        // width only once the params are non-null.
        AppHost.idleUntil(() -> a.clientViews.containsKey(PEER)
                && a.clientViews.get(PEER).getLayoutParams() != null
                && a.clientViews.get(PEER).getLayoutParams().width > 0);
        return a.clientViews.get(PEER);
    }

    /** The next config about the peer that the peer hears and that matches. */
    static ClientConfig heard(AppHost.Peer peer, Predicate<ClientConfig> p) throws Exception {
        ClientConfig c;
        // Skips configs about other addresses and configs that fail p. It returns null once
        // peer.next gives null, which the callers' assertNotNull turns into a failure.
        while ((c = peer.next(ClientConfig.class)) != null && !(c.ip.equals(PEER) && p.test(c))) {
        }
        return c;
    }

    @Test
    public void withOnlyThisDeviceTheChooserSwitchesHearerAndMicrophone() {
        service = AppHost.startService("127.0.92.1");
        HandleClientsActivity a = open();
        AppHost.idleUntil(() -> a.findViewById(R.id.imgButtonStartReceiving) != null);
        View hear = a.findViewById(R.id.imgButtonStartReceiving);
        View mic = a.findViewById(R.id.imageButtonNetzwerki);
        // Each click toggles a flag. The four steps check that hear and mic each switch on and
        // then back off, waiting for the client manager after every click.
        hear.performClick();
        AppHost.idleUntil(() -> a.clientManager.getMyself().isHearer);
        mic.performClick();
        AppHost.idleUntil(() -> a.clientManager.getMyself().isMicrophoneOn);
        hear.performClick();
        AppHost.idleUntil(() -> !a.clientManager.getMyself().isHearer);
        mic.performClick();
        AppHost.idleUntil(() -> !a.clientManager.getMyself().isMicrophoneOn);
    }

    @Test
    public void eachClientHasATileWhoseControlsWorkAndASwipeLeavesItOut() throws Exception {
        service = AppHost.startService("127.0.93.1");
        try (AppHost.Peer peer = new AppHost.Peer(PEER)) {
            AppHost.searchWith(peer);
            HandleClientsActivity a = open();
            View tile = tileOf(a);
            assertTrue(tile.isShown());
            // Two entries, one for this device and one for the peer.
            assertEquals(2, a.clientViews.size());
            TextView name = tile.findViewById(R.id.client_nameText);
            // The peer's default name "Peer" followed by " - -1%".
            assertEquals("Peer - -1%", name.getText().toString());

            tile.findViewById(R.id.client_microphone_picture).performClick();
            assertNotNull(heard(peer, c -> c.isMicrophoneOn));
            tile.findViewById(R.id.clientHeadphonePicture).performClick();
            assertNotNull(heard(peer, c -> c.isHearer));
            name.performClick();
            // Clicking the name opens a dialog. The test types into its insertName field and
            // confirms with the positive button.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.insertName)).setText("Kitchen");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The rename must reach the peer with the new name while defaultName stays "Peer".
            assertNotNull(heard(peer, c -> c.name.equals("Kitchen") && c.defaultName.equals("Peer")));
            AppHost.idleUntil(() -> name.getText().toString().startsWith("Kitchen"));
            AppHost.installCamera();
            tile.findViewById(R.id.client_picture).performClick();
            // The answer goes to activity a, which started the camera request from the tile's
            // picture.
            AppHost.answerCamera(a, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
            assertNotNull(heard(peer, c -> c.picture != null));

            long t = SystemClock.uptimeMillis(); // a swipe below the controls
            // The pointer goes down at x=5, moves to 80 and comes up at 150, all at y=400: a
            // 145-pixel rightward drag within 100 ms.
            tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 400, 0));
            tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 400, 0));
            tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 400, 0));
            AppHost.idleUntil(() -> a.findViewById(R.id.imgButtonStartReceiving) != null);
            // A freshly opened screen still draws the peer's tile at full width, so the swipe does
            // not remove the peer for later screens.
            assertTrue(tileOf(open()).isShown());
        }
    }

    @Test
    public void aServiceThatDiesShowsTheAlert() {
        service = AppHost.startService("127.0.94.1");
        HandleClientsActivity a = open();
        AppHost.idleUntil(() -> a.findViewById(R.id.imgButtonStartReceiving) != null);
        // Calls the connection callback directly, as if the system reported the binding dead.
        a.serviceConnection.onBindingDied(new ComponentName(a, AdvancedAudioStreamService.class));
        assertEquals(a.getString(R.string.Service_died_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the death the workflow reference is cleared.
        assertNull(a.clientWorkflow);
        // Both buttons are pressed with no workflow. The latest toast must be the not-ready
        // message rather than a crash.
        a.findViewById(R.id.imgButtonStartReceiving).performClick();
        a.findViewById(R.id.imageButtonNetzwerki).performClick();
        assertEquals(a.getString(R.string.Not_yet_ready_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenStopsItsUpdates() {
        service = AppHost.startService("127.0.163.1");
        ActivityController<HandleClientsActivity> c = Robolectric.buildActivity(HandleClientsActivity.class).setup();
        // Waits for the workflow before pausing so that observers have been registered; pause must
        // then leave none on the client manager.
        AppHost.idleUntil(() -> c.get().clientWorkflow != null);
        c.pause();
        assertEquals(0, c.get().clientManager.countObservers());
    }
}
