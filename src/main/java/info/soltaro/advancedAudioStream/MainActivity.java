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
        Intent intent = new Intent(this, SearchForClients.class);
        intent.putExtra("isNetwork", false);
        intent.putExtra("isRunningAsHost", true);
        startActivity(intent);
    }

    public void startWifiDirectClient(View view) {
        Intent intent = new Intent(this, SearchForClients.class);
        intent.putExtra("isNetwork", false);
        intent.putExtra("isRunningAsHost", false);
        startActivity(intent);
    }

    public void startWifiNetwork(View view) {
        Intent intent = new Intent(this, SearchForClients.class);
        intent.putExtra("isNetwork", true);
        intent.putExtra("isRunningAsHost", false);
        startActivity(intent);
    }

    public void openHandleClients(View view) {
        startActivity(new Intent(this, HandleClientsActivity.class));
    }

    public void openConfigView(View view) {
        startActivity(new Intent(this, ConfigView.class));
    }
}
