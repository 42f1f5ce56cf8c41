/*
 * Switches the handling activity to the workflow-choice screen from a background thread. All UI
 * work is posted to the UI thread with runOnUiThread. After the layout is set, the local client's
 * state from the client manager decides whether the headphone and microphone buttons show their
 * "on" images. Buttons for inactive features keep whatever image the layout defines.
 */
package app.core;

import android.util.Log;
import android.widget.ImageButton;

import info.soltaro.advancedAudioStream.HandleClientsActivity;
import info.soltaro.advancedAudioStream.R;

public class ChooseWorkflowThread extends Thread{
    public final HandleClientsActivity clientActivity;
    public ChooseWorkflowThread(HandleClientsActivity clientActivity) {
        super();
        this.clientActivity = clientActivity;
    }

    @Override
    public void run()
    {
        clientActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(clientActivity.logTag, "Set to choose_workflow");
                clientActivity.setContentView(R.layout.choose_workflow);
                try {

                    final ClientConfig myself = clientActivity.getClientManager().getMyself();
                    // The buttons only exist after setContentView above, so the lookups must come
                    // after it.
                    if (myself.isActive()) {
                        Log.d(clientActivity.logTag, "headphone is on");
                        final ImageButton headphone = (ImageButton) clientActivity.findViewById(R.id.imgButtonStartReceiving);
                        headphone.setImageResource(R.drawable.headphone_on);
                    }
                    if (myself.isMicrophoneOn) {
                        Log.d(clientActivity.logTag, "microfon is on");
                        ImageButton microfon = (ImageButton) clientActivity.findViewById(R.id.imageButtonNetzwerki);
                        microfon.setImageResource(R.drawable.microfon_on);
                    }
                } catch (NotReadyException ex) {
                    Log.e(clientActivity.logTag, "DisplayOnlyOneDevice getClientManagerFromService not ready");
                }
            }
        });
    }
}
