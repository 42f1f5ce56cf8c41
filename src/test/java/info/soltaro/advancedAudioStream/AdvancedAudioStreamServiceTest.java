/*
 * Checks under Robolectric that opening the network search screen starts the audio service in the
 * foreground, and that the service's notification leads to StopActivity. AppHost creates the
 * service and registers its binder before the activity is built, so the activity's bind succeeds
 * during setup. The start intent the activity issued is then replayed into that same service
 * controller.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AdvancedAudioStreamServiceTest {
    ServiceController<AdvancedAudioStreamService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void searchStartsItInTheForegroundAndItsNotificationOpensStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = AppHost.startService("127.0.50.11");
        SearchForClients activity = Robolectric.buildActivity(SearchForClients.class,
                new Intent().putExtra("isNetwork", true)).setup().get();
        // Idles the main looper until the Wi-Fi address given to startService appears on screen,
        // so the activity's callbacks have run before isBound is checked.
        AppHost.idleUntil(() -> activity.myIpView.getText().toString().contains("127.0.50.11"));
        assertTrue(activity.isBound);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdvancedAudioStreamService.class.getName(), started.getComponent().getClassName());
        // Robolectric records startService calls instead of running them, so the recorded intent
        // is delivered to the service by hand. The foreground notification is read only after this
        // call.
        service.withIntent(started).startCommand(0, 1);
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        assertEquals(StopActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
