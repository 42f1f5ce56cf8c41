/*
 * Holds the work of ChooseWorkflow.startReceiving: it fetches the own config from the workflow's
 * manager, sets the hearer flag and hands the config back through updateMyself, logging
 * exceptions.
 */
package app.core;

import android.util.Log;

/**
 * Marks this client as hearer in the background.
 */
public class ReceivingRunnable implements Runnable {
    public final ChooseWorkflow chooseWorkflow;

    public ReceivingRunnable(ChooseWorkflow chooseWorkflow) {
        this.chooseWorkflow = chooseWorkflow;
    }

    @Override
    public void run() {
        try {
            Log.d("ChooseWorkflow", "buttonReceivingPressed async in chooseWorkflow");
            ClientConfig myself = chooseWorkflow.manager.getMyself();
            // setHearer overwrites this label with "setHearer".
            myself.lastChange = "buttonReceivingPressed";
            myself.setHearer(true);
            chooseWorkflow.manager.updateMyself(myself);
        } catch (Exception e) {
            Log.e("ChooseWorkflow", "execption in StartReceiving happend" + e.getMessage());
        }
    }
}
