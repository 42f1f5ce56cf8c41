/*
 * Fragment whose single button stops AdvancedAudioStreamService and then opens MainActivity.
 * onCreateView inflates the layout and calls start, which wires the button; start also runs from
 * BaseFragment's onAttach and onViewCreated but returns early until rootView exists.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import info.soltaro.advancedAudioStream.AdvancedAudioStreamService;
import info.soltaro.advancedAudioStream.MainActivity;
import info.soltaro.advancedAudioStream.R;

/**
 * Handles the GUI for the Stop button
 *
 */
public class StopFragment extends BaseFragment {
    public View rootView;

    public StopFragment(){
        // BaseFragment's constructor has already tried this lookup; with no activity attached yet
        // it only logs again.
        this.ensureClientManager();
    }


    /**
     * Logs and delegates to stopServiceAndOpenMain on the calling thread.
     */
    public void StopService(View view) {
            Log.d("StopFragment", "Try to stop the service");
        this.stopServiceAndOpenMain();
    }
    @Override
    public void start() {
        Log.i("StopFragment", "start()");
        if(rootView == null){
            Log.i("StopFragment", "Too early");
            return;
        }
        ImageButton stopButton = (ImageButton) rootView.findViewById(R.id.button_stop_service);
        // Stopping runs on a new thread. The fragment must still be attached then, because
        // stopServiceAndOpenMain calls getActivity.
        stopButton.setOnClickListener(v -> {
            new Thread(this::stopServiceAndOpenMain).start();
        });
        stopButton.setImageResource(R.drawable.stop);
        stopButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    @Override
    public void stop(){
        // nothing to do here
    }

    public void stopServiceAndOpenMain() {
        // An explicit intent names the service class; stopService then stops it no matter how
        // often it was started, and MainActivity is launched through the fragment's startActivity.
        Intent stopIntent = new Intent(this.getActivity(),
                AdvancedAudioStreamService.class);
        getActivity().stopService(stopIntent);

        Intent startMain = new Intent(getActivity(),
                MainActivity.class);
        startActivity(startMain);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(container != null) {
            // Removes views left in the container; the new layout is inflated without being
            // attached to it.
            container.removeAllViews();
        }
        this.rootView = inflater.inflate(R.layout.fragment_stop, container, false);
        // rootView is assigned first, so start passes its early return and wires the button.
        this.start();
        return this.rootView;
    }

}
