package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.core.ClientConfig;

@RunWith(RobolectricTestRunner.class)
public class SearchForClientsTest {
    ServiceController<AdvancedAudioStreamService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void showsThisDevicesAddressOnceBound() throws Exception {
        service = AppHost.startService("127.0.0.11");
        try (AppHost.Peer peer = new AppHost.Peer("127.0.0.12")) {
            Intent intent = new Intent().putExtra("isNetwork", true);
            ActivityController<SearchForClients> controller =
                    Robolectric.buildActivity(SearchForClients.class, intent).setup();
            SearchForClients activity = controller.get();
            AppHost.idleUntil(() -> ((TextView) activity.findViewById(R.id.search_myCurrentIp))
                    .getText().toString().contains("127.0.0.11"));
            assertTrue(activity.isBound);
            ClientConfig received = peer.next(ClientConfig.class);
            assertEquals("127.0.0.11", received.ip);
        }
    }
}
