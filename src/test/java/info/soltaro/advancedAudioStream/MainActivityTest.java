/*
 * Clicks each of the five main buttons and checks which activity it starts and the two mode extras
 * it carries. Three parallel arrays are indexed by the same i.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import info.soltaro.advancedAudioStream.GUI.ConfigView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenSearchInTheirModeAndTheOtherScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.main_wifiDirectHost, R.id.main_wifiDirectClient, R.id.main_wifiNetwork,
                R.id.main_handleClients, R.id.main_configView};
        Class<?>[] screens = {SearchForClients.class, SearchForClients.class, SearchForClients.class,
                HandleClientsActivity.class, ConfigView.class};
        // Each entry is "isNetwork isRunningAsHost"; for example, wifiDirectHost must send
        // isNetwork=false and isRunningAsHost=true. "null null" matches both a missing extras
        // bundle and a bundle lacking both keys, since a missing key concatenates as "null".
        String[] modes = {"false true", "false false", "true false", "null null", "null null"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only the activity
            // started by its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(modes[i], intent.getExtras() == null ? "null null"
                    : intent.getExtras().get("isNetwork") + " " + intent.getExtras().get("isRunningAsHost"));
        }
    }
}
