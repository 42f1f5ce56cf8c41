/*
 * Service connection whose two callbacks only log the connect and the disconnect; it keeps no
 * binder and changes no state.
 */
package info.soltaro.advancedAudioStream;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class StopServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("StopActivity", "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("StopActivity", "onServiceDisconnected");
    }
}
