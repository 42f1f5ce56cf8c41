/*
 * Stops AdvancedAudioStreamService as soon as it is created, shows a toast saying whether a
 * running service was stopped, and then opens MainActivity. It sets no layout of its own.
 */
package info.soltaro.advancedAudioStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Stops the audio stream service and returns to the main activity.
 */
public class StopActivity extends Activity {


    /**
     * Button handler that stops the service without any feedback.
     */
    public void StopService(View view) {
        Log.d("StopActivity", "Try to stop the service");
        stopService(new Intent(this, AdvancedAudioStreamService.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("StopActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // stopService returns false when the service was not running, which selects the longer
        // warning toast.
        if (stopService(new Intent(this, AdvancedAudioStreamService.class))) {
            Toast.makeText(this, R.string.Service_stopped_toast, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.Service_could_not_be_stopped_Probably_not_running,
                    Toast.LENGTH_LONG).show();
        }

        startActivity(new Intent(this, MainActivity.class));
    }

}
