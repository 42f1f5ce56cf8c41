/*
 * Tests the recording fragment inside RunningActivity. Static helpers open the activity and wait
 * for its first fragment, switch fragments by button, gather the engine calls logged under the
 * "InterfaceJni" tag, and read the recording flag a peer hears. Other test classes reuse open,
 * show and engine. The tests cover start, split and stop reaching both the peer and the engine,
 * the shown file name, the storage choice, and the free-space text.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import app.core.ClientConfig;
import app.core.RecordFragment;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    ServiceController<AdvancedAudioStreamService> service;
    /**
     * The directory the engine calls and the shown file name are expected to use.
     */
    final String ams = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ams";

    @After
    public void tearDown() {
        service.destroy();
    }

    static RunningActivity open(Intent intent) {
        RunningActivity a = Robolectric.buildActivity(RunningActivity.class, intent).setup().get();
        AppHost.idleUntil(() -> shown(a) != null);
        return a;
    }

    static Fragment shown(RunningActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.running_fragment_container);
    }

    /**
     * The cast is unchecked: if the shown fragment is not the caller's type, the
     * ClassCastException appears at the caller's assignment.
     */
    static <T extends Fragment> T show(RunningActivity a, int button) {
        a.findViewById(button).performClick();
        AppHost.idleFor(0);
        return (T) shown(a);
    }

    static String engine() {
        // Joins every message logged under the tag so far, one per line, so contains checks see
        // the whole history of engine calls.
        return ShadowLog.getLogsForTag("InterfaceJni").stream().map(i -> i.msg)
                .collect(Collectors.joining("\n"));
    }

    static void press(RecordFragment f, int button) {
        View v = f.rootView.findViewById(button);
        // performClick calls the listener even on a disabled view, so this assertion is what makes
        // a disabled button fail the test.
        assertTrue(v.isEnabled());
        v.performClick();
    }

    static boolean heard(AppHost.Peer peer, boolean recording) throws InterruptedException {
        // Reads configs until one has the wanted flag; it returns false once peer.next gives null.
        for (ClientConfig c; (c = peer.next(ClientConfig.class)) != null; ) {
            if (c.isRecording == recording) {
                return true;
            }
        }
        return false;
    }

    static String stamp() {
        // Minute resolution, matching the text the engine is expected to receive after the
        // directory.
        return new SimpleDateFormat("yyyy-MM-dd__HH-mm").format(new Date()) + "_AMS_recording)";
    }

    @Test
    public void startSplitAndStopReachThePeerAndTheEngine() throws Exception {
        service = AppHost.startService("127.0.80.1");
        try (AppHost.Peer peer = new AppHost.Peer("127.0.80.2")) {
            AppHost.searchWith(peer);
            RecordFragment f = show(open(new Intent()), R.id.running_record);
            String before = stamp();
            press(f, R.id.button_record_start);
            assertTrue(heard(peer, true));
            AppHost.idleUntil(() -> engine().contains("StartRecording("));
            // Stamps taken before and after the press are both accepted, so a minute boundary
            // between them does not fail the test.
            assertTrue(engine(), engine().contains("StartRecording(" + ams + ", " + before)
                    || engine().contains("StartRecording(" + ams + ", " + stamp()));
            press(f, R.id.button_record_split);
            AppHost.idleUntil(() -> engine().contains("SplitRecording(" + ams + ", "));
            press(f, R.id.button_record_stop);
            assertTrue(heard(peer, false));
            AppHost.idleUntil(() -> engine().contains("StopRecording()"));
        }
    }

    @Test
    public void theFileNameFieldChangesTheShownFileName() {
        service = AppHost.startService("127.0.81.1");
        RecordFragment f = show(open(new Intent()), R.id.running_record);
        ((TextView) f.rootView.findViewById(R.id.record_dateiname)).setText("take2");
        String shown = ((TextView) f.rootView.findViewById(R.id.record_currentFilename))
                .getText().toString();
        // The field's text must appear as a suffix "_take2.wav" after the ams directory in the
        // label.
        assertTrue(shown, shown.startsWith("File name: " + ams + "/") && shown.endsWith("_take2.wav"));
    }

    /** The external label's choice, kept for the next fragment; here no second storage exists. */
    @Test
    public void theStorageChoiceIsRememberedAndFallsBackToTheOnlyStorage() {
        service = AppHost.startService("127.0.81.2");
        RunningActivity a = open(new Intent());
        RecordFragment f = show(a, R.id.running_record);
        // Internal storage is the default. After it is switched off, a new fragment instance
        // starts with the same choice, yet the directory is still ams.
        assertTrue(f.useInternalStorage);
        f.setUseInternalStorage(false);
        RecordFragment again = show(a, R.id.running_record);
        assertTrue(again != f && !again.useInternalStorage);
        assertEquals(ams, again.m_recording.directory);
    }

    @Test
    public void freeSpaceTextFollowsFreisRules() {
        service = AppHost.startService("127.0.81.3");
        RecordFragment f = show(open(new Intent()), R.id.running_record);
        // ShadowStatFs uses 4096-byte blocks, so 397824 available blocks are 1,629,487,104 bytes,
        // which is 1,554 MiB as the expected text shows; 100 blocks are 409,600 bytes, which is
        // 400 KiB.
        int[] blocks = {2000000, 397824, 284160, 312576, 88090, 100, 0};
        String[] texts = {"enough space(7GB)", "about 2\u00BC hours(1,554MB)",
                "about 1\u00BD hour(1,110MB)", "about 1\u00BE hour(1,221MB)",
                "about 31 minutes(344MB)", "less than 5 minutes(400KB)", "less than 5 minutes(0)"};
        for (int i = 0; i < blocks.length; i++) {
            // Registers only the available-block count for "/free", replacing the previous pass's
            // value.
            ShadowStatFs.registerStats("/free", 0, 0, blocks[i]);
            assertEquals(texts[i], f.frei(new File("/free")));
        }
    }
}
