/*
 * Connects a seek bar to the device's music stream volume. Every progress change is passed
 * straight to setStreamVolume with no flags. Touch start and stop events are ignored.
 */
package app.core;

import android.media.AudioManager;
import android.util.Log;
import android.widget.SeekBar;

public class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioManager audioManager;

    public VolumeChangeListener(DeviceFragment displayFragment, AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        Log.d("DeviceShowingFragment", "Change volume to " + progressValue);
        // The progress value is used directly as the volume index, so the bar's max must equal the
        // stream's max, as setupVolumeBar arranges.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressValue, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
