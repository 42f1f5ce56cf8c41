/*
 * Maps the launcher's buttons to screens: the three connection buttons all open SearchForClients
 * and differ only in its two boolean extras, while the other two open their screens with no
 * extras. The public methods take a View, as layout click handlers do.
 */
package info.soltaro.advancedAudioStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import info.soltaro.advancedAudioStream.GUI.ConfigView;

/**
 * Launcher: opens SearchForClients in one of its three modes, HandleClientsActivity or ConfigView.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void startWifiDirectHost(View view) {
        startSearch(false, true);
    }

    public void startWifiDirectClient(View view) {
        startSearch(false, false);
    }

    public void startWifiNetwork(View view) {
        startSearch(true, false);
    }

    /**
     * Opens SearchForClients in the mode its extras name.
     */
    private void startSearch(boolean isNetwork, boolean isRunningAsHost) {
        Intent intent = new Intent(this, SearchForClients.class);
        // Of the four combinations only three are used; the Wi-Fi network mode always goes with
        // isRunningAsHost false.
        intent.putExtra("isNetwork", isNetwork);
        intent.putExtra("isRunningAsHost", isRunningAsHost);
        startActivity(intent);
    }

    public void openHandleClients(View view) {
        startActivity(new Intent(this, HandleClientsActivity.class));
    }

    public void openConfigView(View view) {
        startActivity(new Intent(this, ConfigView.class));
    }
}
