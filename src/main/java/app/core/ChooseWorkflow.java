/*
 * Turns the user's choices to send or receive audio into changes of the own client config. The
 * constructor sets a fixed sample rate and buffer size on the stream controller and hands it to
 * the manager as workflow. After that, each start or stop method fetches the own config from the
 * manager on a new thread, flips the microphone or hearer flag and passes the config back through
 * updateMyself. Each call gets its own thread, so quick successive calls may reach the manager in
 * any order, and exceptions are only logged.
 */
package app.core;

import android.util.Log;

import app.audio.client.ClientManager2;
import app.audio.client.NativeStreamer;
import app.audio.client.StreamController;

public class ChooseWorkflow {
    public ClientManager2 manager = null;
    public StreamController settings;

    /**
     * The stream controller must be a NativeStreamer, or the cast below throws ClassCastException;
     * the streamer gets 44100 as sampleRate and 512 as framesPerBuffer before setWorkflow passes
     * it on.
     */
    public ChooseWorkflow(ClientManager2 clientManager, StreamController streamController) {
        Log.i("ChooseWorkflow", "ChooseWorkflow started");
        settings = streamController;
        manager = clientManager;
        int samplingRate = Integer.parseInt("44100");
        int maxBuffer = Integer.parseInt("512");
        NativeStreamer streamer = (NativeStreamer) settings;
        streamer.sampleRate = samplingRate;
        streamer.framesPerBuffer = maxBuffer;

        Log.d("Debug", "After**************************************3");

        manager.setWorkflow(settings);
    }

    /**
     * starten des empfangen
     */
    public void startReceiving() {
        Log.d("ChooseWorkflow", "start receiving in chooseWorkflow");
        // Returns at once; ReceivingRunnable does the hearer update.
        new Thread(new ReceivingRunnable(this)).start();
    }

    /**
     * schaltet das Mikrofon ein und verschickt die eigene Konfiguration
     */
    public void startSending() {
        Log.d("ChooseWorkflow", "buttonSendingPressed in chooseWorkflow");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("ChooseWorkflow", "buttonSendingPressed async in chooseWorkflow");
                    ClientConfig myself = manager.getMyself();
                    myself.setMicrophoneOn(true);
                    // setMicrophoneOn overwrites lastChange, so the config reaches updateMyself
                    // labelled "setMicrophoneOn"; stopSending sets its label after the setter and
                    // so keeps it.
                    myself.lastChange = "startSending";
                    manager.updateMyself(myself);
                } catch (Exception e) {
                    Log.e("ChooseWorkflow", "execption in StartSending happend" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * empfangen stoppen
     */
    public void stopReceiving() {
        Log.d("ChooseWorkflow", "StopReceiving in chooseWorkflow");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("ChooseWorkflow", "StopReceiving async in chooseWorkflow");
                    ClientConfig myself = manager.getMyself();
                    // setHearer below overwrites this label with "setHearer".
                    myself.lastChange = "StopReceiving";
                    myself.setHearer(false);
                    manager.updateMyself(myself);
                } catch (Exception e) {
                    Log.e("ChooseWorkflow", "execption in StopReceiving happend" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * verschicken stoppen
     */
    public void stopSending() {
        Log.d("ChooseWorkflow", "StopSending in chooseWorkflow");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("ChooseWorkflow", "StopSending async in chooseWorkflow");
                    ClientConfig myself = manager.getMyself();
                    myself.setMicrophoneOn(false);
                    myself.lastChange = "StopSending";
                    manager.updateMyself(myself);
                } catch (Exception e) {
                    Log.e("ChooseWorkflow", "execption in StopSending happend" + e.getMessage());
                }
            }
        }).start();
    }

}
