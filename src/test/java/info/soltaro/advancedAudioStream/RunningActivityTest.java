/*
 * Tests RunningActivity's fragment switching. setUp starts the service, builds the activity, and
 * waits until ConnectingFragment fills the container. showByButton clicks a button and waits until
 * the container holds the given type. The tests walk through every fragment button, stop the
 * service from StopFragment, and check that pausing unbinds even after a disconnect.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.core.ActiveMicrophonesFragment;
import app.core.AllDevicesFragment;
import app.core.ClientSetFragment;
import app.core.ConnectingFragment;
import app.core.DefaultReceiverTracker;
import app.core.ImageSendingFragment;
import app.core.RecordFragment;
import app.core.StopFragment;

@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<AdvancedAudioStreamService> service;
    ActivityController<RunningActivity> controller;
    RunningActivity activity;

    @Before
    public void setUp() {
        service = AppHost.startService("127.0.52.11");
        controller = Robolectric.buildActivity(RunningActivity.class).setup();
        activity = controller.get();
        // ConnectingFragment is the first fragment, shown only once the activity is bound.
        AppHost.idleUntil(() -> shown() instanceof ConnectingFragment);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    Object shown() {
        return activity.getFragmentManager().findFragmentById(R.id.running_fragment_container);
    }

    void showByButton(int button, Class<?> type) {
        activity.findViewById(button).performClick();
        // The switch is not immediate, so the check waits for the fragment rather than asserting
        // right after the click.
        AppHost.idleUntil(() -> type.isInstance(shown()));
    }

    @Test
    public void showsTheFirstFragmentOnceBoundAndSwitchesToEachOther() {
        int[] buttons = {R.id.running_allDevices, R.id.running_microphones, R.id.running_clientSet,
                R.id.running_defaultReceiver, R.id.running_record, R.id.running_images,
                R.id.running_stop, R.id.running_connecting};
        Class<?>[] types = {AllDevicesFragment.class, ActiveMicrophonesFragment.class,
                ClientSetFragment.class, DefaultReceiverTracker.class, RecordFragment.class,
                ImageSendingFragment.class, StopFragment.class, ConnectingFragment.class};
        // The i-th button must produce the i-th type, and the loop ends back on
        // ConnectingFragment.
        for (int i = 0; i < buttons.length; i++) {
            showByButton(buttons[i], types[i]);
        }
    }

    @Test
    public void stopFragmentsButtonStopsTheServiceAndOpensMain() {
        showByButton(R.id.running_stop, StopFragment.class);
        activity.findViewById(R.id.button_stop_service).performClick();
        // The started activity and the stopped service are recorded on the application's shadow,
        // which is why app is queried rather than the activity.
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        StopActivityTest.assertOpened(MainActivity.class, shadowOf(app).getNextStartedActivity());
        StopActivityTest.assertOpened(AdvancedAudioStreamService.class, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void pausingUnbindsAlsoAfterTheServiceDisconnected() {
        AppHost.idleUntil(() -> activity.isBound);
        // The disconnect is called directly with a null name. Pause must still unbind the same
        // connection object.
        activity.serviceConnection.onServiceDisconnected(null);
        controller.pause();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activity.serviceConnection));
    }
}
